/*
 * Plain ViewPager subclass whose current page MainViewPager reads to decide whether to intercept
 * horizontal swipes.
 */
package wrench.app.holla.viewpagers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CommunicationViewPager extends ViewPager {

    public CommunicationViewPager(Context context){
        super(context);
    }

    public CommunicationViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
    }

}
