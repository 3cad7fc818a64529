/*
 * Plain ViewPager subclass; MainViewPager reads its current page to choose which swipe direction
 * it may take.
 */
package wrench.app.holla.viewpagers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class StickersViewPager extends ViewPager {

    public StickersViewPager(Context context){
        super(context);
    }

    public StickersViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
    }

}
