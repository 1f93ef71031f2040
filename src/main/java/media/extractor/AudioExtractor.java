/*
 * Reads FLAC audio for ExoPlayer through a state machine driven by repeated read calls: ID3 data,
 * header bytes, stream marker, metadata blocks, frame start marker, then samples. The metadata
 * blocks give streamHeader, which sets the track format and the seek map. readSamples then fills a
 * 32768-byte buffer, scans it for the next frame header and passes the bytes before it to the
 * single track, closing one sample each time a new frame start is found. seek either restarts from
 * the beginning or hands the target time to a BinarySeekMap, and resets the counters and buffer.
 */
package media.extractor;

import com.google.android.exoplayer2.ParserException;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.FlacFrameReader;
import com.google.android.exoplayer2.extractor.FlacMetadataReader;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.FlacSeekTableSeekMap;
import com.google.android.exoplayer2.extractor.TrackOutput;

import java.io.IOException;

import com.google.android.exoplayer2.metadata.Metadata;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.extractor.FlacStreamMetadata;
import com.google.android.exoplayer2.util.Util;

/**
 * Extracts audio samples from a stream that starts with metadata blocks followed by frames.
 */
public final class AudioExtractor implements Extractor {
    /**
     * Factory for {@link AudioExtractor} instances.
     */
    public static final ExtractorsFactory FACTORY = () -> new Extractor[]{new AudioExtractor()};

    /**
     * Flag to skip parsing of any ID3 headers.
     */
    private static final int FLAG_DISABLE_ID3_METADATA = 1;

    /**
     * Length of the buffer that samples are read into.
     */
    private static final int FRAME_PEEK_GRANULARITY = 32768;

    /**
     * read runs these in order, each step moving to the next: 0 reads ID3 metadata, 1 peeks
     * headerBuffer, 2 consumes the stream marker, 3 reads metadata blocks, 4 reads the frame start
     * marker and publishes the seek map, 5 reads samples until end of input.
     */
    private static final int STATE_READ_ID3_METADATA = 0;
    private static final int STATE_GET_STREAM_INFO = 1;
    private static final int STATE_SKIP_TO_STREAM_INFO = 2;
    private static final int STATE_GET_METADATA_BLOCKS = 3;
    private static final int STATE_READ_STREAM_HEADER = 4;
    private static final int STATE_READ_SAMPLES = 5;

    /**
     * Filled by peeking in state 1 and later handed to getFormat when the track format is built.
     */
    private final byte[] headerBuffer;
    private final ParsableByteArray buffer;
    private final boolean skipId3;
    private final FlacFrameReader.SampleNumberHolder seekResult;

    private ExtractorOutput extractorOutput;
    private TrackOutput trackOutput;

    private int state;
    private Metadata metadata;

    /**
     * The frame start marker read in readStreamHeader, passed to every frame header check.
     */
    private int frameSize;
    private FlacStreamMetadata streamHeader;
    /**
     * Span skipped at the start of each frame before searching for the next header; also bounds
     * the end-of-input search.
     */
    private int maxSearchLength;
    /**
     * bytesWritten counts bytes of the current frame already sent to the track; samplesWritten is
     * that frame's first sample number, or -1 when it must be read from the input after a seek.
     */
    private int bytesWritten;
    private long samplesWritten;
    /**
     * Set only when createSeekMap builds a binary-search map; otherwise null, and seek and
     * readSamples skip the seeker paths.
     */
    private BinarySeekMap seeker;

    public AudioExtractor() {
        this(0);
    }

    /**
     * Constructs an instance.
     *
     * @param flags Flags that control the extractor's behavior.
     */
    public AudioExtractor(int flags) {
        this.headerBuffer = new byte[42];
        // Only bit 1 is read; e.g. flags 1 sets skipId3, which makes sniffFormat tell
        // readId3Metadata not to parse the ID3 data.
        this.skipId3 = (flags & FLAG_DISABLE_ID3_METADATA) != 0;
        this.seekResult = new FlacFrameReader.SampleNumberHolder();
        // A 32768-byte backing array with a limit of 0, so the first readSamples call fills it
        // from the start.
        buffer = new ParsableByteArray(new byte[FRAME_PEEK_GRANULARITY], 0);
        state = STATE_READ_ID3_METADATA;
    }

    /**
     * Returns the sample number of the first frame header found from the current position, leaving
     * the buffer positioned at that header, or -1. Before end of input only offsets leaving at
     * least 16 bytes are tested, and the position stops at the first untested offset so that tail
     * stays for the next call. At end of input testing goes on up to limit minus maxSearchLength,
     * rejecting headers that read past the limit; if none is found, the position moves to the
     * limit so all remaining bytes belong to the current frame.
     */
    private long findSyncPosition(ParsableByteArray buffer, boolean foundEndOfInput) {
        Assertions.checkNotNull(streamHeader);
        int startOfBuffer = buffer.getPosition();
        // With a full 32768-byte buffer the last offset tested here is 32752.
        for (; startOfBuffer <= buffer.limit() - 16; startOfBuffer++) {
            buffer.setPosition(startOfBuffer);
            if (FlacFrameReader.checkAndReadFrameHeader(buffer, streamHeader,
                    frameSize, seekResult)) {
                buffer.setPosition(startOfBuffer);
                return seekResult.sampleNumber;
            }
        }
        if (foundEndOfInput) {
            for (; startOfBuffer <= buffer.limit() - maxSearchLength; startOfBuffer++) {
                buffer.setPosition(startOfBuffer);
                boolean isValidFrame = false;
                try {
                    isValidFrame = FlacFrameReader.checkAndReadFrameHeader(buffer, streamHeader, frameSize, seekResult);
                } catch (IndexOutOfBoundsException e) {
                    // Do nothing.
                }
                if (buffer.getPosition() > buffer.limit()) {
                    // A frame that was read past the limit is not valid.
                    isValidFrame = false;
                }
                if (isValidFrame) {
                    buffer.setPosition(startOfBuffer);
                    return seekResult.sampleNumber;
                }
            }
            // Reached the end of the data.
            buffer.setPosition(buffer.limit());
        } else {
            buffer.setPosition(startOfBuffer);
        }
        return -1;
    }

    private void readStreamHeader(ExtractorInput input)
            throws IOException, ParserException {
        frameSize = FlacMetadataReader.getFrameStartMarker(input);
        // Called once the input sits just past the metadata, so its position is where the first
        // frame starts and becomes the seek map's origin.
        Util.castNonNull(extractorOutput).seekMap(createSeekMap(input.getPosition(), input.getLength()));
        state = STATE_READ_SAMPLES;
    }

    /**
     * Prefers the stream's own seek table; otherwise a known stream length and sample count allow
     * a binary search over frames, kept in seeker for readSamples to drive; failing both, the
     * stream is reported unseekable with its duration.
     */
    private SeekMap createSeekMap(long firstFramePosition, long streamLength) {
        Assertions.checkNotNull(streamHeader);
        FlacStreamMetadata streamMetadata = streamHeader;
        if (streamMetadata.seekTable != null) {
            return new FlacSeekTableSeekMap(streamMetadata, firstFramePosition);
        }
        if (streamLength != -1 && streamMetadata.totalSamples > 0) {
            seeker = new BinarySeekMap(streamMetadata, frameSize, firstFramePosition, streamLength);
            return seeker.getSeekMap();
        }
        return new SeekMap.Unseekable(streamMetadata.getDurationUs());
    }

    /**
     * The timestamp is the frame's first sample number over the sample rate, e.g. 4096 samples at
     * 44100 Hz give 4096000000 / 44100 = 92879 microseconds after integer division. The size is
     * bytesWritten and the offset 0, so the sample ends at the last byte passed to sampleData.
     */
    private void outputSample() {
        long timeUs = samplesWritten * 1000000L / Util.castNonNull(
                streamHeader).sampleRate;
        Util.castNonNull(trackOutput).sampleMetadata(timeUs, 1, bytesWritten, 0, null);
    }

    /**
     * Returns 0 to be called again or -1 at end of input. Each call appends one read to the
     * buffer, outputs the bytes up to the next frame header, or all scanned bytes when none is
     * found, and on finding a header closes the current sample and starts counting the next one.
     */
    private int readSamples(ExtractorInput input, PositionHolder seekPosition)
            throws IOException, ParserException {
        Assertions.checkNotNull(trackOutput);
        Assertions.checkNotNull(streamHeader);

        // While a binary-search seek is in progress it drives the input and may set seekPosition,
        // so no samples are read on this call.
        if (seeker != null && seeker.isSeeking()) {
            return seeker.handlePendingSeek(input, seekPosition);
        }

        // After a seek to a nonzero time, the first sample number is taken from the frame at the
        // new position before any bytes are output.
        if (samplesWritten == -1) {
            samplesWritten = FlacFrameReader.getFirstSampleNumber(input, streamHeader);
            return 0;
        }

        boolean foundEndOfInput = false;
        int bytesFilled = buffer.limit();
        if (bytesFilled < FRAME_PEEK_GRANULARITY) {
            int bytesRead =
                    input.read(
                            buffer.getData(),
                            bytesFilled,
                            FRAME_PEEK_GRANULARITY - bytesFilled);
            foundEndOfInput = bytesRead == -1;
            if (!foundEndOfInput) {
                buffer.setLimit(bytesFilled + bytesRead);
            } else if (buffer.bytesLeft() == 0) {
                outputSample();
                // End of input.
                return -1;
            }
        }
        int subframePosition = buffer.getPosition();
        // The current frame's own header sits at its start, so the first maxSearchLength bytes of
        // each frame are skipped to avoid matching it again; e.g. with maxSearchLength 16,
        // bytesWritten 0 skips 16 bytes and bytesWritten 20 skips none.
        if (bytesWritten < maxSearchLength) {
            // Do not attempt to find a sync position in the region we searched during peeking.
            buffer.skipBytes(Math.min(maxSearchLength - bytesWritten, buffer.bytesLeft()));
        }
        long syncPosition = findSyncPosition(buffer, foundEndOfInput);
        // Bytes from the old position to where the search stopped: the new frame's header, the
        // first untested offset, or the limit.
        int frameBytes = buffer.getPosition() - subframePosition;
        buffer.setPosition(subframePosition);
        trackOutput.sampleData(buffer, frameBytes);
        bytesWritten += frameBytes;
        if (syncPosition != -1) {
            // We've output the end of at least one sample.
            outputSample();
            bytesWritten = 0;
            samplesWritten = syncPosition;
        }
        if (buffer.bytesLeft() < 16) { // 16 bytes is a minimum possible frame size.
            // There's not enough data to parse a full minimum size frame in the buffer,
            // so move the remaining bytes to the start of the buffer.
            int bytesRemaining = buffer.bytesLeft();
            System.arraycopy(
                    buffer.getData(), buffer.getPosition(), buffer.getData(), 0, bytesRemaining);
            // reset sets position 0 and limit to bytesRemaining, so the next fill appends right
            // after the kept bytes.
            buffer.reset(bytesRemaining);
        }
        return 0;
    }

    private void sniffFormat(ExtractorInput input)
            throws IOException {
        metadata = FlacMetadataReader.readId3Metadata(input, !skipId3);
        state = STATE_GET_STREAM_INFO;
    }

    private void readFormat(ExtractorInput input)
            throws IOException, ParserException {
        // The holder starts from the current streamHeader and is updated block by block; the loop
        // ends on the block flagged as the last one.
        FlacMetadataReader.FlacStreamMetadataHolder metadataHolder = new FlacMetadataReader.FlacStreamMetadataHolder(
                streamHeader);
        boolean lastBlock = false;
        while (!lastBlock) {
            lastBlock = FlacMetadataReader.readMetadataBlock(input, metadataHolder);
            // Save the latest streamHeader.
            streamHeader = Util.castNonNull(metadataHolder.flacStreamMetadata);
        }

        Assertions.checkNotNull(streamHeader);
        // At least 6 bytes, e.g. a minFrameSize of 0 gives 6 and one of 14 gives 14.
        maxSearchLength = Math.max(streamHeader.minFrameSize, 6);
        Util.castNonNull(trackOutput)
                .format(streamHeader.getFormat(headerBuffer, metadata));
        state = STATE_READ_STREAM_HEADER;
    }

    private void readHeaderBytes(ExtractorInput input)
            throws IOException {
        // Peeks without consuming and then rewinds the peek, so readStreamMarker in the next state
        // reads from the same place.
        input.peekFully(headerBuffer, 0, headerBuffer.length);
        input.resetPeekPosition();
        state = STATE_SKIP_TO_STREAM_INFO;
    }

    private void skipMetadata(ExtractorInput input)
            throws IOException, ParserException {
        FlacMetadataReader.readStreamMarker(input);
        state = STATE_GET_METADATA_BLOCKS;
    }

    @Override
    public void init(ExtractorOutput output) {
        extractorOutput = output;
        // Declares one track with id 0 and ends track declaration at once, so trackOutput receives
        // all samples.
        trackOutput = output.track(0, 1);
        extractorOutput.endTracks();
    }

    @Override
    public boolean sniff(ExtractorInput input)
            throws IOException {
        // Only peeks: ID3 data is skipped without being parsed, and the result is whether the
        // stream marker follows.
        FlacMetadataReader.peekId3Metadata(input, false);
        return FlacMetadataReader.checkAndPeekStreamMarker(input);
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition)
            throws IOException, ParserException {
        switch (state) {
            case STATE_READ_ID3_METADATA:
                sniffFormat(input);
                return 0;
            case STATE_GET_STREAM_INFO:
                readHeaderBytes(input);
                return 0;
            case STATE_SKIP_TO_STREAM_INFO:
                skipMetadata(input);
                return 0;
            case STATE_GET_METADATA_BLOCKS:
                readFormat(input);
                return 0;
            case STATE_READ_STREAM_HEADER:
                readStreamHeader(input);
                return 0;
            case STATE_READ_SAMPLES:
                return readSamples(input, seekPosition);
            default:
                //Should never happen
                throw new IllegalStateException();
        }
    }

    @Override
    public void seek(long position, long timeUs) {
        // Position 0 restarts the whole state machine, so metadata is parsed again; other
        // positions keep the state and, when a binary-search map exists, start a search for
        // timeUs.
        if (position == 0) {
            state = STATE_READ_ID3_METADATA;
        } else if (seeker != null) {
            seeker.setSeekTargetUs(timeUs);
        }
        // timeUs 0 means sample 0; any other time sets -1 so readSamples reads the first sample
        // number at the new position. Buffered bytes are dropped because they belong to the old
        // position.
        samplesWritten = timeUs != 0 ? -1 : 0;
        bytesWritten = 0;
        buffer.reset(0);
    }

    @Override
    public void release() {
        // Do nothing.
    }

}
