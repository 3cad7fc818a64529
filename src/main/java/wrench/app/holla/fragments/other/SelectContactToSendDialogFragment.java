/*
 * Shows a full-screen dialog with two tabs, friends and recent chats, for choosing a contact to
 * receive a sticker. The sticker data and its type come from the arguments and are handed to the
 * pager adapter, which supplies the tab pages.
 */
package wrench.app.holla.fragments.other;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import wrench.app.holla.R;
import wrench.app.holla.adapters.pager_adapters.SelectContactToSendViewPagerAdapter;

public class SelectContactToSendDialogFragment extends DialogFragment
{
    @Override
    public void onStart()
    {
        super.onStart();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The arguments must hold sticker_data and sticker_data_type.
        String data = getArguments().getString("sticker_data");
        String dataType = getArguments().getString("sticker_data_type");

        final View selectContactToSendDialogFragmentView = inflater.inflate(R.layout.fragment_select_contact_to_send, container, false);

        TabLayout mTabLayout;
        ViewPager mViewPager;
        mTabLayout = (TabLayout) selectContactToSendDialogFragmentView.findViewById(R.id.select_contact_to_send_tabs);
        mViewPager = (ViewPager) selectContactToSendDialogFragmentView.findViewById(R.id.select_contact_to_send_viewpager);


        // The child fragment manager is used because the pages live inside this dialog fragment,
        // not directly in the activity.
        SelectContactToSendViewPagerAdapter selectContactToSendViewPagerAdapter = new SelectContactToSendViewPagerAdapter(getChildFragmentManager(),data, dataType);
        mViewPager.setAdapter(selectContactToSendViewPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        mTabLayout.setBackgroundColor(getResources().getColor(R.color.communication_fragment_toolbar_color));
        mTabLayout.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.communication_fragment_statusbar_color));

        // Tab names are set after setupWithViewPager has built the tabs from the adapter; the
        // adapter must supply at least two pages, or getTabAt returns null.
        mTabLayout.getTabAt(0).setText("FRIENDS");
        mTabLayout.getTabAt(1).setText("RECENT CHATS");

        getDialog().setTitle("Select a Contact!");

        return selectContactToSendDialogFragmentView;
    }
}
