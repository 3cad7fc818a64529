/*
 * Turns each cursor row of friends into a FriendEntityDataModel and binds it to a list row that
 * shows the name, status and profile picture and opens a chat when tapped. extractFromCursor
 * builds the model: it derives a local picture path from the phone number and passes the name
 * through CommonFunctions.highlightText with the current searchText. onCreate inflates item rows,
 * and onBind fills them, starts the picture download and sets the tap handler. When the
 * constructor got non-null data, a tap hands data and dataType to CommonFunctions.send for the
 * chosen chat before the chat screen starts.
 */
package wrench.app.holla.adapters.recyclerview_adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pkmmte.view.CircularImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import wrench.app.holla.R;
import wrench.app.holla.activities.ChatActivity;
import wrench.app.holla.data_models.FriendEntityDataModel;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.PrefManager;
import wrench.app.holla.helping_material.ProcessListener;
import wrench.app.holla.helping_material.RecyclerCursorAdapter;

public class FriendsRecyclerViewAdapter extends RecyclerCursorAdapter<FriendEntityDataModel, FriendsRecyclerViewAdapter.ViewHolder>{

    private LayoutInflater mInflater;
    private String searchText;
    /**
     * Used for the inflater, the download call, posting to the UI thread, reading prefs and
     * starting ChatActivity, so it must stay a live activity while rows are bound.
     */
    FragmentActivity fragmentActivity;

    public static class ViewHolder extends RecyclerView.ViewHolder{
        CircularImageView profileCircularImageView;
        TextView displayNameTextView, defaultStatusTextView;
        RelativeLayout profileInformationRelativeLayout;
        View mainView;

        public ViewHolder(View itemView) {
            super(itemView);
            profileCircularImageView = (CircularImageView)itemView.findViewById(R.id.profile_image_circularimageview);
            displayNameTextView = (TextView)itemView.findViewById(R.id.friend_display_name_textview);
            defaultStatusTextView = (TextView)itemView.findViewById(R.id.friend_default_status_textview);
            profileInformationRelativeLayout = (RelativeLayout)itemView.findViewById(R.id.profile_information_relativelayout);
            mainView = itemView;
        }
    }

    /**
     * Payload forwarded to whichever friend is tapped; null means a tap only opens the chat.
     */
    private String data;
    /**
     * Passed with data to CommonFunctions.send unchanged; it is only read when data is non-null.
     */
    private String dataType;

    public FriendsRecyclerViewAdapter(FragmentActivity fragmentActivity, String data, String dataType)
    {
        this.fragmentActivity = fragmentActivity;
        // The inflater is fetched once here and reused by every onCreate call.
        mInflater = (LayoutInflater) fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        this.dataType = dataType;
    }

    @Override
    public boolean hasHeader()
    {
        return false;
    }

    @Override
    public boolean hasFooter()
    {
        return false;
    }

    @Override
    public FriendEntityDataModel extractFromCursor(Cursor cursor)
    {
        String onlineProfilePicturePath = cursor.getString(cursor.getColumnIndex("_profile_picture_online_path"));
        String displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
        String statusMessage = cursor.getString(cursor.getColumnIndex("_default_status"));
        String phoneNumber = cursor.getString(cursor.getColumnIndex("_phone_number"));
        // The path depends only on the phone number, so each friend maps to one file; for example,
        // number 123 gives .../HollaOtherUserProfile/123.jpg under external storage.
        final String localProfilePicturePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.holla_main_directory/HollaOtherUserProfile/" + phoneNumber+ ".jpg";
        // searchText is read at extraction time and is null until setSearchText is called, so rows
        // extracted earlier keep their old highlighting.
        CharSequence newDisplayName = CommonFunctions.highlightText(searchText, displayName);
        return new FriendEntityDataModel(newDisplayName, localProfilePicturePath, onlineProfilePicturePath, statusMessage, phoneNumber);
    }

    @Override
    public ViewHolder onCreate(ViewGroup parent, int viewType)
    {
        if (viewType == Type.ITEM.ordinal())
        {
            return new ViewHolder(mInflater.inflate(R.layout.friends_listview_entity_layout, parent, false));
        }
        // Any view type other than ITEM gets no holder; this adapter reports neither header nor
        // footer.
        return null;
    }

    @Override
    public void onBind(final FriendsRecyclerViewAdapter.ViewHolder holder, final FriendEntityDataModel item, final int viewType)
    {
        if (viewType == RecyclerCursorAdapter.Type.ITEM.ordinal())
        {
            final String profilePhoneNumber = item.phoneNumber;
            // toString gives a plain copy of the name for the chat title extra, without any
            // styling the CharSequence carries.
            final String displayName = item.displayName.toString();
            // A cached picture is shown at once, but the download below still runs on every bind,
            // even when the file already exists. Otherwise the row, which may have shown another
            // friend, shows the placeholder, and its tag names the picture that it waits for.
            if (new File(item.localProfilePicturePath).exists()) {
                CommonFunctions.setImageViewFromFilePath(holder.profileCircularImageView, item.localProfilePicturePath);
                // Clearing the tag means a late download for a friend this recycled row showed
                // before cannot match the tag and replace the cached image.
                holder.profileCircularImageView.setTag(null);
            } else {
                holder.profileCircularImageView.setImageResource(R.drawable.account_new);
                holder.profileCircularImageView.setTag(item.localProfilePicturePath);
            }
            try
            {
                // An exception thrown while starting the download is caught below and only logged,
                // so the name, status and click handler are still bound.
                CommonFunctions.downloadFileFromUrlAndExecuteFromListener(fragmentActivity, item.onlineProfilePicturePath, item.localProfilePicturePath, new ProcessListener<Boolean>()
                {
                    @Override
                    public void onProcessStart()
                    {

                    }

                    @Override
                    public int getMaxProcessProgress()
                    {
                        // The maximum progress is 100, but progress updates are ignored, so only
                        // the finish callback matters.
                        return 100;
                    }

                    @Override
                    public void onProcessProgressUpdate(int currentProcessProgress)
                    {

                    }

                    @Override
                    public void onProcessFinished(final Boolean finishedProcessSuccessfully)
                    {
                        // The finish callback is not assumed to run on the UI thread, so every
                        // view change is posted with runOnUiThread.
                        fragmentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (finishedProcessSuccessfully) {
                                    if (new File(item.localProfilePicturePath).exists()) {
                                        // The downloaded file is applied when the row still waits
                                        // for it, so an image already set from the cache is not
                                        // reloaded, and a row that shows another friend by now
                                        // keeps that friend's picture.
                                        if (item.localProfilePicturePath.equals(holder.profileCircularImageView.getTag()))
                                            CommonFunctions.setImageViewFromFilePath(holder.profileCircularImageView, item.localProfilePicturePath);
                                        else {
                                            // A row that is not waiting still takes the file when
                                            // its current drawable holds no bitmap.
                                            Bitmap bitmap = ((BitmapDrawable) holder.profileCircularImageView.getDrawable()).getBitmap();
                                            if (bitmap == null)
                                                CommonFunctions.setImageViewFromFilePath(holder.profileCircularImageView, item.localProfilePicturePath);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }, false);
            }
            catch (Exception e)
            {
                Log.d("error downloading", e.toString());
            }
            // The highlighted CharSequence is shown here, not the plain displayName string, so any
            // search highlighting stays visible.
            holder.displayNameTextView.setText(item.displayName);
            holder.defaultStatusTextView.setText(item.statusMessage);
            // The handler is replaced on each bind, so it always captures the number and name of
            // the friend now in this row.
            holder.mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PrefManager prefs = new PrefManager(fragmentActivity);
                    // The stored user id is used as the user's own phone number.
                    String myPhoneNumber = prefs.getUserId();
                    // the chat id joins both phone numbers in sorted order
                    List<String> toSortArrayList = new ArrayList<>();
                    toSortArrayList.add(myPhoneNumber);
                    toSortArrayList.add(profilePhoneNumber);
                    // With numbers 923001 (own) and 923000 (friend), sorting gives 923000 then
                    // 923001 and the id 923000###923001, so both users get the same id whoever
                    // opens the chat.
                    Collections.sort(toSortArrayList, String.CASE_INSENSITIVE_ORDER);
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(toSortArrayList.get(0));
                    // With exactly two entries this loop runs once and adds one separator.
                    for (int index = 1; index < toSortArrayList.size(); ++index)
                        stringBuilder.append("###").append(toSortArrayList.get(index));
                    String chatID = stringBuilder.toString();
                    Intent toChatActivityIntent = new Intent(fragmentActivity, ChatActivity.class);
                    toChatActivityIntent.putExtra("chat_id", chatID);
                    toChatActivityIntent.putExtra("_display_title", displayName);

                    if(data != null)
                    {
                        // Sending comes before startActivity and is tagged as outgoing; the same
                        // chatID is used as for the intent.
                        CommonFunctions.send(fragmentActivity, data, chatID, "outgoing", dataType, "https://backend.example/apis_controller/send");
                    }

                    fragmentActivity.startActivity(toChatActivityIntent);

                    // Any exception from this dismiss step is swallowed, so it cannot stop the
                    // chat screen that has already been started.
                    try{
                        AllCategoryStickersRecyclerViewAdapter adapter = new AllCategoryStickersRecyclerViewAdapter();
                        adapter.selectContactToSendDialogFragment.dismiss();
                    }
                    catch (Exception e){

                    }

                }
            });
            holder.profileCircularImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    /**
     * Affects only rows extracted after this call; the caller must reload the cursor for the new
     * text to show.
     */
    public void setSearchText(String searchText)
    {
        this.searchText = searchText;
    }
}
