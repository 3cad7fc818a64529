package wrench.app.holla.viewpagers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager for the registration and find-friends steps. The pages move only through their own
 * buttons (setCurrentItem), so swipes are ignored and no step can be skipped.
 */
public class RegistrationViewPager extends ViewPager {

    public RegistrationViewPager(Context context){
        super(context);
    }

    /**
     * Layouts inflate views through this two-argument constructor.
     */
    public RegistrationViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves every touch to the page's own views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consuming no touch means a drag never starts a page change, so only setCurrentItem moves
        // the pager.
        return false;
    }

}
