// Stand-in for appcompat-v7's AppCompatActivity: a support-v4 FragmentActivity whose support action
// bar is the platform action bar (a Toolbar set through setActionBar).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    private ActionBar mSupportActionBar;

    /**
     * Makes the toolbar this activity's action bar. The window must have no action bar of its own
     * (a NoActionBar theme), as with the real library.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
        mSupportActionBar = null;
    }

    /**
     * @return the current action bar, or null when the activity has none
     */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar platformActionBar = getActionBar();
        if (platformActionBar == null) {
            return null;
        }
        if (mSupportActionBar == null || mSupportActionBar.mActionBar != platformActionBar) {
            mSupportActionBar = new ActionBar(platformActionBar);
        }
        return mSupportActionBar;
    }
}
