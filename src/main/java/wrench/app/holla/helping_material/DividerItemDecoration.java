package wrench.app.holla.helping_material;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a 1px divider under each row of a vertical RecyclerView (orientation 1,
 * LinearLayoutManager.VERTICAL, the only one the app's lists use).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint;

    public DividerItemDecoration(Context context, int orientation) {
        mPaint = new Paint();
        mPaint.setColor(Color.LTGRAY);
        // Stroke width is in pixels, so the line stays one pixel thick at every screen density.
        mPaint.setStrokeWidth(1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // Adding the translation keeps the line under its row while item animations move the
            // row.
            float y = child.getBottom() + child.getTranslationY();
            c.drawLine(parent.getPaddingLeft(), y, parent.getWidth() - parent.getPaddingRight(), y, mPaint);
        }
    }
}
