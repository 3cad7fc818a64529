package wrench.app.holla.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import wrench.app.holla.R;
import wrench.app.holla.adapters.pager_adapters.MainViewPagerAdapter;
import wrench.app.holla.fragments.main.MakeYourOwnFragment;
import wrench.app.holla.viewpagers.MainViewPager;
import wrench.app.holla.helping_material.Constants;

/**
 * Main screen: page 0 communication, page 1 stickers, page 2 make your own. The extra
 * "current_page" (a number as a string, e.g. "2") opens another page than the first.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static so fragments can switch pages without a reference to this activity; it holds the
     * pager of the most recent onCreate.
     */
    public static MainViewPager mainViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainViewPager = (MainViewPager) findViewById(R.id.main_viewpager);
        mainViewPager.setAdapter(new MainViewPagerAdapter(getSupportFragmentManager()));

        String currentPage = getIntent().getStringExtra("current_page");
        if (currentPage != null) {
            try {
                // No smooth scroll, so the page opens directly; trim accepts " 2". ViewPager
                // clamps a number beyond the pages to the first or last page.
                mainViewPager.setCurrentItem(Integer.parseInt(currentPage.trim()), false);
            } catch (NumberFormatException e) {
                // Not a page number, so the first page stays.
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MakeYourOwnFragment starts its sound picker (request code 100) on this activity, so the
        // result is passed on to it here.
        if (requestCode == Constants.App.HOLLA_SELECTED_AUDIO_FILE_ACTIVITY_RESULT && getSupportFragmentManager().getFragments() != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MakeYourOwnFragment) {
                    // Every MakeYourOwnFragment present gets the result; other fragments never see
                    // it.
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
