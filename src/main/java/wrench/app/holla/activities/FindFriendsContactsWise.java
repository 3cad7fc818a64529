package wrench.app.holla.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;

import wrench.app.holla.R;
import wrench.app.holla.fragments.registration.FragmentPhoneNumber;
import wrench.app.holla.fragments.registration.FragmentVerificationCode;
import wrench.app.holla.viewpagers.RegistrationViewPager;

/**
 * Links a phone number to the account so friends can be found from the contacts: page 0 asks for
 * the number, page 1 checks the code. Both pages find the pager by R.id.addgroup.
 */
public class FindFriendsContactsWise extends AppCompatActivity {

    RegistrationViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friends_contacts_wise);

        mViewPager = (RegistrationViewPager) findViewById(R.id.addgroup);
        // FragmentPagerAdapter keeps the fragments it made in the fragment manager, so getItem
        // runs only when a page is first created.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 1 gives the number page; getCount limits positions to 0
                // and 1.
                if (position == 1)
                    return new FragmentVerificationCode();
                return new FragmentPhoneNumber();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back from the code page returns to the number page before leaving.
        if (mViewPager.getCurrentItem() > 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
        } else {
            super.onBackPressed();
        }
    }
}
