package wrench.app.holla.helping_material;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a 1px divider after each row of a RecyclerView: under the row for a vertical list
 * (orientation 1, LinearLayoutManager.VERTICAL), to its right for a horizontal one (0).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;

    private final int mOrientation;
    private final Paint mPaint;

    public DividerItemDecoration(Context context, int orientation) {
        mOrientation = orientation;
        mPaint = new Paint();
        mPaint.setColor(Color.LTGRAY);
        mPaint.setStrokeWidth(1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (mOrientation == HORIZONTAL_LIST) {
                float x = child.getRight() + child.getTranslationX();
                c.drawLine(x, parent.getPaddingTop(), x, parent.getHeight() - parent.getPaddingBottom(), mPaint);
            } else {
                float y = child.getBottom() + child.getTranslationY();
                c.drawLine(parent.getPaddingLeft(), y, parent.getWidth() - parent.getPaddingRight(), y, mPaint);
            }
        }
    }
}
