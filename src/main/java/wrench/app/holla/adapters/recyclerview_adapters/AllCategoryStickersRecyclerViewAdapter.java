/*
 * Shows a list of sound stickers read from a database cursor, one row each, with a title, play and
 * pause controls, a waveform view, a download progress ring, a share button and a send button.
 * extractFromCursor turns each row into a CategoryStickerDataModel, onCreate inflates the row, and
 * onBind wires every click for it. Rows share one playback slot through the last* fields, so
 * starting a sound in one row stops and releases the player of the row tracked before it. When the
 * sound is not yet on disk, taps first download it from the online path to the local path and then
 * replay the tap. stopSoundsIfPlaying lets the host release whatever player is still tracked.
 */
package wrench.app.holla.adapters.recyclerview_adapters;

import android.content.Context;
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
import wrench.app.holla.activities.ChatActivity;
import wrench.app.holla.activities.CustomShareIntent;
import wrench.app.holla.activities.settings.GoogleAnalytic;
import wrench.app.holla.data_models.CategoryStickerDataModel;
import wrench.app.holla.fragments.other.AllSoundsDialogFragment;
import wrench.app.holla.fragments.other.SelectContactToSendDialogFragment;
import wrench.app.holla.helping_material.AudioVisualizer;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.ProcessListener;
import wrench.app.holla.helping_material.RecyclerCursorAdapter;
import wrench.app.holla.helping_material.StickerHitsApi;

public class AllCategoryStickersRecyclerViewAdapter extends RecyclerCursorAdapter<CategoryStickerDataModel,AllCategoryStickersRecyclerViewAdapter.ViewHolder> {


    /**
     * Static, so it is shared by every adapter instance; the send button replaces it each time it
     * opens a contact picker, which only happens when chatID is null.
     */
    public static SelectContactToSendDialogFragment selectContactToSendDialogFragment;
    /**
     * Views of the row whose player was last built, all assigned together at the end of the
     * playback listener; they stay null until the first playback tap, and the next tap on another
     * row uses them to put that row back to its idle look.
     */
    private ImageButton lastPlayImageButton,lastPauseImageButton;
    private TextView lastComicWritingView;
    private AudioVisualizer lastAudioVisualizer;
    /**
     * Compared by equals with the tapped row's player to choose between toggling the same row and
     * switching rows; cleared by stopSoundsIfPlaying.
     */
    private SamplePlayer lastSamplePlayer;
    private Visualizer lastVisualizer;
    AllSoundsDialogFragment mCategorySoundsDialogFragment;
    FragmentActivity fragmentActivity;
    /**
     * Null means the adapter is used outside a chat: send opens a contact picker and the row
     * layout is left as inflated. Non-null means send goes straight to this chat, and onBind moves
     * the send layout and hides the local send layout and uploader name.
     */
    private String chatID;
    private LayoutInflater mInflater;
    Tracker mTracker;

    /**
     * An adapter built this way has no activity and no inflater, and onCreate and onBind both
     * dereference those.
     */
    public AllCategoryStickersRecyclerViewAdapter() {
    }

    public AllCategoryStickersRecyclerViewAdapter(FragmentActivity fragmentActivity, String chatID) {
        this.fragmentActivity = fragmentActivity;
        // The same inflater is handed to each ViewHolder, which uses it for the row and also for
        // the share popup content.
        mInflater = (LayoutInflater) fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.chatID = chatID;
    }

    public AllCategoryStickersRecyclerViewAdapter(FragmentActivity fragmentActivity, String chatID, AllSoundsDialogFragment categorySoundsDialogFragment) {
        this.fragmentActivity = fragmentActivity;
        mInflater = (LayoutInflater) fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.chatID = chatID;

    }

    /**
     * Both header and footer are off; onCreate and onBind only handle the ITEM view type and
     * return null or do nothing for others.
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
    public CategoryStickerDataModel extractFromCursor(Cursor cursor) {
        // Each field is read by column name, so column order in the query does not matter. Two ids
        // are read: the row's _id and the separate _sticker_id column, passed last to the
        // constructor.
        String id=cursor.getString(cursor.getColumnIndex("_id"));
        String uploaderPhoneNumber=cursor.getString(cursor.getColumnIndex("_owner_phone_number"));
        String localImageFilePath=cursor.getString(cursor.getColumnIndex("_sticker_local_image_file_path"));
        String localSoundFilePath=cursor.getString(cursor.getColumnIndex("_sticker_local_sound_file_path"));
        String onlineImageFilePath=cursor.getString(cursor.getColumnIndex("_sticker_online_image_file_path"));
        String onlineSoundFilePath=cursor.getString(cursor.getColumnIndex("_sticker_online_sound_file_path"));
        String stickerTitle=cursor.getString(cursor.getColumnIndex("_sticker_title"));
        String uploadedDate=cursor.getString(cursor.getColumnIndex("_sticker_created_date"));
        String displayName=cursor.getString(cursor.getColumnIndex("_owner_display_name"));
        String Stickerid=cursor.getString(cursor.getColumnIndex("_sticker_id"));

        return new CategoryStickerDataModel(id,uploaderPhoneNumber,localImageFilePath,localSoundFilePath,onlineImageFilePath,onlineSoundFilePath,stickerTitle,uploadedDate,displayName,Stickerid);
    }

    @Override
    public ViewHolder onCreate(ViewGroup parent, int viewType) {
        // Any view type other than ITEM gets a null holder.
        if(viewType == Type.ITEM.ordinal()) {
            // attachToRoot is false because RecyclerView attaches the row itself; the inflater is
            // passed so the holder can build the share popup view.
            return new ViewHolder(mInflater.inflate(R.layout.category_sticker_recyclerview_entity_layout,parent,false),mInflater);
        }
        else {
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBind(ViewHolder holder, final CategoryStickerDataModel item, int viewType) {
        // All listeners are rebuilt on every bind, so a recycled holder ends up with this item's
        // listeners and none from the item it showed before.
        if(viewType == Type.ITEM.ordinal()) {
            // One-element arrays let the anonymous listeners below replace the player and
            // visualizer, since captured locals must be final; each bind gets new arrays, so this
            // state belongs to one bind of one row.
            final Visualizer[] mVisualizer = new Visualizer[1];
            final SamplePlayer[] mSamplePlayer = new SamplePlayer[1];
            final RelativeLayout localSendButtonRelativeLayout = holder.localSendButtonRelativeLayout;
            final RelativeLayout sendButtonRelativeLayout = holder.sendButtonRelativeLayout;
            final ImageButton playButton=holder.playButton;
            final ImageButton pauseButton=holder.pauseButton;
            final ImageButton shareButton=holder.shareButton;
            final ImageButton sendButton=holder.sendButton;
            final CircularProgressView downloadCircularProgressView =holder.downloadCircularProgressView;
            final Button whatsappShareButton =holder.whatsappShareButton;
            final Button facebookShareButton =holder.facebookShareButton;
            final Button messengerShareButton =holder.messengerShareButton;
            final TextView comicWritingImageView=holder.comicWritingImageView;
            final AudioVisualizer mAudioVisualizer =holder.mAudioVisualizer;

            // Seeded from the holder; the first playback tap for this bind replaces both with a
            // freshly built pair.
            mVisualizer[0] =holder.mVisualizer;
            mSamplePlayer[0] =holder.mSamplePlayer;
            final TextView displayNameTextView =holder.displayNameTextView;
            final View shareOptionsView=holder.shareOptionsView;

            // In chat mode the send layout is pinned to the right edge, plus the end edge where
            // the API has it, and the local send layout and uploader name are removed from the
            // layout. chatID is fixed per adapter, so every row gets the same treatment.
            if(this.chatID!=null){
                final RelativeLayout.LayoutParams sendButtonRelativeLayoutLayoutParams = (RelativeLayout.LayoutParams) sendButtonRelativeLayout.getLayoutParams();
                sendButtonRelativeLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // ALIGN_PARENT_END exists only from API 17 (JELLY_BEAN_MR1), so it is added only
                // there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    sendButtonRelativeLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                }
                sendButtonRelativeLayout.setLayoutParams(sendButtonRelativeLayoutLayoutParams);
                localSendButtonRelativeLayout.setVisibility(View.GONE);
                displayNameTextView.setVisibility(View.GONE);
            }
            // The name is set even when it was just hidden.
            displayNameTextView.setText(item.displayName);
            // The title is shown as part of the idle look; it is hidden while a sound plays.
            comicWritingImageView.setVisibility(View.VISIBLE);
            comicWritingImageView.setText(item.stickerTitle);


            // Handles three cases, for example: first tap on row A with nothing tracked builds A's
            // player, starts it and records A in the last* fields; a second tap on A takes the
            // same-player branch and stops it; a tap on row B then releases A and builds and
            // starts B's player.
            final View.OnClickListener tempPlayBackListener=new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A StickerHitsApi with action "listen" is created on every tap, pause taps
                    // included, before any branch runs.
                    new StickerHitsApi(fragmentActivity,item.stickerId,"listen","");
                    // A different player was active, so it and its visualizer are stopped and
                    // released here. Its views are reset to the idle state (play icon and title
                    // shown, pause icon and visualizer hidden). After that, a new player is built
                    // below for this item.
                    if(lastSamplePlayer!=null&&!lastSamplePlayer.equals(mSamplePlayer[0])){
                        lastPlayImageButton.setVisibility(View.VISIBLE);
                        lastComicWritingView.setVisibility(View.VISIBLE);
                        lastPauseImageButton.setVisibility(View.INVISIBLE);
                        lastAudioVisualizer.setVisibility(View.INVISIBLE);
                        lastVisualizer.setEnabled(false);
                        lastVisualizer.release();
                        lastSamplePlayer.stop();
                        lastSamplePlayer.release();
                    }
                    else if(lastSamplePlayer!=null&&lastSamplePlayer.equals(mSamplePlayer[0])){
                        // Playing with the title hidden is the playing look, so this tap pauses;
                        // anything else, including a player that finished on its own, starts it
                        // again.
                        if(lastSamplePlayer.isPlaying() && lastComicWritingView.getVisibility() != View.VISIBLE){
                            lastPlayImageButton.setVisibility(View.VISIBLE);
                            lastComicWritingView.setVisibility(View.VISIBLE);
                            lastPauseImageButton.setVisibility(View.INVISIBLE);
                            lastAudioVisualizer.setVisibility(View.INVISIBLE);
                            lastVisualizer.setEnabled(false);
                            // Only stop, not release, so the same player can be started on the
                            // next tap.
                            lastSamplePlayer.stop();
                        }
                        else {
                            lastPlayImageButton.setVisibility(View.INVISIBLE);
                            lastComicWritingView.setVisibility(View.INVISIBLE);
                            lastPauseImageButton.setVisibility(View.VISIBLE);
                            lastAudioVisualizer.setVisibility(View.VISIBLE);
                            lastVisualizer.setEnabled(true);
                            lastSamplePlayer.start();
                        }
                        // Returning here skips building a player and leaves the last* fields as
                        // they were.
                        return;
                    }

                    // A fresh SamplePlayer and Visualizer are created on each first tap, from the
                    // local file. If SoundFile.create throws, the exception is only printed and the
                    // item is left with no player. If it returns null, mSamplePlayer[0] keeps its
                    // earlier value, which may be the holder's player or null.
                    try {
                        final SoundFile mSoundFile = SoundFile.create(item.localSoundFilePath, null);
                        if (mSoundFile != null) {
                            mSamplePlayer[0] = new SamplePlayer(mSoundFile);
                            // The visualizer is bound to this player's audio session, so it
                            // captures only this player's output.
                            mVisualizer[0] = new Visualizer(mSamplePlayer[0].getAudioSessionId());
                            // Index 1 of getCaptureSizeRange is the largest capture size the
                            // device allows, giving the waveform the most samples per callback.
                            mVisualizer[0].setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                            // Only waveform capture is requested (waveform true, FFT false), at
                            // half the maximum capture rate, so only onWaveFormDataCapture does
                            // work.
                            mVisualizer[0].setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                                @Override
                                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                                    mAudioVisualizer.updateVisualizer(bytes);
                                }

                                @Override
                                public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {

                                }
                            }, Visualizer.getMaxCaptureRate() / 2, true, false);
                            // Capture stays off until the player state is known; it is turned on
                            // further down only if the player is actually playing.
                            mVisualizer[0].setEnabled(false);
                            mSamplePlayer[0].setOnCompletionListener(new SamplePlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion() {
                                    // The views are changed through runOnUiThread, so this works
                                    // whichever thread SamplePlayer calls onCompletion from.
                                    fragmentActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            playButton.setVisibility(View.VISIBLE);
                                            comicWritingImageView.setVisibility(View.VISIBLE);
                                            pauseButton.setVisibility(View.INVISIBLE);
                                            mAudioVisualizer.setVisibility(View.INVISIBLE);
                                            // This may run after mVisualizer[0] has been replaced,
                                            // left null, or released when another item started,
                                            // hence the checks.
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
                        // Both are cleared so the block below does nothing, and lastSamplePlayer
                        // becomes null further down, so the next tap on any row takes the
                        // no-player path.
                        mSamplePlayer[0] = null;
                        mVisualizer[0] = null;
                    }
                    // A player just built here is not playing, so the else branch runs: the row
                    // switches to the playing look and start begins playback.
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
                        if (mVisualizer[0] != null) {
                            // Capture is on exactly while the player plays, so the waveform stops
                            // when playback is stopped here.
                            mVisualizer[0].setEnabled(mSamplePlayer[0].isPlaying());
                        }


                    }
                    // This row becomes the tracked one even when no player could be built, so the
                    // next tap on another row resets these views.
                    lastPlayImageButton=playButton;
                    lastPauseImageButton=pauseButton;
                    lastSamplePlayer = mSamplePlayer[0];
                    lastComicWritingView=comicWritingImageView;
                    lastAudioVisualizer=mAudioVisualizer;
                    lastVisualizer=mVisualizer[0];

                }
            };

            final View.OnClickListener tempShareOnClickListener= new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            };

            // Used for every play and share-option view of a row whose sound file is missing at
            // bind time.
            final View.OnClickListener downloadOnClickListener=new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Sends a "play" event through the application's default tracker; the
                    // application object must be a GoogleAnalytic or the cast throws
                    // ClassCastException.
                    GoogleAnalytic application = (GoogleAnalytic) fragmentActivity.getApplication();
                    Tracker mTracker = application.getDefaultTracker();
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(item.stickerTitle)
                            .setAction("play")
                            .setLabel(item.stickerTitle)
                            .build());
                    // With these cleared, taps on the playback and share-option views do nothing
                    // until the download finishes, so they cannot start a second download for this
                    // row.
                    playButton.setOnClickListener(null);
                    pauseButton.setOnClickListener(null);
                    mAudioVisualizer.setOnClickListener(null);
                    comicWritingImageView.setOnClickListener(null);
                    whatsappShareButton.setOnClickListener(null);
                    facebookShareButton.setOnClickListener(null);
                    messengerShareButton.setOnClickListener(null);
                    // Kept so that a failed download can put this same listener back, letting the
                    // next tap retry.
                    final View.OnClickListener downloadClickListener=this;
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
                            // The play button comes back and the ring hides whether or not the
                            // download worked.
                            playButton.setVisibility(View.VISIBLE);
                            downloadCircularProgressView.setVisibility(View.INVISIBLE);
                            // Success needs both a true result and the file actually present at
                            // the local path.
                            if (result && new File(item.localSoundFilePath).exists()) {
                                playButton.setOnClickListener(tempPlayBackListener);
                                pauseButton.setOnClickListener(tempPlayBackListener);
                                mAudioVisualizer.setOnClickListener(tempPlayBackListener);
                                comicWritingImageView.setOnClickListener(tempPlayBackListener);
                                whatsappShareButton.setOnClickListener(tempShareOnClickListener);
                                facebookShareButton.setOnClickListener(tempShareOnClickListener);
                                messengerShareButton.setOnClickListener(tempShareOnClickListener);
                                // The original tap is replayed: tapping play on a row without the
                                // file downloads it and then starts playback with no second tap,
                                // while a share-option button goes to the share listener.
                                if(v.equals(playButton) || v.equals(pauseButton) || v.equals(comicWritingImageView) || v.equals(mAudioVisualizer))
                                    tempPlayBackListener.onClick(v);
                                else if(v.equals(whatsappShareButton) || v.equals(facebookShareButton) || v.equals(messengerShareButton))
                                    tempShareOnClickListener.onClick(v);

                            } else {
                                // On failure all seven views point back at the download listener,
                                // so any later tap retries the download.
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

            final View.OnClickListener playBackListener;
            final View.OnClickListener shareOnClickListener;
            // The choice is made once per bind; the share button below instead checks for the file
            // on every tap.
            if (new File(item.localSoundFilePath).exists()) {
                playBackListener = tempPlayBackListener;
                shareOnClickListener=tempShareOnClickListener;
            } else {
                playBackListener = downloadOnClickListener;
                shareOnClickListener=downloadOnClickListener;
            }

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // If the file is already local, it is shared through CustomShareIntent
                        // straight away. Otherwise it is downloaded first, and the share opens
                        // once the download has brought the file.
                        if (new File(item.localSoundFilePath).exists()) {
                            // The local path, title and sticker id are passed as extras to
                            // CustomShareIntent.
                            Intent sendexternalapp = new Intent(fragmentActivity, CustomShareIntent.class);
                            sendexternalapp.putExtra("soundpath", item.localSoundFilePath);
                            sendexternalapp.putExtra("soundname", item.stickerTitle);
                            sendexternalapp.putExtra("soundId", item.stickerId);

                            fragmentActivity.startActivity(sendexternalapp);

                        } else {
                            // Unlike the download listener, this flow changes no click listeners;
                            // it only drives the progress ring and then opens the share screen.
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
                                    if (result && new File(item.localSoundFilePath).exists()) {
                                        Intent sendexternalapp = new Intent(fragmentActivity, CustomShareIntent.class);
                                        sendexternalapp.putExtra("soundpath", item.localSoundFilePath);
                                        sendexternalapp.putExtra("soundname", item.stickerTitle);
                                        sendexternalapp.putExtra("soundId", item.stickerId);


                                        fragmentActivity.startActivity(sendexternalapp);
                                    }
                                }
                            }, true);
                        }
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each send records a StickerHitsApi hit with action "share" and label
                    // "InAppSent" plus a matching analytics event, before either send path runs.
                    new StickerHitsApi(fragmentActivity,item.stickerId,"share","InAppSent");
                    GoogleAnalytic application = (GoogleAnalytic)fragmentActivity.getApplication();
                    Tracker mTracker = application.getDefaultTracker();
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(item.stickerTitle)
                            .setAction("InAppSent")
                            .setLabel(item.stickerTitle)
                            .build());
                    // The payload joins title and online sound path with "###", for example a
                    // title Hello gives Hello### followed by the online path; the same string is
                    // used in both branches.
                    if(AllCategoryStickersRecyclerViewAdapter.this.chatID==null) {
                        selectContactToSendDialogFragment = new SelectContactToSendDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("sticker_data", item.stickerTitle + "###" + item.onlineSoundFilePath);
                        bundle.putString("sticker_data_type", "default_sticker_message");
                        selectContactToSendDialogFragment.setArguments(bundle);


                        selectContactToSendDialogFragment.show(fragmentActivity.getSupportFragmentManager(), "select_contact_to_send_fragment");
                    }
                    else{
                        // The message goes straight to the adapter's chat as an outgoing message
                        // of type "default_sticker_message", with the same payload as the contact
                        // picker gets.
                        CommonFunctions.send(fragmentActivity,item.stickerTitle + "###" + item.onlineSoundFilePath,AllCategoryStickersRecyclerViewAdapter.this.chatID, "outgoing","default_sticker_message","https://holla.example/holla_apis_controller/send");
                        new ChatActivity();
                        // Read through the class as a static field, so it must already be set or
                        // this throws NullPointerException.
                        ChatActivity.allSoundsDialogFragment.dismiss();
                    }

                }
            });

            // Listeners are assigned only after all of them exist, and they replace whatever a
            // recycled holder carried from an earlier bind.
            playButton.setOnClickListener(playBackListener);
            pauseButton.setOnClickListener(playBackListener);
            mAudioVisualizer.setOnClickListener(playBackListener);
            comicWritingImageView.setOnClickListener(playBackListener);
            whatsappShareButton.setOnClickListener(shareOnClickListener);
            facebookShareButton.setOnClickListener(shareOnClickListener);
            messengerShareButton.setOnClickListener(shareOnClickListener);
        }
    }


    /**
     * Caches the row's views; the three share-option buttons come from a separately inflated popup
     * view, not from itemView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageButton playButton;
        ImageButton pauseButton;
        CircularProgressView downloadCircularProgressView;
        ImageButton shareButton;
        ImageButton sendButton;
        RelativeLayout localSendButtonRelativeLayout;
        RelativeLayout sendButtonRelativeLayout;
        TextView displayNameTextView;
        TextView comicWritingImageView;
        Button whatsappShareButton;
        Button facebookShareButton;
        Button messengerShareButton;
        AudioVisualizer mAudioVisualizer;
        Visualizer mVisualizer;
        SamplePlayer mSamplePlayer;
        View sharePopUpView;
        PopupWindow sharePopUpWindow;
        View shareOptionsView;

        public ViewHolder(View itemView,LayoutInflater layoutInflater) {
            super(itemView);
            playButton=(ImageButton)itemView.findViewById(R.id.play_button);
            pauseButton=(ImageButton)itemView.findViewById(R.id.pause_button);
            downloadCircularProgressView =(CircularProgressView)itemView.findViewById(R.id.sound_downloaded_circular_progress_view);
            shareButton=(ImageButton)itemView.findViewById(R.id.send_button);
            sendButton=(ImageButton)itemView.findViewById(R.id.local_send_button);
            displayNameTextView=(TextView) itemView.findViewById(R.id.uploaded_by_textview);
            // The font is loaded from the app assets each time a holder is made, and
            // createFromAsset throws if that asset is missing.
            Typeface myCustomfont=Typeface.createFromAsset(itemView.getContext().getAssets(),"fonts/Tekton Pro Bold Condensed.ttf");
            displayNameTextView.setTypeface(myCustomfont);
            // Starts invisible; onBind never sets it visible, only GONE in chat mode.
            displayNameTextView.setVisibility(View.INVISIBLE);
            shareOptionsView=itemView.findViewById(R.id.share_options_linearlayout);
            comicWritingImageView=(TextView) itemView.findViewById(R.id.comic_writing_imageview);
            mAudioVisualizer =(AudioVisualizer)itemView.findViewById(R.id.audio_visualizer_view);

            localSendButtonRelativeLayout=(RelativeLayout) itemView.findViewById(R.id.send_button_relative_layout);
            sendButtonRelativeLayout=(RelativeLayout) itemView.findViewById(R.id.local_send_button_relative_layout);
            // Inflated with no parent because this view is not part of the row; the three
            // share-option buttons below are looked up in it.
            sharePopUpView =layoutInflater.inflate(R.layout.share_popupwindow_layout,null,false);
            whatsappShareButton=(Button)sharePopUpView.findViewById(R.id.whatsapp_share_button);
            facebookShareButton=(Button) sharePopUpView.findViewById(R.id.facebook_share_button);
            messengerShareButton=(Button) sharePopUpView.findViewById(R.id.messenger_share_button);
        }

    }
    /**
     * Stops and releases the player tracked as last played and its visualizer. The two fields are
     * cleared, so a later tap on the same row builds a new player.
     */
    public void stopSoundsIfPlaying(){
        // Each object is checked for null because either may be unset before the first playback
        // tap or after an earlier call.
        if(lastVisualizer!=null){
            lastVisualizer.setEnabled(false);
            lastVisualizer.release();
        }
        if(lastSamplePlayer!=null){
            lastSamplePlayer.stop();
            lastSamplePlayer.release();
        }
        // After release neither object may be used again, so both fields are cleared and the next
        // playback tap takes the no-player path.
        lastVisualizer=null;
        lastSamplePlayer=null;
    }

}
