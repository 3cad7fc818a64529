package wrench.app.holla;

import android.graphics.Matrix;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import wrench.app.holla.activities.SignUpActivity;
import wrench.app.holla.fragments.registration.SignUpMain;
import wrench.app.holla.helping_material.Common;
import wrench.app.holla.viewpagers.RegistrationViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void opensOnTheLandingPageWhoseButtonsMoveThePager() {
        SignUpActivity activity = Robolectric.setupActivity(SignUpActivity.class);
        RegistrationViewPager pager = (RegistrationViewPager) activity.findViewById(R.id.registration_viewpager);
        // The pager opens on page 1, the landing page, between page 0 (reached by SignIn) and page
        // 2 (reached by SignUp).
        assertEquals(1, pager.getCurrentItem());
        View landing = landing(activity);

        // the logo drops to 100 px above the bottom of the screen
        Animation drop = landing.findViewById(R.id.holla_logo).getAnimation();
        // getTransformation gives nothing before the animation is initialized.
        drop.initialize(1, 1, 1, 1);
        // With the start at 0, the time passed below is the end of the run, start offset included.
        drop.setStartTime(0);
        Transformation end = new Transformation();
        drop.getTransformation(drop.getStartOffset() + drop.getDuration(), end);
        float[] values = new float[9];
        end.getMatrix().getValues(values);
        // Within 1 px of the screen height less 100.
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels - 100, values[Matrix.MTRANS_Y], 1);

        assertTrue(landing.findViewById(R.id.SignUp).performClick());
        // Runs the pager change that the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());

        // Without smooth scrolling, so SignIn is clicked from the landing page again.
        pager.setCurrentItem(1, false);
        assertTrue(landing.findViewById(R.id.SignIn).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());

        // the first start cached the assets' sticker catalogue; the next start reads it back
        activity.getApplication().onCreate();
        assertEquals(Arrays.asList("animals", "funny", "greetings"), Common.stickers.getStickerFolderKeys());
        assertEquals(Arrays.asList("animals.png", "funny.png", "greetings.png"), Arrays.asList(Common.imageNames));
    }

    private static View landing(SignUpActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SignUpMain) return fragment.getView();
        }
        throw new AssertionError("no landing page");
    }
}
