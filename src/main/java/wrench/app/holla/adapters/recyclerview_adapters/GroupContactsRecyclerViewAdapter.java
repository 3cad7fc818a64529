/*
 * Lists contacts, each with a checkbox, so the user can pick members, then creates a group on the
 * server and records it as a recent chat. extractFromCursor and onBind work as in the friends
 * list. onBind also sets each row's checkbox from selectedPhoneNumbersStrings, which checkbox
 * clicks keep up to date, so the selection outlives row recycling. createGroup joins the selected
 * numbers with commas and hands them to CreateGroupOnServer, which posts the request on a
 * background thread. When the reply's continue is yes, it inserts a group row through the content
 * resolver; when it is anything else, it shows the reply's message; when the request or parsing
 * fails, it shows a generic toast.
 */
package wrench.app.holla.adapters.recyclerview_adapters;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pkmmte.view.CircularImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import wrench.app.holla.R;
import wrench.app.holla.content_providers.DataProvider;
import wrench.app.holla.data_models.GroupContactsEntityDataModel;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.PrefManager;
import wrench.app.holla.helping_material.ProcessListener;
import wrench.app.holla.helping_material.RecyclerCursorAdapter;

public class GroupContactsRecyclerViewAdapter extends RecyclerCursorAdapter<GroupContactsEntityDataModel, GroupContactsRecyclerViewAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private String searchText;
    FragmentActivity fragmentActivity;


    /**
     * Numbers of the checked contacts in the order they were checked, kept free of duplicates; it
     * drives both the checkbox state and the member list sent to the server.
     */
    private List<String> selectedPhoneNumbersStrings;
    /**
     * Created once in the constructor and read in onPostExecute for the user's own id.
     */
    PrefManager prefs;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircularImageView profileCircularImageView;
        TextView displayNameTextView, defaultStatusTextView;
        RelativeLayout profileInformationRelativeLayout;
        CheckBox contactSelectedCheckBox;
        View mainView;

        public ViewHolder(View itemView) {
            super(itemView);
            profileCircularImageView = (CircularImageView) itemView.findViewById(R.id.profile_image_circularimageview);
            displayNameTextView = (TextView) itemView.findViewById(R.id.friend_display_name_textview);
            defaultStatusTextView = (TextView) itemView.findViewById(R.id.friend_default_status_textview);
            profileInformationRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.profile_information_relativelayout);
            contactSelectedCheckBox = (CheckBox) itemView.findViewById(R.id.contact_selected_checkbox);
            mainView = itemView;
        }
    }

    public GroupContactsRecyclerViewAdapter(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
        mInflater = (LayoutInflater) fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedPhoneNumbersStrings = new ArrayList<>();
        // The list starts empty, so a newly made adapter shows every checkbox unchecked.
        prefs = new PrefManager(fragmentActivity);
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    @Override
    public boolean hasFooter() {
        return false;
    }

    @Override
    public GroupContactsEntityDataModel extractFromCursor(Cursor cursor) {
        String onlineProfilePicturePath = cursor.getString(cursor.getColumnIndex("_profile_picture_online_path"));
        String displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
        String statusMessage = cursor.getString(cursor.getColumnIndex("_default_status"));
        String phoneNumber = cursor.getString(cursor.getColumnIndex("_phone_number"));

        // Same path scheme as the friends list, so both lists share one cached file per phone
        // number.
        final String localProfilePicturePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.holla_main_directory/HollaOtherUserProfile/" + phoneNumber + ".jpg";
        // searchText is null until setSearchText is called.
        CharSequence newDisplayName = CommonFunctions.highlightText(searchText, displayName);
        return new GroupContactsEntityDataModel(newDisplayName, localProfilePicturePath, onlineProfilePicturePath, statusMessage, phoneNumber);
    }

    @Override
    public ViewHolder onCreate(ViewGroup parent, int viewType) {
        if (viewType == Type.ITEM.ordinal()) {
            return new ViewHolder(mInflater.inflate(R.layout.create_group_contact_entity_layout, parent, false));
        }
        // Non-ITEM view types get no holder, since no header or footer is declared.
        return null;
    }

    @Override
    public void onBind(final GroupContactsRecyclerViewAdapter.ViewHolder holder, final GroupContactsEntityDataModel item, final int viewType) {
        if (viewType == RecyclerCursorAdapter.Type.ITEM.ordinal()) {
            final String profilePhoneNumber = item.phoneNumber;
            final String displayName = item.displayName.toString();
            // Unlike the friends list, a download starts only when no local copy exists, so a
            // stale cached picture is never refreshed. Until it is here the row shows the
            // placeholder, and its tag names the contact's picture, so a download that ends after
            // the row shows another contact is not shown.
            holder.profileCircularImageView.setTag(item.localProfilePicturePath);
            if (new File(item.localProfilePicturePath).exists())
                CommonFunctions.setImageViewFromFilePath(holder.profileCircularImageView, item.localProfilePicturePath);
            else {
                holder.profileCircularImageView.setImageResource(R.drawable.account_new);
                CommonFunctions.downloadFileFromUrlAndExecuteFromListener(fragmentActivity, item.onlineProfilePicturePath, item.localProfilePicturePath, new ProcessListener<Boolean>() {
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
                    public void onProcessFinished(final Boolean finishedProcessSuccessfully) {
                        // Posted to the UI thread because the view is only touched from there.
                        fragmentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both a successful download and a matching tag are required; the
                                // exists check also covers a success report with no file on disk.
                                if (finishedProcessSuccessfully && item.localProfilePicturePath.equals(holder.profileCircularImageView.getTag())) {
                                    if (new File(item.localProfilePicturePath).exists())
                                        CommonFunctions.setImageViewFromFilePath(holder.profileCircularImageView, item.localProfilePicturePath);
                                }
                            }
                        });
                    }
                }, false);
            }
            // The highlighted name is shown; displayName, the plain copy, is not used further in
            // this method.
            holder.displayNameTextView.setText(item.displayName);
            holder.defaultStatusTextView.setText(item.statusMessage);
            holder.profileCircularImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });


            // Set on every bind, before the new listener, so a recycled row does not keep the
            // previous contact's check state.
            holder.contactSelectedCheckBox.setChecked(selectedPhoneNumbersStrings.contains(item.phoneNumber));
            holder.contactSelectedCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v;
                    // A CheckBox toggles before its click listener runs, so isChecked is already
                    // the new state.
                    if (checkBox.isChecked()) {
                        // The contains check keeps the list duplicate-free even if a check event
                        // repeats.
                        if (!selectedPhoneNumbersStrings.contains(item.phoneNumber)) {
                            selectedPhoneNumbersStrings.add(item.phoneNumber);
                        }
                    } else {
                        if (selectedPhoneNumbersStrings.contains(item.phoneNumber)) {
                            // remove(Object) deletes the first equal string, which is the only one
                            // because adding skips duplicates.
                            selectedPhoneNumbersStrings.remove(item.phoneNumber);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * At least one contact must be selected: with an empty list, get(size - 1) is get(-1) and
     * throws IndexOutOfBoundsException. With 111, 222 and 333 selected, the loop appends "111,"
     * and "222," and the last line adds "333", giving 111,222,333; with one number the loop does
     * not run.
     */
    public void createGroup(String groupTitle) {
        StringBuilder receiversListStringBuilder = new StringBuilder();

        for (int index = 0; index < selectedPhoneNumbersStrings.size() - 1; ++index)
            receiversListStringBuilder.append(selectedPhoneNumbersStrings.get(index)).append(",");
        receiversListStringBuilder.append(selectedPhoneNumbersStrings.get(selectedPhoneNumbersStrings.size() - 1));

        String mobilenumber = receiversListStringBuilder.toString();
        CreateGroupOnServer(groupTitle, mobilenumber);
    }

    public void CreateGroupOnServer(final String grouptitle, final String mobilenumber) {
        final String posturl = "https://backend.example/apis_controller/addmembertogroup";

        // Runs on THREAD_POOL_EXECUTOR, so it can run alongside other AsyncTasks instead of
        // queuing behind them on the serial default.
        new AsyncTask<Void, Void, Void>() {
            // Written in doInBackground and read in onPostExecute; AsyncTask makes the background
            // result visible on the UI thread.
            String responseString;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    JSONObject req = new JSONObject();
                    req.put("user_id", new PrefManager(fragmentActivity).getUserId());
                    req.put("group_name", grouptitle);
                    req.put("members_cells", mobilenumber);
                    responseString = CommonFunctions.multipartFormRequest(posturl, "UTF-8", req, null);
                } catch (Exception e) {
                    // On failure responseString stays null, the JSONObject constructor in
                    // onPostExecute then throws, and that is caught there, so nothing is inserted.
                    Log.d("error", "" + e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    JSONObject getresponse = new JSONObject(responseString);
                    // A reply with no continue key inserts nothing and shows no message.
                    if (getresponse.has("continue")) {
                        if (getresponse.getString("continue").toString().trim().equals("yes")) {
                            String currentDate = CommonFunctions.getCurrentDate();
                            // Every new group starts with the same shared online thumbnail link.
                            String onlineGroupPictureLink = "https://storage.googleapis.com/cloud_testing_test_bucket/profiles/default/group_picture_thumbnail.jpg";

                            // inserting in chats table
                            String localGroupPicturePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.holla_main_directory/HollaOtherUserProfile/" + prefs.getUserId() + "_" + CommonFunctions.getCurrentDateForFiles() + ".jpg";

                            // The chat id joins the user id and the server's message with an
                            // underscore; for example, user 111 and message 42 give 111_42. Only
                            // the local picture path is stored here, and no file is written.
                            ContentValues recentChatGroupContentValues = new ContentValues();
                            recentChatGroupContentValues.put("_chat_id", prefs.getUserId() + "_" + getresponse.getString("message"));
                            // Receivers are the same comma-joined list that was sent to the
                            // server, and the creator is the sender and the admin.
                            recentChatGroupContentValues.put("_receiver_phone_numbers", mobilenumber);
                            recentChatGroupContentValues.put("_sender_phone_numbers", prefs.getUserId());
                            recentChatGroupContentValues.put("_date_created", currentDate);
                            recentChatGroupContentValues.put("_group_name", grouptitle);
                            // A new group starts with no unread messages, empty last-message
                            // details, and last-message date equal to its creation date.
                            recentChatGroupContentValues.put("_unread_messages_count", 0);
                            recentChatGroupContentValues.put("_last_messages_details", "");
                            recentChatGroupContentValues.put("_group_picture_online_path", onlineGroupPictureLink);
                            recentChatGroupContentValues.put("_group_picture_local_path", localGroupPicturePath);
                            recentChatGroupContentValues.put("_is_group", true);
                            recentChatGroupContentValues.put("_group_admin_phone_number", prefs.getUserId());
                            recentChatGroupContentValues.put("_last_message_date", currentDate);

                            // The insert runs on the UI thread, inside onPostExecute.
                            fragmentActivity.getContentResolver().insert(DataProvider.CONTENT_URI_RECENT_CHATS, recentChatGroupContentValues);

                        } else {
                            // When continue is anything but yes, the server's message is shown as
                            // the error.
                            showerro(getresponse.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    // Any failure lands here, including a null response, a JSON error or an insert
                    // error, and shows a generic message.
                    showerro("There is a problem please come back later");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }


    public void showerro(String error) {
        Toast.makeText(fragmentActivity, error, Toast.LENGTH_SHORT).show();

    }
}
