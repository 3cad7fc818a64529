/*
 * Shows a group's members, marks admins, and lets an admin user remove other members. Each bind
 * scans the whole list for the current user's admin flag and then shows the remove button. A tap
 * posts the removal to the server on a pooled background thread. Back on the main thread, the task
 * drops that member from feedItemList only when the server reports success. feedItemList is the
 * caller's list object, so removals change it there too.
 */
package wrench.app.holla.activities.ShowGroupFriend;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONObject;

import wrench.app.holla.R;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.NetworkStatus;
import wrench.app.holla.helping_material.PrefManager;

public class GroupRecyclerAdapter extends RecyclerView.Adapter<DataRowHolder> {
    private List<SetData> feedItemList;

    private Context mContext;
    /**
     * Sent as group_id with every removal request.
     */
    String groupid;
    /**
     * True when any row of the list marks the user as admin, whichever row is bound first, so
     * every member row shows the remove button.
     */
    Boolean checkIAmAdmin = false;

    public GroupRecyclerAdapter(Context context, List<SetData> feedItemList,String groupId) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.groupid = groupId;
    }

    @Override
    public DataRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_row_groupchat, null);
        DataRowHolder mh = new DataRowHolder(v);

        return mh;
    }

    @Override
    public void onBindViewHolder(final DataRowHolder feedListRowHolder, final int i) {
        final SetData feedItem = feedItemList.get(i);

        // account_new shows while the picture loads and stays if loading fails.
        Picasso.with(mContext).load(feedItem.getThumbnail())
                .error(R.drawable.account_new)
                .placeholder(R.drawable.account_new).into(feedListRowHolder.thumbnail);
        // Rescans every member on each bind; once checkIAmAdmin turns true, nothing here sets it
        // back.
        for (SetData member : feedItemList) {
            if (member.getYouAdmin().equals("true")) {
                checkIAmAdmin = true;
            }
        }

        if (checkIAmAdmin) {
            feedListRowHolder.remove.setVisibility(View.VISIBLE);
        }
        // Admin rows get a gray Admin label and an invisible remove button, even for an admin
        // user, so admins cannot be removed from this list.
        if (feedItem.getAdmin().equals("true")) {
            feedListRowHolder.admin.setText("Admin");
            feedListRowHolder.admin.setTextColor(mContext.getResources().getColor(R.color.gray));
            feedListRowHolder.remove.setVisibility(View.INVISIBLE);
        } else {
            feedListRowHolder.admin.setText("");
        }
        feedListRowHolder.title.setText(Html.fromHtml(feedItem.getTitle()));
        // The listener captures feedItem, not the position, so the row is found by its object when
        // the reply comes.
        feedListRowHolder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    NetworkStatus networkStatus = new NetworkStatus();
                    // Without a connection, only a toast is shown and no task starts.
                    if (networkStatus.isNetworkStatusAvialable(mContext)) {
                        feedListRowHolder.deletingPrograssbar.setVisibility(View.VISIBLE);

                        // Started with executeOnExecutor on the thread pool rather than execute.
                        // Several removals can then run at once instead of queuing behind each
                        // other on the serial executor.
                        new AsyncTask<Void, Void, Void>() {
                            String responseString = "";
                            int index;
                            String response;
                            boolean removed;

                            @Override
                            protected Void doInBackground(Void... params) {
                                try {

                                    JSONObject removeparameter = new JSONObject();
                                    removeparameter.put("group_id", groupid);
                                    // member_ids holds this one row's user id; user_id is the
                                    // current user making the change.
                                    removeparameter.put("member_ids", feedItem.getUserId());
                                    removeparameter.put("user_id", new PrefManager(mContext).getUserId());

                                    responseString = CommonFunctions.multipartFormRequest("https://api.example/apis_controller/remove_group_member", "UTF-8", removeparameter, null);
                                    Log.d("response", responseString);

                                } catch (Exception e) {
                                    Log.d("app_version_error", "" + e);
                                }
                                // Runs even after the request failed. responseString is then still
                                // "", the JSON parse throws and removed stays false, so
                                // onPostExecute shows the could-not-be-removed toast.
                                try {
                                    JSONObject json = new JSONObject(responseString);
                                    removed = json.getString("continue").equals("yes");
                                    // The server's message is logged only and never shown.
                                    response = json.getString("message");
                                    Log.d("response", response);
                                } catch (Exception e) {
                                    Log.d("response", "" + e);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void s) {
                                super.onPostExecute(s);
                                try {
                                    // The row goes only when the server removed the member, else a
                                    // toast says so. Its position is taken now, as replies to earlier
                                    // taps may have removed rows above it since this row was bound.
                                    index = feedItemList.indexOf(feedItem);
                                    if (removed) {
                                        feedItemList.remove(index);
                                        notifyItemRemoved(index);
                                        notifyItemRangeChanged(index, feedItemList.size());
                                    } else {
                                        Toast.makeText(mContext, "The member could not be removed", Toast.LENGTH_SHORT).show();
                                    }
                                    // Hidden whether or not the member was removed.
                                    feedListRowHolder.deletingPrograssbar.setVisibility(View.INVISIBLE);
                                } catch (Exception e) {
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
                    } else {
                        Toast.makeText(mContext, "No internet connection ", Toast.LENGTH_SHORT).show();
                    }
                }

        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

}
