/*
 * Lets the user make a sticker sound from a title plus either a recording made by holding a mic
 * button (at most 10 seconds) or an audio file picked from another app. Each path needs a
 * non-empty title first, and each ends by showing EditSoundWaveformFragment as a dialog, given the
 * input sound path, output sound path, output image path and title as arguments. Recording: finger
 * down creates and starts a MediaRecorder and the countdown; finger up, or the countdown running
 * out, calls the timer's onFinish, which stops and releases the recorder and opens the editor.
 * Picking: the chooser result is stored in selectedSoundPath with the flag showEditSoundFragment,
 * and onResume opens the editor once and clears the flag. The recorder, recordedFilePath,
 * selectedSoundPath and that flag are the state these callbacks share.
 */
package wrench.app.holla.fragments.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelio.waveformadroid.waveform.WaveformFragment;

import java.io.File;
import java.io.IOException;

import wrench.app.holla.R;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.PrefManager;
import wrench.app.holla.viewpagers.MainViewPager;
import wrench.app.holla.helping_material.Constants;

public class MakeYourOwnFragment extends Fragment {

    MainViewPager mainViewPager;
    /**
     * Non-null only while a recording is running; onFinish releases it and sets it back to null,
     * which also makes later onFinish calls skip the stop.
     */
    private MediaRecorder myAudioRecorder;
    PrefManager prefs;
    LinearLayout GotoRecoding, ShowRecording;
    RelativeLayout ShowRecordingOption;

    /**
     * Upper limit on one recording; when the countdown ends it calls onFinish, which stops the
     * recorder even if the finger is still down.
     */
    final int recordingMilliSeconds = 10000;
    /**
     * Set on each accepted press and read by onFinish as the editor's input file.
     */
    private String recordedFilePath = null;
    /**
     * Absolute path of the picked audio file, written by onActivityResult and read by onResume.
     */
    private String selectedSoundPath = null;
    /**
     * Makes onResume open the editor only once for each picked file.
     */
    private boolean showEditSoundFragment = false;

    EditText stickerTitleEditText;

    public MakeYourOwnFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prefs = new PrefManager(getActivity());
        View makeYourOwnFragmentView = inflater.inflate(R.layout.fragment_make_your_own, container, false);
        mainViewPager = (MainViewPager) getActivity().findViewById(R.id.main_viewpager);

        //Creating UI References
        ShowRecordingOption = (RelativeLayout) makeYourOwnFragmentView.findViewById(R.id.holla_show_record);
        ShowRecording = (LinearLayout) makeYourOwnFragmentView.findViewById(R.id.Show_Recoding);

        // If the mic view is missing, findViewById returns null and the exception from
        // setOnClickListener is logged, so the rest of the screen is still wired.
        try {
            GotoRecoding = (LinearLayout) makeYourOwnFragmentView.findViewById(R.id.mic);

            GotoRecoding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Recoding Option
                    if (stickerTitleEditText.getText().toString().equals("")) {
                        Toast.makeText(getActivity(), "Enter sticker title first!", Toast.LENGTH_LONG).show();
                    } else {
                        ShowRecordingOption.setVisibility(View.GONE);
                        ShowRecording.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            Log.d("button", "" + e);
        }

        // Undoes the mic click: shows the option row again and hides the recording panel.
        ImageButton back = (ImageButton) makeYourOwnFragmentView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowRecordingOption.setVisibility(View.VISIBLE);
                ShowRecording.setVisibility(View.GONE);
            }
        });

        // Final so the touch listener can swap its image while the finger is down and after it
        // lifts.
        final ImageView recordMicImageButton = (ImageButton) makeYourOwnFragmentView.findViewById(R.id.recording_mic_imagebutton);
        ImageView soundsFolderImageButton = (ImageButton) makeYourOwnFragmentView.findViewById(R.id.sounds_folder_imagebutton);
        stickerTitleEditText = (EditText) makeYourOwnFragmentView.findViewById(R.id.sticker_title_edittext);

        final ProgressBar recordingProgressBar = (ProgressBar) makeYourOwnFragmentView.findViewById(R.id.mic_recording_progress);
        TextView view = (TextView) makeYourOwnFragmentView.findViewById(R.id.page_title_textview);

        // Ticks every 50 ms to move the progress bar through the recording limit.
        final CountDownTimer recordingCountDownTimer = new CountDownTimer(recordingMilliSeconds, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The cast to double avoids integer division, which would give 0 on every tick.
                // Example: 7500 ms left gives (10000 - 7500) / 10000.0 * 100 = 25 percent.
                recordingProgressBar.setProgress((int) (((recordingMilliSeconds - millisUntilFinished) / (double) recordingMilliSeconds) * 100));
            }

            @Override
            public void onFinish() {
                Log.e("Time", "Finished");
                recordingProgressBar.setProgress(0);
                if (myAudioRecorder != null) {
                    try {
                        try {
                            myAudioRecorder.stop();
                        } finally {
                            // A stop that throws (a very short press, a recorder that never
                            // started) still frees the microphone; nothing is then edited.
                            myAudioRecorder.release();
                            myAudioRecorder = null;
                        }
                        String myCurrentMobileNumber = prefs.getUserId();        //Getting my mobile number from shared preferences
                        String myCurrentDate = CommonFunctions.getCurrentDateForFiles();
                        // Output locations under a dot-named folder in external storage: the sound
                        // file is named from user id and date, the image only from the user id, so
                        // every sticker by the same user gets the same image path.
                        String hollaMainDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.holla_main_directory";
                        String hollaSoundsDirectoryPath = hollaMainDirectoryPath + "/hollaSoundDirectoryname";
                        String hollaImagesDirectoryPath = hollaMainDirectoryPath + "/hollaImageDirectoryName";
                        String selectedSoundOutputFilePath = hollaSoundsDirectoryPath + "/" + myCurrentMobileNumber + "-" + myCurrentDate + ".mp3";
                        String selectedImageOutputFilePath = hollaImagesDirectoryPath + "/" + myCurrentMobileNumber + ".png";

                        File imagesDirectoryFile = new File(hollaImagesDirectoryPath);
                        File soundsDirectoryFile = new File(hollaSoundsDirectoryPath);
                        boolean imageDirectoryCreated = false, soundDirectoryCreated = false;
                        // Both directories are made; the flags tell whether either was new.
                        if (imagesDirectoryFile.mkdirs() | soundsDirectoryFile.mkdirs()) {
                            imageDirectoryCreated = true;
                            soundDirectoryCreated = true;
                        }

                        if (imageDirectoryCreated || soundDirectoryCreated) {
                            Log.e("Directories", "Either sound or image directory is created!");
                        }

                        // The arguments Bundle carries all four values; the keys must match those
                        // read in EditSoundWaveformFragment.
                        EditSoundWaveformFragment editSoundWaveformFragment = new EditSoundWaveformFragment();
                        Bundle editSoundWaveformFragmentArguments = new Bundle();
                        editSoundWaveformFragmentArguments.putString("_input_sound_file_path", recordedFilePath);
                        editSoundWaveformFragmentArguments.putString("_output_sound_file_path", selectedSoundOutputFilePath);
                        editSoundWaveformFragmentArguments.putString("_output_image_file_path", selectedImageOutputFilePath);
                        editSoundWaveformFragmentArguments.putString("_sticker_title", stickerTitleEditText.getText().toString());
                        editSoundWaveformFragment.setArguments(editSoundWaveformFragmentArguments);
                        editSoundWaveformFragment.show(getActivity().getSupportFragmentManager(), "waveform_fragment");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };

        recordMicImageButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean eventConsumed = false;
                int eventAction = event.getAction();
                switch (eventAction) {
                    // Finger down: with an empty title it warns and calls onFinish, which only
                    // resets the bar unless a recorder is still held; otherwise it starts a new
                    // recording.
                    case MotionEvent.ACTION_DOWN:
                        recordMicImageButton.setImageDrawable(getResources().getDrawable(R.drawable.recording));
                        // Read before the title check, though only the recording branch uses it.
                        String currentDate = CommonFunctions.getCurrentDateForFiles();
                        if (stickerTitleEditText.getText().toString().equals("")) {
                            Toast.makeText(getActivity(), "Enter sticker title first!", Toast.LENGTH_LONG).show();
                            recordingCountDownTimer.onFinish();
                            recordingCountDownTimer.cancel();
                        } else {
                            recordingProgressBar.setVisibility(View.VISIBLE);
                            // The raw recording goes to the root of external storage, named from
                            // user id, date and title; the recorder writes MPEG-4 with AAC audio
                            // into it.
                            recordedFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + prefs.getUserId() + "-" + currentDate + "-" +
                                    stickerTitleEditText.getText().toString() + ".mp3";
                            myAudioRecorder = new MediaRecorder();
                            myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                            myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                            myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                            myAudioRecorder.setOutputFile(recordedFilePath);
                            try {
                                myAudioRecorder.prepare();
                                myAudioRecorder.start();
                                // The timer starts only once the recorder has; after a failure the
                                // stop at finger up throws, and onFinish frees the recorder.
                                recordingCountDownTimer.start();
                            } catch (IllegalStateException | IOException e) {
                                e.printStackTrace();
                                Log.e("Recording error", e.getMessage());
                                Toast.makeText(getActivity(), "Could not record the sound", Toast.LENGTH_LONG).show();
                            }
                            // The DOWN is consumed only when a title exists, even if prepare or
                            // start failed.
                            eventConsumed = true;
                        }
                        break;
                    // Calling onFinish directly stops the recording and opens the editor now;
                    // cancel then keeps the timer from ticking or finishing again. If the limit
                    // had already run out, the recorder is null and this only resets the button
                    // and bar.
                    case MotionEvent.ACTION_UP:
                        recordMicImageButton.setImageDrawable(getResources().getDrawable(R.drawable.record));
                        recordingProgressBar.setVisibility(View.INVISIBLE);
                        recordingCountDownTimer.onFinish();
                        recordingCountDownTimer.cancel();
                        break;
                    // Other actions, ACTION_CANCEL among them, change nothing, so a running
                    // recording then goes on until the countdown's own finish.
                    default:
                        break;
                }

                return eventConsumed;
            }
        });

        soundsFolderImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stickerTitleEditText.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "Enter sticker title first!", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent();
                    intent.setType("audio/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // The chooser is started through the activity, so this fragment's
                    // onActivityResult sees the reply only if the host activity passes it on.
                    getActivity().startActivityForResult(Intent.createChooser(intent, "Select Audio "), Constants.App.HOLLA_SELECTED_AUDIO_FILE_ACTIVITY_RESULT);
                }
            }
        });

        return makeYourOwnFragmentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Constants.App.HOLLA_SELECTED_AUDIO_FILE_ACTIVITY_RESULT:
                if (resultCode == Activity.RESULT_OK) {
                    Log.e("Audio", "onActivityResult got new music");
                    try {
                        // A null data Intent or URI throws here and is logged by the outer catch,
                        // leaving the earlier selection unchanged.
                        Uri u = data.getData();
                        String audioUri;
                        try {
                            // Falls back to the URI's own path when the MediaStore lookup fails,
                            // for example for a URI that is not a MediaStore one.
                            audioUri = getRealPathFromURI(u);
                        } catch (Exception e) {
                            audioUri = u.getPath();
                        }
                        selectedSoundPath = new File(audioUri).getAbsolutePath();
                        // The editor is opened from onResume, which runs after this result, and
                        // not from here.
                        showEditSoundFragment = true;
                    } catch (Exception ex) {
                        Log.e("Audio error", ex.getMessage());
                    }
                }
                break;
        }
    }

    //Getting the path of sound from sound_folder
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Audio.Media.DATA};
        Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs a non-empty path and the flag, so an ordinary resume with no new pick shows
        // nothing.
        if (selectedSoundPath != null && !selectedSoundPath.equals("") && showEditSoundFragment == true) {
            String myCurrentMobileNumber = prefs.getUserId();        //Getting my mobile number from shared preferences
            String myCurrentDate = CommonFunctions.getCurrentDateForFiles();
            String hollaMainDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.holla_main_directory";
            String hollaSoundsDirectoryPath = hollaMainDirectoryPath + "/hollaSoundDirectoryname";
            String hollaImagesDirectoryPath = hollaMainDirectoryPath + "/hollaImageDirectoryName";
            String selectedSoundOutputFilePath = hollaSoundsDirectoryPath + "/" + myCurrentMobileNumber + "-" + myCurrentDate + ".mp3";
            String selectedImageOutputFilePath = hollaImagesDirectoryPath + "/" + myCurrentMobileNumber + ".png";
            File imagesDirectoryFile = new File(hollaImagesDirectoryPath);
            File soundsDirectoryFile = new File(hollaSoundsDirectoryPath);
            boolean imageDirectoryCreated = false, soundDirectoryCreated = false;
            if (imagesDirectoryFile.mkdirs() | soundsDirectoryFile.mkdirs()) {
                imageDirectoryCreated = true;
                soundDirectoryCreated = true;
            }

            if (imageDirectoryCreated || soundDirectoryCreated) {
                Log.e("Directories", "Either sound or image directory is created!");
            }

            EditSoundWaveformFragment editSoundWaveformFragment = new EditSoundWaveformFragment();
            Bundle editSoundWaveformFragmentArguments = new Bundle();
            editSoundWaveformFragmentArguments.putString("_input_sound_file_path", selectedSoundPath);
            editSoundWaveformFragmentArguments.putString("_output_sound_file_path", selectedSoundOutputFilePath);
            editSoundWaveformFragmentArguments.putString("_output_image_file_path", selectedImageOutputFilePath);
            editSoundWaveformFragmentArguments.putString("_sticker_title", stickerTitleEditText.getText().toString());
            editSoundWaveformFragment.setArguments(editSoundWaveformFragmentArguments);
            editSoundWaveformFragment.show(getActivity().getSupportFragmentManager(), "waveform_fragment");

            // Cleared after showing so a later resume does not open the editor again for the same
            // file.
            showEditSoundFragment = false;
        }
    }

    /**
     * A static nested class, so the framework can rebuild it with its no-argument constructor.
     * Every value comes from the arguments Bundle set before show, which survives that rebuild.
     */
    public static class EditSoundWaveformFragment extends WaveformFragment {
        @Override
        protected String getFileName() {
            return getArguments().getString("_input_sound_file_path");
        }

        @Override
        protected String getOutputSoundFilePath() {
            return getArguments().getString("_output_sound_file_path");
        }

        @Override
        protected String getOutputImageFilePath() {
            return getArguments().getString("_output_image_file_path");
        }

        @Override
        protected String getStickerTitle() {
            return getArguments().getString("_sticker_title");
        }
    }
}
