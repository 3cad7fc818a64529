package wrench.app.holla.helping_material;

import android.content.Intent;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A cursor-backed adapter with an optional header and footer. Adapter positions count the header,
 * but cursor rows start at 0. With a header, adapter position 1 is cursor row 0.
 */
public abstract class RecyclerCursorAdapter<U, V extends RecyclerView.ViewHolder>
    extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each of these is at most one row. isHeader and getPositionForNotifyItemRangeXXX assume
     * exactly one.
     */
    public static final int HEADER_COUNT = 1;
    public static final int FOOTER_COUNT = 1;
    private Cursor mCursor;
    private boolean isValid;
    private int indexColumnId;
    private View mEmptyView;

    public Cursor getCursor() {return mCursor;}

    /**
     * Sets the datasource of the adapter
     * This method should be call on both cases: for newly generated cursors and existing cursor
     *
     * @param dataSource - the data source
     */
    public void setDataSource(Cursor dataSource) {

        // The first call takes the insertion path, and every later call swaps. A null cursor on
        // the first call still counts as "first", because mCursor stays null.
        if(mCursor == null) {
            createCursor(dataSource);
        } else {
            swapCursor(dataSource);
        }

        toggleEmptyView();
    }

    /**
     * Sets the data source the first time this method is caled. This
     * is to check if the data source is not null.
     *
     * @param dataSource - the data source
     */
    private void createCursor(Cursor dataSource) {
        mCursor = dataSource;
        isValid = dataSource != null;
        // Uses getColumnIndex here, which returns -1 if "_id" is missing. The swap path uses
        // getColumnIndexOrThrow.
        indexColumnId = isValid ? mCursor.getColumnIndex("_id") : -1;

        /* Animates the items being added into the adapter */
        notifyItemRangeInserted(getPositionForNotifyItemRangeXXX(), getCount());
    }

    /**
     * Swaps the old cursor instance into new one to refresh the UI
     *
     * @param newCursor - the data source
     */
    public void swapCursor(Cursor newCursor) {
        // Passing the same cursor again is a no-op, so the cursor is never closed while it is
        // still current.
        if(newCursor == mCursor) return;

        // Retain the old cursor to close after swapping
        Cursor oldCursor = mCursor;
        // The old count must be read before mCursor is replaced, so that removal covers the right
        // rows.
        int oldCount = getCount();

        // Copy the new cursor into the existing one
        this.mCursor = newCursor;

        if (mCursor != null) {
            indexColumnId = newCursor.getColumnIndexOrThrow("_id");
            isValid = true;
            notifyDataSetChanged();
        } else {
            indexColumnId = -1;
            isValid = false;
            /* Removes the items the old cursor had */
            notifyItemRangeRemoved(getPositionForNotifyItemRangeXXX(), oldCount);
        }

        // Close the old cursor
        if(oldCursor != null) {
            oldCursor.close();
        }
    }

    /**
     * @return the position of the first item: 1 if the header is existing, otherwise 0
     */
    public int getPositionForNotifyItemRangeXXX() {
        return (hasHeader()) ? 1 : 0;
    }

    /**
     * @param emptyView to show when the cursor has zero entries in the data source
     */
    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
    }

    /**
     * Check whether to diaplay empty view or not depending on the existing rows from the table
     */
    public void toggleEmptyView() {
        if(mEmptyView != null) {
            mEmptyView.setVisibility((getCount() == 0) ? View.VISIBLE : View.GONE);
        }
    }

    public final int getCount() {
        return (isValid) ? mCursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        if(isItem(position) && isValid && mCursor.moveToPosition(position - ((hasHeader()) ? HEADER_COUNT : 0))) {
            return mCursor.getLong(indexColumnId);
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Stable ids are always forced on, whatever argument is passed, so item ids come from
        // "_id".
        super.setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        int itemCount = 0;

        if(hasHeader()) {
            itemCount += HEADER_COUNT;
        }

        if(hasFooter()) {
            itemCount += FOOTER_COUNT;
        }

        itemCount += getCount();

        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        return (isHeader(position)) ? Type.HEADER.ordinal() : (isFooter(position)) ? Type.FOOTER.ordinal() : Type.ITEM.ordinal();
    }

    public boolean isHeader(int position) {
        return hasHeader() && position < HEADER_COUNT;
    }

    public boolean isFooter(int position) {
        boolean hasHeader = hasHeader();
        boolean hasFooter = hasFooter();
        // The footer position is getCount plus the header offset. With 3 rows and a header, the
        // footer is at position 4.
        return hasFooter && position >= (getCount() + ( (hasHeader) ? HEADER_COUNT : 0 ));
    }

    public boolean isItem(int position) {
        return !isHeader(position) && !isFooter(position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return (viewType == Type.HEADER.ordinal()) ?
            onCreate(parent, Type.HEADER.ordinal()) :
            ( (viewType == Type.FOOTER.ordinal()) ? onCreate(parent, Type.FOOTER.ordinal())
            : onCreate(parent, Type.ITEM.ordinal()) );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if(isItem(position)) {
            // For example, with a header, adapter position 3 maps to cursor row 2.
            int actualPosition = position - ((hasHeader()) ? HEADER_COUNT : 0);
            U object = getObjectAt(actualPosition);
            onBind((V) holder, object, viewType);
        }
    }

    /**
     * Gets the object at the specified position
     *
     * @param position
     * @return the instance of the object that the position pointed at
     */
    @Nullable
    public U getObjectAt(int position) {
        // moveToPosition returns false for a row that is out of range, which gives null instead of
        // an exception.
        return (isValid && mCursor.moveToPosition(position)) ? extractFromCursor(mCursor) : null;
    }

    /**
     * @return true if the header is present in the layout
     */
    public abstract boolean hasHeader();

    /**
     * @return true if the footer is present in the layout
     */
    public abstract boolean hasFooter();

    /**
     * Extracts the data
     *
     * @param dataSource - which contains the data of the item
     * @return the instance of one entity
     */
    public abstract U extractFromCursor(Cursor dataSource);

    /**
     * Creates the layout of the views
     *
     * @param container - the parent of the views
     * @param viewType - this specifies the type of view layout to inflate, 0 if it is a header and 1 if it is a regular view.
     * @return the view of the item
     */
    public abstract V onCreate(ViewGroup container, int viewType);

    /**
     * Creates the layout of the views
     *
     * @param holder - used for the custom view holder class
     * @param data - the matched entity based on position
     * @param viewType - this specifies the type of view layout to inflate, 0 if it is a header and 1 if it is a regular view.
     */
    public abstract void onBind(V holder, U data, int viewType);

    protected abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public static enum Type {HEADER, ITEM, FOOTER}
}
