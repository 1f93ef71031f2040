/*
 * Seeks within a FLAC stream that has no seek table by binary search, through ExoPlayer's
 * BinarySearchSeeker. Target times become sample numbers through streamInfo::getSampleNumber, and
 * TimestampSeeker reports for each probed position whether the target lies in the frame found
 * there, before it or after it.
 */
package media.extractor;

import com.google.android.exoplayer2.extractor.BinarySearchSeeker;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.FlacFrameReader;

import java.io.IOException;

import com.google.android.exoplayer2.extractor.FlacStreamMetadata;

final class BinarySeekMap extends BinarySearchSeeker {

    private static final class TimestampSeeker implements BinarySearchSeeker.TimestampSeeker {

        private final FlacStreamMetadata streamInfo;
        private final int frameSize;
        private final FlacFrameReader.SampleNumberHolder scratch;

        private TimestampSeeker(FlacStreamMetadata streamInfo, int frameSize) {
            this.streamInfo = streamInfo;
            this.frameSize = frameSize;
            scratch = new FlacFrameReader.SampleNumberHolder();
        }

        /**
         * Finds the frame at or after the current position (floor) and the next one (ceiling);
         * e.g. with floor 4096 and ceiling 8192, target 5000 returns the floor frame's position,
         * 9000 reports an underestimate at the ceiling and 3000 an overestimate from the start
         * position.
         */
        @Override
        public BinarySearchSeeker.TimestampSearchResult searchForTimestamp(ExtractorInput input, long targetSampleNumber) throws IOException {
            long initialPosition = input.getPosition();

            // First frame found from the current position.
            long floor = findTimestamp(input);
            long floorPosition = input.getPeekPosition();

            // Skip past that frame and find the next one.
            input.advancePeekPosition(Math.max(6, streamInfo.minFrameSize));
            long ceiling = findTimestamp(input);
            long ceilingPosition = input.getPeekPosition();

            if (floor <= targetSampleNumber && ceiling > targetSampleNumber) {
                return BinarySearchSeeker.TimestampSearchResult.targetFoundResult(floorPosition);
            } else if (ceiling <= targetSampleNumber) {
                return BinarySearchSeeker.TimestampSearchResult.underestimatedResult(ceiling, ceilingPosition);
            } else {
                return BinarySearchSeeker.TimestampSearchResult.overestimatedResult(floor, initialPosition);
            }
        }

        /**
         * Moves the peek position forward one byte at a time until a frame header is recognized;
         * reaching within 6 bytes of the end moves the peek position to the end and returns
         * totalSamples as the end of the stream.
         */
        private long findTimestamp(ExtractorInput input)
                throws IOException {
            while (input.getPeekPosition() < input.getLength() - 6L
                    && !FlacFrameReader.checkFrameHeaderFromPeek(input, streamInfo, frameSize, scratch)) {
                input.advancePeekPosition(1);
            }
            if (input.getPeekPosition() < input.getLength() - 6L) {
                return scratch.sampleNumber;
            } else {
                input.advancePeekPosition((int) (input.getLength() - input.getPeekPosition()));
                return streamInfo.totalSamples;
            }
        }
    }

    /**
     * Searches sample numbers 0 to totalSamples over bytes from the first frame to the input
     * length, guided by the approximate bytes per frame and a minimum search range of at least 6
     * bytes.
     */
    public BinarySeekMap(FlacStreamMetadata streamInfo, int frameSize, long firstFramePosition, long inputLength) {
        super(
                streamInfo::getSampleNumber,
                new TimestampSeeker(streamInfo, frameSize),
                streamInfo.getDurationUs(),
                0,
                streamInfo.totalSamples,
                firstFramePosition, inputLength,
                streamInfo.getApproxBytesPerFrame(),
                Math.max(6, streamInfo.minFrameSize));
    }
}
