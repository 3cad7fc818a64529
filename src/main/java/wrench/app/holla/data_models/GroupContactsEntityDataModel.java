/*
 * Holds one contact in a selectable list, with the same data as a friend entry plus a selection
 * flag that setcheck and getcheck read and write.
 */
package wrench.app.holla.data_models;

public class GroupContactsEntityDataModel {
    public CharSequence displayName;
    public String localProfilePicturePath;
    public String onlineProfilePicturePath;
    public String statusMessage;
    public String phoneNumber;
    public Boolean isSelected;

    public GroupContactsEntityDataModel(CharSequence displayName, String localProfilePicturePath, String onlineProfilePicturePath,
                                        String statusMessage, String phoneNumber) {
        this.displayName = displayName;
        this.localProfilePicturePath = localProfilePicturePath;
        this.onlineProfilePicturePath = onlineProfilePicturePath;
        this.statusMessage = statusMessage;
        this.phoneNumber = phoneNumber;
        // The constructor has no isSelected argument, so this line assigns the field to itself and
        // it stays null; getcheck reports false until setcheck is called.
        this.isSelected = isSelected;

    }
    /**
     * After this call the boxed field is non-null, so getcheck returns exactly the value passed
     * here.
     */
    public void setcheck(boolean isSelected){
        this.isSelected = isSelected;
    }
    public boolean getcheck(){
        // unset selection counts as not selected
        return isSelected != null && isSelected;

    }

}
