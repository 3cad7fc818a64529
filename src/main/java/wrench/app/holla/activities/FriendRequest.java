package wrench.app.holla.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import wrench.app.holla.R;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.Constants;
import wrench.app.holla.helping_material.NetworkStatus;
import wrench.app.holla.helping_material.PrefManager;

/**
 * Finds Holla users by name and sends them friend requests.
 * Search: fields user_id and term; the reply's users[] carry user_id, name and dp.
 * Request: fields user_id and friend_id (the found user's user_id).
 */
public class FriendRequest extends Activity {

    EditText searchEditText;
    ProgressBar searchProgressBar;
    TextView emptyTextView;
    /**
     * Shared by the adapter and both tasks, and changed only in onPostExecute on the main thread,
     * so the list and adapter stay in step.
     */
    List<FoundUser> foundUsers = new ArrayList<>();
    FoundUsersAdapter foundUsersAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_request);

        searchEditText = (EditText) findViewById(R.id.friend_search_edittext);
        searchProgressBar = (ProgressBar) findViewById(R.id.friend_search_progressbar);
        emptyTextView = (TextView) findViewById(R.id.friend_search_empty_textview);
        ListView resultsListView = (ListView) findViewById(R.id.friend_search_results_listview);
        ImageButton searchButton = (ImageButton) findViewById(R.id.friend_search_button);

        foundUsersAdapter = new FoundUsersAdapter();
        resultsListView.setAdapter(foundUsersAdapter);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Trims the term and refuses an empty one, or a missing connection, before a search starts.
     */
    private void search() {
        String term = searchEditText.getText().toString().trim();
        if (term.isEmpty()) {
            searchEditText.requestFocus();
            Toast.makeText(this, "Enter a name to search", Toast.LENGTH_SHORT).show();
        } else if (!NetworkStatus.isNetworkStatusAvialable(this)) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
        } else {
            new SearchUsers().execute(term);
        }
    }

    /**
     * A user the search returned; requestSent turns true once the server takes the request.
     */
    static class FoundUser {
        String userId, name, picture;
        boolean requestSent;
    }

    /**
     * Takes the term as params[0] and yields the raw reply, or null when building or sending the
     * request fails.
     */
    class SearchUsers extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            searchProgressBar.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject fields = new JSONObject();
                fields.put("user_id", new PrefManager(getApplicationContext()).getUserId());
                fields.put("term", params[0]);
                return CommonFunctions.multipartFormRequest(Constants.Server.HOLLA_SEARCHFRIEND, "UTF-8", fields, null);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            searchProgressBar.setVisibility(View.GONE);
            // Old results are cleared before parsing, so a failed search shows the message instead
            // of the previous users.
            foundUsers.clear();
            String message = "No user found";
            try {
                JSONObject responseJSONObject = new JSONObject(response);
                // Only "continue" equal to "yes" counts as success; a missing key gives "", which
                // counts as failure.
                if (responseJSONObject.optString("continue").equals("yes")) {
                    JSONArray users = responseJSONObject.optJSONArray("users");
                    // A missing users array gives no rows, and so the "No user found" text.
                    for (int i = 0; users != null && i < users.length(); i++) {
                        JSONObject user = users.getJSONObject(i);
                        FoundUser foundUser = new FoundUser();
                        foundUser.userId = user.optString("user_id");
                        foundUser.name = user.optString("name");
                        // optString gives "" for a missing dp, which the adapter treats as no
                        // picture.
                        foundUser.picture = user.optString("dp");
                        foundUsers.add(foundUser);
                    }
                } else {
                    // The server's message is shown when it sends one; otherwise the default
                    // stays.
                    message = responseJSONObject.optString("message", message);
                }
            } catch (Exception e) {
                // No reply, or a reply that is not JSON.
                message = "Please check your Internet connection";
            }
            foundUsersAdapter.notifyDataSetChanged();
            // The message shows only when nothing was found, so a success with an empty list shows
            // "No user found".
            if (foundUsers.isEmpty()) {
                emptyTextView.setText(message);
                emptyTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends one request for foundUser; success marks it sent, so its row keeps a disabled "Sent"
     * button.
     */
    class SendRequest extends AsyncTask<String, String, String> {
        FoundUser foundUser;

        SendRequest(FoundUser foundUser) {
            this.foundUser = foundUser;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject fields = new JSONObject();
                fields.put("user_id", new PrefManager(getApplicationContext()).getUserId());
                fields.put("friend_id", foundUser.userId);
                return CommonFunctions.multipartFormRequest(Constants.Server.HOLLA_ADDFRIEND, "UTF-8", fields, null);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                JSONObject responseJSONObject = new JSONObject(response);
                if (responseJSONObject.optString("continue").equals("yes")) {
                    foundUser.requestSent = true;
                    Toast.makeText(FriendRequest.this, "Friend request sent", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FriendRequest.this, responseJSONObject.optString("message", "Request not sent"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(FriendRequest.this, "Please check your Internet connection", Toast.LENGTH_SHORT).show();
            }
            // Redrawn in every case: after a failure the row is rebuilt with requestSent still
            // false, which enables Add again.
            foundUsersAdapter.notifyDataSetChanged();
        }
    }

    class FoundUsersAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return foundUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return foundUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions; the adapter reports no stable ids, and the list is replaced on
            // every search.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so every view below is set on each call and nothing from an earlier
            // user stays.
            if (convertView == null)
                convertView = LayoutInflater.from(FriendRequest.this).inflate(R.layout.friend_request_row, parent, false);

            final FoundUser foundUser = foundUsers.get(position);
            ImageView pictureImageView = (ImageView) convertView.findViewById(R.id.friend_request_row_imageview);
            TextView nameTextView = (TextView) convertView.findViewById(R.id.friend_request_row_name_textview);
            final Button addButton = (Button) convertView.findViewById(R.id.friend_request_row_add_button);

            nameTextView.setText(foundUser.name);
            // Only a non-empty URL goes to Picasso; otherwise the default picture is set directly,
            // so a reused row drops the earlier picture.
            if (foundUser.picture != null && !foundUser.picture.isEmpty())
                Picasso.with(FriendRequest.this).load(foundUser.picture)
                        .error(R.drawable.account_new)
                        .placeholder(R.drawable.account_new).into(pictureImageView);
            else
                pictureImageView.setImageResource(R.drawable.account_new);

            addButton.setText(foundUser.requestSent ? "Sent" : "Add");
            addButton.setEnabled(!foundUser.requestSent);
            // A new listener is set each time so it refers to this row's user, not the user the
            // view was first made for.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkStatus.isNetworkStatusAvialable(FriendRequest.this)) {
                        // Disabled while the request is on its way so it is sent once.
                        addButton.setEnabled(false);
                        new SendRequest(foundUser).execute();
                    } else {
                        Toast.makeText(FriendRequest.this, "No internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return convertView;
        }
    }
}
