/*
 * Shows the user's own stickers as a vertical list, newest first, loaded by a CursorLoader over
 * the user-stickers content URI. onCreateView builds the list, attaches the adapter with no data
 * and starts loader 0. onLoadFinished then hands each new cursor to the adapter, and onLoaderReset
 * drops it. When there is nothing to show, the empty-state image is visible, and tapping it moves
 * the main pager to page index 2. onResume reports a screen view through the analytics tracker
 * that onCreateView fetched.
 */
package wrench.app.holla.fragments.stickers;

import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import wrench.app.holla.R;
import wrench.app.holla.activities.settings.GoogleAnalytic;
import wrench.app.holla.adapters.recyclerview_adapters.UserStickersRecyclerViewAdapter;
import wrench.app.holla.content_providers.DataProvider;
import wrench.app.holla.helping_material.DividerItemDecoration;
import wrench.app.holla.viewpagers.MainViewPager;

public class YourOwnFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    /**
     * Assigned in onCreateView and read in onResume. The fragment lifecycle runs onCreateView
     * before onResume, so the tracker is set by the time it is used.
     */
    Tracker mTracker;
    private UserStickersRecyclerViewAdapter userStickersRecyclerViewAdapter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast requires the host activity's Application to be a GoogleAnalytic; any other
        // Application class throws ClassCastException here.
        GoogleAnalytic application = (GoogleAnalytic) getActivity().getApplication();

        mTracker = application.getDefaultTracker();

        // Inflate the layout for this fragment
        View yourOwnFragmentView = inflater.inflate(R.layout.fragment_your_own, container, false);

        RecyclerView ownStickersRecyclerView = (RecyclerView) yourOwnFragmentView.findViewById(R.id.own_stickers_recyclerview);

        // Tells the RecyclerView that item changes never alter its own size, so it can skip a full
        // relayout when the data changes.
        ownStickersRecyclerView.setHasFixedSize(true);

        ownStickersRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        ownStickersRecyclerView.setLayoutManager(layoutManager);


        // The adapter starts with no cursor; real rows only arrive later through onLoadFinished.
        userStickersRecyclerViewAdapter = new UserStickersRecyclerViewAdapter(getActivity(), null, YourOwnFragment.this);


        // Empty View Point
        View emptyView = yourOwnFragmentView.findViewById(R.id.empty_view_root_view);

        ImageView emptyImageView = (ImageView) yourOwnFragmentView.findViewById(R.id.imageview_holder);

        emptyImageView.setImageResource(R.drawable.yourown);

        // This assumes the host activity's layout contains a MainViewPager with id main_viewpager.
        // If it does not, the cast fails or the lookup returns null when the image is tapped.
        emptyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainViewPager) getActivity().findViewById(R.id.main_viewpager)).setCurrentItem(2, true);
            }
        });

        // The empty view is registered before any data source is set, so the adapter already has
        // it when the first cursor arrives.
        userStickersRecyclerViewAdapter.setEmptyView(emptyView);

        userStickersRecyclerViewAdapter.setDataSource(null);

        ownStickersRecyclerView.setAdapter(userStickersRecyclerViewAdapter);

        // Loader id 0 with this fragment as callbacks. If a loader with this id already exists,
        // LoaderManager reconnects to it and redelivers its last cursor instead of running the
        // query again.
        getLoaderManager().initLoader(0, null, YourOwnFragment.this);

        return yourOwnFragmentView;
    }


    @Override
    public void onResume() {
        super.onResume();

        mTracker.setScreenName("Make your own " );
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Called on every resume, so this fragment never adds items to the options menu.
        setHasOptionsMenu(false);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns all columns and all rows, ordered by _id descending, so the row with the highest
        // _id is bound first.
        return new CursorLoader(getActivity(), DataProvider.CONTENT_URI_USER_STICKERS, null, null, null, "_id DESC" );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader owns and closes its cursors; the adapter only receives each new one.
        userStickersRecyclerViewAdapter.setDataSource(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Runs when the loader's cursor is about to become unusable, so the adapter must stop
        // reading it here.
        userStickersRecyclerViewAdapter.setDataSource(null);
    }
}
