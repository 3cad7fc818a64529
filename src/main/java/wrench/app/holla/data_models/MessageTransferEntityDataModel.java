/*
 * Carries one message being passed between parts of the app: its chat id, direction, kind and
 * body, all as free text with no validation.
 */
package wrench.app.holla.data_models;

public class MessageTransferEntityDataModel {
    public String chatID;
    public String messageDirection;
    public String messageKind;
    public  String message;

    public MessageTransferEntityDataModel(String chatId, String messageDirection, String messageKind, String message)
    {
        this.chatID = chatId;
        this.messageDirection = messageDirection;
        this.messageKind = messageKind;
        this.message = message;
    }
}
