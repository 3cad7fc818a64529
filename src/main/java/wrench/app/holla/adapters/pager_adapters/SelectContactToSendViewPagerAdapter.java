/*
 * Pages between a friends list and a recent-chats list to pick who receives a piece of data. Both
 * fragments get the same data and data type under "sticker_data" and "sticker_data_type". The
 * adapter also records the fragment the pager currently shows, so the host can reach it through
 * getCurrentFragment.
 */
package wrench.app.holla.adapters.pager_adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import wrench.app.holla.fragments.communication.FriendsFragment;
import wrench.app.holla.fragments.communication.RecentChatFragment;
import wrench.app.holla.helping_material.Constants;

public class SelectContactToSendViewPagerAdapter extends FragmentPagerAdapter {
    private String data;
    private String dataType;

    /**
     * Set only in setPrimaryItem, and null until the pager first reports a primary page.
     */
    private Fragment mCurrentFragment;

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public SelectContactToSendViewPagerAdapter(FragmentManager fm, String data, String dataType) {
        super(fm);
        this.data = data;
        this.dataType = dataType;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // A new Bundle is built on each call, so each fragment owns its own arguments.
        Bundle arguments = new Bundle();
        arguments.putString("sticker_data", data);
        arguments.putString("sticker_data_type", dataType);
        // Only positions 0 and 1 produce a fragment and any other position returns null, so the
        // count constant must not exceed two.
        switch (position) {
            case 0: {
                FriendsFragment friendsFragment = new FriendsFragment();
                fragment = friendsFragment;
                friendsFragment.setArguments(arguments);
                break;
            }
            case 1: {
                RecentChatFragment recentChatFragment = new RecentChatFragment();
                recentChatFragment.setArguments(arguments);
                fragment = recentChatFragment;
                break;
            }
        }
        return fragment;
    }
    @Override
    public int getCount() {
        return Constants.App.HOLLA_SELECT_CONTACT_TO_SEND_FRAGMENT_COUNT;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this whenever the shown page settles. Swiping to page 1, for example,
        // makes the field hold the RecentChatFragment.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }
}
