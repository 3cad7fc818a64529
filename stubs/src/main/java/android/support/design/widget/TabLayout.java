// Stand-in for the design library's TabLayout: a row of tabs, each a TextView sharing the row's
// width; setupWithViewPager makes one tab per page of the pager, titled by getPageTitle, and keeps
// the selected tab and the pager's current page together.
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {

    private final List<Tab> mTabs = new ArrayList<Tab>();
    private Tab mSelectedTab;
    private ColorStateList mTabTextColors;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mPageChangeListener;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces the tabs with one per page of the pager's adapter, selects the pager's current
     * page, and from now on selects the tab of the page the pager shows and shows the page of a
     * tab that is clicked.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");
        }
        if (mViewPager != null && mPageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;

        removeAllViews();
        mTabs.clear();
        mSelectedTab = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(adapter.getPageTitle(i));
        }

        mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        };
        viewPager.addOnPageChangeListener(mPageChangeListener);

        if (adapter.getCount() > 0) {
            selectTab(viewPager.getCurrentItem());
        }
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        mTabTextColors = new ColorStateList(
                new int[][] {new int[] {android.R.attr.state_selected}, new int[0]},
                new int[] {selectedColor, normalColor});
        for (Tab tab : mTabs) {
            tab.mView.setTextColor(mTabTextColors);
        }
    }

    /**
     * @return the tab at index, or null if there is none
     */
    public Tab getTabAt(int index) {
        return (index < 0 || index >= mTabs.size()) ? null : mTabs.get(index);
    }

    private void addTab(CharSequence text) {
        final Tab tab = new Tab(new TextView(getContext()), mTabs.size());
        TextView view = tab.mView;
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setClickable(true);
        if (mTabTextColors != null) {
            view.setTextColor(mTabTextColors);
        }
        view.setText(text);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(tab.mPosition);
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(tab.mPosition);
                }
            }
        });
        mTabs.add(tab);
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    private void selectTab(int position) {
        Tab tab = getTabAt(position);
        if (tab == null || tab == mSelectedTab) {
            return;
        }
        if (mSelectedTab != null) {
            mSelectedTab.mView.setSelected(false);
        }
        mSelectedTab = tab;
        tab.mView.setSelected(true);
    }

    /**
     * One tab of the row.
     */
    public static final class Tab {

        final TextView mView;
        final int mPosition;

        Tab(TextView view, int position) {
            mView = view;
            mPosition = position;
        }

        public Tab setText(CharSequence text) {
            mView.setText(text);
            return this;
        }
    }
}
