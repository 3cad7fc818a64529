/*
 * Lists invitable contacts from the invites content URI with name search and a fast scroller, and
 * reacts to SMS send and delivery reports. While the fragment is resumed, two broadcast receivers
 * listen for the "SMS_SENT" and "SMS_DELIVERED" actions, and onPause unregisters them, so reports
 * that arrive while paused are not handled here. A successful send report starts
 * SendSmsNotificationToSever with the invited number taken from the intent. That task sends the
 * user's number and the invited number to a server endpoint and logs the reply. The list side
 * follows the same loader flow as the other list fragments: reloadCursor restarts loader 0, and
 * onCreateLoader builds a name filter.
 */
package wrench.app.holla.fragments.communication;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import org.json.JSONObject;

import wrench.app.holla.R;
import wrench.app.holla.adapters.recyclerview_adapters.InvitesRecyclerViewAdapter;
import wrench.app.holla.content_providers.DataProvider;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.DividerItemDecoration;
import wrench.app.holla.helping_material.FastScroller;
import wrench.app.holla.helping_material.PrefManager;

public class InviteFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    InvitesRecyclerViewAdapter invitesRecyclerViewAdapter;
    /**
     * Both receivers are created anew in every onResume and unregistered in onPause, so each
     * registration has exactly one matching unregistration.
     */
    BroadcastReceiver smsSentReceiver, smsDeliveredReceiver;

    @Override
    public void onResume() {
        super.onResume();

        smsSentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // getResultCode holds the send outcome attached to the SMS_SENT broadcast. Codes
                // not handled below produce no toast.
                switch(getResultCode()){
                    case Activity.RESULT_OK:{
                        Toast.makeText(getActivity(), "SMS has been sent",
                                Toast.LENGTH_SHORT).show();
                        // Only a successful send is logged on the server. The sender of the SMS
                        // must put the number as the invited_number extra on the SMS_SENT intent,
                        // or a null reaches the task.
                        new SendSmsNotificationToSever().execute(intent.getStringExtra("invited_number"));
                        break;
                    }
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:{
                        Toast.makeText(getActivity(), "Generic Failure",
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case SmsManager.RESULT_ERROR_NO_SERVICE:{
                        Toast.makeText(getActivity(), "No Service",
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case SmsManager.RESULT_ERROR_NULL_PDU:{
                        Toast.makeText(getActivity(), "Null PDU",
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case SmsManager.RESULT_ERROR_RADIO_OFF:{
                        Toast.makeText(getActivity(), "Your Phone is on AirPlane Mode ",
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                }

            }
        };
        smsDeliveredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // RESULT_OK means delivered and RESULT_CANCELED means not delivered, and any other
                // code is ignored.
                switch (getResultCode()){
                    case Activity.RESULT_OK: {
                        Toast.makeText(getActivity(),"SMS Delivered",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case Activity.RESULT_CANCELED :{
                        Toast.makeText(getActivity(),"SMS not delivered",Toast.LENGTH_SHORT).show();
                        break;
                    }
                }

            }
        };

        // The receivers are registered on the activity, so onPause must unregister them on that
        // same activity.
        getActivity().registerReceiver(smsSentReceiver, new IntentFilter("SMS_SENT"));
        getActivity().registerReceiver(smsDeliveredReceiver, new IntentFilter("SMS_DELIVERED"));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering here balances the registration in onResume, so receivers from earlier
        // resumes do not stay registered.
        getActivity().unregisterReceiver(smsSentReceiver);
        getActivity().unregisterReceiver(smsDeliveredReceiver);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View invitesFragmentView = inflater.inflate(R.layout.fragment_invite, container, false);
        RecyclerView invitesRecyclerView = (RecyclerView) invitesFragmentView.findViewById(R.id.communication_tabs);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        invitesRecyclerView.setLayoutManager(layoutManager);
        invitesRecyclerView.setHasFixedSize(true);

        invitesRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        FastScroller fastScroller = (FastScroller) invitesFragmentView.findViewById(R.id.communication_fragment_viewpager);
        // Links the fast scroller view to this list.
        fastScroller.setRecyclerView(invitesRecyclerView);

        invitesRecyclerViewAdapter = new InvitesRecyclerViewAdapter(getActivity());
        // The adapter is attached right away with a null data source, and loader 0 fills it in
        // when its cursor arrives.
        invitesRecyclerViewAdapter.setDataSource(null);
        invitesRecyclerView.setAdapter(invitesRecyclerViewAdapter);
        getLoaderManager().initLoader(0, null, this);

        return invitesFragmentView;
    }

    /**
     * Restarts loader 0 with the given text so onCreateLoader runs again with it. A null or empty
     * text lists all invites.
     */
    public void reloadCursor(String inputSearchText) {
        Bundle bundle = new Bundle();
        bundle.putString("search_text", inputSearchText);
        getLoaderManager().restartLoader(0, bundle, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader result;
        // All three branches sort by display name. Only a non-empty search text adds a filter.
        if(args != null) {
            String searchText = args.getString("search_text");
            // For example, the text "jo" gives the selection "_display_name like ?" with the
            // argument "%jo%", which matches any name containing "jo".
            if (searchText != null && !searchText.equals("")) {
                invitesRecyclerViewAdapter.setSearchText(searchText);
                result = new CursorLoader(
                        getActivity(), DataProvider.CONTENT_URI_INVITES,
                        null, "_display_name like ?", new String[]{"%" + searchText + "%"},
                        "_display_name ASC");
            } else {
                // The search text is null or empty here, so every invite is listed, and the
                // adapter receives that same value.
                invitesRecyclerViewAdapter.setSearchText(searchText);
                result = new CursorLoader(
                        getActivity(), DataProvider.CONTENT_URI_INVITES,
                        null, null, null,
                        "_display_name ASC");
            }
        } else {
            // The first load from initLoader has no args, so the adapter gets no search text.
            invitesRecyclerViewAdapter.setSearchText(null);
            result = new CursorLoader(
                    getActivity(), DataProvider.CONTENT_URI_INVITES,
                    null, null, null,
                    "_display_name ASC");
        }
        return result;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Each new cursor replaces the previous one in the adapter.
        invitesRecyclerViewAdapter.setDataSource(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Clears the adapter's cursor before the loader releases it.
        invitesRecyclerViewAdapter.setDataSource(null);
    }

    /**
     * Logs the invitation on the server: the user's stored mobile number plus the invited number
     * that the SMS_SENT report carries.
     */
    public class SendSmsNotificationToSever extends AsyncTask<String, String, String> {

        /**
         * Reply parsed in doInBackground and read in onPostExecute. It stays null if the request
         * or the parsing throws, and onPostExecute's catch then absorbs the failure.
         */
        JSONObject continueRespone;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // The request carries two fields: user_number, read from PrefManager, and
            // invited_number, taken from the first argument passed to execute.
            JSONObject getInfo = new JSONObject();
            try {

                getInfo.put("user_number", (new PrefManager(getActivity()).getUserNUmber()));

                new InvitesRecyclerViewAdapter();

                getInfo.put("invited_number", params[0]);

                // Sends the fields as a UTF-8 multipart form request through CommonFunctions and
                // parses the response text as JSON. Any exception is printed, and the task returns
                // null either way.
                String response = CommonFunctions.multipartFormRequest("https://chatserver.example/holla_apis_controller/setInvitationLog",
                        "UTF-8", getInfo, null);
                continueRespone = new JSONObject(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // A reply whose continue field equals "yes" counts as success. Any other reply is
                // read for its message field, which is logged, and a missing message throws a
                // JSONException that is caught below.
                if (continueRespone.has("continue") && continueRespone.getString("continue").equals("yes")) {
                    Log.d("continue","sucess");
                } else {
                    String message = continueRespone.getString("message");
                    Log.d("message",message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
