/*
 * Holds one sticker that belongs to a category: its ids, owner phone, title, upload date, owner
 * display name, and image and sound paths both on the device and online. Every field is public and
 * is set once by the constructor with no checks, so null or empty values are stored as given.
 */
package wrench.app.holla.data_models;

public class CategoryStickerDataModel {
    /**
     * Stored separately from stickerId and filled from its own constructor argument, so the two
     * can differ.
     */
    public String id;
    public String ownerPhoneNumber;
    public String localImageFilePath;
    public String localSoundFilePath;
    public String onlineImageFilePath;
    public String onlineSoundFilePath;
    public String stickerTitle;
    public String uploadedDate;
    public String displayName;
    public String stickerId;

    /**
     * All ten arguments are Strings, so swapping two of them, such as a local and an online path,
     * still compiles and silently stores each value in the wrong field.
     */
    public CategoryStickerDataModel(String Id, String OwnerPhoneNumber, String LocalImageFilePath, String LocalSoundFilePath, String OnlineImageFilePath, String OnlineSoundFilePath, String StickerTitle, String UploadedDate,
                                    String DisplayName, String StickerId){
        this.id = Id;
        this.ownerPhoneNumber = OwnerPhoneNumber;
        this.localImageFilePath = LocalImageFilePath;
        this.localSoundFilePath = LocalSoundFilePath;
        this.onlineImageFilePath = OnlineImageFilePath;
        this.onlineSoundFilePath = OnlineSoundFilePath;
        this.stickerTitle = StickerTitle;
        this.uploadedDate = UploadedDate;
        this.displayName = DisplayName;
        this.stickerId = StickerId;
    }
}
