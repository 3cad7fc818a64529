/*
 * Lists friend profiles from the profile content URI in a RecyclerView and lets the user filter
 * them by display name. onCreateView reads the optional sticker_data and sticker_data_type
 * arguments and passes them to the adapter. It also wires the floating button, the find-friends
 * panels and the empty-state image, attaches the adapter with no data and starts loader 0.
 * reloadCursor restarts that loader with a search text, and onCreateLoader turns the text into a
 * LIKE filter and also pushes it into the adapter. onLoadFinished and onLoaderReset swap the
 * adapter's cursor.
 */
package wrench.app.holla.fragments.communication;

import android.content.Intent;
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
import android.widget.LinearLayout;

import jp.wasabeef.recyclerview.animators.LandingAnimator;

import wrench.app.holla.R;
import wrench.app.holla.activities.FindFriendsContactsWise;
import wrench.app.holla.activities.FriendRequest;
import wrench.app.holla.adapters.recyclerview_adapters.FriendsRecyclerViewAdapter;
import wrench.app.holla.content_providers.DataProvider;
import wrench.app.holla.helping_material.DividerItemDecoration;
import wrench.app.holla.helping_material.PrefManager;
import wrench.app.holla.viewpagers.CommunicationViewPager;

public class FriendsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

    FriendsRecyclerViewAdapter friendsRecyclerViewAdapter;
    /**
     * The layout of this fragment's view, set each time the view is created.
     */
    public LinearLayout LookingFriendLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        String stickerData = null;
        String stickerDataType = null;

        if(getArguments() != null){
            stickerData = getArguments().getString("sticker_data");
            stickerDataType = getArguments().getString("sticker_data_type");

            // An empty sticker_data string is turned into null, so the adapter sees the same value
            // as when the argument is missing.
            if(stickerData != null && stickerData.equals(""))
                stickerData = null;


        }


        View friendsFragmentView = inflater.inflate(R.layout.fragment_friends, container, false);
        RecyclerView friendsRecyclerView = (RecyclerView)friendsFragmentView.findViewById(R.id.friends_recyclerview);
        FloatingActionButton CreateGroup = (FloatingActionButton)friendsFragmentView.findViewById(R.id.creategroup);

        CreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating button starts the FriendRequest activity.
                startActivity(new Intent(getActivity(),FriendRequest.class));
            }
        });

        LinearLayout findoneside = (LinearLayout)friendsFragmentView.findViewById(R.id.findone);
        LookingFriendLayout = (LinearLayout)friendsFragmentView.findViewById(R.id.LookingFriendLayout);
        LinearLayout findsecondside = (LinearLayout)friendsFragmentView.findViewById(R.id.findtwo);

        PrefManager pref = new PrefManager(getActivity());

        // The find-friends prompt is made visible only when PrefManager reports no stored mobile
        // number. Otherwise it keeps whatever visibility the layout gives it.
        if(!pref.isMobileNumberInserted()) {
            LookingFriendLayout.setVisibility(View.VISIBLE);
        }

        // Both find panels open the same contacts-based FindFriendsContactsWise activity.
        findoneside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),FindFriendsContactsWise.class));
            }
        });

        findsecondside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),FindFriendsContactsWise.class));
            }
        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        friendsRecyclerView.setLayoutManager(layoutManager);
        friendsRecyclerView.setHasFixedSize(true);

        friendsRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // LandingAnimator animates rows as they are added to or removed from the list.
        friendsRecyclerView.setItemAnimator(new LandingAnimator());


        friendsRecyclerViewAdapter = new FriendsRecyclerViewAdapter(getActivity(),stickerData, stickerDataType);

        View emptyView = friendsFragmentView.findViewById(R.id.empty_view_root_view);
        ImageView emptyImageView = (ImageView)friendsFragmentView.findViewById(R.id.imageview_holder);
        emptyImageView.setImageResource(R.drawable.contacts);

        // Tapping the empty-state image switches the host's CommunicationViewPager to page 1,
        // which requires the activity to contain that pager.
        emptyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CommunicationViewPager)getActivity().findViewById(R.id.communication_fragment_viewpager)).setCurrentItem(1);
            }
        });


        friendsRecyclerViewAdapter.setEmptyView(emptyView);
        // The adapter is attached right away with a null data source, and the loader fills it in
        // later through onLoadFinished.
        friendsRecyclerViewAdapter.setDataSource(null);
        friendsRecyclerView.setAdapter(friendsRecyclerViewAdapter);
        getLoaderManager().initLoader(0, null, this);

        return friendsFragmentView;
    }

    /**
     * Restarts loader 0 with the given text. Any query still running is replaced, and
     * onCreateLoader runs again with the new args. A null or empty text lists all profiles.
     */
    public void reloadCursor(String inputSearchText) {
        Bundle bundle = new Bundle();
        bundle.putString("search_text", inputSearchText);
        getLoaderManager().restartLoader(0, bundle, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // There are three cases: a non-empty search text filters by name, a null or empty text
        // lists everything by name, and no args at all (the first initLoader) lists everything
        // unsorted.
        CursorLoader result = null;
        if(args != null) {
            String searchText = args.getString("search_text");
            // For example, the text "ann" gives the selection "_display_name like ?" with the
            // argument "%ann%". This matches any name that contains "ann", and SQLite LIKE ignores
            // ASCII case.
            if (searchText != null && !searchText.equals("")) {
                friendsRecyclerViewAdapter.setSearchText(searchText);
                result = new CursorLoader(
                        getActivity(), DataProvider.CONTENT_URI_PROFILE,
                        null, "_display_name like ?", new String[]{"%" + searchText + "%"},
                        "_display_name ASC");
            } else {
                // The search text is null or empty here, so the adapter receives that same value
                // and every profile is listed in name order.
                friendsRecyclerViewAdapter.setSearchText(searchText);
                result = new CursorLoader(
                        getActivity(), DataProvider.CONTENT_URI_PROFILE,
                        null, null, null,
                        "_display_name ASC");
            }
        } else {
                // The first load from initLoader carries no args, so there is no search text and
                // no sort order, and rows come back in whatever order the provider returns them.
                friendsRecyclerViewAdapter.setSearchText(null);
                result = new CursorLoader(
                        getActivity(), DataProvider.CONTENT_URI_PROFILE,
                        null, null, null,
                        null);
        }
        return result;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Each new cursor replaces the previous one in the adapter, including after a restart for
        // a new search.
        friendsRecyclerViewAdapter.setDataSource(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Clears the adapter's cursor before the loader releases it.
        friendsRecyclerViewAdapter.setDataSource(null);
    }
}
