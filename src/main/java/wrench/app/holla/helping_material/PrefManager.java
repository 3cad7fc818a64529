/*
 * Wraps one private SharedPreferences file with typed getters and setters for login flags, profile
 * fields, registration and verification codes, and notification settings. The constructor opens
 * the file and creates a single Editor that every setter reuses. Each setter puts one value and
 * commits at once, so the value is stored before the setter returns. Getters read from the
 * preferences object and return a fixed default when the key is absent. clearSession removes every
 * key, after which all getters return their defaults.
 */
package wrench.app.holla.helping_material;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

     /**
      * Both are bound to the same file. The editor lives as long as this object, and each commit
      * applies only the changes put since the previous commit.
      */
     SharedPreferences pref;
     SharedPreferences.Editor editor;
     Context _context;

    // Shared preferences file name
    public static final String PREF_NAME = "holla_shared_preferences";

    /**
     * The constant values are the names stored on disk. Changing one makes any value already saved
     * under the old name unreachable.
     */
    public static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    public static final String KEY_IS__New_LOGGED_IN = "isnewLoggedIn";
    public static final String IS_GROUPED_SET = "isGroupLoaded";
    public static final String IS_MOBILE_NUMBER_INSERTED = "ismobilenumber";
    public static final String Chatmessageshow = "Yeschatmessage";
    public static final String KEY_FIRST_NAME = "first_name";
    public static final String KEY_Age = "Age";
    public static final String Gender = "gender";
    public static final String KEY_LAST_NAME = "last_name";
    public static final String KEY_USER_ID = "User_ID";
    public static final String KEY_MOBILE_NUMBER = "mobile_number";
    public static final String KEY_GCM_REGISTRATION_CODE = "gcm_registration_code";
    public static final String KEY_DEFAULT_STATUS = "default_status";
    public static final String KEY_VERIFICATION_CODE = "verification_code";
    public static final String KEY_NOTIFICATION_SOUND_TOGGLE = "notification_sound_toggle";
    public static final String KEY_NOTIFICATION_VIBRATION_TOGGLE = "notification_vibration_toggle";
    public static final String KEY_NOTIFICATION_SOUND_DETAILS = "notification_sound_details";
    public static final String KEY_SELECTED_NOTIFICATION_SOUND_PATH = "selected_notification_sound_path";
    public static final String KEY_SELECTED_NOTIFICATION_SOUND_NAME = "selected_notification_sound_name";
    public static final String KEY_DISPLAY_PICTURE_URL = "display_picture_url";
    public static final String KEY_IS_WAITING_FOR_SMS = "IsWaitingForSms";
    public static final String GETFRIENDREQUEST = "getfriendrequest";
    public static final String  Update_Phone_Data= "Yes";
    public static final String Update_categorysticker = "Yescategorysticker";





    /**
     * MODE_PRIVATE keeps the file accessible only to this app.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;


    /* Public constructor for Class PrefManager used for shared Preferences */

    @SuppressLint("CommitPrefEdits")
    public PrefManager(Context context){

        this._context = context;
        // Within one process, getSharedPreferences returns the same instance for the same name, so
        // separate PrefManager objects see each other's committed values.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // A single editor is created here and committed inside each setter, which is why the
        // CommitPrefEdits lint warning is suppressed.
        editor = pref.edit();

    }




    public void setShowMessage(boolean IsWaitingForSms){
        editor.putBoolean(KEY_IS_WAITING_FOR_SMS, IsWaitingForSms);
        // commit writes synchronously on the calling thread. Its boolean result is not checked.
        editor.commit();
    }


    public boolean getShowMessage(){
        // The default is true, so this reads true until false has been written.
        return pref.getBoolean(KEY_IS_WAITING_FOR_SMS, true);
    }



    public void setFirstName(String first_name){
        // Under SharedPreferences rules, putting a null string removes the key, so getFirstName
        // then returns null again.
        editor.putString(KEY_FIRST_NAME,first_name);
        editor.commit();
    }

    public void setAge(String Age){
        editor.putString(KEY_Age,Age);
        editor.commit();
    }

    public void setgender(String gender){
        editor.putString(Gender,gender);
        editor.commit();
    }



    public String getFirstName(){
        // Returns null when the name was never set or after clearSession.
        return pref.getString(KEY_FIRST_NAME, null);
    }



    public void setLastName(String last_name){
        editor.putString(KEY_LAST_NAME, last_name);
        editor.commit();
    }



    public String getLastName(){
        return pref.getString(KEY_LAST_NAME, null);
    }


    public void setFriendRequest(String GetFriendRequest){
        editor.putString(GETFRIENDREQUEST, GetFriendRequest);
        editor.commit();
    }



    public String getFriendRequest(){
        return pref.getString(GETFRIENDREQUEST, null);
    }



    public void setDisplayPictureURL(String display_picture_url){
        editor.putString(KEY_DISPLAY_PICTURE_URL, display_picture_url);
        editor.commit();
    }



    public String getDisplayPictureURL(){
        return pref.getString(KEY_DISPLAY_PICTURE_URL, null);
    }



    public void setUserId(String user_id){
        editor.putString(KEY_USER_ID, user_id);
        editor.commit();
    }



    public String getUserId(){
        return pref.getString(KEY_USER_ID, null);
    }


    public void setUserNumber(String mobile_number){
        editor.putString(KEY_MOBILE_NUMBER, mobile_number);
        editor.commit();
    }



    /**
     * Reads the value written by setUserNumber.
     */
    public String getUserNUmber(){
        return pref.getString(KEY_MOBILE_NUMBER, null);
    }



    public void setGCMRegistrationCode(String gcm_registration_code){
        editor.putString(KEY_GCM_REGISTRATION_CODE, gcm_registration_code);
        editor.commit();
    }



    public String getGCMRegistrationCode(){
        return pref.getString(KEY_GCM_REGISTRATION_CODE, null);
    }



    public void setIsLoggedIn(boolean isLoggedIn) {
        // Paired with isLoggedIn, which returns false while this flag is absent.
        editor.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn);
        editor.commit();
    }

    public void setIsNewLoggedIn(boolean isnewLoggedIn) {
        editor.putBoolean(KEY_IS__New_LOGGED_IN, isnewLoggedIn);
        editor.commit();
    }
    public void setIsGroupLoaded(boolean isGroupLoaded) {
        editor.putBoolean(IS_GROUPED_SET, isGroupLoaded);
        editor.commit();
    }
    public void setIsMobileNumberInserted(boolean isMobileNumberInserted) {
        editor.putBoolean(IS_MOBILE_NUMBER_INSERTED, isMobileNumberInserted);
        editor.commit();
    }

    public void set_mobile_numbers(boolean mobile_numbers) {
        // Stored under the Update_Phone_Data key and read back by is_mobile_numbers.
        editor.putBoolean(Update_Phone_Data, mobile_numbers);
        editor.commit();
    }
    public void set_categorysticker(boolean categorysticker) {
        // Read back by is_set_categorystickerdata, which defaults to false.
        editor.putBoolean(Update_categorysticker, categorysticker);
        editor.commit();
    }


    public void setDefaultStatus(String default_status){
        editor.putString(KEY_DEFAULT_STATUS, default_status);
        editor.commit();
    }



    public String getDefaultStatus(){
        return pref.getString(KEY_DEFAULT_STATUS, null);
    }


    public String getAge(){
        return pref.getString(KEY_Age, null);
    }
    public String getGender() {
        return pref.getString(Gender, null);
    }
    public void setVerificationCode(String verification_code){
        editor.putString(KEY_VERIFICATION_CODE, verification_code);
        editor.commit();
    }



    public String getVerificationCode(){
        return pref.getString(KEY_VERIFICATION_CODE, null);
    }



    // Check for login
    public boolean isLoggedIn(){
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);

    }
    public boolean isNewLoggedIn(){
        return pref.getBoolean(KEY_IS__New_LOGGED_IN,false);

    }
    public boolean isGruopLoaded(){
        // Reads the flag written by setIsGroupLoaded; it returns false until that has been set.
        return pref.getBoolean(IS_GROUPED_SET,false);

    }
    public boolean isMobileNumberInserted(){
        return pref.getBoolean(IS_MOBILE_NUMBER_INSERTED,false);

    }
    public boolean is_mobile_numbers(){
        return pref.getBoolean(Update_Phone_Data,false);

    }
    public boolean is_set_categorystickerdata(){
        return pref.getBoolean(Update_categorysticker,false);

    }






    public void setNotificationSoundToggle(boolean mode){
        editor.putBoolean(KEY_NOTIFICATION_SOUND_TOGGLE, mode);
        editor.commit();
    }



    public boolean getNotificationSoundToggle(){
        // Sound is on by default, so this returns true until false has been written.
        return pref.getBoolean(KEY_NOTIFICATION_SOUND_TOGGLE, true);
    }




    public void setNotificationVibrationToggle(boolean mode){
        editor.putBoolean(KEY_NOTIFICATION_VIBRATION_TOGGLE, mode);
        editor.commit();
    }



    public boolean getNotificationVibrationToggle(){
        // Vibration is also on by default.
        return pref.getBoolean(KEY_NOTIFICATION_VIBRATION_TOGGLE, true);
    }



    public void setNotificationSoundDetails(String details){
        editor.putString(KEY_NOTIFICATION_SOUND_DETAILS, details);
        editor.commit();
    }



    public String getNotificationSoundDetails(){
        // The default is the string "1", not an int, so callers get "1" until details are saved.
        return pref.getString(KEY_NOTIFICATION_SOUND_DETAILS, String.valueOf(1));
    }



    public void setSelectedNotificationSoundPath(String path){
        editor.putString(KEY_SELECTED_NOTIFICATION_SOUND_PATH, path);
        editor.commit();
    }



    public String getSelectedNotificationSoundPath(){
        return pref.getString(KEY_SELECTED_NOTIFICATION_SOUND_PATH, null);
    }



    public void setSelectedNotificationSoundName(String name){
        editor.putString(KEY_SELECTED_NOTIFICATION_SOUND_NAME, name);
        editor.commit();
    }



    public String getSelectedNotificationSoundName(){
        // Returns "Default" when no sound name has been chosen.
        return pref.getString(KEY_SELECTED_NOTIFICATION_SOUND_NAME, "Default");
    }



    public void clearSession(){
        // clear marks every key in the file for removal, including the notification settings, and
        // the commit applies it. For example, isLoggedIn then returns false and
        // getNotificationSoundToggle returns true.
        editor.clear();
        editor.commit();
    }


}
