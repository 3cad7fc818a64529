/*
 * Lists pending friend requests and lets the user accept or reject each one. Binding fills a row
 * from SetFriendRequestData and wires two buttons. Each tap plays a sound and starts an
 * AcceptAndReject task, which posts the choice to the server off the main thread. When the reply
 * arrives on the main thread, the task finds the row by request id, shows a toast and removes the
 * row from feedItemList. That is the very list object the caller passed in, so the caller's list
 * shrinks too.
 */
package wrench.app.holla.activities.ShowFriendRequest.ShowGroupFriend;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONObject;

import wrench.app.holla.R;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.PrefManager;

public class FreiendRequestRecyclerAdapter extends RecyclerView.Adapter<FriendRequestRowHolder> {
    private List<SetFriendRequestData> feedItemList;

    private Context mContext;
    /**
     * One listener is shared by every player this adapter starts. It frees whichever player has
     * finished, so sounds from fast repeated taps each release their own player.
     */
    private MediaPlayer.OnCompletionListener releaseOnCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };

    public FreiendRequestRecyclerAdapter(Context context, List<SetFriendRequestData> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public FriendRequestRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_row_friendrequest, null);
        FriendRequestRowHolder mh = new FriendRequestRowHolder(v);

        return mh;
    }

    @Override
    public void onBindViewHolder(final FriendRequestRowHolder feedListRowHolder, final int i) {
        final SetFriendRequestData feedItem = feedItemList.get(i);

        // The account_new drawable shows while the image loads and stays if loading fails.
        Picasso.with(mContext).load(feedItem.getThumbnail())
                .error(R.drawable.account_new)
                .placeholder(R.drawable.account_new).into(feedListRowHolder.thumbnail);
        // Html.fromHtml turns markup and entities in the server's name and id text into displayed
        // text.
        feedListRowHolder.title.setText(Html.fromHtml(feedItem.getTitle()));
        feedListRowHolder.RequestId.setText(Html.fromHtml(feedItem.getrequestId()));

        feedListRowHolder.Accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The bound position travels as a string and is parsed back in the task; the task
                // finds the row again by its request id when the reply comes.
                new AcceptAndReject().execute(feedItem.getrequestId(),"accept",""+i);
                // A new MediaPlayer is created on every tap and released once its sound ends.
                MediaPlayer mediaPlayer= MediaPlayer.create(mContext,R.raw.accepted);
                mediaPlayer.setOnCompletionListener(releaseOnCompletion);
                mediaPlayer.start();

            }
        });

        feedListRowHolder.Reject.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                MediaPlayer mediaPlayer= MediaPlayer.create(mContext,R.raw.rejection);
                mediaPlayer.setOnCompletionListener(releaseOnCompletion);
                mediaPlayer.start();

                new AcceptAndReject().execute(feedItem.getrequestId(),"reject",""+i);
            }
        });

        // Runs on every bind, including rebinds after a removal, so those rows fade in from fully
        // transparent over 500 ms.
        setFadeAnimation(feedListRowHolder.itemView);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than throwing.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    private void setFadeAnimation(View view) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        view.startAnimation(anim);
    }

    public void  ShowMessage(String Message) {
        Toast.makeText(mContext,Message,Toast.LENGTH_SHORT).show();
    }


    /**
     * Takes three string params: the request id, the action ("accept" or "reject") and the row
     * position. The position is stored in index, but onPostExecute replaces it with a fresh
     * search.
     */
    public class AcceptAndReject extends AsyncTask<String, String, String> {
        JSONObject continueRespone;
        int index;
        String action, requestId;

        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String... params) {
            JSONObject getInfo = new JSONObject();
            try {
               index = Integer.parseInt(params[2].toString());
               action = params[1];
               requestId = params[0];

                // The body carries the user id from PrefManager plus the trimmed request id and
                // action. A null user id makes trim throw, which also leaves continueRespone null.
                getInfo.put("user_id",new PrefManager(mContext).getUserId().trim().toString());
                getInfo.put("rid",params[0].trim().toString());
                getInfo.put("action",params[1].trim().toString());

                String response=CommonFunctions.multipartFormRequest("https://api.example/apis_controller/respond_pf_request","UTF-8",getInfo,null);
                // On any network or parse failure continueRespone stays null, and onPostExecute's
                // catch then tells the user.
                continueRespone = new JSONObject(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The row's position now: replies to earlier taps may have removed rows above it.
                index = 0;
                // The search runs before the reply is read. So when the reply is missing, the row
                // is located but continueRespone.getString then throws before any removal; the row
                // stays and can be tapped again.
                while (!feedItemList.get(index).getrequestId().equals(requestId))
                    index++;
                // Any reply other than "yes" to an acceptance still removes the row, so the row
                // goes away on refusal as well as on success.
                if (continueRespone.getString("continue").equals("yes") && action.equals("accept")) {

                    ShowMessage("Now Your are Friends");

                    // Runs only when the server takes an acceptance.
                    CommonFunctions.UploadAndCheckContactsHollaFriends(mContext);


                    feedItemList.remove(index);
                    notifyItemRemoved(index);
                    // Rebinds the rows from the removed position onward, so their click listeners
                    // pick up their new positions. For example, removing position 1 of 4 leaves 3
                    // rows and rebinds from position 1.
                    notifyItemRangeChanged(index, feedItemList.size());

                } else {

                    ShowMessage("You don't liked");
                    feedItemList.remove(index);
                    notifyItemRemoved(index);
                    notifyItemRangeChanged(index, feedItemList.size());

                }
            }
            catch (Exception e) {
                // Reached on any exception here, including a missing reply, so the message covers
                // more than connectivity.
                ShowMessage("No internet connection");
            }
        }
    }
}
