// Stand-in for ringdroid's SamplePlayer: plays a SoundFile's 16-bit samples through a streaming
// android.media.AudioTrack from a background thread, from the position given by seekTo(). The
// writing is paced by a play clock (so playback takes its real duration even where
// AudioTrack.write does not block); the completion listener is called on that thread.
package com.ringdroid;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import com.ringdroid.soundfile.SoundFile;

import java.nio.ShortBuffer;

public class SamplePlayer {

    public interface OnCompletionListener {
        void onCompletion();
    }

    private static final int CHUNK_FRAMES = 1024;

    private final ShortBuffer mSamples;
    private final int mSampleRate;
    private final int mChannels;
    private final int mNumSamples;
    private final AudioTrack mAudioTrack;
    private final int mBufferFrames;

    private final Object mLock = new Object();
    private Thread mPlayThread;
    private boolean mPlaying;
    private boolean mPaused;
    private boolean mReleased;
    private int mPlaybackStart;
    private int mWrittenFrames;
    private long mPlayedNanos;
    private long mResumedAt;
    private OnCompletionListener mOnCompletionListener;

    public SamplePlayer(SoundFile soundFile) {
        mSamples = soundFile.getSamples();
        mSampleRate = soundFile.getSampleRate();
        mChannels = soundFile.getChannels();
        mNumSamples = soundFile.getNumSamples();

        int channelMask = mChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int minBufferSize = AudioTrack.getMinBufferSize(mSampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        // At least a tenth of a second of sound.
        int bufferSize = Math.max(minBufferSize, mSampleRate * mChannels * 2 / 10);
        mBufferFrames = bufferSize / (mChannels * 2);
        mAudioTrack = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build())
                .setAudioFormat(new AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(mSampleRate)
                        .setChannelMask(channelMask)
                        .build())
                .setBufferSizeInBytes(bufferSize)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build();
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public boolean isPlaying() {
        synchronized (mLock) {
            return mPlaying;
        }
    }

    /**
     * Starts playing from the seekTo() position, or resumes after pause().
     */
    public void start() {
        synchronized (mLock) {
            if (mReleased || mPlaying) {
                return;
            }
            mAudioTrack.play();
            mResumedAt = System.nanoTime();
            mPlaying = true;
            if (mPaused) {
                mPaused = false;
                mLock.notifyAll();
                return;
            }
            mPlayedNanos = 0;
            mWrittenFrames = 0;
            final int startFrame = mPlaybackStart;
            mPlayThread = new Thread("SamplePlayer") {
                @Override
                public void run() {
                    play(this, startFrame);
                }
            };
            mPlayThread.start();
        }
    }

    public void pause() {
        synchronized (mLock) {
            if (!mPlaying) {
                return;
            }
            mAudioTrack.pause();
            mPlayedNanos += System.nanoTime() - mResumedAt;
            mPlaying = false;
            mPaused = true;
        }
    }

    /**
     * Ends playback; the next start() plays from the seekTo() position again.
     */
    public void stop() {
        Thread playThread;
        synchronized (mLock) {
            if (!mPlaying && !mPaused) {
                return;
            }
            mPlaying = false;
            mPaused = false;
            playThread = mPlayThread;
            mPlayThread = null;
            // Pausing makes a blocked write return.
            mAudioTrack.pause();
            mLock.notifyAll();
        }
        if (playThread != null && playThread != Thread.currentThread()) {
            try {
                playThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (mLock) {
            if (mPlayThread == null && !mPlaying) {
                mAudioTrack.flush();
                mAudioTrack.stop();
            }
        }
    }

    public void release() {
        stop();
        synchronized (mLock) {
            if (!mReleased) {
                mReleased = true;
                mAudioTrack.release();
            }
        }
    }

    public void seekTo(int msec) {
        boolean wasPlaying = isPlaying();
        stop();
        synchronized (mLock) {
            mPlaybackStart = (int) Math.max(0, Math.min(mNumSamples, (long) msec * mSampleRate / 1000));
        }
        if (wasPlaying) {
            start();
        }
    }

    /**
     * The position in milliseconds of what is playing now (the seekTo() position when stopped).
     */
    public int getCurrentPosition() {
        synchronized (mLock) {
            long frame = mPlaybackStart;
            if (mPlaying || mPaused) {
                frame += Math.min(playedFrames(), mWrittenFrames);
            }
            return (int) (frame * 1000 / mSampleRate);
        }
    }

    public int getAudioSessionId() {
        return mAudioTrack.getAudioSessionId();
    }

    /** Frames played so far in this run, by the play clock. Called holding mLock. */
    private long playedFrames() {
        long nanos = mPlayedNanos + (mPlaying ? System.nanoTime() - mResumedAt : 0);
        return nanos * mSampleRate / 1000000000L;
    }

    private void play(Thread self, int startFrame) {
        byte[] buffer = new byte[CHUNK_FRAMES * mChannels * 2];
        short[] chunk = new short[CHUNK_FRAMES * mChannels];
        int frame = startFrame;
        try {
            while (true) {
                synchronized (mLock) {
                    // Waits while paused, and while the track holds more than a buffer of sound.
                    while (mPlayThread == self && (mPaused || mWrittenFrames - playedFrames() > mBufferFrames)) {
                        mLock.wait(10);
                    }
                    if (mPlayThread != self) {
                        return;
                    }
                }
                if (frame >= mNumSamples) {
                    break;
                }
                int frames = Math.min(CHUNK_FRAMES, mNumSamples - frame);
                ShortBuffer samples = mSamples.duplicate();
                samples.position(frame * mChannels);
                samples.get(chunk, 0, frames * mChannels);
                for (int i = 0; i < frames * mChannels; i++) {
                    buffer[2 * i] = (byte) chunk[i];
                    buffer[2 * i + 1] = (byte) (chunk[i] >> 8);
                }
                int written = mAudioTrack.write(buffer, 0, frames * mChannels * 2);
                if (written < 0) {
                    break;
                }
                // A write cut short by pause() is carried on from where it stopped.
                int writtenFrames = written / (mChannels * 2);
                frame += writtenFrames;
                synchronized (mLock) {
                    mWrittenFrames += writtenFrames;
                }
            }
            OnCompletionListener listener;
            synchronized (mLock) {
                // Lets what was written play out.
                while (mPlayThread == self && (mPaused || playedFrames() < mWrittenFrames)) {
                    mLock.wait(10);
                }
                if (mPlayThread != self) {
                    return;
                }
                mPlayThread = null;
                mPlaying = false;
                mAudioTrack.stop();
                listener = mOnCompletionListener;
            }
            if (listener != null) {
                listener.onCompletion();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
