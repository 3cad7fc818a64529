/*
 * Binds trending sticker rows from a database cursor into a RecyclerView. Each row shows a sticker
 * image, a sound player with a live waveform, a share popup and a send button. extractFromCursor
 * turns each cursor row into a TrendingStickerDataModel, onCreate inflates a ViewHolder, and
 * onBind wires that holder's views: it loads the image from disk or downloads it, then installs
 * click listeners that either play and share the local sound or first download it. The
 * adapter-level last* fields are shared by all rows, so starting one sticker stops whichever
 * played before. The chat id given at construction decides whether send opens a contact picker or
 * sends straight to that chat.
 */
package wrench.app.holla.adapters.recyclerview_adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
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

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.ringdroid.SamplePlayer;
import com.ringdroid.soundfile.SoundFile;

import java.io.File;
import java.io.IOException;

import wrench.app.holla.R;
import wrench.app.holla.data_models.TrendingStickerDataModel;
import wrench.app.holla.fragments.other.SelectContactToSendDialogFragment;
import wrench.app.holla.fragments.stickers.TrendingFragment;
import wrench.app.holla.helping_material.AudioVisualizer;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.ProcessListener;
import wrench.app.holla.helping_material.RecyclerCursorAdapter;

/**
 * Fills in the callbacks of a cursor-backed base adapter: extractFromCursor maps a row to a model,
 * onCreate builds holders and onBind wires them.
 */
public class TrendingStickersRecyclerViewAdapter extends RecyclerCursorAdapter<TrendingStickerDataModel, TrendingStickersRecyclerViewAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * Null when the list is not tied to a chat. Only the constructors assign it, so it stays fixed
     * for the adapter's life and every row gets the same layout and send behaviour.
     */
    private String chatID;
    /**
     * Player of the sticker row clicked most recently, shared by all rows. With the other last*
     * fields it lets a click on a different row stop and release this player and reset its play
     * button, pause button, image and waveform view.
     */
    private SamplePlayer lastSamplePlayer;
    private ImageButton lastPlayImageButton;
    private ImageButton lastPauseImageButton;
    private ImageView lastComicWritingView;
    private AudioVisualizer lastAudioVisualizer;
    /**
     * Visualizer tied to lastSamplePlayer's audio session. It is released along with that player
     * when another row takes over, and the completion handler checks against it before disabling
     * capture.
     */
    private Visualizer lastVisualizer;
    FragmentActivity fragmentActivity;
    TrendingFragment trendingFragment;

    /**
     * Gets the layout inflater from the activity once, so onCreate and each ViewHolder can inflate
     * the row and popup layouts from it.
     */
    public TrendingStickersRecyclerViewAdapter(FragmentActivity fragmentActivity, String chatID) {
        this.fragmentActivity = fragmentActivity;
        this.mInflater = (LayoutInflater) fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.chatID = chatID;
    }

    public TrendingStickersRecyclerViewAdapter(FragmentActivity fragmentActivity, String chatID, TrendingFragment trendingFragment) {
        this.fragmentActivity = fragmentActivity;
        this.mInflater = (LayoutInflater) fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.chatID = chatID;
    }

    /**
     * Returning false from both hasHeader and hasFooter means only item rows are expected, the one
     * type onCreate builds a holder for.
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
    public TrendingStickerDataModel extractFromCursor(Cursor cursor) {
        // Columns are looked up by name, so the cursor's query must provide each of these nine
        // names. The values go to the model constructor in exactly this order.
        String id = cursor.getString(cursor.getColumnIndex("_id"));
        String ownerPhoneNumber = cursor.getString(cursor.getColumnIndex("_owner_phone_number"));
        String localImageFilePath = cursor.getString(cursor.getColumnIndex("_sticker_local_image_file_path"));
        String localSoundFilePath = cursor.getString(cursor.getColumnIndex("_sticker_local_sound_file_path"));
        String onlineImageFilePath = cursor.getString(cursor.getColumnIndex("_sticker_online_image_file_path"));
        String onlineSoundFilePath = cursor.getString(cursor.getColumnIndex("_sticker_online_sound_file_path"));
        String title = cursor.getString(cursor.getColumnIndex("_sticker_title"));
        String syncedDate = cursor.getString(cursor.getColumnIndex("_sticker_synced_date"));
        String displayName = cursor.getString(cursor.getColumnIndex("_owner_display_name"));
        return new TrendingStickerDataModel(id, ownerPhoneNumber, localImageFilePath, localSoundFilePath, onlineImageFilePath, onlineSoundFilePath, title, syncedDate, displayName);
    }

    @Override
    public ViewHolder onCreate(ViewGroup parent, int type) {
        // Only item rows get a holder; any other type yields null. The inflater is passed on so
        // each holder can inflate its own share popup.
        if (type == Type.ITEM.ordinal()) {
            return new ViewHolder(mInflater.inflate(R.layout.trending_sticker_recyclerview_entity_layout, parent, false), mInflater);
        } else {
            return null;
        }
    }

    @Override
    public void onBind(final ViewHolder holder, final TrendingStickerDataModel item, int type) {
        if (type == Type.ITEM.ordinal()) {
            // One-element arrays let the anonymous listeners below swap in a new player and
            // visualizer for this row. Java only lets inner classes capture effectively final
            // locals, so a plain local could not be reassigned there.
            final Visualizer mVisualizer[] = new Visualizer[1];
            final AudioVisualizer mAudioVisualizer = holder.mAudioVisualizer;
            final CircularProgressView imageLoadingProgressBar = holder.imageLoadingProgressBar;
            final RelativeLayout localSendButtonRelativeLayout = holder.localSendButtonRelativeLayout;
            final RelativeLayout sendButtonRelativeLayout = holder.sendButtonRelativeLayout;
            final ImageButton playButton = holder.playButton;
            final ImageButton pauseButton = holder.pauseButton;
            final ImageButton shareButton = holder.shareButton;
            final ImageButton sendButton = holder.sendButton;
            final SamplePlayer mSamplePlayer[] = new SamplePlayer[1];
            final CircularProgressView downloadCircularProgressView = holder.downloadCircularProgressView;
            final Button whatsappShareButton = holder.whatsappShareButton;
            final Button facebookShareButton = holder.facebookShareButton;
            final Button messengerShareButton = holder.messengerShareButton;
            final ImageView comicWritingImageView = holder.comicWritingImageView;
            mVisualizer[0] = holder.mVisualizer;
            mSamplePlayer[0] = holder.mSamplePlayer;
            final TextView displayNameTextView = holder.displayNameTextView;

            // With a chat open, the send layout is pinned to the parent's right edge, and also its
            // end edge on API 17 and later where ALIGN_PARENT_END exists. The other send layout
            // and the uploader name are hidden.
            if (this.chatID != null) {
                RelativeLayout.LayoutParams sendButtonRelativeLayoutLayoutParams = (RelativeLayout.LayoutParams) sendButtonRelativeLayout.getLayoutParams();
                sendButtonRelativeLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    sendButtonRelativeLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                }
                sendButtonRelativeLayout.setLayoutParams(sendButtonRelativeLayoutLayoutParams);
                localSendButtonRelativeLayout.setVisibility(View.GONE);
                displayNameTextView.setVisibility(View.GONE);
            }
            displayNameTextView.setText(item.displayName);
            // The spinner is shown and the image hidden first, so a recycled row does not keep
            // showing the previous sticker's picture while this one loads.
            imageLoadingProgressBar.setVisibility(View.VISIBLE);
            comicWritingImageView.setVisibility(View.GONE);
            File localImageFile = new File(item.localImageFilePath);
            if (localImageFile.exists()) {
                CommonFunctions.setImageViewFromFilePath(comicWritingImageView, item.localImageFilePath);
                imageLoadingProgressBar.setVisibility(View.GONE);
                comicWritingImageView.setVisibility(View.VISIBLE);
            } else {
                // The image is missing on disk, so it is downloaded from the online path to the
                // local path. The view is filled only when the result is true and the file now
                // exists; otherwise the spinner stays showing.
                CommonFunctions.downloadFileFromUrlAndExecuteFromListener(fragmentActivity, item.onlineImageFilePath, item.localImageFilePath, new ProcessListener<Boolean>() {
                    @Override
                    public void onProcessStart() {

                    }

                    @Override
                    public int getMaxProcessProgress() {
                        return 100;
                    }

                    @Override
                    public void onProcessProgressUpdate(int currentProcessProgress) {

                    }

                    @Override
                    public void onProcessFinished(final Boolean result) {
                        // The view changes are posted through runOnUiThread, so they run on the UI
                        // thread whichever thread reports completion.
                        fragmentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result && new File(item.localImageFilePath).exists()) {
                                    CommonFunctions.setImageViewFromFilePath(comicWritingImageView, item.localImageFilePath);
                                    imageLoadingProgressBar.setVisibility(View.INVISIBLE);
                                    comicWritingImageView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }, false);
            }
            // Stops the previously played sticker before toggling playback of this one
            final View.OnClickListener tempPlayBackListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The lastX fields are shared across all rows, so at most one sticker plays at
                    // a time. A click on a different row stops and releases the previous player
                    // and its visualizer and resets its views before this row's player is built.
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
                        if (lastSamplePlayer.isPlaying() && lastComicWritingView.getVisibility() != View.VISIBLE) {
                            lastPlayImageButton.setVisibility(View.VISIBLE);
                            lastComicWritingView.setVisibility(View.VISIBLE);
                            lastPauseImageButton.setVisibility(View.INVISIBLE);
                            lastAudioVisualizer.setVisibility(View.INVISIBLE);
                            lastVisualizer.setEnabled(false);
                            // Unlike a row switch, this stop keeps the player and visualizer
                            // alive, which lets the next click on this row start them again.
                            lastSamplePlayer.stop();
                            return;
                        } else {
                            lastPlayImageButton.setVisibility(View.INVISIBLE);
                            lastComicWritingView.setVisibility(View.INVISIBLE);
                            lastPauseImageButton.setVisibility(View.VISIBLE);
                            lastAudioVisualizer.setVisibility(View.VISIBLE);
                            lastVisualizer.setEnabled(true);
                            lastSamplePlayer.start();
                            return;
                        }
                    }
                    // Reached on the first click anywhere, after switching rows, or when the last
                    // build failed. The sound is decoded from local storage and a fresh player and
                    // visualizer are built for this row.
                    try {
                        SoundFile soundFile = SoundFile.create(item.localSoundFilePath, null);
                        // If create() throws, the row is left with no player and the playback
                        // block below is skipped. If it returns null, mSamplePlayer[0] keeps its
                        // earlier value, which may be a player released by an earlier switch.
                        if (soundFile != null) {
                            mSamplePlayer[0] = new SamplePlayer(soundFile);
                            // The visualizer attaches to the new player's audio session and uses
                            // the largest capture size the device allows. It receives waveform
                            // data only, not FFT, at half the maximum capture rate, and each
                            // capture redraws this row's AudioVisualizer.
                            mVisualizer[0] = new Visualizer(mSamplePlayer[0].getAudioSessionId());
                            mVisualizer[0].setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                            mVisualizer[0].setDataCaptureListener(
                                    new Visualizer.OnDataCaptureListener() {
                                        public void onWaveFormDataCapture(Visualizer visualizer,
                                                                          byte[] bytes, int samplingRate) {
                                            mAudioVisualizer.updateVisualizer(bytes);
                                        }

                                        public void onFftDataCapture(Visualizer visualizer,
                                                                     byte[] bytes, int samplingRate) {
                                        }
                                    }, Visualizer.getMaxCaptureRate() / 2, true, false);
                            // Capture stays off until playback starts, which enables it only while
                            // the player is playing.
                            mVisualizer[0].setEnabled(false);
                            // When playback ends, the row returns to its idle look: play button
                            // and image visible, pause button and waveform hidden.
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
                        // On a decode failure both slots are cleared, so the block below does
                        // nothing. The last* player and visualizer then become null, and the next
                        // click on any row goes straight to building a new player.
                        e.printStackTrace();
                        mSamplePlayer[0] = null;
                        mVisualizer[0] = null;
                    }
                    if (mSamplePlayer[0] != null) {
                        // A freshly built player is not playing, so this branch starts it; a
                        // visible image also counts as idle. Example: the first tap on a row
                        // builds the player, stops it, swaps the play button for pause and the
                        // image for the waveform, then starts it.
                        if (!mSamplePlayer[0].isPlaying() || comicWritingImageView.getVisibility() == View.VISIBLE) {
                            mSamplePlayer[0].stop();
                            playButton.setVisibility(View.INVISIBLE);
                            comicWritingImageView.setVisibility(View.INVISIBLE);
                            pauseButton.setVisibility(View.VISIBLE);
                            mAudioVisualizer.setVisibility(View.VISIBLE);
                            mSamplePlayer[0].start();
                        } else {
                            playButton.setVisibility(View.VISIBLE);
                            comicWritingImageView.setVisibility(View.VISIBLE);
                            pauseButton.setVisibility(View.INVISIBLE);
                            mAudioVisualizer.setVisibility(View.INVISIBLE);
                            mSamplePlayer[0].stop();
                        }
                        // Capture follows the player: it is enabled only if start() left the
                        // player playing.
                        if (mVisualizer[0] != null) {
                            mVisualizer[0].setEnabled(mSamplePlayer[0].isPlaying());
                        }
                    }
                    // This row becomes the one that the next click on any row compares against.
                    lastPlayImageButton = playButton;
                    lastPauseImageButton = pauseButton;
                    lastSamplePlayer = mSamplePlayer[0];
                    lastComicWritingView = comicWritingImageView;
                    lastAudioVisualizer = mAudioVisualizer;
                    lastVisualizer = mVisualizer[0];
                }
            };
            // Turns the local sound and the sticker image into a video, then hands the video to
            // the app matching the popup button that was clicked.
            final View.OnClickListener tempShareOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    int duration;
                    // The sound's length in milliseconds tells the video generator how long the
                    // video must run. It is read through a short-lived MediaPlayer that is
                    // released straight afterwards.
                    MediaPlayer mp = MediaPlayer.create(fragmentActivity, Uri.parse(item.localSoundFilePath));
                    duration = mp.getDuration();

                    Log.e("Audio Duration", String.valueOf(duration));
                    mp.release();
                    CommonFunctions.generateVideoFromSoundAndImageAndExecuteFromListener(fragmentActivity, item.localSoundFilePath, item.localImageFilePath, item.onlineImageFilePath, duration, new ProcessListener<String>() {
                        private ProgressDialog dialog;

                        @Override
                        public void onProcessStart() {
                            // The dialog cannot be cancelled, so it blocks the screen during
                            // generation. It starts indeterminate until the first progress report
                            // arrives.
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
                            // The first update switches the bar to determinate with a maximum of
                            // 100, matching getMaxProcessProgress; later updates only set the
                            // value.
                            if (dialog.isIndeterminate()) {
                                dialog.setIndeterminate(false);
                                dialog.setMax(getMaxProcessProgress());
                            }
                            dialog.setProgress(currentProcessProgress);
                        }

                        @Override
                        public void onProcessFinished(String result) {
                            dialog.dismiss();
                            dialog = null;
                            // The clicked view picks the share target, and result is the generated
                            // video's location, parsed into a Uri for EXTRA_STREAM. The first two
                            // targets open a chooser limited to their package with any video type.
                            // The third sends an mp4 straight to its package and expects a result
                            // with request code 120.
                            if (v.equals(whatsappShareButton)) {
                                Intent waIntent = new Intent();
                                waIntent.setAction(Intent.ACTION_SEND);
                                waIntent.setPackage("com.whatsapp");
                                waIntent.putExtra(Intent.EXTRA_TEXT, "Download the app Holla! from the following link: \n\nLink : http://www.sticker-app.example");
                                waIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(result));
                                waIntent.setType("video/*");
                                fragmentActivity.startActivity(Intent.createChooser(waIntent, "Share with"));
                            } else if (v.equals(facebookShareButton)) {
                                Intent fbIntent = new Intent();
                                fbIntent.setAction(Intent.ACTION_SEND);
                                fbIntent.setPackage("com.facebook.katana");
                                fbIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(result));
                                fbIntent.setType("video/*");
                                fragmentActivity.startActivity(Intent.createChooser(fbIntent, "Share with"));
                            } else if (v.equals(messengerShareButton)) {
                                String type = "video/mp4";
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setPackage("com.facebook.orca");
                                intent.setType(type);
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(result));
                                intent.putExtra("com.facebook.orca.extra.PROTOCOL_VERSION", 20150314);
                                intent.putExtra("com.facebook.orca.extra.APPLICATION_ID", "YOUR_FACEBOOK_APP_ID");
                                fragmentActivity.startActivityForResult(intent, 120);
                            }
                        }
                    });
                }
            };
            // Downloads the sound first, then swaps in the real listeners and replays the click
            final View.OnClickListener downloadOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // All seven listeners are cleared first, so further taps during the download
                    // cannot start a second download.
                    playButton.setOnClickListener(null);
                    pauseButton.setOnClickListener(null);
                    mAudioVisualizer.setOnClickListener(null);
                    comicWritingImageView.setOnClickListener(null);
                    whatsappShareButton.setOnClickListener(null);
                    facebookShareButton.setOnClickListener(null);
                    messengerShareButton.setOnClickListener(null);
                    // Kept so that a failed download can put this same listener back on every
                    // view.
                    final View.OnClickListener downloadListener = this;
                    // Downloads the online sound to the local path, with the circular progress
                    // view shown in place of the play button meanwhile.
                    CommonFunctions.downloadFileFromUrlAndExecuteFromListener(fragmentActivity, item.onlineSoundFilePath, item.localSoundFilePath, new ProcessListener<Boolean>() {
                        @Override
                        public void onProcessStart() {
                            playButton.setVisibility(View.INVISIBLE);
                            downloadCircularProgressView.setVisibility(View.VISIBLE);
                            downloadCircularProgressView.setProgress(0.0f);
                        }

                        @Override
                        public int getMaxProcessProgress() {
                            // Progress for the circular view runs to 360, and each update is
                            // passed to setProgress without scaling.
                            return 360;
                        }

                        @Override
                        public void onProcessProgressUpdate(int currentProcessProgress) {
                            downloadCircularProgressView.setProgress(currentProcessProgress);
                        }

                        @Override
                        public void onProcessFinished(Boolean result) {
                            playButton.setVisibility(View.VISIBLE);
                            downloadCircularProgressView.setVisibility(View.INVISIBLE);
                            // On success the real playback and share listeners are swapped in and
                            // the original tap is replayed, so the user need not tap again.
                            // Example: tapping the first share button with no local sound
                            // downloads it, then calls the share listener with that button, which
                            // generates and shares the video.
                            if (result && new File(item.localSoundFilePath).exists()) {
                                playButton.setOnClickListener(tempPlayBackListener);
                                pauseButton.setOnClickListener(tempPlayBackListener);
                                mAudioVisualizer.setOnClickListener(tempPlayBackListener);
                                comicWritingImageView.setOnClickListener(tempPlayBackListener);
                                whatsappShareButton.setOnClickListener(tempShareOnClickListener);
                                facebookShareButton.setOnClickListener(tempShareOnClickListener);
                                messengerShareButton.setOnClickListener(tempShareOnClickListener);
                                if (v.equals(playButton) || v.equals(pauseButton) || v.equals(comicWritingImageView) || v.equals(mAudioVisualizer)) {
                                    tempPlayBackListener.onClick(v);
                                } else if (v.equals(whatsappShareButton) || v.equals(facebookShareButton) || v.equals(messengerShareButton)) {
                                    tempShareOnClickListener.onClick(v);
                                }
                            } else {
                                // On failure, or if the file is missing, the download listener
                                // goes back on all seven views so the next tap retries.
                                playButton.setOnClickListener(downloadListener);
                                pauseButton.setOnClickListener(downloadListener);
                                mAudioVisualizer.setOnClickListener(downloadListener);
                                comicWritingImageView.setOnClickListener(downloadListener);
                                whatsappShareButton.setOnClickListener(downloadListener);
                                facebookShareButton.setOnClickListener(downloadListener);
                                messengerShareButton.setOnClickListener(downloadListener);
                            }
                        }
                    }, true);
                }
            };
            View.OnClickListener playBackListener, shareOnClickListener;

            // Whether the sound is on disk picks the starting listeners: the real ones when it is
            // present, otherwise the download listener on both the playback and share views.
            if (new File(item.localSoundFilePath).exists()) {
                playBackListener = tempPlayBackListener;
                shareOnClickListener = tempShareOnClickListener;
            } else {
                playBackListener = shareOnClickListener = downloadOnClickListener;
            }

            // Toggles this row's share popup, which holds the three share buttons. The popup is
            // built on first use for each holder at half the screen width and a quarter of its
            // height, so a 1080 by 1920 display gives 540 by 480. It is shown at sendButton's
            // position in the window.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int[] windowPosition = new int[2];
                    int[] onScreenPosition = new int[2];
                    sendButton.getLocationInWindow(windowPosition);
                    sendButton.getLocationOnScreen(onScreenPosition);

                    if (holder.sharePopUpWindow == null) {
                        Display display = fragmentActivity.getWindowManager().getDefaultDisplay();
                        Point screenSize = new Point();
                        display.getSize(screenSize);
                        holder.sharePopUpWindow = new PopupWindow(holder.sharePopUpView, screenSize.x / 2, screenSize.y / 4, true);
                        holder.sharePopUpWindow.setFocusable(true);
                        holder.sharePopUpWindow.setOutsideTouchable(true);
                        holder.sharePopUpWindow.setAnimationStyle(R.style.Animation);
                        holder.sharePopUpWindow.setBackgroundDrawable(ContextCompat.getDrawable(fragmentActivity, R.drawable.actionbar_background_drawable));
                        holder.sharePopUpWindow.showAtLocation(sendButton, Gravity.NO_GRAVITY, windowPosition[0], windowPosition[1]);
                    } else if (holder.sharePopUpWindow.isShowing()) {
                        holder.sharePopUpWindow.dismiss();
                    } else {
                        holder.sharePopUpWindow.showAtLocation(sendButton, Gravity.NO_GRAVITY, windowPosition[0], windowPosition[1]);
                    }
                }
            });
            // The payload joins the online image path, online sound path and display name with
            // ###. With no chat, a contact picker dialog gets the payload under sticker_data and
            // is also stored in a static field of AllCategoryStickersRecyclerViewAdapter. With a
            // chat, the payload is sent straight to that chat id as an outgoing sticker message.
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TrendingStickersRecyclerViewAdapter.this.chatID == null) {
                        SelectContactToSendDialogFragment selectContactToSendDialogFragment = AllCategoryStickersRecyclerViewAdapter.selectContactToSendDialogFragment = new SelectContactToSendDialogFragment();
                        Bundle args = new Bundle();
                        args.putString("sticker_data", item.onlineImageFilePath + "###" + item.onlineSoundFilePath + "###" + item.displayName);
                        args.putString("sticker_data_type", "sticker_message");
                        selectContactToSendDialogFragment.setArguments(args);
                        selectContactToSendDialogFragment.show(fragmentActivity.getSupportFragmentManager(), "select_contact_to_send_fragment");
                    } else {
                        CommonFunctions.send(fragmentActivity, item.onlineImageFilePath + "###" + item.onlineSoundFilePath + "###" + item.displayName, TrendingStickersRecyclerViewAdapter.this.chatID, "outgoing", "sticker_message", "https://api.sticker-app.example/apis_controller/send");
                    }
                }
            });
            // Listeners are set on every bind, which replaces those left from the previous item
            // when a holder is recycled.
            playButton.setOnClickListener(playBackListener);
            pauseButton.setOnClickListener(playBackListener);
            mAudioVisualizer.setOnClickListener(playBackListener);
            comicWritingImageView.setOnClickListener(playBackListener);
            whatsappShareButton.setOnClickListener(shareOnClickListener);
            facebookShareButton.setOnClickListener(shareOnClickListener);
            messengerShareButton.setOnClickListener(shareOnClickListener);
        }
    }

    // stores and recycles views as they are scrolled off screen
    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircularProgressView imageLoadingProgressBar;
        ImageView comicWritingImageView;
        CircularProgressView downloadCircularProgressView;
        ImageButton playButton;
        ImageButton pauseButton;
        TextView displayNameTextView;
        ImageButton shareButton;
        ImageButton sendButton;
        AudioVisualizer mAudioVisualizer;
        RelativeLayout localSendButtonRelativeLayout;
        RelativeLayout sendButtonRelativeLayout;
        Button whatsappShareButton;
        Button facebookShareButton;
        Button messengerShareButton;
        /**
         * Inflated for each holder with no parent, because it is shown in a PopupWindow rather
         * than inside the row.
         */
        View sharePopUpView;
        /**
         * Created on the first share tap, then reused for later shows and dismisses.
         */
        PopupWindow sharePopUpWindow = null;
        /**
         * Copied by onBind into its one-element arrays as the row's starting visualizer and
         * player.
         */
        Visualizer mVisualizer;
        SamplePlayer mSamplePlayer;

        /**
         * Looks up all row views once per holder, loads the display name's font from assets, and
         * inflates the share popup so its buttons exist before onBind wires listeners to them.
         */
        public ViewHolder(View itemView, LayoutInflater mInflater) {
            super(itemView);
            playButton = (ImageButton) itemView.findViewById(R.id.play_button);
            pauseButton = (ImageButton) itemView.findViewById(R.id.pause_button);
            downloadCircularProgressView = (CircularProgressView) itemView.findViewById(R.id.sound_downloaded_circular_progress_view);
            shareButton = (ImageButton) itemView.findViewById(R.id.send_button);
            sendButton = (ImageButton) itemView.findViewById(R.id.local_send_button);
            displayNameTextView = (TextView) itemView.findViewById(R.id.uploaded_by_textview);
            displayNameTextView.setTypeface(Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/Tekton Pro Bold Condensed.ttf"));
            comicWritingImageView = (ImageView) itemView.findViewById(R.id.comic_writing_imageview);
            mAudioVisualizer = (AudioVisualizer) itemView.findViewById(R.id.audio_visualizer_view);
            imageLoadingProgressBar = (CircularProgressView) itemView.findViewById(R.id.image_loading_progressbar);
            localSendButtonRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.send_button_relative_layout);
            sendButtonRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.local_send_button_relative_layout);
            sharePopUpView = mInflater.inflate(R.layout.share_popupwindow_layout, null, false);
            whatsappShareButton = (Button) sharePopUpView.findViewById(R.id.whatsapp_share_button);
            facebookShareButton = (Button) sharePopUpView.findViewById(R.id.facebook_share_button);
            messengerShareButton = (Button) sharePopUpView.findViewById(R.id.messenger_share_button);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
