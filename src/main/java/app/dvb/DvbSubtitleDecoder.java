/*
 * Wraps a DvbDecoder as a SubtitleDecoder. The constructor reads the subtitle and ancillary page
 * ids as unsigned 16-bit values from the first initialization buffer. Each decode call can first
 * reset the decoder, then wraps the parsed result in a DvbSubtitleOutput.
 */
package app.dvb;

import app.subtitle.SubtitleDecoder;
import app.subtitle.SubtitleResult;

import app.util.ParsableByteArray;

import java.util.List;

public final class DvbSubtitleDecoder extends SubtitleDecoder {

  private final DvbDecoder decoder;

  public DvbSubtitleDecoder(List initializationData) {
    super("DvbDecoder");
    // Only the first buffer is read: its first two bytes give the subtitle page id and the next
    // two the ancillary page id.
    ParsableByteArray initializationByteArray = new ParsableByteArray((byte[]) initializationData.get(0));
    int subtitlePageId = initializationByteArray.readUnsignedShort();
    int ancillaryPageId = initializationByteArray.readUnsignedShort();
    decoder = new DvbDecoder(subtitlePageId, ancillaryPageId);
  }

  @Override
  protected SubtitleResult decode(byte[] data, int size, boolean reset) {
    if (reset) {
      decoder.reset();
    }

    DvbSubtitleOutput output = new DvbSubtitleOutput(decoder.decode(data, size));
    return output;
  }
}
