/*
 * Holds one chat message as shown in a conversation: its numeric row id, the chat it belongs to,
 * its date kept as text, its body, its status, and the sender's phone and name.
 */
package wrench.app.holla.data_models;

public class MessageEntityDataModel {
    public int id;
    public String chatID;
    public String dateSentOrReceived;
    public String message;
    public String senderPhoneNumber;
    /**
     * Kept on each message next to the sender's own phone, so a reader can compare the two without
     * looking up the previous message.
     */
    public String previousSenderPhoneNumber;
    public String messageStatus;
    public String messageSenderName;

    /**
     * The argument names differ from the field names (senderPhone,
     * previousMessageSenderPhoneNumber), and seven Strings follow the id, so the order must be
     * matched by position.
     */
    public MessageEntityDataModel(int id, String chatId, String dateSentOrReceived, String message,
                                  String senderPhone, String previousMessageSenderPhoneNumber, String messageStatus, String MessageSenderName) {
        this.id = id;
        this.chatID = chatId;
        this.dateSentOrReceived = dateSentOrReceived;
        this.message = message;
        this.senderPhoneNumber = senderPhone;
        this.previousSenderPhoneNumber = previousMessageSenderPhoneNumber;
        this.messageStatus = messageStatus;
        this.messageSenderName = MessageSenderName;
    }
}
