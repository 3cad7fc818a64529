package wrench.app.holla.fragments.main;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import wrench.app.holla.R;
import wrench.app.holla.adapters.pager_adapters.StickersViewPagerAdapter;
import wrench.app.holla.viewpagers.MainViewPager;
import wrench.app.holla.viewpagers.StickersViewPager;

/**
 * Page 1 of the main screen: the categories, trending and your own sticker tabs.
 */
public class StickersFragment extends Fragment {

    TabLayout mTabLayout;
    StickersViewPager mStickersViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View stickersFragmentView = inflater.inflate(R.layout.fragment_stickers, container, false);
        mTabLayout = (TabLayout) stickersFragmentView.findViewById(R.id.stickers_tabs);
        mStickersViewPager = (StickersViewPager) stickersFragmentView.findViewById(R.id.stickers_viewpager);

        mStickersViewPager.setAdapter(new StickersViewPagerAdapter(getChildFragmentManager()));
        mTabLayout.setupWithViewPager(mStickersViewPager);
        mTabLayout.setTabTextColors(getResources().getColor(R.color.graySmoke), getResources().getColor(R.color.MediumAquamarine));

        mTabLayout.getTabAt(0).setText("CATEGORIES");
        mTabLayout.getTabAt(1).setText("TRENDING");
        mTabLayout.getTabAt(2).setText("YOUR OWN");

        // Passes the inner pager to the outer pager so the two can coordinate swipes.
        ((MainViewPager) getActivity().findViewById(R.id.main_viewpager)).setStickersViewPager(mStickersViewPager);
        return stickersFragmentView;
    }
}
