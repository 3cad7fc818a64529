/*
 * Turns rows of the recent-chats table into list items. extractFromCursor builds a
 * RecentChatEntityDataModel from one cursor row, querying the content provider again for the
 * chat's latest message kind and for profile data. onCreate and onBind then inflate and fill the
 * row views. The fragment activity is shared by all these steps for queries, inflation, dialogs
 * and intents. searchText, set through setSearchText, highlights names only when rows are next
 * extracted. When data is non-null, tapping a row sends it to that chat before the chat screen
 * opens; a long press asks before deleting the chat.
 */
package wrench.app.holla.adapters.recyclerview_adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.pkmmte.view.CircularImageView;

import java.io.File;

import wrench.app.holla.R;
import wrench.app.holla.activities.ChatActivity;
import wrench.app.holla.content_providers.DataProvider;
import wrench.app.holla.data_models.RecentChatEntityDataModel;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.ProcessListener;
import wrench.app.holla.helping_material.RecyclerCursorAdapter;

/**
 * The type parameters pair each cursor row with a RecentChatEntityDataModel and each visible row
 * with a ViewHolder.
 */
public class RecentChatsRecyclerViewAdapter extends RecyclerCursorAdapter<RecentChatEntityDataModel, RecentChatsRecyclerViewAdapter.ViewHolder>
{
    /**
     * Package-private so the delete click listeners in this package can reach the activity's
     * content resolver.
     */
    FragmentActivity fragmentActivity;
    private LayoutInflater mInflater;
    /**
     * Stays null until setSearchText is called, and is passed along with every display name to
     * highlightText.
     */
    private String searchText;
    /**
     * An optional payload and its kind, sent to whichever chat is tapped; a null data value means
     * a tap only opens the chat.
     */
    String data, dataType;
    
    /**
     * The inflater is looked up once here and reused for every row that onCreate inflates.
     */
    public RecentChatsRecyclerViewAdapter(FragmentActivity fragmentActivity_, String data, String dataType)
    {
        fragmentActivity = fragmentActivity_;
        mInflater = (LayoutInflater) fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        this.dataType = dataType;
    }
    
    
    /**
     * No header or footer is declared; onCreate returns null and onBind does nothing for any view
     * type other than Type.ITEM.
     */
    public boolean hasHeader()
    {
        return false;
    }
    
    public boolean hasFooter()
    {
        return false;
    }
    
    /**
     * Reads one recent-chats row and runs up to two more queries on the calling thread: one over
     * the chat's messages and one for a profile.
     */
    public RecentChatEntityDataModel extractFromCursor(Cursor cursor)
    {
        // "true" in any letter case or "1" marks a group, and anything else does not; a null
        // column value throws on the equalsIgnoreCase call.
        String isGroupString = cursor.getString(cursor.getColumnIndex("_is_group"));
        boolean isGroup;
        if(isGroupString.equalsIgnoreCase("true") || isGroupString.equals("1"))
        {
            isGroup = true;
        }
        else
        {
            isGroup = false;
        }
        String chatID = cursor.getString(cursor.getColumnIndex("_chat_id"));
        int unreadMessagesCount = cursor.getInt(cursor.getColumnIndex("_unread_messages_count"));
        String chatDisplayName = cursor.getString(cursor.getColumnIndex("_group_name"));    //for group, name is group name and else it's receiver's display name
        String lastMessageDetails = cursor.getString(cursor.getColumnIndex("_last_messages_details"));
        
        // The highlight is worked out here, so a changed search text shows only after rows are
        // extracted again.
        CharSequence highlightedDisplayName = CommonFunctions.highlightText(searchText, chatDisplayName);
        
        // Stays empty for a one-to-one chat whose profile row is not found.
        String onlineDisplayPicturePath = "";
        String localDisplayPicturePath;
        String senderPhoneNumber = null;
        // "none" means no message was found, and then the stored details are kept raw as the
        // preview.
        String last_message_type = "none";
        
        // Messages come back in ascending _id order, so moveToLast lands on the highest _id, which
        // is taken as the latest message; the whole message list is loaded just to read that one
        // kind.
        Cursor messageLatestCursor = fragmentActivity.getContentResolver().query(Uri.withAppendedPath(DataProvider.CONTENT_URI_MESSAGES, chatID), null, null, null, "_id ASC");
        if(messageLatestCursor != null)
        {
            if(messageLatestCursor.moveToLast())
            {
                last_message_type = messageLatestCursor.getString(messageLatestCursor.getColumnIndex("_message_kind"));
            }
            messageLatestCursor.close();
        }
        
        // The stored details are split on "###": the first part is the sender's phone number and
        // the rest is the text. For example, "555###hi" gives sender "555" and text "hi".
        if(lastMessageDetails != null && !lastMessageDetails.equals(""))
        {
            // With no "###" in the string, details[0] is the whole string, so the whole string
            // becomes the sender number.
            String details[] = TextUtils.split(lastMessageDetails, "###");
            senderPhoneNumber = details[0].trim();
            if(!last_message_type.equals("none"))
            {
                // A kind not named in any case leaves the raw string, sender prefix included, as
                // the preview.
                switch(last_message_type)
                {
                    case "image_message":
                        lastMessageDetails = "IMAGE MESSAGE!!!";
                        break;
                    case "text_message":
                        // This reads everything after the first "###", so a text that holds "###"
                        // itself is kept whole; details with no "###" would throw here.
                        lastMessageDetails = lastMessageDetails.substring(details[0].length() + 3).trim();
                        break;
                    case "audio_message":
                        lastMessageDetails = "AUDIO MESSAGE!!!";
                        break;
                    case "sticker_message":
                        lastMessageDetails = "STICKER MESSAGE!!!";
                        break;
                    case "default_sticker_message":
                        lastMessageDetails = "APP STICKER MESSAGE!!!";
                        break;
                    case "video_message":
                        lastMessageDetails = "VIDEO MESSAGE!!!";
                        break;
                }
            }
        }
        
        // For groups the picture path comes from the recent-chats row itself and the preview gets
        // the sender's name in front.
        if(isGroup)
        {
            onlineDisplayPicturePath = cursor.getString(cursor.getColumnIndex("_group_picture_online_path"));
            // Takes the text after the last "/", so ".../groups/pic.png" gives "pic.png"; with no
            // "/", lastIndexOf gives -1, the start index becomes 0 and the whole string is kept.
            String localFileName = onlineDisplayPicturePath.substring(onlineDisplayPicturePath.lastIndexOf("/") + 1);
            // senderPhoneNumber is set whenever the details are non-empty; if no profile matches
            // it, the preview keeps no name prefix, otherwise "hi" becomes, for example, "Ann:
            // hi".
            if(senderPhoneNumber != null)
            {
                Cursor senderCursor = fragmentActivity.getContentResolver().query(Uri.withAppendedPath(DataProvider.CONTENT_URI_PROFILE, senderPhoneNumber), null, null, null, null);
                
                if(senderCursor != null)
                {
                    if(senderCursor.moveToFirst())
                    {
                        String senderDisplayName = senderCursor.getString(senderCursor.getColumnIndex("_display_name"));
                        lastMessageDetails = senderDisplayName + ": " + lastMessageDetails;
                    }
                    senderCursor.close();
                }
            }
            
            // Groups and one-to-one chats share one folder on external storage: a group's picture
            // is named after its online file name, a contact's after the phone number.
            localDisplayPicturePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.holla_main_directory/HollaOtherUserProfile/" + localFileName;
        }
        else
        {
            // A phone number of "555" gives the local file name "555.jpg".
            String phoneNumber = cursor.getString(cursor.getColumnIndex("_receiver_phone_numbers")); //for chat, phone number is receiver phone number
            String fileName = phoneNumber + ".jpg";
            Cursor profileCursor = fragmentActivity.getContentResolver().query(Uri.withAppendedPath(DataProvider.CONTENT_URI_PROFILE, phoneNumber), null, null, null, null);
            if(profileCursor != null)
            {
                if(profileCursor.moveToFirst())
                {
                    onlineDisplayPicturePath = profileCursor.getString(profileCursor.getColumnIndex("_profile_picture_online_path"));
                }
                profileCursor.close();
            }

            localDisplayPicturePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.holla_main_directory/HollaOtherUserProfile/" + fileName;
        }
        // The display name goes in with its highlighting applied.
        return new RecentChatEntityDataModel(isGroup, chatID, highlightedDisplayName, lastMessageDetails, localDisplayPicturePath, onlineDisplayPicturePath, unreadMessagesCount);
    }
    
    /**
     * Returns null for any view type other than Type.ITEM.
     */
    @Override
    public ViewHolder onCreate(ViewGroup parent, int viewType)
    {
        if(viewType == Type.ITEM.ordinal())
        {
            View itemView = mInflater.inflate(R.layout.recent_chats_listview_entity_layout, parent, false);
            return new ViewHolder(itemView);
        }
        return null;
    }
    
    /**
     * Any exception while binding is caught and ignored, so a row that fails part way keeps
     * whatever its reused views last showed.
     */
    @Override
    public void onBind(final ViewHolder holder, final RecentChatEntityDataModel item, int type)
    {
        try
        {
            if(type == Type.ITEM.ordinal())
            {
                final String chatID = item.chatID;
                // toString drops the highlight spans, so the chat screen gets a plain title.
                final String displayTitle = item.displayName.toString();
            
                // A cached picture is shown straight away. Otherwise a placeholder is shown and
                // the picture is downloaded to the local path. The tag names the picture that the
                // row shows.
                holder.chatDisplayPicture.setTag(item.localDisplayPicturePath);
                // The file check runs on the UI thread every time a row is bound.
                if(new File(item.localDisplayPicturePath).exists())
                {
                    CommonFunctions.setImageViewFromFilePath(holder.chatDisplayPicture, item.localDisplayPicturePath);
                }
                else
                {
                    // The same placeholder drawable is shown for group and one-to-one chats until
                    // a download finishes.
                    holder.chatDisplayPicture.setImageResource(R.drawable.new_group);
                    CommonFunctions.downloadFileFromUrlAndExecuteFromListener(fragmentActivity, item.onlineDisplayPicturePath, item.localDisplayPicturePath, new ProcessListener<Boolean>()
                    {
                        // The progress callbacks do nothing; only the finished result is used.
                        @Override
                        public void onProcessStart()
                        {
            
                        }
        
                        @Override
                        public int getMaxProcessProgress()
                        {
                            return 100;
                        }
        
                        @Override
                        public void onProcessProgressUpdate(int currentProcessProgress)
                        {
            
                        }
        
                        // The result arrives off the UI thread, so the view update is posted back.
                        // By then the holder may have been rebound to another row, whose picture
                        // its tag names.
                        @Override
                        public void onProcessFinished(final Boolean result)
                        {
                            fragmentActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // The picture is set only if the download reports success, the
                                    // holder is still tagged with this path and the file is now on
                                    // disk.
                                    if(result && item.localDisplayPicturePath.equals(holder.chatDisplayPicture.getTag()) && new File(item.localDisplayPicturePath).exists())
                                    {
                                        CommonFunctions.setImageViewFromFilePath(holder.chatDisplayPicture, item.localDisplayPicturePath);
                                    }
                                }
                            });
                        }
                    }, false);
                }
                holder.chatDisplayName.setText(item.displayName);
                holder.lastMessageDetails.setText(item.lastMessageDetails);
                // Both branches set visibility, because a reused holder would otherwise keep the
                // badge state of the row it showed before.
                if(item.unreadMessagesCount == 0)
                {
                    holder.unreadMessagesCount.setVisibility(View.GONE);
                }
                else
                {
                    holder.unreadMessagesCount.setText(String.valueOf(item.unreadMessagesCount));
                    holder.unreadMessagesCount.setVisibility(View.VISIBLE);
                }
            
                // The chat screen receives the chat ID, the plain title and the group flag under
                // these keys.
                holder.mainView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent toChatActivityIntent = new Intent(fragmentActivity, ChatActivity.class);
                        toChatActivityIntent.putExtra("chat_id", chatID);
                        toChatActivityIntent.putExtra("_display_title", displayTitle);
                        toChatActivityIntent.putExtra("group", item.isGroup);
                        
                        // data is set only in the constructor and never cleared, so each tap on
                        // any row sends it again; it is sent before the chat screen starts.
                        if(data!=null)
                        {
                            CommonFunctions.send(fragmentActivity, data, chatID, "outgoing", dataType, "https://messaging.example/apis_controller/send");
                        }
                        
                        fragmentActivity.startActivity(toChatActivityIntent);
                        
                        // This runs after startActivity, and any exception is caught, so a failure
                        // here cannot stop the chat from opening.
                        try
                        {
                            AllCategoryStickersRecyclerViewAdapter allCategoryStickersRecyclerViewAdapter = new AllCategoryStickersRecyclerViewAdapter();
                            allCategoryStickersRecyclerViewAdapter.selectContactToSendDialogFragment.dismiss();
                        }
                        catch(Exception e)
                        {
            
                        }
                        
                    }
                });
                
                holder.mainView.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        // One listener serves both buttons: "Yes" deletes the chat, "No" only
                        // closes the dialog.
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                switch(which)
                                {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The recent-chats row is deleted before the chat's
                                        // messages, the same order the delete listener classes
                                        // use.
                                        fragmentActivity.getContentResolver().delete(DataProvider.CONTENT_URI_RECENT_CHATS, "_chat_id = ?", new String[]{chatID});
                                        fragmentActivity.getContentResolver().delete(DataProvider.CONTENT_URI_MESSAGES, "_chat_id = ?", new String[]{chatID});
                                        dialog.dismiss();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        };
                        
                        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
                        builder.setMessage("Delete this conversation ?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
                        
                        // Returning true consumes the event, so the click that opens the chat
                        // does not also fire after the long press.
                        return true;
                    }
                });
            }
        }
        catch(Exception e)
        {
        
        }

    }

    /**
     * Does nothing, so activity results never reach this adapter's rows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    /**
     * Only stores the text; the highlight changes when rows are next extracted.
     */
    public void setSearchText(String searchText_)
    {
        searchText = searchText_;
    }
    
    
    /**
     * Looks each row view up once, when the row is inflated, so binding does not search the layout
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        SwipeLayout swipeLayout;
        CircularImageView chatDisplayPicture;
        TextView chatDisplayName;
        TextView lastMessageDetails;
        TextView unreadMessagesCount;
        RelativeLayout recentChatInformationRelativeLayout;

        /**
         * The whole row view, which takes the click that opens the chat and the long press that
         * offers deletion.
         */
        View mainView ;

        public ViewHolder(View itemView)
        {
            super(itemView);
            chatDisplayPicture = (CircularImageView)itemView.findViewById(R.id.recent_chat_image_circularimageview);
            chatDisplayName = (TextView)itemView.findViewById(R.id.recent_chat_name_textview);
            lastMessageDetails = (TextView)itemView.findViewById(R.id.recent_chat_last_message_details_textview);
            unreadMessagesCount = (TextView)itemView.findViewById(R.id.unseen_messages_count);
            recentChatInformationRelativeLayout = (RelativeLayout)itemView.findViewById(R.id.recent_chat_information_relativelayout); 
            
            mainView = itemView;
        }

    }
}
