package wrench.app.holla.fragments.other;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import wrench.app.holla.R;
import wrench.app.holla.adapters.recyclerview_adapters.AddMoreMemberInGroupContactsRecyclerViewAdapter;
import wrench.app.holla.content_providers.DataProvider;
import wrench.app.holla.helping_material.DividerItemDecoration;
import wrench.app.holla.helping_material.NetworkStatus;

/**
 * Full-screen dialog for adding contacts to an existing group. Arguments: "GroupId", the group's
 * server id, and "GroupMemberId", the user ids already in the group (shown checked and locked).
 */
public class AddMoreMemberInGroupDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    RecyclerView mContactsRecyclerView;
    AddMoreMemberInGroupContactsRecyclerViewAdapter mContactsRecyclerViewAdapter;
    Button addButton;
    String groupId;

    public AddMoreMemberInGroupDialogFragment() {
        // Empty constructor required for DialogFragment
    }

    public static AddMoreMemberInGroupDialogFragment newInstance() {
        AddMoreMemberInGroupDialogFragment frag = new AddMoreMemberInGroupDialogFragment();
        return frag;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View addMembersView = inflater.inflate(R.layout.fragment_add_more_member_in_group_dialog, container, false);

        List<String> membersId = null;
        if (getArguments() != null) {
            groupId = getArguments().getString("GroupId");
            membersId = getArguments().getStringArrayList("GroupMemberId");
        }
        if (membersId == null)
            membersId = new ArrayList<>();

        mContactsRecyclerView = (RecyclerView) addMembersView.findViewById(R.id.add_members_contacts_recyclerview);
        mContactsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mContactsRecyclerView.setHasFixedSize(true);
        mContactsRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        mContactsRecyclerViewAdapter = new AddMoreMemberInGroupContactsRecyclerViewAdapter(getActivity(), membersId);
        // The adapter is attached in onLoadFinished, once the first cursor arrives.
        mContactsRecyclerViewAdapter.setDataSource(null);

        addButton = (Button) addMembersView.findViewById(R.id.add_members_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkStatus.isNetworkStatusAvialable(getActivity())) {
                    try {
                        // Sends the checked contacts as members of this group.
                        mContactsRecyclerViewAdapter.createGroup(groupId);
                        dismiss();
                    } catch (IndexOutOfBoundsException e) {
                        // createGroup needs at least one checked contact.
                        Toast.makeText(getActivity(), "Select friends to add", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        if (getDialog() != null)
            getDialog().setTitle("Add Members");

        getLoaderManager().initLoader(0, null, this);
        return addMembersView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every stored profile, sorted by display name from A to Z.
        return new CursorLoader(getActivity(), DataProvider.CONTENT_URI_PROFILE, null, null, null, "_display_name ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mContactsRecyclerViewAdapter.setDataSource(data);
        if (mContactsRecyclerView.getAdapter() == null)
            mContactsRecyclerView.setAdapter(mContactsRecyclerViewAdapter);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mContactsRecyclerViewAdapter.setDataSource(null);
    }
}
