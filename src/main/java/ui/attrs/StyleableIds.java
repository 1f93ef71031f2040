/*
 * Holds fixed tables of int constants as public static final arrays, with no methods and no logic
 * that reads them. Every non-empty array lists its values in strictly ascending order with no
 * repeats. Many values recur across arrays, and several arrays are subsets of others. Because
 * final fixes only the array reference, all readers share each array's elements, and a write to an
 * element is visible to every reader. Any code that relies on an entry's position depends on that
 * order and on nothing being inserted before the entry.
 */
package ui.attrs;

/**
 * Declared abstract but has no abstract members and no explicit constructor, so it cannot be
 * instantiated directly; its arrays are reached statically as StyleableIds.name.
 */
public abstract class StyleableIds {
  /**
   * Holds 29 values in ascending order; five of them also appear in attrIdsSmallE, and ten in
   * attrIdsExtraA0.
   */
  public static final int[] attrIdsSmallA =
    { 0x7f040037,
    0x7f040038,
    0x7f040039,
    0x7f04006a,
    0x7f04006b,
    0x7f04006c,
    0x7f04006d,
    0x7f04006e,
    0x7f04006f,
    0x7f040073,
    0x7f040079,
    0x7f04007a,
    0x7f04008d,
    0x7f0400a5,
    0x7f0400a6,
    0x7f0400a9,
    0x7f0400aa,
    0x7f0400ab,
    0x7f0400b2,
    0x7f0400ba,
    0x7f0400db,
    0x7f0400e4,
    0x7f0400f4,
    0x7f0400f7,
    0x7f0400f8,
    0x7f04012a,
    0x7f04012d,
    0x7f04014b,
    0x7f040154
    };
  /**
   * Its single value is also the first entry of attrIdsSmallV and attrIdsBigF.
   */
  public static final int[] attrIdsSmallB =
    { 0x010100b3
    };
  /**
   * Holds one value that no other array in this class contains.
   */
  public static final int[] attrIdsSmallC =
    { 0x0101013f
    };
  /**
   * Has length 0, so looping over it does nothing and reading any index throws
   * ArrayIndexOutOfBoundsException.
   */
  public static final int[] attrIdsSmallD =
    {
    };
  /**
   * Five of its six values also occur in attrIdsSmallA; only the third entry is not in that array.
   */
  public static final int[] attrIdsSmallE =
    { 0x7f040037,
    0x7f040038,
    0x7f040059,
    0x7f0400a5,
    0x7f04012d,
    0x7f040154
    };
  public static final int[] attrIdsSmallF =
    { 0x7f04008e,
    0x7f0400b3
    };
  /**
   * Its first value is also the middle entry of attrIdsExtraD0.
   */
  public static final int[] attrIdsSmallG =
    { 0x010100f2,
    0x7f040047,
    0x7f040048,
    0x7f0400cf,
    0x7f0400d0,
    0x7f0400e1,
    0x7f040118,
    0x7f04011d
    };
  /**
   * Holds the same six values in the same order as attrIdsBigW, but the two are separate array
   * objects: == between them is false, Arrays.equals is true, and a write to one leaves the other
   * unchanged.
   */
  public static final int[] attrIdsSmallH =
    { 0x0101011c,
    0x01010194,
    0x01010195,
    0x01010196,
    0x0101030c,
    0x0101030d
    };
  /**
   * Its last value is the only entry of attrIdsBigX and the first entry of attrIdsSmallJ.
   */
  public static final int[] attrIdsSmallI =
    { 0x010100d0,
    0x01010199
    };
  public static final int[] attrIdsSmallJ =
    { 0x01010199,
    0x01010449,
    0x0101044a,
    0x0101044b
    };
  public static final int[] attrIdsSmallK =
    { 0x01010119,
    0x7f040124,
    0x7f040149,
    0x7f04014a
    };
  public static final int[] attrIdsSmallL =
    { 0x01010142,
    0x7f040145,
    0x7f040146,
    0x7f040147
    };
  /**
   * Shares its first value with attrIdsSmallN; the remaining six entries are not in that array.
   */
  public static final int[] attrIdsSmallM =
    { 0x01010034,
    0x0101016d,
    0x0101016e,
    0x0101016f,
    0x01010170,
    0x01010392,
    0x01010393
    };
  /**
   * Holds 21 values; its last four also form the tail of attrIdsBigZ, and its first value also
   * begins attrIdsSmallM.
   */
  public static final int[] attrIdsSmallN =
    { 0x01010034,
    0x7f040031,
    0x7f040032,
    0x7f040033,
    0x7f040034,
    0x7f040035,
    0x7f04007e,
    0x7f04007f,
    0x7f040080,
    0x7f040081,
    0x7f040083,
    0x7f040084,
    0x7f040085,
    0x7f040086,
    0x7f040095,
    0x7f040097,
    0x7f0400a0,
    0x7f0400bd,
    0x7f0400ca,
    0x7f040134,
    0x7f04013f
    };
  /**
   * At 127 entries this is the largest array in the class; the values are ascending but have gaps,
   * so an entry's position cannot be worked out from its value.
   */
  public static final int[] attrIdsSmallO =
    { 0x01010057,
    0x010100ae,
    0x7f040000,
    0x7f040001,
    0x7f040002,
    0x7f040003,
    0x7f040004,
    0x7f040005,
    0x7f040006,
    0x7f040007,
    0x7f040008,
    0x7f040009,
    0x7f04000a,
    0x7f04000b,
    0x7f04000c,
    0x7f04000e,
    0x7f04000f,
    0x7f040010,
    0x7f040011,
    0x7f040012,
    0x7f040013,
    0x7f040014,
    0x7f040015,
    0x7f040016,
    0x7f040017,
    0x7f040018,
    0x7f040019,
    0x7f04001a,
    0x7f04001b,
    0x7f04001c,
    0x7f04001d,
    0x7f04001e,
    0x7f04001f,
    0x7f040020,
    0x7f040023,
    0x7f040026,
    0x7f040027,
    0x7f040028,
    0x7f040029,
    0x7f040030,
    0x7f04003e,
    0x7f040040,
    0x7f040041,
    0x7f040042,
    0x7f040043,
    0x7f040044,
    0x7f04004a,
    0x7f04004b,
    0x7f040055,
    0x7f040056,
    0x7f04005d,
    0x7f04005e,
    0x7f04005f,
    0x7f040060,
    0x7f040061,
    0x7f040062,
    0x7f040063,
    0x7f040064,
    0x7f040065,
    0x7f040067,
    0x7f040070,
    0x7f040076,
    0x7f040077,
    0x7f040078,
    0x7f04007b,
    0x7f04007d,
    0x7f040088,
    0x7f040089,
    0x7f04008a,
    0x7f04008b,
    0x7f04008c,
    0x7f0400a9,
    0x7f0400b1,
    0x7f0400cb,
    0x7f0400cc,
    0x7f0400cd,
    0x7f0400ce,
    0x7f0400d1,
    0x7f0400d2,
    0x7f0400d3,
    0x7f0400d4,
    0x7f0400d5,
    0x7f0400d6,
    0x7f0400d7,
    0x7f0400d8,
    0x7f0400d9,
    0x7f0400ed,
    0x7f0400ee,
    0x7f0400ef,
    0x7f0400f3,
    0x7f0400f5,
    0x7f0400fc,
    0x7f0400fd,
    0x7f0400fe,
    0x7f0400ff,
    0x7f04010c,
    0x7f04010d,
    0x7f04010e,
    0x7f04010f,
    0x7f040121,
    0x7f040122,
    0x7f040132,
    0x7f040135,
    0x7f040136,
    0x7f040137,
    0x7f040138,
    0x7f040139,
    0x7f04013a,
    0x7f04013b,
    0x7f04013c,
    0x7f04013d,
    0x7f04013e,
    0x7f040155,
    0x7f040156,
    0x7f040157,
    0x7f040158,
    0x7f04016c,
    0x7f04016f,
    0x7f040170,
    0x7f040171,
    0x7f040172,
    0x7f040173,
    0x7f040174,
    0x7f040175,
    0x7f040176,
    0x7f040177,
    0x7f040178
    };
  public static final int[] attrIdsSmallP =
    { 0x7f040101
    };
  public static final int[] attrIdsSmallQ =
    { 0x7f04002a
    };
  public static final int[] attrIdsSmallR =
    { 0x7f0400fb,
    0x7f040114
    };
  /**
   * Its first value is also the first entry of attrIdsBigD.
   */
  public static final int[] attrIdsSmallS =
    { 0x010101a5,
    0x0101031f,
    0x7f04002b
    };
  public static final int[] attrIdsSmallT =
    { 0x01010107,
    0x7f040045,
    0x7f04004c,
    0x7f04004d
    };
  public static final int[] attrIdsSmallU =
    { 0x7f0400bc,
    0x7f040127
    };
  /**
   * Begins with the same value as attrIdsSmallB, followed by six consecutive values.
   */
  public static final int[] attrIdsSmallV =
    { 0x010100b3,
    0x7f0400c4,
    0x7f0400c5,
    0x7f0400c6,
    0x7f0400c7,
    0x7f0400c8,
    0x7f0400c9
    };
  /**
   * Every one of its 13 values also appears in attrIdsBigN, which is in turn wholly contained in
   * attrIdsBigO.
   */
  public static final int[] attrIdsSmallW =
    { 0x7f040024,
    0x7f040025,
    0x7f04003d,
    0x7f04003f,
    0x7f0400f0,
    0x7f0400f1,
    0x7f040105,
    0x7f040106,
    0x7f040107,
    0x7f040108,
    0x7f040109,
    0x7f04015a,
    0x7f040167
    };
  public static final int[] attrIdsSmallX =
    { 0x7f04002e,
    0x7f04002f,
    0x7f04003c,
    0x7f04005c,
    0x7f040082,
    0x7f0400a3,
    0x7f040120,
    0x7f040141
    };
  /**
   * Its seven values run consecutively with no gaps, so here each entry's index equals its value
   * minus the first value.
   */
  public static final int[] attrIdsSmallY =
    { 0x7f040098,
    0x7f040099,
    0x7f04009a,
    0x7f04009b,
    0x7f04009c,
    0x7f04009d,
    0x7f04009e
    };
  /**
   * Shares its value 0x7f0400a0 with attrIdsSmallN and attrIdsBigZ.
   */
  public static final int[] attrIdsSmallZ =
    { 0x01010532,
    0x01010533,
    0x0101053f,
    0x0101056f,
    0x01010570,
    0x7f040096,
    0x7f04009f,
    0x7f0400a0,
    0x7f0400a1,
    0x7f04015e
    };
  /**
   * attrIdsBigB is this array with its middle value removed; its middle value also occurs in
   * attrIdsSmallI, attrIdsBigJ, attrIdsBigK and attrIdsExtraD0.
   */
  public static final int[] attrIdsBigA =
    { 0x01010003,
    0x010100d0,
    0x010100d1
    };
  public static final int[] attrIdsBigB =
    { 0x01010003,
    0x010100d1
    };
  public static final int[] attrIdsBigC =
    { 0x0101019d,
    0x0101019e,
    0x010101a1,
    0x010101a2,
    0x010101a3,
    0x010101a4,
    0x01010201,
    0x0101020b,
    0x01010510,
    0x01010511,
    0x01010512,
    0x01010513
    };
  public static final int[] attrIdsBigD =
    { 0x010101a5,
    0x01010514
    };
  public static final int[] attrIdsBigE =
    { 0x010100af,
    0x010100c4,
    0x01010126,
    0x01010127,
    0x01010128,
    0x7f04007a,
    0x7f04007c,
    0x7f0400df,
    0x7f040116
    };
  public static final int[] attrIdsBigF =
    { 0x010100b3,
    0x010100f4,
    0x010100f5,
    0x01010181
    };
  public static final int[] attrIdsBigG =
    { 0x010102ac,
    0x010102ad
    };
  public static final int[] attrIdsBigH =
    { 0x7f040057,
    0x7f0400af,
    0x7f0400b0
    };
  public static final int[] attrIdsBigI =
    { 0x7f04002d,
    0x7f04004e,
    0x7f04004f,
    0x7f040050,
    0x7f040051,
    0x7f040052,
    0x7f040053,
    0x7f040054,
    0x7f0400be,
    0x7f0400bf,
    0x7f0400c0,
    0x7f0400c1,
    0x7f0400da,
    0x7f0400dd,
    0x7f04015f,
    0x7f040160,
    0x7f040161,
    0x7f040162,
    0x7f040163,
    0x7f040164,
    0x7f040165,
    0x7f040166,
    0x7f040168,
    0x7f040179
    };
  /**
   * All six of its values also occur in attrIdsBigK, in the same relative order.
   */
  public static final int[] attrIdsBigJ =
    { 0x0101000e,
    0x010100d0,
    0x01010194,
    0x010101de,
    0x010101df,
    0x010101e0
    };
  /**
   * Holds 23 values; positions matter, so inserting an entry shifts the index of every later entry
   * by one.
   */
  public static final int[] attrIdsBigK =
    { 0x01010002,
    0x0101000e,
    0x010100d0,
    0x01010106,
    0x01010194,
    0x010101de,
    0x010101df,
    0x010101e1,
    0x010101e2,
    0x010101e3,
    0x010101e4,
    0x010101e5,
    0x0101026f,
    0x7f04000d,
    0x7f040021,
    0x7f040022,
    0x7f04002c,
    0x7f040069,
    0x7f0400ac,
    0x7f0400ad,
    0x7f0400e7,
    0x7f040115,
    0x7f040159
    };
  public static final int[] attrIdsBigL =
    { 0x010100ae,
    0x0101012c,
    0x0101012d,
    0x0101012e,
    0x0101012f,
    0x01010130,
    0x01010131,
    0x7f0400f6,
    0x7f040128
    };
  public static final int[] attrIdsBigM =
    { 0x7f0400a2,
    0x7f0400b4,
    0x7f0400b5,
    0x7f0400b6,
    0x7f0400b7,
    0x7f0400b8,
    0x7f040110,
    0x7f040111,
    0x7f040112,
    0x7f04011e,
    0x7f04016d
    };
  /**
   * Holds 20 values, all of which are also in attrIdsBigO, and it contains all 13 values of
   * attrIdsSmallW.
   */
  public static final int[] attrIdsBigN =
    { 0x7f040024,
    0x7f040025,
    0x7f04003d,
    0x7f04003f,
    0x7f040071,
    0x7f040094,
    0x7f0400f0,
    0x7f0400f1,
    0x7f040100,
    0x7f040103,
    0x7f040105,
    0x7f040106,
    0x7f040107,
    0x7f040108,
    0x7f040109,
    0x7f04011a,
    0x7f04011b,
    0x7f040148,
    0x7f04015a,
    0x7f040167
    };
  /**
   * Holds 33 values and is a superset of both attrIdsBigN and attrIdsSmallW; it also includes the
   * single value of attrIdsSmallP.
   */
  public static final int[] attrIdsBigO =
    { 0x7f040024,
    0x7f040025,
    0x7f040036,
    0x7f04003d,
    0x7f04003f,
    0x7f040071,
    0x7f040075,
    0x7f040094,
    0x7f0400a7,
    0x7f0400a8,
    0x7f0400bb,
    0x7f0400f0,
    0x7f0400f1,
    0x7f0400f2,
    0x7f040100,
    0x7f040101,
    0x7f040103,
    0x7f040105,
    0x7f040106,
    0x7f040107,
    0x7f040108,
    0x7f040109,
    0x7f040119,
    0x7f04011a,
    0x7f04011b,
    0x7f04011c,
    0x7f04012f,
    0x7f040148,
    0x7f04015a,
    0x7f040167,
    0x7f040169,
    0x7f04016a,
    0x7f04016b
    };
  public static final int[] attrIdsBigP =
    { 0x01010176,
    0x010102c9,
    0x7f0400e8
    };
  public static final int[] attrIdsBigQ =
    { 0x7f040126
    };
  public static final int[] attrIdsBigR =
    { 0x7f0400e9,
    0x7f0400ec
    };
  public static final int[] attrIdsBigS =
    { 0x010100c4,
    0x010100f1,
    0x7f04008f,
    0x7f040090,
    0x7f040091,
    0x7f040092,
    0x7f040093,
    0x7f0400c3,
    0x7f040102,
    0x7f04011f,
    0x7f040125
    };
  public static final int[] attrIdsBigT =
    { 0x010100da,
    0x0101011f,
    0x01010220,
    0x01010264,
    0x7f040058,
    0x7f040068,
    0x7f040074,
    0x7f0400a4,
    0x7f0400ae,
    0x7f0400c2,
    0x7f0400f9,
    0x7f0400fa,
    0x7f04010a,
    0x7f04010b,
    0x7f040129,
    0x7f04012e,
    0x7f04016e
    };
  public static final int[] attrIdsBigU =
    { 0x7f040049,
    0x7f040066,
    0x7f040104
    };
  /**
   * Shares its second value with attrIdsBigP and its last value with attrIdsSmallA and
   * attrIdsExtraA0.
   */
  public static final int[] attrIdsBigV =
    { 0x010100b2,
    0x01010176,
    0x0101017b,
    0x01010262,
    0x7f0400f4
    };
  /**
   * Same contents as attrIdsSmallH; see that field for how the two separate arrays compare.
   */
  public static final int[] attrIdsBigW =
    { 0x0101011c,
    0x01010194,
    0x01010195,
    0x01010196,
    0x0101030c,
    0x0101030d
    };
  /**
   * Holds one value that also occurs in attrIdsSmallI and attrIdsSmallJ.
   */
  public static final int[] attrIdsBigX =
    { 0x01010199
    };
  /**
   * Holds 14 values; its third value is also the first entry of attrIdsSmallL.
   */
  public static final int[] attrIdsBigY =
    { 0x01010124,
    0x01010125,
    0x01010142,
    0x7f040117,
    0x7f040123,
    0x7f040130,
    0x7f040131,
    0x7f040133,
    0x7f040142,
    0x7f040143,
    0x7f040144,
    0x7f04015b,
    0x7f04015c,
    0x7f04015d
    };
  /**
   * Holds 16 values; its last four equal the last four of attrIdsSmallN.
   */
  public static final int[] attrIdsBigZ =
    { 0x01010095,
    0x01010096,
    0x01010097,
    0x01010098,
    0x0101009a,
    0x0101009b,
    0x01010161,
    0x01010162,
    0x01010163,
    0x01010164,
    0x010103ac,
    0x01010585,
    0x7f040097,
    0x7f0400a0,
    0x7f040134,
    0x7f04013f
    };
  /**
   * Holds 30 values; ten of them, including the run of six consecutive values near its start, also
   * appear in attrIdsSmallA.
   */
  public static final int[] attrIdsExtraA0 =
    { 0x010100af,
    0x01010140,
    0x7f040046,
    0x7f04005a,
    0x7f04005b,
    0x7f04006a,
    0x7f04006b,
    0x7f04006c,
    0x7f04006d,
    0x7f04006e,
    0x7f04006f,
    0x7f0400db,
    0x7f0400dc,
    0x7f0400de,
    0x7f0400e0,
    0x7f0400e2,
    0x7f0400e3,
    0x7f0400f4,
    0x7f04012a,
    0x7f04012b,
    0x7f04012c,
    0x7f04014b,
    0x7f04014c,
    0x7f04014d,
    0x7f04014e,
    0x7f04014f,
    0x7f040150,
    0x7f040151,
    0x7f040152,
    0x7f040153
    };
  /**
   * Its first value is the smallest in any array of this class.
   */
  public static final int[] attrIdsExtraB0 =
    { 0x01010000,
    0x010100da,
    0x7f0400ea,
    0x7f0400eb,
    0x7f040140
    };
  public static final int[] attrIdsExtraC0 =
    { 0x010100d4,
    0x7f04003a,
    0x7f04003b
    };
  /**
   * Its three values also appear in attrIdsSmallI, attrIdsSmallG and nowhere else together, with
   * the first shared by four other arrays.
   */
  public static final int[] attrIdsExtraD0 =
    { 0x010100d0,
    0x010100f2,
    0x010100f3
    };
  /**
   * Holds a single value that no other array in this class contains.
   */
  public static final int[] attrIdsExtraE0 =
    { 0x7f040113
    };
}
