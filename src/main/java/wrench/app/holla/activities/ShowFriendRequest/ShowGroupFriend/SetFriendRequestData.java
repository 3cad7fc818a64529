package wrench.app.holla.activities.ShowFriendRequest.ShowGroupFriend;

/**
 * One pending friend request: the sender's name, picture URL and the request id the server
 * answers to.
 */
public class SetFriendRequestData {
    private String title;
    private String thumbnail;
    private String requestId;

    /**
     * Accessor names keep the lower-case "r": getrequestId and setrequestId.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getrequestId() {
        return requestId;
    }

    public void setrequestId(String requestId) {
        this.requestId = requestId;
    }
}
