package wrench.app.holla.fragments.other;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import wrench.app.holla.R;
import wrench.app.holla.adapters.recyclerview_adapters.MessagesRecyclerViewAdapter;
import wrench.app.holla.content_providers.DataProvider;

/**
 * The messages of the chat that the host activity names, newest at the bottom. The cursor runs
 * newest first and the list is laid out from the bottom, so the row after a message in the cursor
 * is the one shown above it (the adapter reads it as the previous sender).
 */
public class MessagesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private OnFragmentInteractionListener mListener;
    RecyclerView messagesRecyclerView;
    MessagesRecyclerViewAdapter messagesRecyclerViewAdapter;
    String chatID;

    public MessagesFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View messagesFragmentView = inflater.inflate(R.layout.fragment_messages, container, false);
        messagesRecyclerView = (RecyclerView) messagesFragmentView.findViewById(R.id.messages_recyclerview);
        // Reverse layout puts position 0, the newest message, at the bottom.
        messagesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true));

        messagesRecyclerViewAdapter = new MessagesRecyclerViewAdapter(getActivity());
        // The adapter is attached in onLoadFinished, once the first cursor arrives.
        messagesRecyclerViewAdapter.setDataSource(null);
        return messagesFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read here, not on attach: a fragment inflated from the activity layout is attached
        // before the activity has read the chat id from its extras.
        chatID = mListener.getChatID();
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The collection URI is used because inserts and deletes notify messages/<_id>, which
        // reaches observers of "messages" but not of "messages/<chat id>".
        return new CursorLoader(getActivity(), DataProvider.CONTENT_URI_MESSAGES, null,
                "_chat_id = ?", new String[]{chatID == null ? "" : chatID}, "_id DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        messagesRecyclerViewAdapter.setDataSource(data);
        if (messagesRecyclerView.getAdapter() == null) {
            messagesRecyclerView.setAdapter(messagesRecyclerViewAdapter);
        }
        // Keeps the newest message in sight when one is sent or received.
        messagesRecyclerView.scrollToPosition(0);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        messagesRecyclerViewAdapter.setDataSource(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the host activity to name the chat whose messages are shown.
     */
    public interface OnFragmentInteractionListener {
        String getChatID();
    }
}
