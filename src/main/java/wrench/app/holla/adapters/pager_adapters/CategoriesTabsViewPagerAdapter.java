/*
 * Builds one sound-category chat fragment per category name for a tabbed pager. Each fragment
 * receives its category title and the shared chat id as arguments under "category_title" and
 * "chat_id".
 */
package wrench.app.holla.adapters.pager_adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import wrench.app.holla.fragments.chat.CategorySoundsChatFragment;

public class CategoriesTabsViewPagerAdapter extends FragmentPagerAdapter {
    List<String> categoriesNames;
    String chatID;
    public CategoriesTabsViewPagerAdapter(FragmentManager fm, List<String> categoriesNames, String chatID) {
        super(fm);
        this.categoriesNames = categoriesNames;
        this.chatID = chatID;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, so
        // these arguments are what a newly created tab starts with.
        CategorySoundsChatFragment categorySoundsChatFragment = new CategorySoundsChatFragment();
        Bundle arguments = new Bundle();
        arguments.putString("category_title", categoriesNames.get(position));
        arguments.putString("chat_id", chatID);
        categorySoundsChatFragment.setArguments(arguments);
        return categorySoundsChatFragment;
    }

    @Override
    public int getCount() {
        // The tab count follows the caller's list, which is kept by reference, so later changes to
        // it need notifyDataSetChanged.
        return categoriesNames.size();
    }
}
