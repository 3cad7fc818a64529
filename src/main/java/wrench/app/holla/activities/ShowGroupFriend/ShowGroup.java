/*
 * Loads a group's members and shows them with GroupRecyclerAdapter. onCreate takes the group id
 * from the intent, wires the add-member and back buttons, then calls servertast, which runs
 * AsyncHttpTask to post the id to the server. On the main thread, the task turns each returned
 * member into a SetData and records every member id in getIds. It flags the current user's own row
 * when that user is an admin, and only then shows the add-member button. getIds is the list the
 * add-member dialog later receives.
 */
package wrench.app.holla.activities.ShowGroupFriend;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import wrench.app.holla.R;
import wrench.app.holla.fragments.other.AddMoreMemberInGroupDialogFragment;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.DividerItemDecoration;
import wrench.app.holla.helping_material.PrefManager;

public class ShowGroup extends AppCompatActivity {
    GroupRecyclerAdapter adapter;
    private RecyclerView mRecyclerView;
    private List<SetData> feedItemList = new ArrayList<>();
    ProgressBar pb;
    /**
     * This screen's group id, set in onCreate.
     */
    String getchatid = "";
    ImageButton AddGroupMember;
    /**
     * User ids of every loaded member, the current user included. It is an ArrayList, which the
     * cast when opening the dialog relies on.
     */
    List<String> getIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showgroup_list);

        // The two flag calls let setStatusBarColor take effect; the call needs Lollipop or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.ChatSideStatusbarColor));
        }
        pb = (ProgressBar) findViewById(R.id.progressBar);

        getchatid = getIntent().getStringExtra("group_id");

        // Keeps the text between the first and second underscore, e.g. "g_42" gives "42" and
        // "a_17_x" gives "17". An id without an underscore makes this index throw.
        getchatid = getchatid.split("_")[1];
        Log.d("chatid", getchatid);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this.getApplicationContext(), LinearLayoutManager.VERTICAL));

        AddGroupMember = (ImageButton) findViewById(R.id.addgroup);
        AddGroupMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Bundle args = new Bundle();

                // The dialog receives the group id and every loaded member id under GroupId and
                // GroupMemberId.
                args.putString("GroupId", getchatid);
                args.putStringArrayList("GroupMemberId", (ArrayList<String>)getIds);
                AddMoreMemberInGroupDialogFragment AddGroupMemberGroupDialogFragment = AddMoreMemberInGroupDialogFragment.newInstance();
                AddGroupMemberGroupDialogFragment.setArguments(args);
                AddGroupMemberGroupDialogFragment.show(getSupportFragmentManager(), "CreateGroupDialog");
            }
        });

        ImageButton back = (ImageButton) findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Called last, once the recycler view and buttons exist, since onPostExecute uses them on
        // the main thread.
        servertast();
    }
    public void servertast() {
        new AsyncHttpTask().execute();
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

                // The request carries only the group id, not the user id.
                getInfo.put("group_id",getchatid);

                String response=CommonFunctions.multipartFormRequest("https://api.example/apis_controller/getgroupmembers","UTF-8",getInfo, null);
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
                if (continueRespone.getString("continue").equals("yes")) {


                    // A missing members array gives null here, and posts.length() then throws into
                    // the catch.
                    JSONArray posts = continueRespone.optJSONArray("members");

                    pb.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);


                    if(feedItemList == null)
                        feedItemList = new ArrayList<SetData>();


                    for (int i = 0; i < posts.length(); i++) {

                        JSONObject post = posts.optJSONObject(i);

                        SetData item = new SetData();
                        // optString turns missing fields into "", so each item is filled with
                        // text, never null.
                        item.setTitle(post.optString("name"));
                        item.setThumbnail(post.optString("image"));
                        item.setUserid(post.optString("user_id"));
                        item.setAdmin(post.optString("admin"));

                        // Marks the row as "you are admin" only on the current user's own row, and
                        // only when that user is an admin; the adapter then shows remove buttons
                        // on the other rows, wherever that row is in the list.
                        if ((new PrefManager(getApplicationContext()).getUserId()).equals(post.optString("user_id")) && post.optString("admin").equals("true")) {
                            getIds.add(post.optString("user_id"));
                            item.setYouAdmin("true");
                            feedItemList.add(item);
                            AddGroupMember.setVisibility(View.VISIBLE);

                        }else{
                            // Every other member, and the current user when not an admin, is added
                            // with youAdmin "false"; the id goes into getIds either way.
                            getIds.add(post.optString("user_id"));
                            item.setYouAdmin("false");
                            feedItemList.add(item);
                        }

                    }
                    // The adapter shares feedItemList and gets the group id it sends with each
                    // removal.
                    adapter= new GroupRecyclerAdapter(getApplicationContext(), feedItemList,getchatid);
                    mRecyclerView.setAdapter(adapter);
                } else {
                    pb.setVisibility(View.GONE);
                    // Shows the server's message for a reply other than yes; an absent message
                    // gives an empty toast.
                    Toast.makeText(ShowGroup.this, continueRespone.optString("message"), Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e) {
                // no reply (continueRespone stays null) or one that cannot be read
                pb.setVisibility(View.GONE);
                Toast.makeText(ShowGroup.this, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
