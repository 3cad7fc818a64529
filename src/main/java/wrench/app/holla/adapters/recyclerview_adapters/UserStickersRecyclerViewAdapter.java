/*
 * Binds each of the user's stickers, read from a cursor, into a row that plays the sticker's sound
 * with a live waveform, uploads it to a server, sends it to a chat or contact, and shares it as a
 * generated video. extractFromCursor turns each cursor row into a UserStickerDataModel, and
 * onCreate builds a ViewHolder that also inflates a detached popup view holding the sync and share
 * buttons. onBind then wires every listener for one item. Playback state is shared across rows
 * through the adapter's last* fields, so starting a different row stops and releases the one that
 * played before. Uploads run on the AsyncTask thread pool and write their result back through the
 * content resolver, while video sharing reports progress through a ProcessListener.
 */
package wrench.app.holla.adapters.recyclerview_adapters;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ringdroid.SamplePlayer;
import com.ringdroid.soundfile.SoundFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import wrench.app.holla.R;
import wrench.app.holla.content_providers.DataProvider;
import wrench.app.holla.data_models.UserStickerDataModel;
import wrench.app.holla.fragments.other.SelectContactToSendDialogFragment;
import wrench.app.holla.fragments.stickers.YourOwnFragment;
import wrench.app.holla.helping_material.AudioVisualizer;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.ProcessListener;
import wrench.app.holla.helping_material.RecyclerCursorAdapter;

/**
 * Cursor-backed adapter whose rows are UserStickerDataModel items shown through the ViewHolder
 * below; it reports no header and no footer, and builds and binds only Type.ITEM rows.
 */
public class UserStickersRecyclerViewAdapter extends RecyclerCursorAdapter<UserStickerDataModel, UserStickersRecyclerViewAdapter.ViewHolder> {

    /**
     * Serves as the context for dialogs, the content resolver, the window manager, fragment
     * transactions and runOnUiThread.
     */
    FragmentActivity fragmentActivity;
    YourOwnFragment mYourOwnFragment;

    private LayoutInflater mInflater;
    /**
     * A null chatID means the adapter is browsing stickers, so sending opens a contact picker; a
     * non-null chatID sends straight to that chat and compacts the row layout in onBind.
     */
    private String chatID;

    /**
     * These six fields hold the views, player and visualizer of the row clicked last for playback.
     * They are null until the first play click, and the play listener compares against them to
     * decide whether to toggle the same row or tear down the previous one.
     */
    private ImageButton lastPlayImageButton;
    private ImageButton lastPauseImageButton;
    private SamplePlayer lastSamplePlayer;
    private ImageView lastComicWritingView;
    private AudioVisualizer lastAudioVisualizer;
    private Visualizer lastVisualizer;

    /**
     * Fetches the inflater once so that onCreate and the ViewHolder can reuse it for every row and
     * popup.
     */
    public UserStickersRecyclerViewAdapter(FragmentActivity fragmentActivity, String chatID) {
        this.fragmentActivity = fragmentActivity;
        mInflater = (LayoutInflater) fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.chatID = chatID;
    }
    public UserStickersRecyclerViewAdapter(FragmentActivity fragmentActivity, String chatID, YourOwnFragment yourOwnFragment) {
        this.fragmentActivity = fragmentActivity;

        mInflater = (LayoutInflater) fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.chatID = chatID;
    }

    /**
     * onCreate and onBind act only on Type.ITEM, and neither a header nor a footer is reported.
     */
    @Override
    public boolean hasHeader() {
        return false;
    }

    @Override
    public boolean hasFooter() {
        return false;
    }

    @Override
    public UserStickerDataModel extractFromCursor(Cursor cursor) {
        final String id;
        final String uploaderPhoneNumber, localImageFilePath, localSoundFilePath, onlineImageFilePath, onlineSoundFilePath, stickerTitle, createdDate;
        final boolean isSynced;
        id = cursor.getString(cursor.getColumnIndex("_id"));
        uploaderPhoneNumber = cursor.getString(cursor.getColumnIndex("_owner_phone_number"));
        localImageFilePath = cursor.getString(cursor.getColumnIndex("_sticker_local_image_file_path"));
        localSoundFilePath = cursor.getString(cursor.getColumnIndex("_sticker_local_sound_file_path"));
        onlineImageFilePath = cursor.getString(cursor.getColumnIndex("_sticker_online_image_file_path"));
        onlineSoundFilePath = cursor.getString(cursor.getColumnIndex("_sticker_online_sound_file_path"));
        stickerTitle = cursor.getString(cursor.getColumnIndex("_sticker_title"));
        createdDate = cursor.getString(cursor.getColumnIndex("_sticker_created_date"));
        String synced = cursor.getString(cursor.getColumnIndex("_is_synced"));
        // The stored flag is text, so "true", "TRUE" and "1" count as synced, while "0", "false"
        // or any other value do not.
        isSynced = synced.equalsIgnoreCase("true") || synced.equals("1");

        return new UserStickerDataModel(
                fragmentActivity, id, uploaderPhoneNumber,
                localImageFilePath, localSoundFilePath,
                onlineImageFilePath, onlineSoundFilePath,
                stickerTitle, createdDate, isSynced
        );
    }

    @Override
    public ViewHolder onCreate(ViewGroup parent, int viewType) {
        // Rows of any other view type get no holder; null is returned for them.
        return viewType == Type.ITEM.ordinal() ? new ViewHolder(mInflater.inflate(R.layout.user_sticker_listview_entity_layout, parent, false), mInflater) : null;
    }

    @Override
    public void onBind(final ViewHolder holder, final UserStickerDataModel item, int viewType) {
        // Everything below is rebound on each call, so a recycled holder gets fresh listeners and
        // texts for the new item.
        if (viewType == Type.ITEM.ordinal()) {
            final ImageButton playButton, pauseButton, shareButton, sendButton;
            final Button syncButton;
            final Button whatsappShareButton;
            final Button facebookShareButton;
            final Button messengerShareButton;
            final ImageView comicWritingImageView;
            final TextView displayNameTextView;

            final RelativeLayout localSendButtonRelativeLayout;
            final RelativeLayout sendButtonRelativeLayout;

            // One-element arrays let the anonymous listeners replace the player and visualizer
            // after they are created, since captured locals must be final. Both start from the
            // holder's values.
            final SamplePlayer[] mSamplePlayer = new SamplePlayer[1];
            final Visualizer[] mVisualizer = new Visualizer[1];
            final AudioVisualizer mAudioVisualizer;

            localSendButtonRelativeLayout = holder.localSendButtonRelativeLayout;
            sendButtonRelativeLayout = holder.sendButtonRelativeLayout;
            playButton = holder.playButton;
            pauseButton = holder.pauseButton;
            shareButton = holder.shareButton;
            sendButton = holder.sendButton;
            syncButton = holder.syncButton;

            whatsappShareButton = holder.whatsappShareButton;
            facebookShareButton = holder.facebookShareButton;
            messengerShareButton = holder.messengerShareButton;

            comicWritingImageView = holder.comicWritingImageView;
            mAudioVisualizer = holder.mAudioVisualizer;
            mVisualizer[0] = holder.mVisualizer;
            mSamplePlayer[0] = holder.mSamplePlayer;

            displayNameTextView = holder.displayNameTextView;

            // Inside a chat, the layout named sendButtonRelativeLayout is pinned to the parent's
            // right edge, and also to its end edge on API 17+ where ALIGN_PARENT_END exists. The
            // other send layout and the uploader name are hidden.
            if (chatID != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sendButtonRelativeLayout.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                }
                sendButtonRelativeLayout.setLayoutParams(layoutParams);
                localSendButtonRelativeLayout.setVisibility(View.GONE);
                displayNameTextView.setVisibility(View.GONE);
            }

            displayNameTextView.setText(item.displayName);
            DisplayMetrics dm = new DisplayMetrics();
            fragmentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);


            // The row's picture comes from the local image file and never from the online path.
            CommonFunctions.setImageViewFromFilePath(comicWritingImageView, item.localImageFilePath);

            // The listener stays null for synced items. Passing null to setOnClickListener at the
            // end of onBind also clears any upload action left from an unsynced item this holder
            // showed before.
            View.OnClickListener syncButtonOnClickListener = null;
            if (item.isSynced) {
                syncButton.setTextColor(Color.parseColor("#0a7310")); // color dark green
                syncButton.setText("Synced!");
            } else {
                syncButton.setTextColor(Color.WHITE);
                syncButton.setText("Upload to Trending!");
                syncButtonOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click starts a new task on THREAD_POOL_EXECUTOR, so it can run
                        // alongside other AsyncTasks instead of waiting in the default serial
                        // queue.
                        new AsyncTask<Void, Void, Void>() {
                            private ProgressDialog mProgressDialog;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // The dialog is shown on the UI thread before any work starts, and
                                // outside taps do not dismiss it. onPostExecute dismisses it even
                                // when the background work returns early.
                                mProgressDialog = new ProgressDialog(fragmentActivity);
                                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                mProgressDialog.setTitle("Sharing sticker...");
                                mProgressDialog.setIndeterminate(true);
                                mProgressDialog.setCanceledOnTouchOutside(false);
                                mProgressDialog.show();
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                String voice_str = "";
                                JSONObject argumentsJSONObject = new JSONObject();
                                JSONObject filesJSONObject = new JSONObject();
                                // start base64

                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                FileInputStream fis = null;
                                try {
                                    fis = new FileInputStream(new File(item.localSoundFilePath));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    // With no sound there is nothing to upload.
                                    return null;
                                }

                                // Copies the sound file into memory in 1024-byte chunks until read
                                // returns -1. For example, a 3000-byte file takes reads of 1024,
                                // 1024 and 952 bytes. Its Base64 text is 4000 characters, plus the
                                // line breaks that DEFAULT inserts.
                                byte[] buf = new byte[1024];
                                try {
                                    for (int readNum; (readNum = fis.read(buf)) != -1; ) {
                                        stream.write(buf, 0, readNum);
                                    }

                                    byte[] soundBytes = stream.toByteArray();
                                    voice_str = Base64.encodeToString(soundBytes, Base64.DEFAULT);
                                    Log.d("voice", voice_str);
                                } catch (Exception e) {
                                    // Nor with one that cannot be read.
                                    return null;
                                } finally {
                                    try {
                                        fis.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The sound travels as a Base64 form field, while the image is
                                // listed by its local path under _image_file. A JSONException here
                                // is only logged, and the request is still sent with whatever
                                // fields were added.
                                try {
                                    argumentsJSONObject.put("_uploader_phone_number", item.ownerPhoneNumber);
                                    argumentsJSONObject.put("_title", item.stickerTitle);
                                    argumentsJSONObject.put("_sound_file", voice_str);
                                    String img = item.localImageFilePath;
                                    img.replaceAll(" ", "_");
                                    filesJSONObject.put("_image_file", img);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.d("upload data", "" + e);

                                }

                                String response = CommonFunctions.multipartFormRequest("https://backend.example/holla_apis_controller/upload_media", "UTF-8", argumentsJSONObject, filesJSONObject);

                                // A null response is swapped for a string that is not JSON, so the
                                // JSONObject constructor throws. The catch below then skips the
                                // database update.
                                if (response == null) {
                                    response = "no_string";
                                }
                                try {
                                    JSONObject jsonResponse = new JSONObject(response);

                                    // The row is marked synced only when the server answers
                                    // continue "yes". If sound_real_path or image_real_path is
                                    // missing, getString throws and no update happens.
                                    if (jsonResponse.has("continue") && jsonResponse.getString("continue").equals("yes")) {
                                        String currentDateAndTime = CommonFunctions.getCurrentDate();

                                        // The update stores the server's online paths, stamps the
                                        // sync date, sets _is_synced and resets the times-used
                                        // count to 0. It copies the other columns from the item
                                        // unchanged.
                                        ContentValues updatedContentValues = new ContentValues(2);
                                        updatedContentValues.put("_owner_phone_number", item.ownerPhoneNumber);
                                        updatedContentValues.put("_sticker_title", item.stickerTitle);
                                        updatedContentValues.put("_sticker_local_sound_file_path", item.localSoundFilePath);
                                        updatedContentValues.put("_sticker_local_image_file_path", item.localImageFilePath);
                                        updatedContentValues.put("_sticker_online_sound_file_path", jsonResponse.getString("sound_real_path"));
                                        updatedContentValues.put("_sticker_online_image_file_path", jsonResponse.getString("image_real_path"));
                                        updatedContentValues.put("_sticker_created_date", item.createdDate);
                                        updatedContentValues.put("_sticker_synced_date", currentDateAndTime);
                                        updatedContentValues.put("_is_synced", true);
                                        updatedContentValues.put("_sticker_times_used", 0);

                                        // store the uploaded sticker as synced
                                        fragmentActivity.getContentResolver().update(Uri.withAppendedPath(DataProvider.CONTENT_URI_USER_STICKERS, item.id), updatedContentValues, null, null);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                mProgressDialog.dismiss();
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                    }
                };
            }

            View.OnClickListener playBackListener = null;
            // Playback is wired only if the local sound file exists when the row is bound.
            // Otherwise the null listener clears any click handling that a recycled holder had on
            // its four views.
            if (new File(item.localSoundFilePath).exists()) {
                playBackListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        // A different row was playing: reset its views, then stop and release its
                        // player and visualizer before this row builds fresh ones.
                        if (lastSamplePlayer != null && !lastSamplePlayer.equals(mSamplePlayer[0])) {
                            lastPlayImageButton.setVisibility(View.VISIBLE);
                            lastComicWritingView.setVisibility(View.VISIBLE);
                            lastPauseImageButton.setVisibility(View.INVISIBLE);
                            lastAudioVisualizer.setVisibility(View.INVISIBLE);
                            lastVisualizer.setEnabled(false);
                            lastVisualizer.release();
                            lastSamplePlayer.stop();
                            lastSamplePlayer.release();
                        } else if (lastSamplePlayer != null && lastSamplePlayer.equals(mSamplePlayer[0])) {
                            if (lastSamplePlayer.isPlaying()
                                    && lastComicWritingView.getVisibility() != View.VISIBLE) {
                                lastPlayImageButton.setVisibility(View.VISIBLE);
                                lastComicWritingView.setVisibility(View.VISIBLE);
                                lastPauseImageButton.setVisibility(View.INVISIBLE);
                                lastAudioVisualizer.setVisibility(View.INVISIBLE);
                                lastVisualizer.setEnabled(false);
                                lastSamplePlayer.stop();
                            } else {
                                lastPlayImageButton.setVisibility(View.INVISIBLE);
                                lastComicWritingView.setVisibility(View.INVISIBLE);
                                lastPauseImageButton.setVisibility(View.VISIBLE);
                                lastAudioVisualizer.setVisibility(View.VISIBLE);
                                lastVisualizer.setEnabled(true);
                                lastSamplePlayer.start();
                            }
                            return;
                        }

                        try {
                            // Decodes the whole sound file with no progress listener before a
                            // SamplePlayer can be built from it.
                            SoundFile mSoundFile = SoundFile.create(item.localSoundFilePath, null);
                            if (mSoundFile != null) {
                                mSamplePlayer[0] = new SamplePlayer(mSoundFile);
                                // The visualizer listens to the player's own audio session. It
                                // takes the largest capture size, which is index 1 of the [min,
                                // max] range.
                                mVisualizer[0] = new Visualizer(mSamplePlayer[0].getAudioSessionId());
                                mVisualizer[0].setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                                // Only waveform data is requested, at half the maximum capture
                                // rate, and each capture redraws the row's AudioVisualizer.
                                mVisualizer[0].setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                                    @Override
                                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                                        mAudioVisualizer.updateVisualizer(bytes);
                                    }

                                    @Override
                                    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {

                                    }
                                }, Visualizer.getMaxCaptureRate() / 2, true, false);
                                // It stays off until playback actually starts below.
                                mVisualizer[0].setEnabled(false);

                                // runOnUiThread runs the view changes on the UI thread, whichever
                                // thread reports completion, and returns the row to its idle look.
                                mSamplePlayer[0].setOnCompletionListener(new SamplePlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion() {
                                        fragmentActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                playButton.setVisibility(View.VISIBLE);
                                                comicWritingImageView.setVisibility(View.VISIBLE);
                                                pauseButton.setVisibility(View.INVISIBLE);
                                                mAudioVisualizer.setVisibility(View.INVISIBLE);
                                                // Unless another row started since and released it.
                                                if (mVisualizer[0] != null && mVisualizer[0] == lastVisualizer) {
                                                    mVisualizer[0].setEnabled(false);
                                                }
                                            }
                                        });
                                    }
                                });
                            }

                        } catch (IOException | SoundFile.InvalidInputException e) {
                            e.printStackTrace();
                            // Decode failure clears both references, so playback below is skipped
                            // and the last* fields record null. The next click on any row then
                            // starts fresh.
                            mSamplePlayer[0] = null;
                            mVisualizer[0] = null;
                        }

                        // A sound that could not be read leaves no player, and nothing plays.
                        if (mSamplePlayer[0] != null) {
                        // Plays when the player is idle or the image is still showing, swapping
                        // the image and play button for the waveform and pause button. Otherwise
                        // it stops and restores them.
                        if (!mSamplePlayer[0].isPlaying()
                                || comicWritingImageView.getVisibility() == View.VISIBLE) {
                            playButton.setVisibility(View.INVISIBLE);
                            comicWritingImageView.setVisibility(View.INVISIBLE);
                            pauseButton.setVisibility(View.VISIBLE);
                            mAudioVisualizer.setVisibility(View.VISIBLE);
                            mVisualizer[0].setEnabled(true);
                            mSamplePlayer[0].start();
                        } else {
                            playButton.setVisibility(View.VISIBLE);
                            comicWritingImageView.setVisibility(View.VISIBLE);
                            pauseButton.setVisibility(View.INVISIBLE);
                            mAudioVisualizer.setVisibility(View.INVISIBLE);
                            mVisualizer[0].setEnabled(false);
                            mSamplePlayer[0].stop();
                        }
                        }

                        // Records this row as the last played one, so the next click on any row
                        // can compare against it.
                        lastPlayImageButton = playButton;
                        lastPauseImageButton = pauseButton;
                        lastSamplePlayer = mSamplePlayer[0];
                        lastComicWritingView = comicWritingImageView;
                        lastAudioVisualizer = mAudioVisualizer;
                        lastVisualizer = mVisualizer[0];
                    }
                };
            }

            // All four views share one listener, so tapping the image or the waveform toggles
            // playback just as the buttons do.
            playButton.setOnClickListener(playBackListener);
            pauseButton.setOnClickListener(playBackListener);
            mAudioVisualizer.setOnClickListener(playBackListener);
            comicWritingImageView.setOnClickListener(playBackListener);

            // Toggles the share popup. The first click builds it at half the screen width and a
            // third of its height, for example 540x640 on a 1080x1920 display, and anchors it at
            // sendButton's window position. Later clicks dismiss it or show it again.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int[] location = new int[2];
                    int[] screenCurrentViewLocation = new int[2];
                    sendButton.getLocationInWindow(location);
                    sendButton.getLocationOnScreen(screenCurrentViewLocation);

                    // The popup is created lazily once per holder and reused on every later bind
                    // of that holder.
                    if (holder.sharePopUpWindow == null) {
                        Display display = fragmentActivity.getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);

                        holder.sharePopUpWindow = new PopupWindow(holder.sharePopUpView, size.x / 2, size.y / 3, true);
                        holder.sharePopUpWindow.setFocusable(true);
                        holder.sharePopUpWindow.setOutsideTouchable(true);
                        holder.sharePopUpWindow.setAnimationStyle(R.style.Animation);
                        holder.sharePopUpWindow.setBackgroundDrawable(ContextCompat.getDrawable(fragmentActivity, R.drawable.actionbar_background_drawable));
                        holder.sharePopUpWindow.showAtLocation(sendButton, Gravity.NO_GRAVITY, location[0], location[1]);
                    } else if (holder.sharePopUpWindow.isShowing()) {
                        holder.sharePopUpWindow.dismiss();
                    } else {
                        holder.sharePopUpWindow.showAtLocation(sendButton, Gravity.NO_GRAVITY, location[0], location[1]);
                    }
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside a chat, a contact picker is opened and also stored in
                    // AllCategoryStickersRecyclerViewAdapter's static
                    // selectContactToSendDialogFragment field. Inside a chat, the sticker is sent
                    // directly as an outgoing sticker_message.
                    if (chatID == null) {
                        SelectContactToSendDialogFragment selectContactToSendDialogFragment = AllCategoryStickersRecyclerViewAdapter.selectContactToSendDialogFragment = new SelectContactToSendDialogFragment();
                        //pass the data to the dialogFragment
                        Bundle arguments = new Bundle();
                        // The payload joins the online image path, online sound path and display
                        // name with "###", for example "img###snd###name". It uses the online
                        // paths, so it points at the uploaded copies.
                        arguments.putString("sticker_data", item.onlineImageFilePath + "###" + item.onlineSoundFilePath + "###" + item.displayName);
                        arguments.putString("sticker_data_type", "sticker_message");
                        selectContactToSendDialogFragment.setArguments(arguments);

                        selectContactToSendDialogFragment.show(fragmentActivity.getSupportFragmentManager(), "select_contact_to_send_fragment");
                    } else {
                        CommonFunctions.send(fragmentActivity,
                                item.onlineImageFilePath + "###" + item.onlineSoundFilePath + "###" + item.displayName,
                                chatID,
                                "outgoing",
                                "sticker_message",
                                "https://backend.example/holla_apis_controller/send");
                    }
                }
            });

            // Shared by all three share buttons. The clicked view is captured so that
            // onProcessFinished can choose the target app once the video is ready.
            View.OnClickListener shareOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View clickedView) {
                    // A throwaway MediaPlayer only measures the sound's length in milliseconds and
                    // is released right away. That length sets the generated video's duration.
                    MediaPlayer mp = MediaPlayer.create(fragmentActivity, Uri.parse(item.localSoundFilePath));
                    int duration = mp.getDuration();
                    Log.e("Audio Duration", String.valueOf(duration));
                    mp.release();
                    CommonFunctions.generateVideoFromSoundAndImageAndExecuteFromListener(fragmentActivity, item.localSoundFilePath, item.localImageFilePath, item.onlineImageFilePath, duration,
                            new ProcessListener<String>() {
                                // Created in onProcessStart and used by the progress and finish
                                // callbacks, which set it to null after dismissing it.
                                ProgressDialog dialog;

                                @Override
                                public void onProcessStart() {
                                    dialog = new ProgressDialog(fragmentActivity);
                                    dialog.setMessage("Generating video...");
                                    dialog.setIndeterminate(true);
                                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    dialog.setCancelable(false);
                                    dialog.show();
                                }

                                @Override
                                public int getMaxProcessProgress() {
                                    return 100;
                                }

                                @Override
                                public void onProcessProgressUpdate(int currentProcessProgress) {
                                    // The first progress update turns the spinner into a bar out
                                    // of 100, so an update of 40 shows 40/100.
                                    if (dialog.isIndeterminate()) {
                                        dialog.setIndeterminate(false);
                                        dialog.setMax(getMaxProcessProgress());
                                    }
                                    dialog.setProgress(currentProcessProgress);
                                }

                                @Override
                                public void onProcessFinished(String result) {
                                    // The result is the generated video's location, which is
                                    // parsed into a Uri for EXTRA_STREAM.
                                    dialog.dismiss();
                                    dialog = null;

                                    // The button that was clicked picks the target app.
                                    if (clickedView.equals(whatsappShareButton)) {
                                        Intent waIntent = new Intent();
                                        waIntent.setAction(Intent.ACTION_SEND);
                                        // Restricting the intent to one package and then wrapping
                                        // it in a chooser sends the video to that app only.
                                        waIntent.setPackage("com.whatsapp");
                                        waIntent.putExtra(Intent.EXTRA_TEXT, "Download the app Holla! from the following link: \n" +
                                                "\n" +
                                                "Link : http://www.sticker-app.example"
                                        );

                                        waIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(result));
                                        waIntent.setType("video/*");
                                        fragmentActivity.startActivity(Intent.createChooser(waIntent, "Share with"));
                                    } else if (clickedView.equals(facebookShareButton)) {
                                        Intent fbIntent = new Intent();
                                        fbIntent.setAction(Intent.ACTION_SEND);
                                        fbIntent.setPackage("com.facebook.katana");
                                        fbIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(result));
                                        fbIntent.setType("video/*");
                                        fragmentActivity.startActivity(Intent.createChooser(fbIntent, "Share with"));
                                    } else if (clickedView.equals(messengerShareButton)) {
                                        // The protocol version string is parsed to an int extra.
                                        String PACKAGE_FB_MESSENGER = "com.facebook.orca";
                                        String FB_MESSENGER_PROTOCOL_VERSION = "com.facebook.orca.extra.PROTOCOL_VERSION";
                                        String FB_MESSENGER_PROTOCOL_VERSION_NUM = "20150314";
                                        String FB_MESSENGER_APP_ID = "com.facebook.orca.extra.APPLICATION_ID";
                                        String HOLLA_APP_ID = "YOUR_FACEBOOK_APP_ID";
                                        String mimeType = "video/mp4";

                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.setPackage(PACKAGE_FB_MESSENGER);
                                        intent.setType(mimeType);
                                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(result));

                                        intent.putExtra(
                                                FB_MESSENGER_PROTOCOL_VERSION,
                                                Integer.parseInt(FB_MESSENGER_PROTOCOL_VERSION_NUM));
                                        intent.putExtra(FB_MESSENGER_APP_ID, HOLLA_APP_ID);

                                        // Request code 120 sends the outcome to the activity's
                                        // onActivityResult, not to this adapter's.
                                        fragmentActivity.startActivityForResult(intent, 120);
                                    }
                                }
                            }
                    );
                }
            };

            whatsappShareButton.setOnClickListener(shareOnClickListener);
            facebookShareButton.setOnClickListener(shareOnClickListener);
            messengerShareButton.setOnClickListener(shareOnClickListener);
            // A synced item passes null here, leaving its button with no action.
            syncButton.setOnClickListener(syncButtonOnClickListener);
        }
    }

    /**
     * Results from activities started here are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * Looks up a row's views once and keeps them for rebinding. It also inflates the share popup's
     * content, which holds the sync and share buttons and is not attached to the row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageButton playButton, pauseButton, shareButton, sendButton;
        Button syncButton;
        Button whatsappShareButton;
        Button facebookShareButton;
        Button messengerShareButton;
        View sharePopUpView;

        ImageView comicWritingImageView;
        AudioVisualizer mAudioVisualizer;

        RelativeLayout localSendButtonRelativeLayout;
        RelativeLayout sendButtonRelativeLayout;

        TextView displayNameTextView;
        View shareOptionsView;
        /**
         * Null until the first click on shareButton creates it, then kept for the holder's
         * lifetime.
         */
        PopupWindow sharePopUpWindow;

        SamplePlayer mSamplePlayer;
        Visualizer mVisualizer;

        public ViewHolder(View view, LayoutInflater layoutInflater) {
            super(view);
            playButton = (ImageButton) view.findViewById(R.id.play_button);
            pauseButton = (ImageButton) view.findViewById(R.id.pause_button);
            // The ids are crossed on purpose: shareButton is the send_button view and sendButton
            // is the local_send_button view, and onBind uses each under these field names.
            shareButton = (ImageButton) view.findViewById(R.id.send_button);
            sendButton = (ImageButton) view.findViewById(R.id.local_send_button);
            displayNameTextView = (TextView) view.findViewById(R.id.uploaded_by_textview);
            // The typeface is loaded from the app's assets each time a holder is created, and it
            // applies only to the uploader name.
            Typeface font = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Tekton Pro Bold Condensed.ttf");
            displayNameTextView.setTypeface(font);
            shareOptionsView = view.findViewById(R.id.share_options_linearlayout);

            comicWritingImageView = (ImageView) view.findViewById(R.id.comic_writing_imageview);
            mAudioVisualizer = (AudioVisualizer) view.findViewById(R.id.audio_visualizer_view);

            localSendButtonRelativeLayout = (RelativeLayout) view.findViewById(R.id.send_button_relative_layout);
            sendButtonRelativeLayout = (RelativeLayout) view.findViewById(R.id.local_send_button_relative_layout);

            // Inflated with no parent, so the view stays detached until a PopupWindow shows it.
            sharePopUpView = layoutInflater.inflate(R.layout.share_with_sync_popupwindow_layout, null, false);
            syncButton = (Button) sharePopUpView.findViewById(R.id.synced_button);
            whatsappShareButton = (Button) sharePopUpView.findViewById(R.id.whatsapp_share_button);
            facebookShareButton = (Button) sharePopUpView.findViewById(R.id.facebook_share_button);
            messengerShareButton = (Button) sharePopUpView.findViewById(R.id.messenger_share_button);
        }

    }
}
