/*
 * Shows contacts from a cursor as checkable rows for adding members to an existing group, then
 * sends the chosen numbers to a server. extractFromCursor turns each row into a model, highlights
 * the current search text in the name and builds a local picture path from the phone number.
 * onBind fills a holder from that model, and contacts already in membersId appear checked and
 * locked. Ticking other contacts adds their numbers to selectedPhoneNumbersStrings or removes
 * them. createGroup joins that selection with commas, and CreateGroupOnServer posts it on a
 * background thread and shows the server's reply as a toast.
 */
package wrench.app.holla.adapters.recyclerview_adapters;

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
import wrench.app.holla.data_models.GroupContactsEntityDataModel;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.PrefManager;
import wrench.app.holla.helping_material.ProcessListener;
import wrench.app.holla.helping_material.RecyclerCursorAdapter;

public class AddMoreMemberInGroupContactsRecyclerViewAdapter extends RecyclerCursorAdapter<GroupContactsEntityDataModel, AddMoreMemberInGroupContactsRecyclerViewAdapter.ViewHolder> {
    /**
     * Null until setSearchText is called, and read by extractFromCursor each time it builds a
     * model.
     */
    private String searchText;
    private LayoutInflater mInflater;
    /**
     * Numbers the user has ticked, in the order they were ticked and without duplicates. onBind
     * restores checkbox state from this list, so selections survive row recycling.
     */
    private List<String> selectedPhoneNumbersStrings;
    /**
     * Phone numbers already in the group. Each row's number is compared with this list to decide
     * whether its checkbox is locked.
     */
    List<String> membersId;
    FragmentActivity fragmentActivity;
    PrefManager prefs;
    public AddMoreMemberInGroupContactsRecyclerViewAdapter(FragmentActivity fragmentActivity , List<String> mymembers_id) {
        this.fragmentActivity = fragmentActivity;
        mInflater = (LayoutInflater) fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedPhoneNumbersStrings = new ArrayList<>();
        membersId=new ArrayList<>();
        // Keeps the caller's list itself and not a copy, so changes the caller makes are seen on
        // the next bind.
        membersId=mymembers_id;
        prefs=new PrefManager(fragmentActivity);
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
        // The local picture path is derived from the phone number, so the number 5550100 gives the
        // external storage root followed by
        // /.holla_main_directory/HollaOtherUserProfile/5550100.jpg.
        String localProfilePicturePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.holla_main_directory/" + "HollaOtherUserProfile" + "/" + phoneNumber + ".jpg";
        // The name is kept as a CharSequence, so any styling highlightText applies reaches setText
        // in onBind.
        CharSequence highlightedDisplayName = CommonFunctions.highlightText(searchText, displayName);
        return new GroupContactsEntityDataModel(highlightedDisplayName, localProfilePicturePath, onlineProfilePicturePath, statusMessage, phoneNumber);
    }

    @Override
    public ViewHolder onCreate(ViewGroup parent, int viewType) {
        // Headers and footers are turned off, so only item rows are expected, and any other view
        // type gets a null holder.
        return viewType == Type.ITEM.ordinal() ? new ViewHolder(mInflater.inflate(R.layout.create_group_contact_entity_layout, parent, false)) : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBind(final ViewHolder holder, final GroupContactsEntityDataModel item, int viewType) {
        if (viewType == Type.ITEM.ordinal()) {
            String phoneNumber = item.phoneNumber;
            String displayName = item.displayName.toString();

            // Show the local picture if it exists. Otherwise show the placeholder, download the
            // picture to the local path and show it once the file is there, if the row (tagged
            // with its picture) still shows this contact.
            holder.profileCircularImageView.setTag(item.localProfilePicturePath);
            if (new File(item.localProfilePicturePath).exists())
                CommonFunctions.setImageViewFromFilePath(holder.profileCircularImageView, item.localProfilePicturePath);
            else {
                holder.profileCircularImageView.setImageResource(R.drawable.account_new);
                CommonFunctions.downloadFileFromUrlAndExecuteFromListener(fragmentActivity, item.onlineProfilePicturePath,
                        item.localProfilePicturePath,
                        new ProcessListener<Boolean>() {
                            @Override
                            public void onProcessStart() {}

                            @Override
                            public int getMaxProcessProgress() {
                                // The progress scale is 100, but progress updates are ignored by
                                // this listener.
                                return 100;
                            }

                            @Override
                            public void onProcessProgressUpdate(int currentProcessProgress) {
                            }

                            @Override
                            public void onProcessFinished(final Boolean result) {
                                // The finish callback is not assumed to run on the UI thread, so
                                // the view update is posted to it.
                                fragmentActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (result && item.localProfilePicturePath.equals(holder.profileCircularImageView.getTag()) && new File(item.localProfilePicturePath).exists())
                                            CommonFunctions.setImageViewFromFilePath(holder.profileCircularImageView, item.localProfilePicturePath);
                                    }
                                });
                            }
                        }, false);
            }

            // setText takes the CharSequence so any search highlighting is kept.
            holder.displayNameTextView.setText(item.displayName);

                holder.defaultStatusTextView.setText(item.statusMessage);


            holder.profileCircularImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // Both branches set enabled and checked because a recycled holder keeps the state of
            // the contact it showed before. Existing members appear ticked and disabled so they
            // cannot be chosen again.
            if(membersId.contains(item.phoneNumber)){
            holder.contactSelectedCheckBox.setEnabled(false);
            holder.contactSelectedCheckBox.setChecked(true);
            }
            else{
            holder.contactSelectedCheckBox.setEnabled(true);
            // The checked state comes from the selection list and not from the view, so ticks come
            // back after scrolling.
            holder.contactSelectedCheckBox.setChecked(selectedPhoneNumbersStrings.contains(item.phoneNumber));
            }
            // The listener is replaced on every bind so it captures this item. Otherwise a
            // recycled row would toggle the number of the contact it showed before.
            holder.contactSelectedCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkbox = (CheckBox) v;
                    if (checkbox.isChecked()) {
                        // The contains check keeps numbers unique even if a rebind fires the
                        // listener again for a ticked row.
                        if (!selectedPhoneNumbersStrings.contains(item.phoneNumber))
                            selectedPhoneNumbersStrings.add(item.phoneNumber);
                    } else if (selectedPhoneNumbersStrings.contains(item.phoneNumber))
                        selectedPhoneNumbersStrings.remove(item.phoneNumber);
                }
            });
        }
    }

    /**
     * Looks up the row's child views once when the holder is created, so each bind reuses them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
         CircularImageView profileCircularImageView;
         TextView displayNameTextView;
         TextView  defaultStatusTextView;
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

    /**
     * Affects only models that extractFromCursor builds after this call.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * Joins the selection with commas: the loop writes every number except the last, each followed
     * by a comma, and then the last is appended alone, so [111, 222, 333] gives "111,222,333". The
     * selection must not be empty, because with size 0 the final get(-1) throws
     * IndexOutOfBoundsException.
     */
    public void createGroup(String groupId) {
        StringBuilder receiversListStringBuilder = new StringBuilder();
        for (int i = 0; i < selectedPhoneNumbersStrings.size() - 1; i++)
            receiversListStringBuilder.append(selectedPhoneNumbersStrings.get(i)).append(",");
        receiversListStringBuilder.append(selectedPhoneNumbersStrings.get(selectedPhoneNumbersStrings.size() - 1));
        CreateGroupOnServer(groupId, receiversListStringBuilder.toString());
    }


    /**
     * Runs on THREAD_POOL_EXECUTOR, so it can run alongside other AsyncTasks instead of waiting in
     * the default serial queue. doInBackground sends the user id from preferences, the joined
     * numbers and the group id as a multipart form, and onPostExecute reads the reply on the UI
     * thread.
     */
    public void CreateGroupOnServer(final String groupid, final String mobilenumber) {
        new AsyncTask<Void, Void, Void>() {
            // Written in doInBackground and read in onPostExecute, and it stays null if the
            // request threw.
            String responseString;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    JSONObject req = new JSONObject();
                    req.put("user_id",new PrefManager(fragmentActivity).getUserId());
                    req.put("members_cells",mobilenumber);
                    req.put("group_id",groupid);
                    responseString = CommonFunctions.multipartFormRequest("https://chat-service.example/holla_apis_controller/addmembertogroup", "UTF-8", req, null);
                } catch (Exception e) {
                    // Failures are only logged here, and the null response then leads to the
                    // generic message in onPostExecute.
                    Log.d("error", "" + e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                try{
                    // With a null or non-JSON response, parsing throws here and the catch below
                    // tells the user.
                    JSONObject getresponse = new JSONObject(responseString);
                    // A reply without a "continue" key shows no message at all.
                    if(getresponse.has("continue")){
                        String success=getresponse.getString("continue").toString().trim();
                        // Only the exact trimmed value "yes" counts as success. Any other value
                        // shows the server's "message" field, and if that field is missing the
                        // throw leads to the generic message.
                        if(success.equals("yes")) {
                        showerro("friends are added in group");
                        }
                        else{
                            showerro(getresponse.getString("message"));
                        }
                    }
                }catch (Exception e){
                    showerro("There is a problem please come back later");
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Shows the message as a short toast on the activity. It is called from onPostExecute, which
     * runs on the UI thread.
     */
    public void showerro(String str){
        Toast.makeText(fragmentActivity,str,Toast.LENGTH_SHORT).show();
    }
}
