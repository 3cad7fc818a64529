// Stand-in for ringdroid's SoundFile: decodes a PCM WAV file (8, 16, 24 or 32-bit integer samples,
// mono or stereo, recognised by its RIFF/WAVE header whatever the file name) into 16-bit samples,
// splits it into frames of 1024 samples with one gain (RMS) per frame, and writes a range of
// frames back out as a 16-bit PCM WAV file.
package com.ringdroid.soundfile;

import com.rallelio.waveformadroid.waveform.soundfile.WavFileException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ShortBuffer;

public class SoundFile {

    /**
     * Told the fraction of the file decoded so far; returning false stops the decoding and
     * create() then returns null.
     */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    public static class InvalidInputException extends Exception {
        public InvalidInputException(String message) {
            super(message);
        }
    }

    private static final int SAMPLES_PER_FRAME = 1024;
    private static final int FORMAT_PCM = 1;
    private static final int FORMAT_EXTENSIBLE = 0xFFFE;

    private int mSampleRate;
    private int mChannels;
    private int mNumSamples;        // samples per channel
    private short[] mSamples;       // interleaved
    private int mNumFrames;
    private int[] mFrameGains;

    private SoundFile() {
    }

    /**
     * Only PCM WAV input is read here, recognised by its RIFF/WAVE header; ringdroid's SoundFile
     * also decodes compressed formats such as MP3 and AAC through Android's media codecs.
     */
    public static SoundFile create(String fileName, ProgressListener progressListener)
            throws FileNotFoundException, IOException, InvalidInputException {
        File inputFile = new File(fileName);
        if (!inputFile.isFile()) {
            throw new FileNotFoundException(fileName);
        }
        SoundFile soundFile = new SoundFile();
        boolean complete;
        try {
            complete = soundFile.readWavFile(inputFile, progressListener);
        } catch (WavFileException e) {
            InvalidInputException invalidInput = new InvalidInputException(fileName + ": " + e.getMessage());
            invalidInput.initCause(e);
            throw invalidInput;
        }
        if (!complete) {
            return null;
        }
        soundFile.computeFrameGains();
        return soundFile;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getChannels() {
        return mChannels;
    }

    public int getNumSamples() {
        return mNumSamples;
    }

    public int getNumFrames() {
        return mNumFrames;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    public int[] getFrameGains() {
        return mFrameGains;
    }

    /**
     * The interleaved 16-bit samples, read-only, positioned at the start (a new view on each call).
     */
    public ShortBuffer getSamples() {
        return ShortBuffer.wrap(mSamples).asReadOnlyBuffer();
    }

    /**
     * Writes numFrames frames from startFrame (clipped to the sound) as a 16-bit PCM WAV file.
     */
    public void WriteWAVFile(File outputFile, int startFrame, int numFrames) throws IOException {
        int startSample = Math.min(Math.max(startFrame, 0) * SAMPLES_PER_FRAME, mNumSamples);
        int numSamples = Math.min(Math.max(numFrames, 0) * SAMPLES_PER_FRAME, mNumSamples - startSample);
        int dataSize = numSamples * mChannels * 2;

        OutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));
        try {
            out.write(new byte[]{'R', 'I', 'F', 'F'});
            writeInt(out, 36 + dataSize);
            out.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
            writeInt(out, 16);
            writeShort(out, FORMAT_PCM);
            writeShort(out, mChannels);
            writeInt(out, mSampleRate);
            writeInt(out, mSampleRate * mChannels * 2);
            writeShort(out, mChannels * 2);
            writeShort(out, 16);
            out.write(new byte[]{'d', 'a', 't', 'a'});
            writeInt(out, dataSize);
            int end = (startSample + numSamples) * mChannels;
            for (int i = startSample * mChannels; i < end; i++) {
                writeShort(out, mSamples[i]);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Reads the RIFF chunks; returns false if the listener stopped the decoding.
     */
    private boolean readWavFile(File inputFile, ProgressListener progressListener) throws IOException, WavFileException {
        long fileLength = inputFile.length();
        InputStream in = new BufferedInputStream(new FileInputStream(inputFile));
        try {
            byte[] header = new byte[12];
            readFully(in, header, header.length);
            if (!chunkIdIs(header, 0, "RIFF") || !chunkIdIs(header, 8, "WAVE")) {
                throw new WavFileException("not a RIFF/WAVE file");
            }
            long position = 12;
            int bytesPerSample = 0;
            byte[] chunkHeader = new byte[8];
            while (true) {
                try {
                    readFully(in, chunkHeader, 8);
                } catch (EOFException e) {
                    throw new WavFileException(bytesPerSample == 0 ? "no fmt chunk" : "no data chunk");
                }
                position += 8;
                long chunkSize = readInt(chunkHeader, 4) & 0xFFFFFFFFL;
                if (chunkIdIs(chunkHeader, 0, "fmt ")) {
                    if (chunkSize < 16 || chunkSize > 0xFFFF) {
                        throw new WavFileException("bad fmt chunk size " + chunkSize);
                    }
                    byte[] fmt = new byte[(int) chunkSize];
                    readFully(in, fmt, fmt.length);
                    int formatTag = readShort(fmt, 0) & 0xFFFF;
                    if (formatTag == FORMAT_EXTENSIBLE && fmt.length >= 26) {
                        formatTag = readShort(fmt, 24) & 0xFFFF;
                    }
                    mChannels = readShort(fmt, 2);
                    mSampleRate = readInt(fmt, 4);
                    int bitsPerSample = readShort(fmt, 14);
                    if (formatTag != FORMAT_PCM) {
                        throw new WavFileException("unsupported encoding " + formatTag + " (PCM only)");
                    }
                    if (mChannels < 1 || mChannels > 2) {
                        throw new WavFileException("unsupported channel count " + mChannels);
                    }
                    if (mSampleRate <= 0) {
                        throw new WavFileException("bad sample rate " + mSampleRate);
                    }
                    if (bitsPerSample != 8 && bitsPerSample != 16 && bitsPerSample != 24 && bitsPerSample != 32) {
                        throw new WavFileException("unsupported sample size " + bitsPerSample + " bits");
                    }
                    bytesPerSample = bitsPerSample / 8;
                    position += chunkSize;
                    position += skipPadding(in, chunkSize);
                } else if (chunkIdIs(chunkHeader, 0, "data")) {
                    if (bytesPerSample == 0) {
                        throw new WavFileException("data chunk before fmt chunk");
                    }
                    // A streamed file may give no real data size: take what the file holds.
                    long dataSize = Math.min(chunkSize, fileLength - position);
                    return readSamples(in, dataSize, bytesPerSample, progressListener);
                } else {
                    skipFully(in, chunkSize + (chunkSize & 1));
                    position += chunkSize + (chunkSize & 1);
                }
            }
        } finally {
            in.close();
        }
    }

    private boolean readSamples(InputStream in, long dataSize, int bytesPerSample, ProgressListener progressListener)
            throws IOException, WavFileException {
        int frameBytes = bytesPerSample * mChannels;
        long numSamples = dataSize / frameBytes;
        if (numSamples * mChannels > Integer.MAX_VALUE - 8) {
            throw new WavFileException("file too long");
        }
        mNumSamples = (int) numSamples;
        mSamples = new short[mNumSamples * mChannels];

        byte[] block = new byte[frameBytes * 4096];
        int sampleIndex = 0;
        long bytesLeft = (long) mNumSamples * frameBytes;
        while (bytesLeft > 0) {
            int length = (int) Math.min(block.length, bytesLeft);
            readFully(in, block, length);
            for (int offset = 0; offset < length; offset += bytesPerSample) {
                short sample;
                if (bytesPerSample == 1) {
                    sample = (short) (((block[offset] & 0xFF) - 128) << 8);
                } else {
                    // The two most significant bytes of a little-endian sample.
                    sample = (short) ((block[offset + bytesPerSample - 2] & 0xFF) | (block[offset + bytesPerSample - 1] << 8));
                }
                mSamples[sampleIndex++] = sample;
            }
            bytesLeft -= length;
            if (progressListener != null
                    && !progressListener.reportProgress(1.0 - (double) bytesLeft / ((long) mNumSamples * frameBytes))) {
                return false;
            }
        }
        return true;
    }

    private void computeFrameGains() {
        mNumFrames = (mNumSamples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME;
        mFrameGains = new int[mNumFrames];
        for (int frame = 0; frame < mNumFrames; frame++) {
            int first = frame * SAMPLES_PER_FRAME;
            int last = Math.min(first + SAMPLES_PER_FRAME, mNumSamples);
            double sumOfSquares = 0;
            for (int i = first; i < last; i++) {
                double value = 0;
                for (int channel = 0; channel < mChannels; channel++) {
                    value += mSamples[i * mChannels + channel];
                }
                value /= mChannels;
                sumOfSquares += value * value;
            }
            mFrameGains[frame] = (int) Math.sqrt(sumOfSquares / (last - first));
        }
    }

    private static boolean chunkIdIs(byte[] bytes, int offset, String id) {
        for (int i = 0; i < 4; i++) {
            if (bytes[offset + i] != id.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static int readShort(byte[] bytes, int offset) {
        return (short) ((bytes[offset] & 0xFF) | (bytes[offset + 1] << 8));
    }

    private static int readInt(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8)
                | ((bytes[offset + 2] & 0xFF) << 16) | (bytes[offset + 3] << 24);
    }

    private static void readFully(InputStream in, byte[] buffer, int length) throws IOException {
        int done = 0;
        while (done < length) {
            int read = in.read(buffer, done, length - done);
            if (read < 0) {
                throw new EOFException();
            }
            done += read;
        }
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }

    /** Chunks of odd size are followed by one pad byte. */
    private static long skipPadding(InputStream in, long chunkSize) throws IOException {
        if ((chunkSize & 1) != 0) {
            skipFully(in, 1);
            return 1;
        }
        return 0;
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    private static void writeInt(OutputStream out, int value) throws IOException {
        writeShort(out, value);
        writeShort(out, value >> 16);
    }
}
