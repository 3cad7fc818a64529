package wrench.app.holla.adapters.pager_adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import wrench.app.holla.fragments.stickers.CategoriesFragment;
import wrench.app.holla.fragments.stickers.TrendingFragment;
import wrench.app.holla.fragments.stickers.YourOwnFragment;

/**
 * Pages of the stickers tab: categories, trending and the user's own stickers.
 */
public class StickersViewPagerAdapter extends FragmentPagerAdapter {

    public StickersViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new CategoriesFragment();
                break;
            case 1:
                fragment = new TrendingFragment();
                break;
            case 2:
                fragment = new YourOwnFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
