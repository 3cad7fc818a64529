/*
 * Holds one trending sticker: owner phone, image and sound paths on the device and online, title,
 * sync date and owner display name. It has the same shape as a category sticker except that it
 * stores a sync date and has no separate sticker id.
 */
package wrench.app.holla.data_models;

public class TrendingStickerDataModel {
    public String id;
    public String ownerPhoneNumber;
    public String localImageFilePath;
    public String localSoundFilePath;
    public String onlineImageFilePath;
    public String onlineSoundFilePath;
    public String stickerTitle;
    public String syncedDate;
    public String displayName;

    /**
     * Nine String arguments in a row, so their order must match the fields by position; a swapped
     * pair still compiles.
     */
    public TrendingStickerDataModel(String Id, String OwnerPhoneNumber, String LocalImageFilePath, String LocalSoundFilePath, String OnlineImageFilePath, String OnlineSoundFilePath, String StickerTitle, String SyncedDate,
                                    String DisplayName) {
        this.id = Id;
        this.ownerPhoneNumber = OwnerPhoneNumber;
        this.localImageFilePath = LocalImageFilePath;
        this.localSoundFilePath = LocalSoundFilePath;
        this.onlineImageFilePath = OnlineImageFilePath;
        this.onlineSoundFilePath = OnlineSoundFilePath;
        this.stickerTitle = StickerTitle;
        this.syncedDate = SyncedDate;
        this.displayName = DisplayName;
    }
}
