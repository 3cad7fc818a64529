/*
 * Holds one sticker made by the app's user, with its paths, title, creation date and sync flag.
 * Unlike the other sticker holders, it does not take its display name as an argument but builds it
 * from stored preferences while it is constructed.
 */
package wrench.app.holla.data_models;

import android.content.Context;

import wrench.app.holla.helping_material.PrefManager;

public class UserStickerDataModel {
    public String id;
    public String ownerPhoneNumber;
    public String localImageFilePath;
    public String localSoundFilePath;
    public String onlineImageFilePath;
    public String onlineSoundFilePath;
    public String stickerTitle;
    public String createdDate;
    /**
     * A primitive flag, so it is false or true, never unknown.
     */
    public boolean isSynced;
    public String displayName;

    public UserStickerDataModel(Context applicationContext, String Id, String OwnerPhoneNumber, String LocalImageFilePath, String LocalSoundFilePath,
                                String OnlineImageFilePath, String OnlineSoundFilePath, String StickerTitle, String CreatedDate, boolean SyncedStatus){
        this.id = Id;
        this.ownerPhoneNumber = OwnerPhoneNumber;
        this.localImageFilePath = LocalImageFilePath;
        this.localSoundFilePath = LocalSoundFilePath;
        this.onlineImageFilePath = OnlineImageFilePath;
        this.onlineSoundFilePath = OnlineSoundFilePath;
        this.stickerTitle = StickerTitle;
        this.createdDate = CreatedDate;
        this.isSynced = SyncedStatus;

        // A new PrefManager is built for each sticker, so every construction reads the stored name
        // at that moment.
        PrefManager pref = new PrefManager(applicationContext);
        // The name comes from preferences and not from ownerPhoneNumber; for example, a first name
        // A and a last name B give "A B". If either getter returns null, Java string concatenation
        // writes the text null into the name.
        this.displayName = pref.getFirstName() + " " + pref.getLastName();
    }
}
