// Stand-in for the waveform library's WaveformFragment: a support DialogFragment (views built in
// code, no resources) that loads getFileName() with ringdroid's SoundFile, draws its wave with the
// start and end marks of a selection set by two SeekBars, plays the selection with SamplePlayer,
// and on Save writes the trimmed sound (WAV) to getOutputSoundFilePath(), an image of
// getStickerTitle() (PNG) to getOutputImageFilePath(), and adds the sticker to the app's
// user_stickers table through its content provider.
package com.rallelio.waveformadroid.waveform;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ringdroid.SamplePlayer;
import com.ringdroid.soundfile.SoundFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import wrench.app.holla.content_providers.DataProvider;
import wrench.app.holla.helping_material.PrefManager;

public abstract class WaveformFragment extends DialogFragment {

    private static final String TAG = "WaveformFragment";
    private static final int IMAGE_SIZE = 400;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private SoundFile mSoundFile;
    private SamplePlayer mPlayer;
    private volatile boolean mLoadingCancelled;

    private WaveformView mWaveformView;
    private SeekBar mStartSeekBar;
    private SeekBar mEndSeekBar;
    private TextView mSelectionTextView;
    private TextView mStatusTextView;
    private Button mPlayButton;
    private Button mSaveButton;

    /** The sound to edit. */
    protected abstract String getFileName();

    /** Where the trimmed sound is written. */
    protected abstract String getOutputSoundFilePath();

    /** Where the sticker image is written. */
    protected abstract String getOutputImageFilePath();

    /** The sticker's title, drawn on its image. */
    protected abstract String getStickerTitle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sticker title is shown in the content, so the dialog needs no title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        int padding = dp(16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView titleTextView = new TextView(context);
        titleTextView.setText(getStickerTitle());
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        root.addView(titleTextView);

        mWaveformView = new WaveformView(context);
        root.addView(mWaveformView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(120)));

        mSelectionTextView = new TextView(context);
        root.addView(mSelectionTextView);

        TextView startLabel = new TextView(context);
        startLabel.setText("Start");
        root.addView(startLabel);
        mStartSeekBar = new SeekBar(context);
        root.addView(mStartSeekBar);

        TextView endLabel = new TextView(context);
        endLabel.setText("End");
        root.addView(endLabel);
        mEndSeekBar = new SeekBar(context);
        root.addView(mEndSeekBar);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        mPlayButton = new Button(context);
        mPlayButton.setText("Play");
        buttons.addView(mPlayButton);
        mSaveButton = new Button(context);
        mSaveButton.setText("Save");
        buttons.addView(mSaveButton);
        root.addView(buttons);

        mStatusTextView = new TextView(context);
        root.addView(mStatusTextView);

        SeekBar.OnSeekBarChangeListener selectionListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The start stays before the end.
                if (seekBar == mStartSeekBar && progress >= mEndSeekBar.getProgress()) {
                    seekBar.setProgress(mEndSeekBar.getProgress() - 1);
                    return;
                }
                if (seekBar == mEndSeekBar && progress <= mStartSeekBar.getProgress()) {
                    seekBar.setProgress(mStartSeekBar.getProgress() + 1);
                    return;
                }
                onSelectionChanged();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        mStartSeekBar.setOnSeekBarChangeListener(selectionListener);
        mEndSeekBar.setOnSeekBarChangeListener(selectionListener);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlay();
            }
        });
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });

        if (mSoundFile != null) {
            onSoundFileLoaded();
        } else {
            loadSoundFile();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacks(mPlaybackMonitor);
        if (mPlayer != null) {
            mPlayer.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mLoadingCancelled = true;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }

    /** Decodes the sound off the UI thread. */
    private void loadSoundFile() {
        setControlsEnabled(false);
        mStatusTextView.setText("Loading…");
        final String fileName = getFileName();
        new Thread("WaveformFragment loader") {
            @Override
            public void run() {
                SoundFile soundFile = null;
                String error = null;
                try {
                    soundFile = SoundFile.create(fileName, new SoundFile.ProgressListener() {
                        @Override
                        public boolean reportProgress(final double fractionComplete) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mStatusTextView != null && mSoundFile == null) {
                                        mStatusTextView.setText(String.format(Locale.US, "Loading… %d%%", (int) (fractionComplete * 100)));
                                    }
                                }
                            });
                            return !mLoadingCancelled;
                        }
                    });
                } catch (IOException | SoundFile.InvalidInputException e) {
                    Log.e(TAG, "Cannot read " + fileName, e);
                    error = e.getMessage();
                }
                final SoundFile loaded = soundFile;
                final String loadError = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mLoadingCancelled || !isAdded()) {
                            return;
                        }
                        if (loaded == null) {
                            mStatusTextView.setText("Cannot read the sound: " + loadError);
                            return;
                        }
                        mSoundFile = loaded;
                        mPlayer = new SamplePlayer(mSoundFile);
                        mPlayer.setOnCompletionListener(new SamplePlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion() {
                                mHandler.removeCallbacks(mPlaybackMonitor);
                                mHandler.post(mPlaybackMonitor);
                            }
                        });
                        onSoundFileLoaded();
                    }
                });
            }
        }.start();
    }

    private void onSoundFileLoaded() {
        int numFrames = mSoundFile.getNumFrames();
        mWaveformView.setFrameGains(mSoundFile.getFrameGains());
        mStartSeekBar.setMax(numFrames);
        mEndSeekBar.setMax(numFrames);
        mEndSeekBar.setProgress(numFrames);
        mStartSeekBar.setProgress(0);
        mStatusTextView.setText(numFrames == 0 ? "The sound is empty" : "");
        setControlsEnabled(numFrames > 0);
        onSelectionChanged();
    }

    private void setControlsEnabled(boolean enabled) {
        mStartSeekBar.setEnabled(enabled);
        mEndSeekBar.setEnabled(enabled);
        mPlayButton.setEnabled(enabled);
        mSaveButton.setEnabled(enabled);
    }

    private void onSelectionChanged() {
        if (mSoundFile == null) {
            return;
        }
        int start = mStartSeekBar.getProgress();
        int end = mEndSeekBar.getProgress();
        mWaveformView.setSelection(start, end);
        mSelectionTextView.setText(String.format(Locale.US, "%.2f s – %.2f s (%.2f s)",
                frameToMillis(start) / 1000.0, frameToMillis(end) / 1000.0, (frameToMillis(end) - frameToMillis(start)) / 1000.0));
    }

    private int frameToMillis(int frame) {
        long sample = Math.min((long) frame * mSoundFile.getSamplesPerFrame(), mSoundFile.getNumSamples());
        return (int) (sample * 1000 / mSoundFile.getSampleRate());
    }

    private void onPlay() {
        if (mPlayer.isPlaying()) {
            mPlayer.stop();
        } else {
            mPlayer.seekTo(frameToMillis(mStartSeekBar.getProgress()));
            mPlayer.start();
            mPlayButton.setText("Stop");
        }
        mHandler.removeCallbacks(mPlaybackMonitor);
        mHandler.post(mPlaybackMonitor);
    }

    /** Moves the play mark, and stops the player at the end of the selection. */
    private final Runnable mPlaybackMonitor = new Runnable() {
        @Override
        public void run() {
            if (mPlayer == null || mWaveformView == null) {
                return;
            }
            if (mPlayer.isPlaying()) {
                int position = mPlayer.getCurrentPosition();
                if (position < frameToMillis(mEndSeekBar.getProgress())) {
                    mWaveformView.setPlayFrame((int) ((long) position * mSoundFile.getSampleRate() / 1000 / mSoundFile.getSamplesPerFrame()));
                    mHandler.postDelayed(this, 50);
                    return;
                }
                mPlayer.stop();
            }
            mWaveformView.setPlayFrame(-1);
            mPlayButton.setText("Play");
        }
    };

    private void onSave() {
        if (mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        int start = mStartSeekBar.getProgress();
        int end = mEndSeekBar.getProgress();
        String soundPath = getOutputSoundFilePath();
        String imagePath = getOutputImageFilePath();
        String title = getStickerTitle();
        try {
            File soundOutput = new File(soundPath);
            makeParentDirectory(soundOutput);
            mSoundFile.WriteWAVFile(soundOutput, start, end - start);

            File imageOutput = new File(imagePath);
            makeParentDirectory(imageOutput);
            writeTitleImage(title, imageOutput);
        } catch (IOException e) {
            Log.e(TAG, "Cannot save the sticker", e);
            Toast.makeText(getActivity(), "Cannot save the sticker", Toast.LENGTH_LONG).show();
            return;
        }

        ContentValues values = new ContentValues();
        values.put("_owner_phone_number", new PrefManager(getActivity()).getUserId());
        values.put("_sticker_title", title);
        values.put("_sticker_local_sound_file_path", soundPath);
        values.put("_sticker_local_image_file_path", imagePath);
        values.put("_is_synced", false);
        values.put("_sticker_times_used", 0);
        getActivity().getContentResolver().insert(DataProvider.CONTENT_URI_USER_STICKERS, values);

        Toast.makeText(getActivity(), "Sticker saved", Toast.LENGTH_SHORT).show();
        dismiss();
    }

    private static void makeParentDirectory(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
    }

    /** The sticker image: the title in large bold letters, centred on a coloured square. */
    private static void writeTitleImage(String title, File output) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(IMAGE_SIZE, IMAGE_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(255, 213, 79));

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setFakeBoldText(true);
        int width = IMAGE_SIZE * 9 / 10;
        String text = title == null ? "" : title;
        StaticLayout layout;
        float textSize = IMAGE_SIZE / 4f;
        // Shrinks the letters until the title fits.
        while (true) {
            textPaint.setTextSize(textSize);
            layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, width)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .build();
            if ((layout.getHeight() <= width && maxLineWidth(layout) <= width) || textSize <= 8) {
                break;
            }
            textSize *= 0.9f;
        }
        canvas.translate((IMAGE_SIZE - width) / 2f, (IMAGE_SIZE - layout.getHeight()) / 2f);
        layout.draw(canvas);

        FileOutputStream out = new FileOutputStream(output);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Cannot encode " + output);
            }
        } finally {
            out.close();
            bitmap.recycle();
        }
    }

    private static float maxLineWidth(StaticLayout layout) {
        float max = 0;
        for (int line = 0; line < layout.getLineCount(); line++) {
            max = Math.max(max, layout.getLineWidth(line));
        }
        return max;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Draws one bar per column from the frame gains, the selection in colour between its marks. */
    private static class WaveformView extends View {

        private final Paint mSelectedPaint = new Paint();
        private final Paint mUnselectedPaint = new Paint();
        private final Paint mMarkPaint = new Paint();
        private final Paint mPlayPaint = new Paint();
        private int[] mFrameGains = new int[0];
        private int mMaxGain = 1;
        private int mStartFrame;
        private int mEndFrame;
        private int mPlayFrame = -1;

        WaveformView(Context context) {
            super(context);
            mSelectedPaint.setColor(Color.rgb(33, 150, 243));
            mUnselectedPaint.setColor(Color.rgb(189, 189, 189));
            mMarkPaint.setColor(Color.rgb(244, 67, 54));
            mMarkPaint.setStrokeWidth(3);
            mPlayPaint.setColor(Color.BLACK);
            mPlayPaint.setStrokeWidth(2);
        }

        void setFrameGains(int[] frameGains) {
            mFrameGains = frameGains;
            mMaxGain = 1;
            for (int gain : frameGains) {
                mMaxGain = Math.max(mMaxGain, gain);
            }
            invalidate();
        }

        void setSelection(int startFrame, int endFrame) {
            mStartFrame = startFrame;
            mEndFrame = endFrame;
            invalidate();
        }

        void setPlayFrame(int playFrame) {
            mPlayFrame = playFrame;
            invalidate();
        }

        private float frameToX(int frame) {
            return mFrameGains.length == 0 ? 0 : (float) frame * getWidth() / mFrameGains.length;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = getWidth();
            int numFrames = mFrameGains.length;
            if (width == 0 || numFrames == 0) {
                return;
            }
            float middle = getHeight() / 2f;
            for (int x = 0; x < width; x++) {
                int firstFrame = (int) ((long) x * numFrames / width);
                int lastFrame = Math.max(firstFrame + 1, (int) ((long) (x + 1) * numFrames / width));
                int gain = 0;
                for (int frame = firstFrame; frame < lastFrame && frame < numFrames; frame++) {
                    gain = Math.max(gain, mFrameGains[frame]);
                }
                float half = Math.max(1, middle * gain / mMaxGain);
                boolean selected = firstFrame >= mStartFrame && firstFrame < mEndFrame;
                canvas.drawLine(x, middle - half, x, middle + half, selected ? mSelectedPaint : mUnselectedPaint);
            }
            canvas.drawLine(frameToX(mStartFrame), 0, frameToX(mStartFrame), getHeight(), mMarkPaint);
            canvas.drawLine(frameToX(mEndFrame), 0, frameToX(mEndFrame), getHeight(), mMarkPaint);
            if (mPlayFrame >= 0) {
                canvas.drawLine(frameToX(mPlayFrame), 0, frameToX(mPlayFrame), getHeight(), mPlayPaint);
            }
        }
    }
}
