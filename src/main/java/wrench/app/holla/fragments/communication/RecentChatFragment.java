/*
 * Lists recent chats from the recent-chats content URI, newest last message first, and lets the
 * user filter them by group name. onCreateView reads the optional sticker arguments for the
 * adapter, wires the create-group button and the empty-state image, and starts loader 0. The
 * adapter is attached to the RecyclerView only when the first cursor arrives in onLoadFinished.
 * reloadCursor restarts the loader with a search text, which onCreateLoader turns into a LIKE
 * filter. Whenever the page becomes visible to the user, it calls cancelAll on the notification
 * manager held statically by GcmBroadcastReceiver.
 */
package wrench.app.holla.fragments.communication;

import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import wrench.app.holla.R;
import wrench.app.holla.adapters.recyclerview_adapters.RecentChatsRecyclerViewAdapter;
import wrench.app.holla.broadcast_receivers.GcmBroadcastReceiver;
import wrench.app.holla.content_providers.DataProvider;
import wrench.app.holla.fragments.other.CreateGroupDialogFragment;
import wrench.app.holla.helping_material.DividerItemDecoration;
import wrench.app.holla.viewpagers.CommunicationViewPager;

public class RecentChatFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    RecyclerView recentChatsRecylcerView;
    RecentChatsRecyclerViewAdapter recentChatsRecyclerViewAdapter;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            try {
                new GcmBroadcastReceiver();
                GcmBroadcastReceiver.mNotificationManager.cancelAll();
            } catch (Exception e) {
                /* Exception so do nothing */
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String stickerData = null;
        String stickerDataType = null;

        if(getArguments() != null){
            stickerData = getArguments().getString("sticker_data");
            stickerDataType = getArguments().getString("sticker_data_type");

            // An empty sticker_data string is turned into null, matching the case where the
            // argument is missing.
            if(stickerData != null && stickerData.equals(""))
                stickerData = null;


        }
        View recentChatFragmentView = inflater.inflate(R.layout.fragment_recent_chat, container, false);
        recentChatsRecylcerView = (RecyclerView) recentChatFragmentView.findViewById(R.id.recent_chats_recyclerview);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recentChatsRecylcerView.setLayoutManager(layoutManager);
        recentChatsRecylcerView.setHasFixedSize(true);

        recentChatsRecylcerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // The sticker data and its type are handed to the adapter at construction and are fixed
        // for this view's lifetime.
        recentChatsRecyclerViewAdapter = new RecentChatsRecyclerViewAdapter(getActivity(), stickerData, stickerDataType);
        View emptyView = recentChatFragmentView.findViewById(R.id.empty_view_root_view);
        FloatingActionButton CreateGroup = (FloatingActionButton)recentChatFragmentView.findViewById(R.id.creategroup);

        CreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the create-group dialog through the activity's support fragment manager
                // under the tag "CreateGroupDialog".
                CreateGroupDialogFragment createGroupDialogFragment = CreateGroupDialogFragment.newInstance();
                createGroupDialogFragment.show(getActivity().getSupportFragmentManager(), "CreateGroupDialog");
            }
        });

        ImageView emptyImageView = (ImageView)recentChatFragmentView.findViewById(R.id.imageview_holder);
        emptyImageView.setImageResource(R.drawable.holla);

        emptyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CommunicationViewPager)getActivity().findViewById(R.id.communication_fragment_viewpager)).setCurrentItem(0);
            }
        });

        recentChatsRecyclerViewAdapter.setEmptyView(emptyView);
        // The adapter gets a null data source but is not yet attached to the list. onLoadFinished
        // attaches it once the first cursor arrives.
        recentChatsRecyclerViewAdapter.setDataSource(null);

        getLoaderManager().initLoader(0, null, this);

        return recentChatFragmentView;
    }

    /**
     * Restarts loader 0 with the given text so onCreateLoader runs again. A null or empty text
     * lists all recent chats.
     */
    public void reloadCursor(String inputSearchText) {
        Bundle bundle = new Bundle();
        bundle.putString("search_text", inputSearchText);
        getLoaderManager().restartLoader(0, bundle, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        CursorLoader result = null;
        // All three branches sort by _last_message_date descending. Only a non-empty search text
        // adds a filter.
        if(args != null) {
            String searchText = args.getString("search_text");
            // For example, the text "team" gives the selection "_group_name like ?" with the
            // argument "%team%", so any chat whose group name contains "team" matches.
            if (searchText != null && !searchText.equals("")) {
                recentChatsRecyclerViewAdapter.setSearchText(searchText);
                result = new CursorLoader(
                        getActivity(), DataProvider.CONTENT_URI_RECENT_CHATS,
                        null, "_group_name like ?", new String[]{"%" + searchText + "%"},
                        "_last_message_date DESC");
            } else {
                // The search text is null or empty here, so every chat is listed, and the adapter
                // receives that same value.
                recentChatsRecyclerViewAdapter.setSearchText(searchText);
                result = new CursorLoader(
                        getActivity(), DataProvider.CONTENT_URI_RECENT_CHATS,
                        null, null, null,
                        "_last_message_date DESC");
            }
        } else {
            // The first load from initLoader has no args, so the adapter gets no search text.
            recentChatsRecyclerViewAdapter.setSearchText(null);
            result = new CursorLoader(
                    getActivity(), DataProvider.CONTENT_URI_RECENT_CHATS,
                    null, null, null,
                    "_last_message_date DESC");
        }
        return result;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        recentChatsRecyclerViewAdapter.setDataSource(data);
        // Only the first delivery attaches the adapter, and later deliveries just swap the cursor
        // inside it.
        if(recentChatsRecylcerView.getAdapter() == null) {
            recentChatsRecylcerView.setAdapter(recentChatsRecyclerViewAdapter);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Clears the adapter's cursor before the loader releases it.
        recentChatsRecyclerViewAdapter.setDataSource(null);
    }
}
