package wrench.app.holla.activities.ShowGroupFriend;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import wrench.app.holla.R;

/**
 * Holds the views of one group member row (list_row_groupchat); the fields are read directly by
 * GroupRecyclerAdapter in this package.
 */
public class DataRowHolder extends RecyclerView.ViewHolder {

    protected ImageView thumbnail;
    protected TextView title, admin;
    /**
     * Only shown and clicked, so any view type serves.
     */
    protected View remove, deletingPrograssbar;

    /**
     * An id missing from the inflated row leaves its field null, so every layout used here must
     * have all five ids.
     */
    public DataRowHolder(View view) {
        super(view);

        this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        this.title = (TextView) view.findViewById(R.id.title);
        this.admin = (TextView) view.findViewById(R.id.admin);
        this.remove = view.findViewById(R.id.remove);
        this.deletingPrograssbar = view.findViewById(R.id.deleting_prograssbar);
    }
}
