/*
 * Holds one friend-request row's views, looked up once when the row is inflated so each bind only
 * sets them.
 */
package wrench.app.holla.activities.ShowFriendRequest.ShowGroupFriend;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import wrench.app.holla.R;

public class FriendRequestRowHolder extends RecyclerView.ViewHolder {

    protected ImageView thumbnail;
    protected TextView title,RequestId;
    protected Button Accept,Reject;

    /**
     * The view must come from list_row_friendrequest; an id missing from that layout leaves its
     * field null.
     */
    public FriendRequestRowHolder(View view) {
        super(view);

        this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        this.title = (TextView) view.findViewById(R.id.title);
        this.RequestId = (TextView) view.findViewById(R.id.request_id);
        this.Accept = (Button) view.findViewById(R.id.accept);
        this.Reject = (Button) view.findViewById(R.id.reject);

    }
}
