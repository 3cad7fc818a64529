/*
 * Shows a full-screen dialog where the user names a new group and picks members from every stored
 * profile, listed by display name. A loader feeds the profiles to the adapter, which is attached
 * to the list when the first cursor arrives. The title is checked on each edit and again on the
 * button. If the title is not blank and the network is reachable, the button asks the adapter to
 * create the group under that title and closes the dialog.
 */
package wrench.app.holla.fragments.other;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import wrench.app.holla.R;
import wrench.app.holla.adapters.recyclerview_adapters.GroupContactsRecyclerViewAdapter;
import wrench.app.holla.content_providers.DataProvider;
import wrench.app.holla.helping_material.DividerItemDecoration;
import wrench.app.holla.helping_material.NetworkStatus;

public class CreateGroupDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    RecyclerView mContactsRecyclerView;
    GroupContactsRecyclerViewAdapter mGroupContactsRecyclerViewAdapter;
    TextInputLayout inputGroupTitleLayout;
    EditText groupTitleEditText;
    Button nextButton;

    public CreateGroupDialogFragment()
    {
        // Empty constructor required for DialogFragment
    }

    public static CreateGroupDialogFragment newInstance()
    {
        CreateGroupDialogFragment frag = new CreateGroupDialogFragment();
        return frag;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Stretches the dialog window to fill the screen in both directions.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        final View createGroupDialogFragmentView = inflater.inflate(R.layout.fragment_create_group_dialog, container, false);

        // For setting recyclerview to hold contacts for each single group
        mContactsRecyclerView = (RecyclerView) createGroupDialogFragmentView.findViewById(R.id.contacts_recyclerview);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mContactsRecyclerView.setLayoutManager(layoutManager);
        mContactsRecyclerView.setHasFixedSize(true);
        mContactsRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // Starts with no data; onLoadFinished supplies the cursor and attaches the adapter to the
        // list.
        mGroupContactsRecyclerViewAdapter = new GroupContactsRecyclerViewAdapter(getActivity());

        mGroupContactsRecyclerViewAdapter.setDataSource(null);

        groupTitleEditText = (EditText) createGroupDialogFragmentView.findViewById(R.id.group_title_edittext);
        nextButton = (Button) createGroupDialogFragmentView.findViewById(R.id.create_group_button);

        // Each edit runs the same check as the button, so focus goes back to the box whenever the
        // title is blank.
        groupTitleEditText.addTextChangedListener(new MyTextWatcher(groupTitleEditText));
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An exception from the check, the network test or group creation shows a failure
                // toast and leaves the dialog open.
                try
                {
                    if (validateGroupTitle())
                    {

                        NetworkStatus mNetworkStatus = new NetworkStatus();
                        if (mNetworkStatus.isNetworkStatusAvialable(getActivity()))
                        {
                            mGroupContactsRecyclerViewAdapter.createGroup(groupTitleEditText.getText().toString());
                            // Reached only after createGroup returns; if it throws, the catch
                            // keeps the dialog open.
                            dismiss();
                        } else
                        {
                            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e)
                {
                    Toast.makeText(getActivity(), "The group could not be created", Toast.LENGTH_SHORT).show();
                }
            }
        });

        getLoaderManager().initLoader(0, null, this);

        // making your dialog titlebar business
        TextView textviewHolder = (TextView) getDialog().findViewById(android.R.id.title);
        // The dialog's own title view is styled only when it is found.
        if (textviewHolder != null)
        {
            textviewHolder.setGravity(Gravity.CENTER);
            Typeface mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ObelixProB-cyr.ttf");
            textviewHolder.setTypeface(mTypeface);
            textviewHolder.setTextColor(Color.WHITE);
            textviewHolder.setText("Create Group");
            textviewHolder.setShadowLayer(0.1f, -2, 2, Color.BLACK);
            textviewHolder.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }

        return createGroupDialogFragmentView;
    }

    /**
     * Fails and moves focus to the box when the title is empty or only spaces: "  " trims to ""
     * and fails. No other rule is checked.
     */
    private boolean validateGroupTitle()
    {
        boolean validated = true;
        if (groupTitleEditText.getText().toString().trim().isEmpty())
        {

            requestFocus(groupTitleEditText);

            validated = false;
        }

        return validated;
    }

    private void requestFocus(View view)
    {
        // The keyboard is forced visible only when the box actually took focus.
        if (view.requestFocus())
        {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Checks the id of the view it was given, so only the title box triggers validation; any other
     * view does nothing.
     */
    private class MyTextWatcher implements TextWatcher
    {

        private View view;

        private MyTextWatcher(View view)
        {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        public void afterTextChanged(Editable editable)
        {
            switch (view.getId())
            {
                case R.id.group_title_edittext:
                    validateGroupTitle();
                    break;
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Get users' profiles from the database
        // Every profile, sorted by display name from A to Z. The id and args are ignored.
        return new CursorLoader(getActivity(), DataProvider.CONTENT_URI_PROFILE, null, null, null, "_display_name ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        mGroupContactsRecyclerViewAdapter.setDataSource(data);
        // The adapter is attached with the first cursor; later loads only swap its data.
        if (mContactsRecyclerView.getAdapter() == null)
            mContactsRecyclerView.setAdapter(mGroupContactsRecyclerViewAdapter);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // Drops the adapter's data so the cursor the loader closes is not read again.
        mGroupContactsRecyclerViewAdapter.setDataSource(null);
    }
}
