/*
 * Pairs a display name with a phone number for one person in an invite list.
 */
package wrench.app.holla.data_models;

public class InviteEntityDataModel {
    public CharSequence displayName;
    public String phoneNumber;

    public InviteEntityDataModel(CharSequence displayName, String phoneNumber){
        this.displayName = displayName;
        this.phoneNumber = phoneNumber;
    }
}
