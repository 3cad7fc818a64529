// Stand-in for recyclerview-v7's LinearLayoutManager: tells RecyclerView to lay its items out one
// after another in a column (VERTICAL, the one orientation the app's lists use), optionally from
// the bottom.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = 1;

    private final boolean mReverseLayout;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    /**
     * With reverseLayout true, the first item is laid out at the bottom and the others above it.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mReverseLayout = reverseLayout;
    }

    public boolean getReverseLayout() {
        return mReverseLayout;
    }
}
