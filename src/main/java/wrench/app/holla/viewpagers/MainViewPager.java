/*
 * Outer ViewPager that decides, per touch event, whether to take a swipe itself or leave it to a
 * nested pager. Once the two setters have supplied the nested pagers, onInterceptTouchEvent asks
 * checkIfScrollAllowed, which picks a direction rule from this pager's page and the nested pager's
 * page. isScrollingLeft and isScrollingRight share mStartDragX, recorded on ACTION_DOWN and
 * compared on later ACTION_MOVE events, so moves are judged against the last down either helper
 * saw. Any exception makes it decline to intercept.
 */
package wrench.app.holla.viewpagers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MainViewPager extends ViewPager {

    /**
     * While null, the page checks below that use it are skipped.
     */
    CommunicationViewPager mCommunicationViewPager;
    StickersViewPager mStickersViewPager;

    public MainViewPager(Context context) {
        super(context);
    }

    public MainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCommunicationViewPager(CommunicationViewPager viewPager) {
        mCommunicationViewPager = viewPager;
    }

    public void setStickersViewPager(StickersViewPager viewPager) {
        mStickersViewPager = viewPager;
    }

    float mStartDragX = 0;
    float mStartDragY = 0;
    /**
     * Horizontal travel in pixels a move must exceed before its direction counts; shorter moves
     * are not intercepted.
     */
    final float MINSCROLLDISTANCE = 25;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        try{
            // Returning false leaves the event to child views such as the nested pagers.
            if (checkIfScrollAllowed(ev))
                return super.onInterceptTouchEvent(ev);
            else
                return false;
        } catch(Exception e){
            return false;
        }
    }

    private boolean checkIfScrollAllowed(MotionEvent motionEvent) {

        try{
            switch(getCurrentItem()){
                case 0:
                {
                    // On page 0, the communication pager's first page never lets this pager
                    // intercept, and its second page allows only leftward finger movement.
                    if (mCommunicationViewPager != null)
                    {
                        switch(mCommunicationViewPager.getCurrentItem())
                        {
                            case 0:
                                return false;
                            case 1:
                                return isScrollingRight(motionEvent);
                        }
                    }
                    // falls through to the stickers pager check
                }
                // Also reached from page 0 when the communication pager is null or on another
                // page. Stickers page 0 allows only rightward finger moves; every other stickers
                // page allows only leftward ones.
                case 1:
                {
                    if (mStickersViewPager != null) {
                        switch (mStickersViewPager.getCurrentItem()) {
                            case 0:
                                return isScrollingLeft(motionEvent);
                            case 1:
                                return isScrollingRight(motionEvent);
                            default:
                                return isScrollingRight(motionEvent);
                        }
                    }
                    break;
                }
                // Page 2 breaks out to the final isScrollingLeft check, as does page 1 with no
                // stickers pager.
                case 2: 
                {
                    break;
                }
                // Pages past 2 leave interception entirely to the ViewPager itself.
                default:
                    return true;
            }
            return isScrollingLeft(motionEvent);
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * True on ACTION_DOWN after recording the start point, and on a move only when the finger has
     * gone right by more than MINSCROLLDISTANCE: from x 100 to 130 the gap is 30, so true; to 120
     * the gap is 20, so false. Other actions give false.
     */
    private boolean isScrollingLeft(MotionEvent motionEvent) {
        
        try {
            float curX = motionEvent.getX();
            float curY = motionEvent.getY();

            switch(motionEvent.getAction()){
                case MotionEvent.ACTION_DOWN:
                    mStartDragX = curX;
                    mStartDragY = curY;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if(Math.abs(mStartDragX - motionEvent.getX())>MINSCROLLDISTANCE){
                        if(mStartDragX < curX)
                            return true; //Finger moved right
                        if(mStartDragX > curX)
                            return false; //Finger moved left
                    }
                    break;
            }
        }catch (Exception e){ }
        return false;
    }

    /**
     * Mirror of isScrollingLeft: true on ACTION_DOWN and on moves of more than MINSCROLLDISTANCE
     * to the left, so 100 to 60 gives true and 100 to 140 gives false.
     */
    private boolean isScrollingRight(MotionEvent motionEvent) {

        try {
            float curX = motionEvent.getX();
            float curY = motionEvent.getY();

            switch(motionEvent.getAction()){
                case MotionEvent.ACTION_DOWN:
                    mStartDragX = curX;
                    mStartDragY = curY;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if(Math.abs(mStartDragX - motionEvent.getX())>MINSCROLLDISTANCE){
                        if(mStartDragX < curX)
                            return false; //Finger moved right
                        if(mStartDragX > curX)
                            return true; //Finger moved left
                    }
                    break;
            }
        }catch (Exception e){ }
        return false;
    }

}
