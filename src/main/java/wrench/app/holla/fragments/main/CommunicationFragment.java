/*
 * Shows the communication page: a toolbar holding a custom view of buttons and a search box, above
 * tabs that drive an inner pager of communication pages. onCreateView builds the views, makes the
 * toolbar the activity's action bar and hands the inner pager to the activity's main pager.
 * Whenever the outer pager makes this page visible, setUserVisibleHint runs three checks against
 * PrefManager: a profile prompt, a group-loading service and a friend-request badge. Text typed in
 * the search box is passed on to whichever inner page is selected. The static AddFriend field is
 * shared with code outside the fragment and is cleared in onDestroyView.
 */
package wrench.app.holla.fragments.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SearchView;

import wrench.app.holla.BackgroundServices.GettingChatGroups;
import wrench.app.holla.R;
import wrench.app.holla.activities.MainActivity;
import wrench.app.holla.activities.SettingsActivity;
import wrench.app.holla.activities.ShowFriendRequest.ShowGroupFriend.ShowFriendRequest;
import wrench.app.holla.activities.settings.AccountSettingsActivity;
import wrench.app.holla.adapters.pager_adapters.CommunicationViewPagerAdapter;
import wrench.app.holla.fragments.communication.FriendsFragment;
import wrench.app.holla.fragments.communication.InviteFragment;
import wrench.app.holla.fragments.communication.RecentChatFragment;
import wrench.app.holla.helping_material.PrefManager;
import wrench.app.holla.viewpagers.CommunicationViewPager;
import wrench.app.holla.viewpagers.MainViewPager;

public class CommunicationFragment extends Fragment implements SearchView.OnQueryTextListener, View.OnClickListener {

    TabLayout mTabLayout;
    CommunicationViewPagerAdapter mCommunicationViewPagerAdapter;
    CommunicationViewPager mCommunicationViewPager;
    Toolbar mToolbar;
    /**
     * Search box from the custom toolbar view; its query listener is this fragment.
     */
    SearchView Search;
    /**
     * Static so code outside this fragment can reach the button; it holds the view created by the
     * most recent onCreateView until that view is destroyed.
     */
    public static ImageButton AddFriend;
    ImageButton Setting,Category;
    /**
     * The activity's outer pager; onCreateView looks it up in the activity, not in this fragment's
     * layout, and gives it the inner pager.
     */
    MainViewPager mainViewPager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The pager adapter calls this with true when the page is shown, so the checks below run on
     * every visit and not just once.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            // Runs every time the page becomes visible, so the profile prompt shows again on each
            // visit while the first name is still "Unknown".
            if (new PrefManager(getActivity()).getFirstName().equals("Unknown")) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                getActivity().startActivity(new Intent(getActivity(), AccountSettingsActivity.class));
                                dialog.dismiss();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                dialog.dismiss();
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Update your Profile").setPositiveButton("Now", dialogClickListener)
                        .setNegativeButton("Remind me later", dialogClickListener).setCancelable(false).show();
            }
            // Keeps starting GettingChatGroups on each visit until PrefManager reports the groups
            // as loaded; a start request for a service that is already running goes to the running
            // instance.
            if (!new PrefManager(getActivity()).isGruopLoaded()) {
                getActivity().startService(new Intent(getActivity(), GettingChatGroups.class));
            }
            // This hint can arrive before onCreateView, when AddFriend is still null; the try
            // keeps that case, or a missing preference, from ending the callback.
            try {
                // The preference holds text, so it is compared with "true". The badge background
                // is only set here, never removed.
                if (new PrefManager(getActivity()).getFriendRequest().equals("true")) {
                    AddFriend.setBackground(getResources().getDrawable(R.drawable.notification_background));
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View communicationFragmentView = inflater.inflate(R.layout.fragment_communication, container, false);
        mainViewPager = (MainViewPager)getActivity().findViewById(R.id.main_viewpager);
        mToolbar = (Toolbar) communicationFragmentView.findViewById(R.id.communication_toolbar);
        mTabLayout = (TabLayout) communicationFragmentView.findViewById(R.id.communication_tabs);
        mCommunicationViewPager = (CommunicationViewPager) communicationFragmentView.findViewById(R.id.communication_fragment_viewpager);

        mCommunicationViewPagerAdapter = new CommunicationViewPagerAdapter(getChildFragmentManager());
        mCommunicationViewPager.setAdapter(mCommunicationViewPagerAdapter);
        // With a limit of 2 the pager keeps up to two pages on each side of the selected one
        // alive, so switching tabs does not rebuild them.
        mCommunicationViewPager.setOffscreenPageLimit(2);
        // Index 1 is the tab labelled "CHATS" below, so the page opens on chats.
        mCommunicationViewPager.setCurrentItem(1);
        // setupWithViewPager makes one tab per adapter page from the adapter's titles; getTabAt
        // below relies on those tabs existing. Only the first two titles are then replaced, so a
        // third tab keeps its adapter title.
        mTabLayout.setupWithViewPager(mCommunicationViewPager);

        mToolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        mTabLayout.setTabTextColors(getResources().getColor(R.color.graySmoke),getResources().getColor(R.color.MediumAquamarine));

        mTabLayout.getTabAt(0).setText("FRIENDS");
        mTabLayout.getTabAt(1).setText("CHATS");

        //customActionBar
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        // Inflated without a parent; the MATCH_PARENT params passed to setCustomView size it to
        // fill the bar.
        View mCustomView = LayoutInflater.from(getActivity()).inflate(R.layout.custome_layout_toolbar, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        ab.setCustomView(mCustomView, lp);

        // Overwrites the static button with this view's one; onDestroyView clears it only while it
        // still belongs to this activity.
        AddFriend = (ImageButton) mCustomView.findViewById(R.id.AddFriend);
        AddFriend.setOnClickListener(this);
        Search = (SearchView) mCustomView.findViewById(R.id.Search);
        Search.setOnClickListener(this);
        Search.setOnQueryTextListener(this);

        Setting = (ImageButton) mCustomView.findViewById(R.id.Setting);
        Setting.setOnClickListener(this);

        Category = (ImageButton) mCustomView.findViewById(R.id.Category);
        Category.setOnClickListener(this);

        // The menu callbacks below only defer to the superclass, so this adds no menu items of its
        // own.
        setHasOptionsMenu(true);
        // Gives the outer pager a reference to the inner pager.
        mainViewPager.setCommunicationViewPager(mCommunicationViewPager);
        return communicationFragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets go of the button only if it is still this screen's, not a newer screen's.
        if (AddFriend != null && AddFriend.getContext() == getActivity())
            AddFriend = null;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }
    @Override
    public boolean onQueryTextChange(String newText) {
        //This method is called every time user changes/types any query string in search field.
        int currentSelectedItem = mCommunicationViewPager.getCurrentItem();
        // The selected index decides which page type getCurrentFragment is cast to: 0 friends, 1
        // recent chats, 2 invites. Each page filters its own list through reloadCursor. For
        // indexes 1 and 2 any exception from the cast or the reload is dropped, so typing carries
        // on.
        switch (currentSelectedItem) {
            case 0:
                FriendsFragment friendsFragment = (FriendsFragment) this.mCommunicationViewPagerAdapter.getCurrentFragment();
                friendsFragment.reloadCursor(newText);
                break;
            case 1:
                try {
                    RecentChatFragment recentChatFragment = (RecentChatFragment) this.mCommunicationViewPagerAdapter.getCurrentFragment();
                    recentChatFragment.reloadCursor(newText);
                }catch (Exception e){

                }
                break;
            case 2:
                try {
                    InviteFragment inviteFragment = (InviteFragment) this.mCommunicationViewPagerAdapter.getCurrentFragment();
                    inviteFragment.reloadCursor(newText);
                }catch (Exception e){

                }
                break;

        }
        // Returning true tells the SearchView the change was handled here.
        return true;
    }


    @Override
    public void onClick(View v) {
        // One listener serves every button in the custom toolbar, told apart by view id.
        switch (v.getId()){
            case R.id.AddFriend:
                Intent ShowRequest=new Intent(getActivity(),ShowFriendRequest.class);
                // Passes the extra "HereIsGoing" with the value "InSideApp", which
                // ShowFriendRequest can read.
                ShowRequest.putExtra("HereIsGoing","InSideApp");
                startActivity(ShowRequest);
                break;
            case R.id.Setting:
                getActivity().startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            case R.id.Category:
                MainActivity ma = new MainActivity();
                ma.mainViewPager.setCurrentItem(1);
                break;
        }
    }

}
