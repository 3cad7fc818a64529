/*
 * Turns a cursor of chat messages into RecyclerView rows, with sound playback for sticker
 * messages. getItemViewType reads each row's kind and direction columns and maps them to a numeric
 * type: 11 to 16 for incoming rows and 18 to 23 for outgoing ones. onCreate turns that type into a
 * layout and holder class, extractFromCursor builds the row's model, and onBind fills the shared
 * fields and wires delete and resend gestures. fillStickersView then downloads and plays a
 * sticker's sound from external storage. The adapter-level "last" fields remember the most
 * recently tapped sticker, so tapping another sticker first stops and releases the earlier player.
 */
package wrench.app.holla.adapters.recyclerview_adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.pkmmte.view.CircularImageView;
import com.ringdroid.SamplePlayer;
import com.ringdroid.soundfile.SoundFile;

import java.io.File;
import java.io.IOException;

import wrench.app.holla.R;
import wrench.app.holla.activities.ChatActivity;
import wrench.app.holla.content_providers.DataProvider;
import wrench.app.holla.data_models.MessageEntityDataModel;
import wrench.app.holla.helping_material.AudioVisualizer;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.PrefManager;
import wrench.app.holla.helping_material.ProcessListener;
import wrench.app.holla.helping_material.RecyclerCursorAdapter;

/**
 * Cursor-backed adapter for one chat's messages; three holder classes cover text-like rows,
 * built-in sticker rows and sticker rows that carry a display name.
 */
public class MessagesRecyclerViewAdapter extends RecyclerCursorAdapter<MessageEntityDataModel, MessagesRecyclerViewAdapter.ViewHolder> {

    /**
     * Used for resources, dialogs, preferences, the content resolver and posting
     * playback-completion work back to the UI thread.
     */
    FragmentActivity fragmentActivity;
    private LayoutInflater mInflater;

    /**
     * These four fields are shared by every row and describe the sticker tapped last: its
     * visualizer, player, title view and waveform view. A tap on a different sticker uses them to
     * stop and hide the previous one.
     */
    private Visualizer lastVisualizer;
    private SamplePlayer lastSamplePlayer;
    private TextView lastComicWritingView;
    private AudioVisualizer lastAudioVisualizer;

    /**
     * The inflater is fetched once from the activity and reused by onCreate for every row.
     */
    public MessagesRecyclerViewAdapter(FragmentActivity fragmentActivity) {
        super();
        this.fragmentActivity = fragmentActivity;
        this.mInflater = (LayoutInflater) fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Both return false, so this adapter asks the base class for neither a header nor a footer
     * row.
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
    public int getItemViewType(int position) {
        // The base class supplies the generic type, and only item rows are refined further.
        int itemViewType = super.getItemViewType(position);

        if (itemViewType == Type.ITEM.ordinal()) {
            final Cursor cursor = getCursor();
            if (cursor != null) {
                // Columns are read only if the cursor can move to the requested row; otherwise the
                // base type is returned unchanged.
                if (cursor.moveToPosition(position)) {
                    int messageKindColumnIndex = cursor.getColumnIndex("_message_kind");
                    String chatMessageType = cursor.getString(messageKindColumnIndex);
                    int messageDistinationColumnIndex = cursor.getColumnIndex("_message_direction");
                    String direction = cursor.getString(messageDistinationColumnIndex);
                    // Any direction other than "incoming" counts as outgoing, and an unlisted kind
                    // keeps the base value. For example, "image_message" with "outgoing" gives 23,
                    // and "audio_message" with "incoming" gives 13.
                    switch (chatMessageType) {
                        case "text_message":
                            if (direction.equals("incoming")) {
                                itemViewType = 11;
                            } else {
                                itemViewType = 18;
                            }
                            break;
                        case "sticker_message":
                            if (direction.equals("incoming")) {
                                itemViewType = 15;
                            } else {
                                itemViewType = 22;
                            }
                            break;
                        case "image_message":
                            if (direction.equals("incoming")) {
                                itemViewType = 16;
                            } else {
                                itemViewType = 23;
                            }
                            break;
                        case "default_sticker_message":
                            if (direction.equals("incoming")) {
                                itemViewType = 12;
                            } else {
                                itemViewType = 19;
                            }
                            break;
                        case "video_message":
                            if (direction.equals("incoming")) {
                                itemViewType = 14;
                            } else {
                                itemViewType = 21;
                            }
                            break;
                        case "audio_message":
                            if (direction.equals("incoming")) {
                                itemViewType = 13;
                            } else {
                                itemViewType = 20;
                            }
                            break;

                    }
                }
            }
        }
        return itemViewType;
    }

    @Override
    public MessageEntityDataModel extractFromCursor(Cursor cursor) {
        // Reads the current row's columns by name, so a column missing from the cursor's
        // projection makes getColumnIndex return -1 for that read.
        int messageIDColumnIndex = cursor.getColumnIndex("_id");
        int id = cursor.getInt(messageIDColumnIndex);

        int chatIDColumnIndex = cursor.getColumnIndex("_chat_id");
        String chatID = cursor.getString(chatIDColumnIndex);

        int dateColumnIndex = cursor.getColumnIndex("_date_sent_or_received");
        String dateSentOrReceived = cursor.getString(dateColumnIndex);

        int messageColumnIndex = cursor.getColumnIndex("_message");
        String message = cursor.getString(messageColumnIndex);

        int messageSenderPhoneNumberColumnIndex = cursor.getColumnIndex("_sender_phone_number");
        String senderPhoneNumber = cursor.getString(messageSenderPhoneNumberColumnIndex);
        int messageStatusColumnIndex=cursor.getColumnIndex("_message_status");
        String messageStatus=cursor.getString(messageStatusColumnIndex);
        int senderNameColumnIndex = cursor.getColumnIndex("_message_sender_name");
        String messageSenderName = cursor.getString(senderNameColumnIndex);

        // Despite its name, this is the sender of the next row in the cursor. It stays null on the
        // last row because moveToNext then returns false. When a next row exists, the cursor is
        // left positioned on it.
        String previousSenderPhoneNumber = null;
        if (cursor.moveToNext()) {
            messageSenderPhoneNumberColumnIndex = cursor.getColumnIndex("_sender_phone_number");
            previousSenderPhoneNumber = cursor.getString(messageSenderPhoneNumberColumnIndex);
            Log.d("mobilenumer",previousSenderPhoneNumber.toString());
        }

        return new MessageEntityDataModel(id,
                chatID,
                dateSentOrReceived,
                message,
                senderPhoneNumber,
                previousSenderPhoneNumber	,messageStatus,messageSenderName);
    }

    @Override
    public ViewHolder onCreate(ViewGroup parent, int viewType) {
        // The layout is chosen from the type of the row at the cursor's current position, not from
        // the viewType argument.
        ViewHolder viewHolder = null;
        switch (getItemViewType(getCursor().getPosition())) {
            // Text, audio, video and image messages all share the plain text layout. Incoming rows
            // (11, 13, 14, 16) are left-aligned and outgoing rows (18, 20, 21, 23) are
            // right-aligned.
            case 11:
            case 13:
            case 14:
            case 16:
                viewHolder = new TextMessageViewHolder(mInflater.inflate(R.layout.chat_list_item_left_aligned_text, parent, false));
                break;
            case 18:
            case 20:
            case 21:
            case 23:
                viewHolder = new TextMessageViewHolder(mInflater.inflate(R.layout.chat_list_item_right_aligned_text, parent, false));
                break;
            // Built-in sticker rows get a holder without a display-name label, while sticker rows
            // (15, 22) get the subclass that adds one.
            case 12:
                viewHolder = new AppStickerMessageViewHolder(mInflater.inflate(R.layout.chat_list_item_left_aligned_default_sticker, parent, false));
                break;
            case 19:
                viewHolder = new AppStickerMessageViewHolder(mInflater.inflate(R.layout.chat_list_item_right_aligned_default_sticker, parent, false));
                break;
            case 15:
                viewHolder = new StickerMessageViewHolder(mInflater.inflate(R.layout.chat_list_item_left_aligned_sticker, parent, false));
                break;
            case 22:
                viewHolder = new StickerMessageViewHolder(mInflater.inflate(R.layout.chat_list_item_right_aligned_sticker, parent, false));
                break;
            // Any other type, including the base class's own types, yields a null holder.
            default:
                viewHolder = null;
                break;
        }
        return viewHolder;

    }

    @Override
    public void onBind(final ViewHolder holder, final MessageEntityDataModel item, int viewType) {
        /* Here item is set on the 'contentView' of the viewHolder, which is simply the 'layout' of the list_item */
        long milliseconds = CommonFunctions.getDateInMillis(item.dateSentOrReceived);
        CharSequence smartDate = DateUtils.getRelativeDateTimeString(fragmentActivity,
                milliseconds ,
                DateUtils.SECOND_IN_MILLIS,
                DateUtils.WEEK_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_ALL );
        // The status text decides the bubble background: exactly "Tap to try again" selects the
        // failed-message shape, and anything else selects the normal one. An exception here, such
        // as a layout without these views leaving the fields null, skips the rest of this block
        // silently.
        try {
            holder.Sending.setText(item.messageStatus);
            if (holder.Sending.getText().equals("Tap to try again")){
                holder.chatlayout.setBackground(fragmentActivity.getResources().getDrawable(R.drawable.outgoing_message_failed_shap));
            }
            else {
                holder.chatlayout.setBackground(fragmentActivity.getResources().getDrawable(R.drawable.outgoing_message_shap));
            }
        } catch (Exception e) {
        }
        holder.receivedDateTextView.setText(smartDate);
        // Failures while setting the sender label are swallowed so the rest of the row still
        // binds.
        try {
            setProfilePicture(holder, item);
        } catch (Exception e) {
        }
        // One listener instance is attached to the whole row and again to the inner content views
        // further down, so a long press anywhere offers deletion.
        final View.OnLongClickListener deleteMessageOnLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // The message is deleted through the content provider by appending
                                // its row id to the messages URI, for example .../42 for id 42.
                                fragmentActivity.getContentResolver().delete(Uri.withAppendedPath(DataProvider.CONTENT_URI_MESSAGES, String.valueOf(item.id)), null, null);
                                dialog.dismiss();
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;

                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
                builder.setMessage("Delete this message?")
                        .setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
                // consumed, so the click (which resends a failed message) does not follow
                return true;
            }
        };
        /* Set long-click listener on the whole item view to delete the message */
        holder.itemView.setOnLongClickListener(deleteMessageOnLongClickListener);
        // a failed message is sent again as the kind of message it is (see getItemViewType)
        final String messageKind = viewType == 12 || viewType == 19 ? "default_sticker_message" : viewType == 15 || viewType == 22 ? "sticker_message" : "text_message";
        // A tap resends only when the status text, trimmed, reads "Tap to try again"; a tap on any
        // other row does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (holder.Sending.getText().toString().trim().equals("Tap to try again")) {
                        // The normal background is restored before sending, the message is sent
                        // again with its original text, chat id and kind, and then the failed row
                        // is deleted by id. Any exception from these steps is swallowed.
                        holder.chatlayout.setBackground(fragmentActivity.getResources().getDrawable(R.drawable.outgoing_message_shap));
                        CommonFunctions.send(fragmentActivity, item.message, item.chatID, "outgoing", messageKind, "https://chat-api.example/apis_controller/send");
                        fragmentActivity.getContentResolver().delete(Uri.withAppendedPath(DataProvider.CONTENT_URI_MESSAGES, String.valueOf(item.id)), null, null);
                    }
                }
                catch (Exception e)
                {
                     
                }
            }
        });
        // Audio, video and image rows are bound like text rows, so they show the stored message
        // string as text.
        switch (viewType) {
            case 11:
            case 18:
            case 13:
            case 14:
            case 16:
            case 20:
            case 21:
            case 23:
                // The instanceof checks guard against a holder of another class. In that case the
                // row keeps only the common fields bound above.
                if (holder instanceof TextMessageViewHolder) {
                    TextMessageViewHolder textMessageViewHolder = (TextMessageViewHolder) holder;
                    // A null message leaves the text view as it was, and in that case the inner
                    // view gets no long-click listener either.
                    if (item.message != null) {
                        textMessageViewHolder.messageTextView.setText(item.message);
                        textMessageViewHolder.messageTextView.setOnLongClickListener(deleteMessageOnLongClickListener);
                    }
                }
                break;

            case 12:
            case 19:
                if (holder instanceof AppStickerMessageViewHolder) {
                    AppStickerMessageViewHolder appStickerMessageViewHolder = (AppStickerMessageViewHolder) holder;
                    appStickerMessageViewHolder.comicWritingImageView.setOnLongClickListener(deleteMessageOnLongClickListener);
                    fillStickersView(appStickerMessageViewHolder, item);

                }
                break;
            case 15:
            case 22:
                if (holder instanceof StickerMessageViewHolder) {
                    StickerMessageViewHolder stickerMessageViewHolder = (StickerMessageViewHolder) holder;
                    stickerMessageViewHolder.comicWritingImageView.setOnLongClickListener(deleteMessageOnLongClickListener);
                    fillStickersView(stickerMessageViewHolder, item);
                    String[] stickerMessageSegments = TextUtils.split(item.message, "###");
                    if(stickerMessageSegments.length >= 3){
                        stickerMessageViewHolder.displayNameTextView.setText(stickerMessageSegments[2]);
                    }
                }
                break;

        }
    }


    /**
     * Sets only the sender-name label, and only for the first message of a run. That is the case
     * when the neighbouring row's sender differs or there is no neighbouring row, and the sender
     * is not the current user. The profile picture view is not touched here.
     */
    private void setProfilePicture(final ViewHolder holder, MessageEntityDataModel item) {
        if (item.previousSenderPhoneNumber == null || (!item.previousSenderPhoneNumber.equals(item.senderPhoneNumber))) {
            /* Message comes from another user, so show the sender's name */
            PrefManager prefmanager = new PrefManager(fragmentActivity);
            if (!item.senderPhoneNumber.equals(prefmanager.getUserId())) {
                holder.contactDisplayNameTextView.setText(item.messageSenderName);
                ChatActivity chatActivity=new ChatActivity();
                // Visibility follows the isgroup flag as read through a ChatActivity created here:
                // VISIBLE when it is true and GONE otherwise.
                if(chatActivity.isgroup==true)
                {
                    holder.contactDisplayNameTextView.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.contactDisplayNameTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Binds a sticker row: name-label visibility, title text, the play button's toggle logic and,
     * if needed, a download of the sound file. Any exception from these steps shows its text in a
     * toast instead of breaking the bind.
     */
    private void fillStickersView(final AppStickerMessageViewHolder holder, final MessageEntityDataModel item) {
        try {
            // The sender's own stickers hide the name label and everyone else's show it. The same
            // check later picks the white or normal play and stop icons.
            if (item.senderPhoneNumber.toString().trim().equals(new PrefManager(fragmentActivity).getUserId())) {
                holder.contactDisplayNameTextView.setVisibility(View.GONE);
            } else {
                holder.contactDisplayNameTextView.setVisibility(View.VISIBLE);
            }
            String[] stickerMessageSegments = TextUtils.split(item.message, "###");
            // With fewer than two "###" segments there is no sound URL, so only the label
            // visibility is set.
            if (stickerMessageSegments.length >= 2) {
                String stickertitle = stickerMessageSegments[0].trim();
                holder.comicWritingImageView.setText(stickertitle);
                final String onlineSoundFilePath = stickerMessageSegments[1].trim();
                final String hollaMainDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.holla_main_directory";
                String hollaCategoryStickersDirectoryPath = hollaMainDirectoryPath + "/" + "holla";
                String hollaCategoriesImagesDirectoryPath = hollaCategoryStickersDirectoryPath + "/" + "hollaImageDirectoryName";
                String hollaCategoriesSoundsDirectoryPath = hollaCategoryStickersDirectoryPath + "/" + "hollaSoundDirectoryname";
                // The file name is taken from the last "/" onward, with "%20" turned into spaces.
                // For example, ".../s/dog%20bark.mp3" gives "/dog bark.mp3", and the local path
                // becomes <sounds dir>/dog bark.mp3. A URL with no "/" makes substring(-1) throw,
                // which ends in the toast below.
                String soundFileName = onlineSoundFilePath.substring(onlineSoundFilePath.lastIndexOf("/")).replace("%20", " ");
                final String localSoundFilePath = hollaCategoriesSoundsDirectoryPath + soundFileName;
                File categoryStickersSoundsDirectory = new File(hollaCategoriesSoundsDirectoryPath);
                File categoryStickersImagesDirectory = new File(hollaCategoriesImagesDirectoryPath);
                // mkdirs returns true only when it actually created directories, so the log line
                // appears just on the first run.
                if (categoryStickersSoundsDirectory.mkdirs()) {
                    Log.e("Category Stickers", "Directories created");
                }
                final File soundFile = new File(localSoundFilePath);
                holder.playaudio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If another sticker played last, its title is shown again, its waveform
                        // is hidden, and its visualizer is disabled. Its player is then stopped
                        // and released before this row starts.
                        if (lastSamplePlayer != null && !lastSamplePlayer.equals(holder.mSamplePlayer)) {

                            if (item.senderPhoneNumber.toString().trim().equals(new PrefManager(fragmentActivity).getUserId())) {
                                holder.playaudio.setImageResource(R.drawable.stopwhite);
                            } else {
                                holder.playaudio.setImageResource(R.drawable.stop);
                            }
                            lastComicWritingView.setVisibility(View.VISIBLE);
                            lastAudioVisualizer.setVisibility(View.INVISIBLE);

                            lastVisualizer.setEnabled(false);
                            lastSamplePlayer.stop();
                            lastSamplePlayer.release();
                        }

                        SoundFile loadedSoundFile = null;

                        try {
                            // a playing player is kept, so the check below can stop it
                            if (holder.mSamplePlayer == null || !holder.mSamplePlayer.isPlaying())
                                loadedSoundFile = SoundFile.create(localSoundFilePath, null);
                            // A new player is built only when decoding succeeded. Decode failures
                            // are printed, and the code below then works with whatever player the
                            // holder already had, if any.
                            if (loadedSoundFile != null) {
                                // the player and visualizer that this one replaces are let go
                                if (holder.mSamplePlayer != null)
                                    holder.mSamplePlayer.release();
                                if (holder.mVisualizer != null)
                                    holder.mVisualizer.release();
                                holder.mSamplePlayer = new SamplePlayer(loadedSoundFile);
                                // The visualizer attaches to the player's audio session, so it
                                // must be created after the SamplePlayer.
                                holder.mVisualizer = new Visualizer(holder.mSamplePlayer.getAudioSessionId());

                                // Uses the largest capture size the device allows. Only waveform
                                // data is requested (true, false), at half the maximum capture
                                // rate, and each capture redraws this row's AudioVisualizer.
                                holder.mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                                holder.mVisualizer.setDataCaptureListener(
                                        new Visualizer.OnDataCaptureListener() {
                                            public void onWaveFormDataCapture(Visualizer visualizer,
                                                                              byte[] bytes, int samplingRate) {
                                                holder.mAudioVisualizer.updateVisualizer(bytes);
                                            }

                                            public void onFftDataCapture(Visualizer visualizer,
                                                                         byte[] bytes, int samplingRate) {
                                            }
                                        }, Visualizer.getMaxCaptureRate() / 2, true, false);
                                // Kept disabled until playback actually starts; the toggle below
                                // enables it only while the player is playing.
                                holder.mVisualizer.setEnabled(false);

                                // Completion may arrive off the UI thread, so the view updates are
                                // posted through runOnUiThread. They restore the play icon and
                                // title, hide the waveform and disable the visualizer.
                                holder.mSamplePlayer.setOnCompletionListener(new SamplePlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion() {
                                        fragmentActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (item.senderPhoneNumber.toString().trim().equals(new PrefManager(fragmentActivity).getUserId())) {
                                                    holder.playaudio.setImageResource(R.drawable.playwhite);
                                                } else {
                                                    holder.playaudio.setImageResource(R.drawable.play);
                                                }
                                                holder.comicWritingImageView.setVisibility(View.VISIBLE);
                                                holder.mAudioVisualizer.setVisibility(View.INVISIBLE);

                                                if (holder.mVisualizer != null) {
                                                    holder.mVisualizer.setEnabled(false);
                                                }

                                            }
                                        });
                                    }
                                });
                            }
                        } catch (IOException | SoundFile.InvalidInputException e) {
                            e.printStackTrace();
                        }

                        try {
                            if (holder.mSamplePlayer != null) {
                                // Tap trace: on the first tap a fresh player is not playing, so
                                // the else branch starts it and swaps the title for the waveform.
                                // On a second tap while it plays, no reload happens, so this
                                // branch stops it and restores the title.
                                if (holder.mSamplePlayer.isPlaying() && holder.comicWritingImageView.getVisibility() != View.VISIBLE) {
                                     
                                    if (item.senderPhoneNumber.toString().trim().equals(new PrefManager(fragmentActivity).getUserId())) {
                                        holder.playaudio.setImageResource(R.drawable.playwhite);
                                    } else {
                                        holder.playaudio.setImageResource(R.drawable.play);
                                    }
                                    holder.comicWritingImageView.setVisibility(View.VISIBLE);
                                    holder.mAudioVisualizer.setVisibility(View.INVISIBLE);


                                    holder.mSamplePlayer.stop();
                                } else {
                                    // The player is paused before start is called; the stop icon
                                    // and the waveform then replace the title while it plays.
                                    holder.mSamplePlayer.pause();
                                     
                                    if (item.senderPhoneNumber.toString().trim().equals(new PrefManager(fragmentActivity).getUserId())) {
                                        holder.playaudio.setImageResource(R.drawable.stopwhite);
                                    } else {
                                        holder.playaudio.setImageResource(R.drawable.stop);
                                    }
                                    holder.comicWritingImageView.setVisibility(View.INVISIBLE);
                                    holder.mAudioVisualizer.setVisibility(View.VISIBLE);

                                    holder.mSamplePlayer.start();
                                }
                                // After either branch the visualizer runs exactly when the player
                                // is playing.
                                if (holder.mVisualizer != null) {
                                    holder.mVisualizer.setEnabled(holder.mSamplePlayer.isPlaying());
                                }

                            }
                            // This row becomes the "last" sticker, so the next tap on a different
                            // row stops it first. Exceptions in the toggle are swallowed.
                            lastSamplePlayer = null;
                            lastSamplePlayer = holder.mSamplePlayer;
                            lastComicWritingView = holder.comicWritingImageView;
                            lastAudioVisualizer = holder.mAudioVisualizer;
                            lastVisualizer = holder.mVisualizer;
                        } catch (Exception e) {
                             
                        }
                    }
                });

                /* Download the sticker sound if it is not stored locally yet */
                if (!soundFile.exists()) {
                    holder.comicWritingImageView.setOnClickListener(null);
                    holder.mAudioVisualizer.setOnClickListener(null);
                    CommonFunctions.downloadFileFromUrlAndExecuteFromListener(fragmentActivity, onlineSoundFilePath, localSoundFilePath, new ProcessListener<Boolean>() {
                        @Override
                        public void onProcessStart() {
                            holder.soundDownloadingProgressBar.setVisibility(View.VISIBLE);
                            holder.soundDownloadingProgressBar.setProgress(0);
                        }

                        @Override
                        public int getMaxProcessProgress() {
                            return 100;
                        }

                        @Override
                        public void onProcessProgressUpdate(int currentProcessProgress) {
                            holder.soundDownloadingProgressBar.setProgress(currentProcessProgress);
                        }

                        @Override
                        public void onProcessFinished(Boolean result) {
                            holder.soundDownloadingProgressBar.setVisibility(View.INVISIBLE);
                            // A download is treated as failed when the result is false or the file
                            // still does not exist afterwards. In that case the title and waveform
                            // clicks stay cleared.
                            if (!result || !new File(localSoundFilePath).exists()) {
                                holder.mAudioVisualizer.setOnClickListener(null);
                                holder.comicWritingImageView.setOnClickListener(null);
                            }
                        }
                    }, true);
                }
            }

        } catch (Exception e) {
            // The toast shows the exception's own string, for example its class and message.
            Toast.makeText(fragmentActivity, "" + e, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Holds the views that every row layout may contain. findViewById returns null for any id that
     * the inflated layout lacks, and onBind relies on its try blocks for that case.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView receivedDateTextView, contactDisplayNameTextView,Sending;
        CircularImageView profilePictureImageView;
        RelativeLayout chatlayout;

        public ViewHolder(View itemView) {
            super(itemView);
            receivedDateTextView = (TextView) itemView.findViewById(R.id.chat_date_textview);
            Sending = (TextView) itemView.findViewById(R.id.sendingornot);
            contactDisplayNameTextView = (TextView) itemView.findViewById(R.id.contact_display_name_textview);
            chatlayout = (RelativeLayout) itemView.findViewById(R.id.chatlayout);
            profilePictureImageView = (CircularImageView) itemView.findViewById(R.id.chat_profile_picture_circularimageview);
            // The holder keeps its own reference to the row's root view, which onBind uses for the
            // click and long-click listeners.
            this.itemView = itemView;
        }
    }

    /**
     * Used for text, audio, video and image rows alike; it adds only the message text view.
     */
    public class TextMessageViewHolder extends ViewHolder {

        TextView messageTextView;

        public TextMessageViewHolder(View itemView) {
            super(itemView);
            messageTextView = (TextView) itemView.findViewById(R.id.chat_message_textview);
        }
    }


    /**
     * Adds playback state per row. mSamplePlayer and mVisualizer are created on the first play tap
     * and replaced, after releasing the old ones, whenever the sound is decoded again.
     */
    public class AppStickerMessageViewHolder extends ViewHolder {

        TextView comicWritingImageView;

        ProgressBar soundDownloadingProgressBar;
        AudioVisualizer mAudioVisualizer;
        CircularProgressView imageLoadingProgressBar;
        SamplePlayer mSamplePlayer = null;
        ImageButton playaudio;
        Visualizer mVisualizer;

        public AppStickerMessageViewHolder(View itemView) {
            super(itemView);
            comicWritingImageView = (TextView) itemView.findViewById(R.id.chat_sticker_comic_writing_imageview);
            soundDownloadingProgressBar = (ProgressBar) itemView.findViewById(R.id.downloading_sound_progress_bar);
            mAudioVisualizer = (AudioVisualizer) itemView.findViewById(R.id.audio_visualizer_view);
            imageLoadingProgressBar = (CircularProgressView) itemView.findViewById(R.id.image_loading_progressbar);
            playaudio = (ImageButton) itemView.findViewById(R.id.playid);
        }
    }

    /**
     * Sticker rows whose message carries a third "###" segment show it in this extra display-name
     * view.
     */
    public class StickerMessageViewHolder extends AppStickerMessageViewHolder {
        TextView displayNameTextView;

        public StickerMessageViewHolder(View itemView) {
            super(itemView);
            displayNameTextView = (TextView) itemView.findViewById(R.id.display_name_textview);
        }
    }
}
