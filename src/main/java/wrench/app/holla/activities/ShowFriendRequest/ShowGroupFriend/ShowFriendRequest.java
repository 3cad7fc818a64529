/*
 * Fetches the user's pending friend requests and shows them in a list. onCreate checks
 * connectivity, starts AsyncHttpTask and sets up the RecyclerView. The task posts the user id to
 * the server in the background. Then, on the main thread, it clears the stored friend-request
 * flag, builds one SetFriendRequestData per request and hands feedItemList to a
 * FreiendRequestRecyclerAdapter. The adapter later removes accepted or rejected rows from that
 * same list.
 */
package wrench.app.holla.activities.ShowFriendRequest.ShowGroupFriend;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import wrench.app.holla.R;
import wrench.app.holla.fragments.main.CommunicationFragment;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.DividerItemDecoration;
import wrench.app.holla.helping_material.NetworkStatus;
import wrench.app.holla.helping_material.PrefManager;

public class ShowFriendRequest extends Activity {
    ProgressBar pb;
    private FreiendRequestRecyclerAdapter adapter;
    /**
     * Static, so it holds the list view of the most recently created instance of this screen.
     */
    public static RecyclerView mRecyclerView;
    private List<SetFriendRequestData> feedItemList = new ArrayList<>();
    String WhereWasCame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showfriendrequest_list);

        final Bundle extras = getIntent().getExtras();
        // The intent must carry extras, or this line throws. The HereIsGoing value is read again
        // in onPostExecute, where a missing key makes equals throw into the task's catch.
        WhereWasCame = extras.getString("HereIsGoing");

        pb = (ProgressBar)findViewById(R.id.progressBar);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("Friend Requests");


        NetworkStatus networkStatus=new NetworkStatus();
        // The task starts before the RecyclerView below is set up. This works because
        // onPostExecute runs on the main thread, which reaches it only after onCreate returns.
        if (networkStatus.isNetworkStatusAvialable(this))
            new AsyncHttpTask().execute();
        else {
            pb.setVisibility(View.GONE);
            Toast.makeText(this,"check internet connection",Toast.LENGTH_SHORT).show();
        }

        // setStatusBarColor takes effect only with system-bar backgrounds drawn and the
        // translucent status flag cleared, hence the two flag calls first; the call needs Lollipop
        // or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.ChatSideStatusbarColor));
        }

        //recycler view setup
        mRecyclerView=(RecyclerView)findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this.getApplicationContext(), LinearLayoutManager.VERTICAL));

        ImageButton back = (ImageButton) findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public class AsyncHttpTask extends AsyncTask<String, String, String> {
        JSONObject continueRespone;

        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String... params) {

            JSONObject getInfo = new JSONObject();
            try {

                // The server looks up requests by the user id kept in PrefManager.
                getInfo.put("user_id",new PrefManager(getApplicationContext()).getUserId());
                String response=CommonFunctions.multipartFormRequest("https://api.example/apis_controller/get_pf_list","UTF-8",getInfo,null);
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
                // A null response, from a failed request, throws here; the catch then hides the
                // progress bar and says so.
                if (continueRespone.getString("continue").equals("yes")) {

                    // Both branches reset the friend-request preference to "false" and recolor the
                    // static AddFriend view. Any error there, such as that view not being set yet,
                    // is ignored so the list still loads.
                    if (WhereWasCame.equals("GCM")) {

                        new PrefManager(getApplicationContext()).setFriendRequest("false");
                        try{
                            new CommunicationFragment();
                            CommunicationFragment.AddFriend.setBackgroundColor(Color.parseColor("#04ffffff"));
                        }
                        catch (Exception e){}
                    }
                    else {
                        new PrefManager(getApplicationContext()).setFriendRequest("false");
                        try{
                            new CommunicationFragment();
                            CommunicationFragment.AddFriend.setBackgroundColor(Color.parseColor("#04ffffff"));
                        }catch (Exception e){}

                    }

                    // optJSONArray gives null when requests is absent, so posts.length() below
                    // throws into the catch.
                    JSONArray posts = continueRespone.optJSONArray("requests");

                    pb.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);


                    if(feedItemList == null)
                        feedItemList = new ArrayList<SetFriendRequestData>();


                    for (int i = 0; i < posts.length(); i++) {


                        JSONObject post = posts.optJSONObject(i);

                        SetFriendRequestData item = new SetFriendRequestData();
                        // optString gives "" for a missing field, so each row gets text rather
                        // than null.
                        item.setTitle(post.optString("name"));
                        item.setThumbnail(post.optString("dp"));
                        item.setrequestId(post.optString("request_id"));
                        feedItemList.add(item);
                    }

                    // The adapter gets the application context and this same list, so its removals
                    // change feedItemList here.
                    adapter= new FreiendRequestRecyclerAdapter(getApplicationContext(), feedItemList);
                    mRecyclerView.setAdapter(adapter);

                } else {

                    ShowMessage("No friend requests");

                }
            }
            catch (Exception e) {
                ShowMessage("check internet connection");
            }
        }

        /**
         * Also hides the progress bar, so the no-requests and failure paths both clear it; the
         * success path hides it itself.
         */
        public void  ShowMessage(String Message) {
            Toast.makeText(ShowFriendRequest.this,Message,Toast.LENGTH_SHORT).show();
            pb.setVisibility(View.GONE);

        }

    }
}
