package wrench.app.holla.adapters.pager_adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import wrench.app.holla.fragments.main.CommunicationFragment;
import wrench.app.holla.fragments.main.MakeYourOwnFragment;
import wrench.app.holla.fragments.main.StickersFragment;

/**
 * Pages of the main screen: communication, stickers and make your own.
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {

    private Object mPendingPrimaryItem;
    private int mPendingPrimaryPosition;

    public MainViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new CommunicationFragment();
                break;
            case 1:
                fragment = new StickersFragment();
                break;
            case 2:
                fragment = new MakeYourOwnFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // CommunicationFragment reads getActivity() when it becomes visible. A page added in this
        // same pass has no activity until finishUpdate commits it, so its hint waits until then.
        if (((Fragment) object).getActivity() == null) {
            mPendingPrimaryItem = object;
            mPendingPrimaryPosition = position;
            return;
        }
        mPendingPrimaryItem = null;
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if (mPendingPrimaryItem != null) {
            Object primaryItem = mPendingPrimaryItem;
            mPendingPrimaryItem = null;
            super.setPrimaryItem(container, mPendingPrimaryPosition, primaryItem);
        }
    }
}
