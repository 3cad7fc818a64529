package wrench.app.holla.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;

import wrench.app.holla.R;
import wrench.app.holla.fragments.registration.SignIn;
import wrench.app.holla.fragments.registration.SignUp;
import wrench.app.holla.fragments.registration.SignUpMain;
import wrench.app.holla.helping_material.PrefManager;
import wrench.app.holla.viewpagers.RegistrationViewPager;
import wrench.app.holla.helping_material.Constants;

/**
 * Launcher. A signed-in user goes straight to MainActivity; anyone else gets the registration
 * pages 0 sign in, 1 welcome (SignUpMain), 2 sign up, opening on the welcome page.
 */
public class SignUpActivity extends AppCompatActivity {

    RegistrationViewPager mRegistrationViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before setContentView so a signed-in user never sees the registration layout.
        if (new PrefManager(this).isLoggedIn()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Returns before the pager is set up, so mRegistrationViewPager stays null;
            // onBackPressed checks for that.
            return;
        }

        setContentView(R.layout.activity_sign_up);

        mRegistrationViewPager = (RegistrationViewPager) findViewById(R.id.registration_viewpager);
        mRegistrationViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new SignIn();
                    case 2:
                        return new SignUp();
                    // Position 1, and any position above 2 if HOLLA_REGISTRATION_FRAGMENT_COUNT
                    // exceeds 3, gives the welcome page.
                    default:
                        return new SignUpMain();
                }
            }

            @Override
            public int getCount() {
                return Constants.App.HOLLA_REGISTRATION_FRAGMENT_COUNT;
            }
        });
        // No animation, so the pager opens on welcome without scrolling from sign in.
        mRegistrationViewPager.setCurrentItem(1, false);
    }

    @Override
    public void onBackPressed() {
        // The pager takes no swipes, so back leads from sign in or sign up to the welcome page.
        if (mRegistrationViewPager != null && mRegistrationViewPager.getCurrentItem() != 1) {
            mRegistrationViewPager.setCurrentItem(1, true);
        } else {
            super.onBackPressed();
        }
    }
}
