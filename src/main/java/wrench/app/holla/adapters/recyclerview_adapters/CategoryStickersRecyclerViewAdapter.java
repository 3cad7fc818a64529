/*
 * Binds a cursor of sound stickers to list rows that play a sticker's sound and let the user share
 * it or send it in a chat. extractFromCursor turns each cursor row into a
 * CategoryStickerDataModel, onCreate builds a ViewHolder, and onBind wires the row's click
 * listeners. If the sound file is already on the device, the playback listeners are attached;
 * otherwise a listener first downloads the file from its online path. The last row that was played
 * keeps its player, visualizer and controls in shared adapter fields, so a tap on another row
 * resets and releases them, and stopSoundsIfPlaying releases them from outside. A non-null chat ID
 * makes the send button post straight to that chat; without one, a contact picker dialog opens.
 */
package wrench.app.holla.adapters.recyclerview_adapters;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ringdroid.SamplePlayer;
import com.ringdroid.soundfile.SoundFile;

import java.io.File;
import java.io.IOException;

import wrench.app.holla.R;
import wrench.app.holla.activities.CustomShareIntent;
import wrench.app.holla.activities.settings.GoogleAnalytic;
import wrench.app.holla.data_models.CategoryStickerDataModel;
import wrench.app.holla.fragments.other.CategorySoundsDialogFragment;
import wrench.app.holla.fragments.other.SelectContactToSendDialogFragment;
import wrench.app.holla.helping_material.AudioVisualizer;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.ProcessListener;
import wrench.app.holla.helping_material.RecyclerCursorAdapter;
import wrench.app.holla.helping_material.StickerHitsApi;

/**
 * Rows are mapped from the cursor by extractFromCursor and bound by onBind. Both hasHeader and
 * hasFooter return false, and onCreate only builds holders for the ITEM type.
 */
public class CategoryStickersRecyclerViewAdapter extends RecyclerCursorAdapter<CategoryStickerDataModel, CategoryStickersRecyclerViewAdapter.ViewHolder> {

    /**
     * Used to inflate rows, start the share screen, show dialogs, post UI updates to the main
     * thread and reach the GoogleAnalytic application.
     */
    FragmentActivity fragmentActivity;
    /**
     * Only the three-argument constructor assigns this. The listeners below fetch their own
     * tracker from the application instead of reading this field.
     */
    Tracker mTracker;

    /**
     * Null means the send button opens a contact picker. Non-null means onBind rearranges the send
     * buttons and hides the uploader name, and sends go straight to this chat.
     */
    private String chatID;
    private LayoutInflater mInflater;

    CategorySoundsDialogFragment mCategorySoundsDialogFragment;
    /**
     * These six fields describe the row whose playback listener ran last. Every row's listener
     * reads and overwrites them, so a tap on one row can reset the controls of the previous row
     * and release its player and visualizer.
     */
    private SamplePlayer lastSamplePlayer;
    private ImageButton lastPlayImageButton;
    private ImageButton lastPauseImageButton;
    private TextView lastComicWritingView;
    private AudioVisualizer lastAudioVisualizer;
    private Visualizer lastVisualizer;

    public CategoryStickersRecyclerViewAdapter(FragmentActivity fragmentActivity, String chatID) {
        this.fragmentActivity = fragmentActivity;
        this.mInflater = (LayoutInflater) fragmentActivity.getSystemService(fragmentActivity.LAYOUT_INFLATER_SERVICE);
        this.chatID = chatID;
    }

    /**
     * The application object is cast to GoogleAnalytic to get its default tracker, so the cast
     * throws ClassCastException if the app runs under another Application class.
     */
    public CategoryStickersRecyclerViewAdapter(FragmentActivity fragmentActivity, String chatID, CategorySoundsDialogFragment categorySoundsDialogFragment) {
        this.fragmentActivity = fragmentActivity;
        this.mInflater = (LayoutInflater) fragmentActivity.getSystemService(fragmentActivity.LAYOUT_INFLATER_SERVICE);
        this.chatID = chatID;

        GoogleAnalytic application = (GoogleAnalytic) fragmentActivity.getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    @Override
    public boolean hasFooter() {
        return false;
    }

    /**
     * Columns are looked up by name on every row, so the cursor must supply all ten of them. "_id"
     * is the row's own key, while "_sticker_id" becomes stickerId, which the hit calls and the
     * share screen use.
     */
    @Override
    public CategoryStickerDataModel extractFromCursor(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex("_id"));
        String uploaderPhoneNumber = cursor.getString(cursor.getColumnIndex("_owner_phone_number"));
        String localImageFilePath = cursor.getString(cursor.getColumnIndex("_sticker_local_image_file_path"));
        String localSoundFilePath = cursor.getString(cursor.getColumnIndex("_sticker_local_sound_file_path"));
        String onlineImageFilePath = cursor.getString(cursor.getColumnIndex("_sticker_online_image_file_path"));
        String onlineSoundFilePath = cursor.getString(cursor.getColumnIndex("_sticker_online_sound_file_path"));
        String stickerTitle = cursor.getString(cursor.getColumnIndex("_sticker_title"));
        String uploadedDate = cursor.getString(cursor.getColumnIndex("_sticker_created_date"));
        String displayName = cursor.getString(cursor.getColumnIndex("_owner_display_name"));
        String stickerid = cursor.getString(cursor.getColumnIndex("_sticker_id"));

        return new CategoryStickerDataModel(id, uploaderPhoneNumber, localImageFilePath, localSoundFilePath, onlineImageFilePath, onlineSoundFilePath, stickerTitle, uploadedDate, displayName, stickerid);
    }

    /**
     * Any view type other than ITEM gets a null holder.
     */
    @Override
    public ViewHolder onCreate(ViewGroup parent, int type) {
        return type == Type.ITEM.ordinal() ? new ViewHolder(mInflater.inflate(R.layout.category_sticker_recyclerview_entity_layout, parent, false), mInflater) : null;
    }

    /**
     * Runs on every bind of a recycled holder. All listeners set here capture this item and this
     * holder's views, and the last steps of the method replace the listeners left over from the
     * holder's previous item.
     */
    @Override
    public void onBind(final ViewHolder holder, final CategoryStickerDataModel item, final int type) {
        if (type == Type.ITEM.ordinal()) {

            // One-element arrays let the anonymous listeners below swap in a new player and
            // visualizer, because Java only lets them capture final or effectively final locals.
            final Visualizer[] mVisualizer = new Visualizer[1];
            final SamplePlayer[] mSamplePlayer = new SamplePlayer[1];

            final RelativeLayout localSendButtonRelativeLayout = holder.localSendButtonRelativeLayout;
            final RelativeLayout sendButtonRelativeLayout = holder.sendButtonRelativeLayout;
            final ImageButton playButton = holder.playButton;
            final ImageButton pauseButton = holder.pauseButton;
            final ImageButton shareButton = holder.shareButton;
            final ImageButton sendButton = holder.sendButton;
            final CircularProgressView downloadCircularProgressView = holder.downloadCircularProgressView;
            final Button whatsappShareButton = holder.whatsappShareButton;
            final Button facebookShareButton = holder.facebookShareButton;
            final Button messengerShareButton = holder.messengerShareButton;
            final TextView comicWritingImageView = holder.comicWritingImageView;
            final AudioVisualizer mAudioVisualizer = holder.mAudioVisualizer;
            // These start from the holder's fields, which the ViewHolder constructor leaves null.
            // A row therefore has no player until its first playback tap builds one.
            mVisualizer[0] = holder.mVisualizer;
            mSamplePlayer[0] = holder.mSamplePlayer;

            TextView displayNameTextView = holder.displayNameTextView;
            final View shareOptionsView = holder.shareOptionsView;

            // With a chat open, the send button's layout is pinned to the parent's right edge. The
            // other button layout and the uploader name are hidden.
            if (chatID != null) {
                RelativeLayout.LayoutParams sendButtonRelativeLayoutLayoutParams = (RelativeLayout.LayoutParams) sendButtonRelativeLayout.getLayoutParams();
                sendButtonRelativeLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                // ALIGN_PARENT_END only exists from API 17, so it is added on those versions
                // alone, for right-to-left layouts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    sendButtonRelativeLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                }
                sendButtonRelativeLayout.setLayoutParams(sendButtonRelativeLayoutLayoutParams);
                localSendButtonRelativeLayout.setVisibility(View.GONE);

                displayNameTextView.setVisibility(View.GONE);
            }

            displayNameTextView.setText(item.displayName);

            // The title is made visible again because a recycled holder may still have it hidden
            // from an earlier playback.
            comicWritingImageView.setVisibility(View.VISIBLE);
            comicWritingImageView.setText(item.stickerTitle);

            // Toggles playback for this row. If another row played last, that row is reset and
            // released, and a new player is built here. If this row played last, the tap pauses or
            // resumes its existing player and returns. Example: tap row A, and A's player is built
            // and started. Tap A again while it plays, and it stops. Tap row B, and A is released
            // while B's player is built and started.
            final View.OnClickListener tempPlayBackListener = new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {

                    // A "listen" hit is recorded on every tap, including taps that stop the sound.
                    new StickerHitsApi(fragmentActivity, item.stickerId, "listen", "");

                    // A different row was the last one played, so its controls are reset and its
                    // player and visualizer are stopped and released before this row's sound is
                    // loaded.
                    if (lastSamplePlayer != null && !lastSamplePlayer.equals(mSamplePlayer[0])) {
                        lastPlayImageButton.setVisibility(View.VISIBLE);
                        lastComicWritingView.setVisibility(View.VISIBLE);
                        lastPauseImageButton.setVisibility(View.INVISIBLE);
                        lastAudioVisualizer.setVisibility(View.INVISIBLE);
                        lastVisualizer.setEnabled(false);
                        lastVisualizer.release();
                        // stop previous and initialize new one
                        lastSamplePlayer.stop();
                        lastSamplePlayer.release();
                    } else if (lastSamplePlayer != null && lastSamplePlayer.equals(mSamplePlayer[0])) {
                        if (lastSamplePlayer.isPlaying() && lastComicWritingView.getVisibility() != View.VISIBLE) {
                            lastPlayImageButton.setVisibility(View.VISIBLE);
                            lastComicWritingView.setVisibility(View.VISIBLE);
                            lastPauseImageButton.setVisibility(View.INVISIBLE);
                            lastAudioVisualizer.setVisibility(View.INVISIBLE);
                            lastVisualizer.setEnabled(false);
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

                    try {
                        // A new player is built from the local file on each first tap of a row. If
                        // the file cannot be parsed, the error is only printed and the row is left
                        // with no player.
                        final SoundFile mSoundFile = SoundFile.create(item.localSoundFilePath, null);
                        // A null result builds nothing, and the code below carries on with
                        // whatever player mSamplePlayer[0] already holds.
                        if (mSoundFile != null) {
                            mSamplePlayer[0] = new SamplePlayer(mSoundFile);
                            // The visualizer is attached to the new player's audio session, so it
                            // only captures this sound. The platform requires the RECORD_AUDIO
                            // permission to create one.
                            mVisualizer[0] = new Visualizer(mSamplePlayer[0].getAudioSessionId());
                            // Index 1 of getCaptureSizeRange is the largest capture size the
                            // device allows.
                            mVisualizer[0].setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                            // Only waveform data is requested (true, false). The capture rate is
                            // half of getMaxCaptureRate, which is given in millihertz; for a
                            // maximum of 20000, frames would arrive about ten times a second.
                            mVisualizer[0].setDataCaptureListener(
                                    new Visualizer.OnDataCaptureListener() {
                                        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                                          int samplingRate) {
                                            // Each waveform frame is handed to this row's
                                            // AudioVisualizer view to draw.
                                            mAudioVisualizer.updateVisualizer(bytes);
                                        }

                                        public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                                        }
                                    }, Visualizer.getMaxCaptureRate() / 2, true, false);
                            // It stays off until playback starts, which enables it.
                            mVisualizer[0].setEnabled(false);

                            // When the sound ends, the row returns to its idle look. The view
                            // changes are posted with runOnUiThread so that they happen on the
                            // main thread, whichever thread reports completion.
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
                                            if (mVisualizer[0] != null && mVisualizer[0] == lastVisualizer)
                                                mVisualizer[0].setEnabled(false);
                                        }
                                    });
                                }
                            });


                        }
                    } catch (IOException | SoundFile.InvalidInputException e) {
                        // On a read or format error, both holders are cleared, so the block below
                        // is skipped and this row is recorded as last with no player.
                        e.printStackTrace();
                        mSamplePlayer[0] = null;
                        mVisualizer[0] = null;
                    }

                    // A freshly built player is not yet playing, so a first tap normally takes the
                    // else branch: the pause button and visualizer are shown and playback starts.
                    if (mSamplePlayer[0] != null) {
                        if (mSamplePlayer[0].isPlaying() && comicWritingImageView.getVisibility() != View.VISIBLE) {
                            playButton.setVisibility(View.VISIBLE);
                            comicWritingImageView.setVisibility(View.VISIBLE);
                            pauseButton.setVisibility(View.INVISIBLE);
                            mAudioVisualizer.setVisibility(View.INVISIBLE);

                            mSamplePlayer[0].stop();
                        } else {
                            mSamplePlayer[0].stop();

                            playButton.setVisibility(View.INVISIBLE);
                            comicWritingImageView.setVisibility(View.INVISIBLE);
                            pauseButton.setVisibility(View.VISIBLE);
                            mAudioVisualizer.setVisibility(View.VISIBLE);

                            mSamplePlayer[0].start();
                        }
                        // The visualizer runs exactly while the player reports that it is playing.
                        if (mVisualizer[0] != null)
                            mVisualizer[0].setEnabled(mSamplePlayer[0].isPlaying());
                    }

                    // This row becomes the last one played, even when its player is null. With a
                    // null player, the next tap on any row skips the reset of this row.
                    lastPlayImageButton = playButton;
                    lastPauseImageButton = pauseButton;
                    lastSamplePlayer = mSamplePlayer[0];
                    lastComicWritingView = comicWritingImageView;
                    lastAudioVisualizer = mAudioVisualizer;
                    lastVisualizer = mVisualizer[0];
                }
            };

            final View.OnClickListener tempShareOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    // Share option buttons take no action
                }
            };

            // Attached instead of playback while the sound file is missing. It logs a "play"
            // event, downloads the file, and on success replays the user's original tap.
            final View.OnClickListener downloadOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View clickedView) {
                    GoogleAnalytic application = (GoogleAnalytic) fragmentActivity.getApplication();
                    Tracker mTracker = application.getDefaultTracker();

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(item.stickerTitle)
                            .setAction("play")
                            .setLabel(item.stickerTitle)
                            .build());

                    // All row listeners are removed during the download, so further taps cannot
                    // start a second download of the same file.
                    playButton.setOnClickListener(null);
                    pauseButton.setOnClickListener(null);
                    mAudioVisualizer.setOnClickListener(null);
                    comicWritingImageView.setOnClickListener(null);
                    whatsappShareButton.setOnClickListener(null);
                    facebookShareButton.setOnClickListener(null);
                    messengerShareButton.setOnClickListener(null);

                    // Inside the ProcessListener below, this would refer to the ProcessListener,
                    // so the download listener is kept here to put it back if the download fails.
                    final View.OnClickListener downloadClickListener = this;

                    CommonFunctions.downloadFileFromUrlAndExecuteFromListener(fragmentActivity, item.onlineSoundFilePath, item.localSoundFilePath, new ProcessListener<Boolean>() {
                        @Override
                        public void onProcessStart() {
                            // The circular progress view takes the play button's place while the
                            // download runs.
                            playButton.setVisibility(View.INVISIBLE);
                            downloadCircularProgressView.setVisibility(View.VISIBLE);
                            downloadCircularProgressView.setProgress(0);
                        }

                        @Override
                        public int getMaxProcessProgress() {
                            // Progress values sent to onProcessProgressUpdate are counted against
                            // this maximum.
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
                            // Success needs a true result and a file on disk at the local path.
                            // The result must also be non-null, since it is unboxed here.
                            if (result && new File(item.localSoundFilePath).exists()) {
                                playButton.setOnClickListener(tempPlayBackListener);
                                pauseButton.setOnClickListener(tempPlayBackListener);
                                mAudioVisualizer.setOnClickListener(tempPlayBackListener);
                                comicWritingImageView.setOnClickListener(tempPlayBackListener);
                                whatsappShareButton.setOnClickListener(tempShareOnClickListener);
                                facebookShareButton.setOnClickListener(tempShareOnClickListener);
                                messengerShareButton.setOnClickListener(tempShareOnClickListener);

                                // The tap that started the download is replayed. Example: tapping
                                // play on a missing sound downloads it and then starts playback,
                                // while tapping a share option goes to the share listener.
                                if (clickedView.equals(playButton) || (clickedView.equals(pauseButton)) || clickedView.equals(comicWritingImageView) || clickedView.equals(mAudioVisualizer)) {
                                    tempPlayBackListener.onClick(clickedView);
                                } else if (clickedView.equals(whatsappShareButton) || (clickedView.equals(facebookShareButton)) || clickedView.equals(messengerShareButton)) {
                                    tempShareOnClickListener.onClick(clickedView);
                                }
                            } else {
                                // On failure, every control gets the download listener back, so
                                // the next tap retries the download.
                                playButton.setOnClickListener(downloadClickListener);
                                pauseButton.setOnClickListener(downloadClickListener);
                                mAudioVisualizer.setOnClickListener(downloadClickListener);
                                comicWritingImageView.setOnClickListener(downloadClickListener);
                                whatsappShareButton.setOnClickListener(downloadClickListener);
                                facebookShareButton.setOnClickListener(downloadClickListener);
                                messengerShareButton.setOnClickListener(downloadClickListener);
                            }
                        }
                    }, true);
                }
            };

            View.OnClickListener playBackListener;
            View.OnClickListener shareOnClickListener;

            // The choice is made once per bind, so a file deleted after binding is only noticed
            // when the row is bound again.
            if (new File(item.localSoundFilePath).exists()) {
                playBackListener = tempPlayBackListener;
                shareOnClickListener = tempShareOnClickListener;
            } else {
                playBackListener = downloadOnClickListener;
                shareOnClickListener = downloadOnClickListener;
            }

            // Opens CustomShareIntent with the sound's local path, title and sticker ID. If the
            // file is missing, the share button downloads it first, using the same progress
            // display as the download listener.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the file is not yet local, it is downloaded and the share screen opens
                    // when the download has brought the file.
                    if (new File(item.localSoundFilePath).exists()) {
                        Intent sendexternalapp = new Intent(fragmentActivity, CustomShareIntent.class);
                        sendexternalapp.putExtra("soundpath", item.localSoundFilePath);
                        sendexternalapp.putExtra("soundname", item.stickerTitle);
                        sendexternalapp.putExtra("soundId", item.stickerId);
                        fragmentActivity.startActivity(sendexternalapp);
                    } else {
                        CommonFunctions.downloadFileFromUrlAndExecuteFromListener(fragmentActivity, item.onlineSoundFilePath, item.localSoundFilePath, new ProcessListener<Boolean>() {
                            @Override
                            public void onProcessStart() {
                                playButton.setVisibility(View.INVISIBLE);
                                downloadCircularProgressView.setVisibility(View.VISIBLE);
                                downloadCircularProgressView.setProgress(0);
                            }

                            @Override
                            public int getMaxProcessProgress() {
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

                                // Only a sound that was downloaded is shared.
                                if (!result || !new File(item.localSoundFilePath).exists())
                                    return;
                                Intent sendexternalapp = new Intent(fragmentActivity, CustomShareIntent.class);
                                sendexternalapp.putExtra("soundpath", item.localSoundFilePath);
                                sendexternalapp.putExtra("soundname", item.stickerTitle);
                                sendexternalapp.putExtra("soundId", item.stickerId);
                                fragmentActivity.startActivity(sendexternalapp);
                            }
                        }, true);
                    }
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Records a "share" hit tagged "InAppSent" and logs an analytics event with
                    // the title as both category and label.
                    new StickerHitsApi(fragmentActivity, item.stickerId, "share", "InAppSent");


                    GoogleAnalytic application = (GoogleAnalytic) fragmentActivity.getApplication();
                    Tracker mTracker = application.getDefaultTracker();

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(item.stickerTitle)
                            .setAction("InAppSent")
                            .setLabel(item.stickerTitle)
                            .build());


                    if (chatID == null) {
                        // The new dialog is also stored in a static field of
                        // AllCategoryStickersRecyclerViewAdapter.
                        SelectContactToSendDialogFragment selectContactToSendDialogFragment = AllCategoryStickersRecyclerViewAdapter.selectContactToSendDialogFragment = new SelectContactToSendDialogFragment();

                        Bundle arguments = new Bundle();

                        // The payload is "title###online sound url", the same that the direct send
                        // below carries.
                        arguments.putString("sticker_data", item.stickerTitle + "###" + item.onlineSoundFilePath);
                        // This type tag marks the payload as a stock sticker message for the
                        // contact picker, matching the type used for the direct send.
                        arguments.putString("sticker_data_type", "default_sticker_message");

                        selectContactToSendDialogFragment.setArguments(arguments);

                        selectContactToSendDialogFragment.show(fragmentActivity.getSupportFragmentManager(), "select_contact_to_send_fragment");

                    } else {
                        // Only the title and online URL are sent, so sending does not need the
                        // sound file on the device.
                        CommonFunctions.send(fragmentActivity, item.stickerTitle + "###" + item.onlineSoundFilePath, chatID, "outgoing", "default_sticker_message", "https://messaging.example/holla_apis_controller/send");
                    }
                }
            });
            // All listeners are set on every bind, which replaces the ones left by the holder's
            // previous item.
            playButton.setOnClickListener(playBackListener);
            pauseButton.setOnClickListener(playBackListener);
            mAudioVisualizer.setOnClickListener(playBackListener);
            comicWritingImageView.setOnClickListener(playBackListener);
            whatsappShareButton.setOnClickListener(shareOnClickListener);
            facebookShareButton.setOnClickListener(shareOnClickListener);
            messengerShareButton.setOnClickListener(shareOnClickListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Stops and releases whichever player ran last, for example when the list is left. Its
     * visualizer is turned off and released first. Both are forgotten, so a later tap on that row
     * builds a new player.
     */
    public void stopSoundsIfPlaying() {
        if (lastVisualizer != null) {
            lastVisualizer.setEnabled(false);
            lastVisualizer.release();
        }
        if (lastSamplePlayer != null) {
            lastSamplePlayer.stop();
            lastSamplePlayer.release();
        }
        lastVisualizer = null;
        lastSamplePlayer = null;
    }

    /**
     * Holds the row's views, looked up once per inflated row. The three share buttons come from a
     * separately inflated popup layout rather than from itemView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageButton playButton;
        ImageButton pauseButton;
        CircularProgressView downloadCircularProgressView;
        ImageButton shareButton;
        ImageButton sendButton;
        TextView displayNameTextView;
        TextView comicWritingImageView;
        View shareOptionsView;
        RelativeLayout sendButtonRelativeLayout, localSendButtonRelativeLayout;
        View sharePopUpView;
        PopupWindow sharePopUpWindow;
        Button whatsappShareButton;
        Button facebookShareButton;
        Button messengerShareButton;
        AudioVisualizer mAudioVisualizer;
        Visualizer mVisualizer;
        SamplePlayer mSamplePlayer;

        public ViewHolder(View itemView, LayoutInflater inflater) {
            super(itemView);

            playButton = (ImageButton) itemView.findViewById(R.id.play_button);
            pauseButton = (ImageButton) itemView.findViewById(R.id.pause_button);
            downloadCircularProgressView = (CircularProgressView) itemView.findViewById(R.id.sound_downloaded_circular_progress_view);
            // The share button is taken from R.id.send_button and the send button from
            // R.id.local_send_button. The code that uses these fields depends on this mapping.
            shareButton = (ImageButton) itemView.findViewById(R.id.send_button);
            sendButton = (ImageButton) itemView.findViewById(R.id.local_send_button);
            displayNameTextView = (TextView) itemView.findViewById(R.id.uploaded_by_textview);
            // The font is loaded from assets for every new holder. createFromAsset fails if that
            // asset path is missing.
            displayNameTextView.setTypeface(Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/Tekton Pro Bold Condensed.ttf"));
            // The uploader name starts hidden. onBind sets its text but never makes it visible.
            displayNameTextView.setVisibility(View.INVISIBLE);
            shareOptionsView = itemView.findViewById(R.id.share_options_linearlayout);
            comicWritingImageView = (TextView) itemView.findViewById(R.id.comic_writing_imageview);
            mAudioVisualizer = (AudioVisualizer) itemView.findViewById(R.id.audio_visualizer_view);
            // As with the buttons, each layout field is bound to the other layout's ID, and
            // onBind's chat-mode rearrangement relies on this mapping.
            localSendButtonRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.send_button_relative_layout);
            sendButtonRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.local_send_button_relative_layout);

            // The popup layout is inflated with no parent, so its buttons are not part of the
            // row's view tree.
            sharePopUpView = inflater.inflate(R.layout.share_popupwindow_layout, null, false);
            whatsappShareButton = (Button) sharePopUpView.findViewById(R.id.whatsapp_share_button);
            facebookShareButton = (Button) sharePopUpView.findViewById(R.id.facebook_share_button);
            messengerShareButton = (Button) sharePopUpView.findViewById(R.id.messenger_share_button);
        }
    }
}
