package wrench.app.holla.activities.ShowGroupFriend;

/**
 * One member row of a group: name, picture URL, user id, whether the member is an admin and
 * whether the current user is an admin ("true" or "false").
 */
public class SetData {
    private String title;
    private String thumbnail;
    private String userId;
    /**
     * Both flags are strings; compare with "true" rather than parsing.
     */
    private String admin;
    private String youAdmin;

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

    public String getUserId() {
        return userId;
    }

    /**
     * The setter is setUserid with a lower-case "id", while the getter is getUserId.
     */
    public void setUserid(String userId) {
        this.userId = userId;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public String getYouAdmin() {
        return youAdmin;
    }

    public void setYouAdmin(String youAdmin) {
        this.youAdmin = youAdmin;
    }
}
