/*
 * Shows the user's own stickers for one chat as a vertical list, fed by a CursorLoader over the
 * user-stickers content URI. onAttach takes the host activity as the listener that supplies the
 * chat ID. onCreateView inflates the layout and prepares the RecyclerView. onActivityCreated then
 * builds the adapter, wires the empty-state image and starts loader 0. The adapter is attached to
 * the RecyclerView only when the first cursor arrives, and it holds a null data source before that
 * and after a loader reset.
 */
package wrench.app.holla.fragments.chat;

import android.app.Activity;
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
import android.widget.ImageView;

import wrench.app.holla.R;
import wrench.app.holla.activities.MainActivity;
import wrench.app.holla.adapters.recyclerview_adapters.UserStickersRecyclerViewAdapter;
import wrench.app.holla.content_providers.DataProvider;
import wrench.app.holla.helping_material.DividerItemDecoration;

public class UserStickersChatFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

    RecyclerView userStickersRecyclerView;
    UserStickersRecyclerViewAdapter mUserStickersRecyclerViewAdapter;
    /**
     * Root view kept from onCreateView so that onActivityCreated can look up the empty-view
     * widgets, which relies on onCreateView having already run.
     */
    View yourOwnFragmentView;
    String chatID;

    private OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time if the host does not implement the listener, and is
            // rethrown with a message naming the activity.
            mListener = (OnFragmentInteractionListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The chat ID comes from the listener set in onAttach and is fixed into the adapter when
        // the adapter is constructed.
        chatID = mListener.getUserStickersChatID();

        mUserStickersRecyclerViewAdapter = new UserStickersRecyclerViewAdapter(getActivity(), chatID);
        View emptyView = yourOwnFragmentView.findViewById(R.id.empty_view_root_view);
        ImageView emptyImageView = (ImageView)yourOwnFragmentView.findViewById(R.id.imageview_holder);
        emptyImageView.setImageResource(R.drawable.yourown);

        emptyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty-state image relaunches MainActivity with current_page set to
                // "2" and finishes the hosting activity, so the user leaves this chat screen.
                Intent mainActivityMakeOwnStickersIntent = new Intent(getActivity(), MainActivity.class);
                mainActivityMakeOwnStickersIntent.putExtra("current_page", "2");
                getActivity().startActivity(mainActivityMakeOwnStickersIntent);
                getActivity().finish();
            }
        });

        mUserStickersRecyclerViewAdapter.setEmptyView(emptyView);
        // Starts with a null data source until onLoadFinished hands over the first cursor.
        mUserStickersRecyclerViewAdapter.setDataSource(null);

        // initLoader reuses an existing loader with ID 0 if one survives re-creation, so its
        // cursor is redelivered instead of being queried again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){


        yourOwnFragmentView = inflater.inflate(R.layout.fragment_your_own, container, false);
        userStickersRecyclerView = (RecyclerView) yourOwnFragmentView.findViewById(R.id.own_stickers_recyclerview);
        userStickersRecyclerView.setHasFixedSize(true);

        userStickersRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        userStickersRecyclerView.setLayoutManager(layoutManager);

        return yourOwnFragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Turns off this fragment's options-menu contribution each time it resumes.
        setHasOptionsMenu(false);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Full projection and no selection, sorted by highest _id first.
        return new CursorLoader(
                getActivity(), DataProvider.CONTENT_URI_USER_STICKERS, null, null, null,
                "_id DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        mUserStickersRecyclerViewAdapter.setDataSource(data);
        // Only the first delivery attaches the adapter, and later deliveries just swap the cursor
        // inside it.
        if(userStickersRecyclerView.getAdapter() == null) {
            userStickersRecyclerView.setAdapter(mUserStickersRecyclerViewAdapter);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Drops the cursor so the adapter stops reading from one the loader is about to release.
        mUserStickersRecyclerViewAdapter.setDataSource(null);
    }

    /**
     * Must be implemented by the hosting activity, because onAttach casts the activity to this
     * type.
     */
    public interface OnFragmentInteractionListener {
        String getUserStickersChatID();
    }
}
