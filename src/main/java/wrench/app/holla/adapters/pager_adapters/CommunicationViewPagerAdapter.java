package wrench.app.holla.adapters.pager_adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import wrench.app.holla.fragments.communication.FriendsFragment;
import wrench.app.holla.fragments.communication.InviteFragment;
import wrench.app.holla.fragments.communication.RecentChatFragment;

/**
 * Pages of the communication tab: friends, recent chats and invites, with no sticker data.
 */
public class CommunicationViewPagerAdapter extends FragmentPagerAdapter {

    private Fragment mCurrentFragment;

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public CommunicationViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new FriendsFragment();
                break;
            case 1:
                fragment = new RecentChatFragment();
                break;
            case 2:
                fragment = new InviteFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "FRIENDS";
            case 1:
                return "CHATS";
            default:
                return "INVITE";
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Records the page now shown so the search box can reach it through getCurrentFragment.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }
}
