/*
 * Builds a whole MP4 file in memory: ftyp, then moov, then a free box holding the given log, then
 * mdat with one copy of the same coded frame per second. Each box comes from box(), which buffers
 * the body first so that its 4-byte size can lead, and full() puts the version-and-flags word
 * ahead of the body. moov is built twice. The first build uses offset 0 only to learn its length,
 * which does not depend on that value. The second gives stco the real offset of the first frame:
 * ftyp + moov + free + the 8-byte mdat header. The sample tables put all frames in one chunk, one
 * second apart, each FRAME.length bytes long.
 */
package camera;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the dash camera's recording format (the camera is a device and is not rebuilt): an
 * MP4 file whose moov box comes first and describes one H.264 video track of 16x16 pixels, one
 * frame a second, then a free box with the camera's sensor log, then the frames in mdat.
 */
final class Mp4File {
    private static final int TIMESCALE = 1000;
    private static final int SIZE = 16;
    /** Baseline profile, level 1.0, one 16x16 macroblock, frames only. */
    private static final byte[] SPS = {0x67, 0x42, (byte) 0xC0, 0x0A, (byte) 0xDA, 0x79};
    private static final byte[] PPS = {0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
    /** One coded frame (an IDR slice) after its 4-byte NAL length. */
    private static final byte[] FRAME = {0, 0, 0, 6, 0x65, (byte) 0x88, (byte) 0x84, 0x00, 0x33, (byte) 0xFF};

    private Mp4File() {
    }

    /** The file of a recording of the given seconds, with the log where the app reads it (near the start). */
    static byte[] of(int seconds, byte[] log) throws IOException {
        byte[] ftyp = box("ftyp", out -> {
            out.writeBytes("isom");
            out.writeInt(0x200);
            out.writeBytes("isomavc1mp41");
        });
        byte[] free = box("free", out -> out.write(log));
        int moovSize = moov(seconds, 0).length;
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(ftyp);
        file.write(moov(seconds, ftyp.length + moovSize + free.length + 8));
        file.write(free);
        file.write(box("mdat", out -> {
            for (int second = 0; second < seconds; second++) {
                out.write(FRAME);
            }
        }));
        return file.toByteArray();
    }

    private static byte[] moov(int seconds, int dataOffset) throws IOException {
        int duration = seconds * TIMESCALE;
        return box("moov", moov -> {
            moov.write(full("mvhd", 0, out -> {
                out.writeInt(0);
                out.writeInt(0);
                out.writeInt(TIMESCALE);
                out.writeInt(duration);
                out.writeInt(0x00010000);
                out.writeShort(0x0100);
                out.write(new byte[10]);
                matrix(out);
                out.write(new byte[24]);
                out.writeInt(2);
            }));
            moov.write(box("trak", trak -> {
                trak.write(full("tkhd", 3, out -> {
                    out.writeInt(0);
                    out.writeInt(0);
                    out.writeInt(1);
                    out.writeInt(0);
                    out.writeInt(duration);
                    out.write(new byte[16]);
                    matrix(out);
                    out.writeInt(SIZE << 16);
                    out.writeInt(SIZE << 16);
                }));
                trak.write(box("mdia", mdia -> {
                    mdia.write(full("mdhd", 0, out -> {
                        out.writeInt(0);
                        out.writeInt(0);
                        out.writeInt(TIMESCALE);
                        out.writeInt(duration);
                        out.writeShort(0x55C4);
                        out.writeShort(0);
                    }));
                    mdia.write(full("hdlr", 0, out -> {
                        out.writeInt(0);
                        out.writeBytes("vide");
                        out.write(new byte[13]);
                    }));
                    mdia.write(box("minf", minf -> {
                        minf.write(full("vmhd", 1, out -> out.write(new byte[8])));
                        minf.write(box("dinf", dinf -> dinf.write(full("dref", 0, out -> {
                            out.writeInt(1);
                            out.write(full("url ", 1, self -> {
                            }));
                        }))));
                        minf.write(box("stbl", stbl -> {
                            stbl.write(full("stsd", 0, out -> {
                                out.writeInt(1);
                                out.write(avc1());
                            }));
                            stbl.write(full("stts", 0, out -> {
                                out.writeInt(1);
                                out.writeInt(seconds);
                                out.writeInt(TIMESCALE);
                            }));
                            stbl.write(full("stsc", 0, out -> {
                                out.writeInt(1);
                                out.writeInt(1);
                                out.writeInt(seconds);
                                out.writeInt(1);
                            }));
                            stbl.write(full("stsz", 0, out -> {
                                out.writeInt(FRAME.length);
                                out.writeInt(seconds);
                            }));
                            stbl.write(full("stco", 0, out -> {
                                out.writeInt(1);
                                out.writeInt(dataOffset);
                            }));
                        }));
                    }));
                }));
            }));
        });
    }

    /** The sample entry: 16x16 pictures, with the decoder's configuration (avcC: SPS and PPS, 4-byte NAL lengths). */
    private static byte[] avc1() throws IOException {
        return box("avc1", out -> {
            out.write(new byte[6]);
            out.writeShort(1);
            out.write(new byte[16]);
            out.writeShort(SIZE);
            out.writeShort(SIZE);
            out.writeInt(0x00480000);
            out.writeInt(0x00480000);
            out.writeInt(0);
            out.writeShort(1);
            out.write(new byte[32]);
            out.writeShort(0x18);
            out.writeShort(-1);
            out.write(box("avcC", avcc -> {
                avcc.write(new byte[]{1, SPS[1], SPS[2], SPS[3], (byte) 0xFF, (byte) 0xE1});
                avcc.writeShort(SPS.length);
                avcc.write(SPS);
                avcc.write(1);
                avcc.writeShort(PPS.length);
                avcc.write(PPS);
            }));
        });
    }

    private static void matrix(DataOutputStream out) throws IOException {
        out.writeInt(0x00010000);
        out.write(new byte[12]);
        out.writeInt(0x00010000);
        out.write(new byte[12]);
        out.writeInt(0x40000000);
    }

    private interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    private static byte[] box(String type, Body body) throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        body.write(new DataOutputStream(content));
        ByteArrayOutputStream box = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(box);
        out.writeInt(8 + content.size());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        content.writeTo(out);
        return box.toByteArray();
    }

    /** A box with a version (0) and flags. */
    private static byte[] full(String type, int flags, Body body) throws IOException {
        return box(type, out -> {
            out.writeInt(flags);
            body.write(out);
        });
    }
}
