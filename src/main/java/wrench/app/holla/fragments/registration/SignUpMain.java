/*
 * Shows the landing page of the registration pager: an animated logo plus two buttons that switch
 * the pager to the sign-up page at index 2 or the sign-in page at index 0.
 */
package wrench.app.holla.fragments.registration;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import wrench.app.holla.R;
import wrench.app.holla.viewpagers.RegistrationViewPager;

public class SignUpMain extends Fragment implements View.OnClickListener {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		/* Sets the status bar colour on Lollipop and up */
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getActivity().getResources().getColor(R.color.grey));
        }

        final View signUpMainView = inflater.inflate(R.layout.signup_main, container, false);

        Button SignIn = (Button) signUpMainView.findViewById(R.id.SignIn);
        Button SignUp = (Button) signUpMainView.findViewById(R.id.SignUp);


        ImageView HollaLogo = (ImageView) signUpMainView.findViewById(R.id.holla_logo);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce_animation);
        HollaLogo.startAnimation(animation);


        // TranslateAnimation takes pixel deltas from the view's own position, so the logo drops
        // straight down by the display height less 100. On a 1920-pixel-tall display that is 1820
        // pixels. It starts after 500 ms, lasts 2000 ms and bounces at the end, and fillAfter
        // keeps the logo drawn at its final position.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, getDisplayHeight() - 100);
        translateAnimation.setStartOffset(500);
        translateAnimation.setDuration(2000);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new BounceInterpolator());
        HollaLogo.startAnimation(translateAnimation);


        SignIn.setOnClickListener(this);
        SignUp.setOnClickListener(this);
        return signUpMainView;
    }

    /**
     * Reads the default display's height in pixels through the activity's window manager.
     */
    private int getDisplayHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    @Override
    public void onClick(View v) {
        // The pager sits in the activity layout, so it is fetched through getActivity() on every
        // click.
        RegistrationViewPager registrationViewPager = (RegistrationViewPager) getActivity().findViewById(R.id.registration_viewpager);
        switch (v.getId()) {
            case R.id.SignUp:
                registrationViewPager.setCurrentItem(2);
                break;
            case R.id.SignIn:
                registrationViewPager.setCurrentItem(0);
                break;
            default:
                break;
        }
    }
}
