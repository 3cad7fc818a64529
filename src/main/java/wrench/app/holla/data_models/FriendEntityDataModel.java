/*
 * Holds one contact's display name, picture paths on the device and online, status message and
 * phone number, all copied straight from the constructor.
 */
package wrench.app.holla.data_models;

public class FriendEntityDataModel {
    /**
     * A CharSequence, so it can carry styled text; call toString() where a plain String is needed.
     */
    public CharSequence displayName;
    public String localProfilePicturePath;
    public String onlineProfilePicturePath;
    public String statusMessage;
    public String phoneNumber;

    public FriendEntityDataModel(CharSequence displayName, String localProfilePicturePath, String onlineProfilePicturePath,
                                 String statusMessage, String phoneNumber) {
        this.displayName = displayName;
        this.localProfilePicturePath = localProfilePicturePath;
        this.onlineProfilePicturePath = onlineProfilePicturePath;
        this.statusMessage = statusMessage;
        this.phoneNumber = phoneNumber;
    }
}
