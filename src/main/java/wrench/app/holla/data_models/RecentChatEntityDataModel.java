/*
 * Holds one row of the recent chats list: whether it is a group, its chat id, display name, last
 * message text, picture paths and unread count.
 */
package wrench.app.holla.data_models;

public class RecentChatEntityDataModel {
    public boolean isGroup;
    public String chatID;
    /**
     * A CharSequence, so styled text survives until it is converted with toString().
     */
    public CharSequence displayName;
    public String lastMessageDetails;
    public String localDisplayPicturePath;
    public String onlineDisplayPicturePath;
    /**
     * A primitive int, so it cannot be null; a caller must turn a missing count into a number
     * before constructing.
     */
    public int unreadMessagesCount;

    public RecentChatEntityDataModel(boolean isGroup, String chatId, CharSequence displayName, String lastMessageDetails,
                                     String localDisplayPicturePath, String onlineDisplayPicturePath, int unreadMessagesCount) {
        this.isGroup = isGroup;
        this.chatID = chatId;
        this.displayName = displayName;
        this.lastMessageDetails = lastMessageDetails;
        this.localDisplayPicturePath = localDisplayPicturePath;
        this.onlineDisplayPicturePath = onlineDisplayPicturePath;
        this.unreadMessagesCount = unreadMessagesCount;
    }
}
