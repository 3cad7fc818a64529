package wrench.app.holla.helping_material;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A scroll bar with a draggable handle beside a RecyclerView. The handle follows the list while it
 * scrolls, and dragging the handle scrolls the list to the matching row.
 */
public class FastScroller extends LinearLayout {

    private static final int HANDLE_WIDTH_DP = 8;
    private static final int HANDLE_HEIGHT_DP = 48;

    private View handle;
    private RecyclerView recyclerView;
    private boolean dragging;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // While dragging, the finger sets the handle, so list scroll events must not move it
            // back.
            if (!dragging)
                updateHandlePosition();
        }
    };

    public FastScroller(Context context) {
        super(context);
        initialise(context);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise(context);
    }

    public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialise(context);
    }

    private void initialise(Context context) {
        setOrientation(HORIZONTAL);
        setClipChildren(false);
        float density = context.getResources().getDisplayMetrics().density;
        handle = new View(context);
        handle.setBackgroundColor(Color.GRAY);
        // Sizes are in dp: at density 2 the handle is 16 by 96 pixels.
        addView(handle, new LayoutParams((int) (HANDLE_WIDTH_DP * density), (int) (HANDLE_HEIGHT_DP * density)));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch left of the handle's column goes to the parent and never starts a drag.
                if (event.getX() < handle.getX())
                    return super.onTouchEvent(event);
                dragging = true;
                // fall through: a touch on the bar moves the handle there at once
            case MotionEvent.ACTION_MOVE:
                if (!dragging)
                    return super.onTouchEvent(event);
                setHandlePosition(event.getY());
                setRecyclerViewPosition(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void setRecyclerViewPosition(float y) {
        // A zero height before layout would make the proportion below divide by zero.
        if (recyclerView == null || recyclerView.getAdapter() == null || getHeight() == 0)
            return;
        int itemCount = recyclerView.getAdapter().getItemCount();
        if (itemCount == 0)
            return;
        float proportion = Math.max(0f, Math.min(1f, y / getHeight()));
        // The clamp keeps the bottom edge on the last row. With 10 items and a 600 high bar, y 300
        // gives row 5, and y 600 gives 10, which becomes 9.
        recyclerView.scrollToPosition(Math.min(itemCount - 1, (int) (proportion * itemCount)));
    }

    private void updateHandlePosition() {
        if (recyclerView == null || recyclerView.getAdapter() == null || recyclerView.getChildCount() == 0)
            return;
        int itemCount = recyclerView.getAdapter().getItemCount();
        int visibleCount = recyclerView.getChildCount();
        int firstVisible = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
        // The first visible row ranges from 0 to itemCount minus visibleCount. 20 items with 5
        // shown and row 15 first give 1. A list that fits stays at 0, and a -1 position clamps to
        // 0.
        float proportion = itemCount <= visibleCount ? 0f : Math.max(0f, Math.min(1f, (float) firstVisible / (itemCount - visibleCount)));
        setHandlePosition(proportion * getHeight());
    }

    private void setHandlePosition(float y) {
        int handleHeight = handle.getHeight();
        // The handle is centred on y but kept inside the bar. Height 600, handle 96 and y 590 give
        // 504.
        handle.setY(Math.max(0, Math.min(getHeight() - handleHeight, y - handleHeight / 2f)));
    }
}
