package wrench.app.holla;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import it.selretra.victorchoy.countrymaster.Country;
import wrench.app.holla.BackgroundServices.Upload_Contacts;
import wrench.app.holla.activities.FindFriendsContactsWise;
import wrench.app.holla.activities.MainActivity;
import wrench.app.holla.activities.SettingsActivity;
import wrench.app.holla.activities.SignUpActivity;
import wrench.app.holla.activities.settings.AccountSettingsActivity;
import wrench.app.holla.fragments.registration.FragmentPhoneNumber;
import wrench.app.holla.fragments.registration.FragmentVerificationCode;
import wrench.app.holla.fragments.registration.SignUp;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.PrefManager;
import wrench.app.holla.viewpagers.RegistrationViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    private static final String API = "https://api.example/holla_apis_controller/";

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void fill(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Signs "ann" up through the app and opens the main screen it goes to. */
    private static MainActivity signUp() {
        SignUpActivity activity = Robolectric.setupActivity(SignUpActivity.class);
        View page = page(activity, SignUp.class);
        fill(page, R.id.usename, "ann");
        fill(page, R.id.Passward, "secret12");
        fill(page, R.id.Email, "ann@mail.example");
        page.findViewById(R.id.SignUp).performClick();
        waitFor(() -> started(MainActivity.class));
        return Robolectric.buildActivity(MainActivity.class, nextStartedActivity()).setup().get();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** From the friends panel to the code page, with the number typed and confirmed. */
    private static FindFriendsContactsWise sendCode(MainActivity main) {
        // Otherwise a text from an earlier test would end the wait below at once.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams(); // the phone's SmsManager outlives a test
        main.findViewById(R.id.findone).performClick();
        FindFriendsContactsWise find = Robolectric.buildActivity(FindFriendsContactsWise.class, nextStartedActivity()).setup().get();
        View page = page(find, FragmentPhoneNumber.class);
        // Typing into the country search narrows the spinner, which the next line checks is on the
        // +92 entry.
        fill(page, R.id.invites_recyclerview, "pakis");
        assertEquals("+92", ((Country) ((Spinner) page.findViewById(R.id.fast_scroller)).getSelectedItem()).mDialPrefix);
        // Typed with its leading 0, confirmed as +923001234567: the 0 is dropped and +92 put in
        // front.
        fill(page, R.id.holla_show_record, "03001234567");
        page.findViewById(R.id.make_your_own_relativelayout).performClick();
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Is this your number:+923001234567?"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The code text is sent off the main thread, so this waits for it.
        waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        return find;
    }

    private static String sentCode() {
        // The code must go to the number that was confirmed, in international form.
        assertEquals("+923001234567", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
    }

    private static String ownerOf(String number) throws Exception {
        JSONObject fields = new JSONObject().put("numbers", new JSONArray().put(number)).put("name", new JSONArray().put("Ann"));
        JSONObject found = new JSONObject(CommonFunctions.multipartFormRequest(API + "find_users", "UTF-8", fields, null));
        // Null when the server has no user for the number.
        return found.getJSONArray("user_details").getJSONObject(0).optString("user_id", null);
    }

    private static boolean startedUploadContacts() {
        // Drains the started services, so a later call sees only the services started after this
        // one.
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (service.getComponent().getClassName().equals(Upload_Contacts.class.getName())) return true;
        }
        return false;
    }

    @Test
    public void findFriendsRegistersTheNumberVerifiedBySmsAndHidesThePanel() throws Exception {
        MainActivity main = signUp();
        assertEquals(View.VISIBLE, main.findViewById(R.id.LookingFriendLayout).getVisibility());

        FindFriendsContactsWise find = sendCode(main);
        String code = sentCode();
        // The code is six digits.
        assertTrue(code.matches("\\d{6}"));
        // Page 1 of this pager is the code page.
        assertEquals(1, ((RegistrationViewPager) find.findViewById(R.id.addgroup)).getCurrentItem());
        // Typing all six digits submits them; no button is pressed.
        fill(page(find, FragmentVerificationCode.class), R.id.select_contact_to_send_viewpager, code);
        waitFor(() -> started(MainActivity.class));

        assertTrue(new PrefManager(app()).isMobileNumberInserted());
        assertTrue(startedUploadContacts());
        assertEquals(new PrefManager(app()).getUserId(), ownerOf("+923001234567"));
        MainActivity after = Robolectric.buildActivity(MainActivity.class, nextStartedActivity()).setup().get();
        assertEquals(View.GONE, after.findViewById(R.id.LookingFriendLayout).getVisibility());

        // verified again on a new install: the server knows the number, and it is in again
        new PrefManager(app()).setIsMobileNumberInserted(false);
        fill(page(sendCode(after), FragmentVerificationCode.class), R.id.select_contact_to_send_viewpager, sentCode());
        waitFor(() -> "User already exist".equals(toast()));
        assertTrue(new PrefManager(app()).isMobileNumberInserted());
        assertTrue(startedUploadContacts());
    }

    @Test
    public void anInvalidNumberOrAWrongCodeRegistersNothing() throws Exception {
        MainActivity main = signUp();
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams(); // the phone's SmsManager outlives a test
        main.findViewById(R.id.findone).performClick();
        FindFriendsContactsWise find = Robolectric.buildActivity(FindFriendsContactsWise.class, nextStartedActivity()).setup().get();
        View page = page(find, FragmentPhoneNumber.class);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Too short to be a number: rejected with a toast, and no confirmation dialog appears.
        fill(page, R.id.holla_show_record, "12");
        page.findViewById(R.id.make_your_own_relativelayout).performClick();
        assertEquals("The number you have entered is not valid", toast());
        // Same dialog object as before the click, so none was added.
        assertSame(prompt, ShadowDialog.getLatestDialog());

        find = sendCode(main);
        // Any six digits that differ from the code sent.
        String wrong = sentCode().equals("111111") ? "222222" : "111111";
        View codePage = page(find, FragmentVerificationCode.class);
        // Five digits are turned down locally with a different toast than a wrong six-digit code.
        fill(codePage, R.id.select_contact_to_send_viewpager, "12345");
        assertEquals("Invalid verification code", toast());
        fill(codePage, R.id.select_contact_to_send_viewpager, wrong);
        assertEquals("Invalid code!", toast());
        // Lets any pending background work finish before checking that nothing was stored.
        waitFor(() -> true);
        assertFalse(new PrefManager(app()).isMobileNumberInserted());
        assertNull(ownerOf("+923001234567"));
    }

    /** A GSM SMS-DELIVER PDU from an international number, the text in UCS-2. */
    private static byte[] pdu(String sender, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The sender must start with "+"; only the digits after it are encoded.
        String digits = sender.substring(1);
        // No service centre address given.
        out.write(0);
        // First octet: SMS-DELIVER, with the "no more messages" bit set.
        out.write(0x04);
        // Address length counts digits, not octets.
        out.write(digits.length());
        // Type of address: international number.
        out.write(0x91);
        // An odd digit count is padded with F. For "+14155550123", 11 digits become
        // "14155550123F".
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2)
            out.write(Character.digit(padded.charAt(i + 1), 16) << 4 | Character.digit(padded.charAt(i), 16));
        // Protocol identifier 0.
        out.write(0);
        // Data coding scheme 0x08: UCS-2 text, two octets a character.
        out.write(0x08);
        // The seven-octet service centre timestamp field.
        out.write(new byte[]{0x52, 0x21, 0x31, 0x21, 0x43, 0, 0}, 0, 7);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // User data length in octets: "123456" gives 12. One byte holds it, so text is limited to
        // 127 characters here.
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    private static void receiveSms(String sender, String text) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{pdu(sender, text)});
        app().sendBroadcast(sms);
        // Lets the receiver's work run before the log is read.
        waitFor(() -> true);
    }

    @Test
    public void smsReceiverReadsTheIncomingSmsAndLogsTheOnesFromTheStoredUserId() {
        // The stored user id is the first sender's number, so only that sender's SMS is logged.
        new PrefManager(app()).setUserId("+923001234567");
        receiveSms("+923001234567", "123456");
        receiveSms("+14155550123", "hello");
        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSBroadcastReceiver")) logged.append(item.msg).append('\n');
        // Only the SMS from the stored number appears; the other sender's SMS adds no line.
        assertEquals("Received SMS: 123456, Sender: +923001234567\n", logged.toString());
    }

    @Test
    public void profilePromptOpensAccountSettingsWhichSendsTheProfile() throws Exception {
        MainActivity main = signUp();
        AlertDialog prompt = dialog();
        // A new user has no name, so the main screen asks for a profile.
        assertEquals("Update your Profile", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> started(AccountSettingsActivity.class));
        AccountSettingsActivity account = Robolectric.buildActivity(AccountSettingsActivity.class, nextStartedActivity()).setup().get();
        assertEquals("", ((EditText) account.findViewById(R.id.account_first_name_edittext)).getText().toString());

        File picture = new File(app().getCacheDir(), "me.png");
        FileOutputStream out = new FileOutputStream(picture);
        // A small PNG in the cache directory stands for the picture that the chooser returns.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        account.findViewById(R.id.account_profile_picture_imageview).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(account).getNextStartedActivityForResult();
        // Answers the chooser as a gallery would, with the file's URI.
        shadowOf(account).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        fill(account.getWindow().getDecorView(), R.id.account_first_name_edittext, "Ann");
        fill(account.getWindow().getDecorView(), R.id.account_last_name_edittext, "Lee");
        fill(account.getWindow().getDecorView(), R.id.account_status_edittext, "Busy");
        fill(account.getWindow().getDecorView(), R.id.account_age_edittext, "30");
        account.findViewById(R.id.account_gender_female_radiobutton).performClick();
        account.findViewById(R.id.account_save_button).performClick();
        // Saving finishes the activity once the upload is done.
        waitFor(account::isFinishing);

        PrefManager prefs = new PrefManager(app());
        assertEquals(Arrays.asList("Ann", "Lee", "Busy", "30", "female"),
                Arrays.asList(prefs.getFirstName(), prefs.getLastName(), prefs.getDefaultStatus(), prefs.getAge(), prefs.getGender()));
        // The picture is kept as a local file path.
        assertTrue(new File(prefs.getDisplayPictureURL()).exists());
        JSONObject search = new JSONObject(CommonFunctions.multipartFormRequest(API + "searchUser", "UTF-8", new JSONObject().put("term", "lee"), null));
        JSONObject me = search.getJSONArray("users").getJSONObject(0);
        assertEquals("Ann Lee", me.getString("name"));
        assertEquals("Busy", me.getString("default_status"));
        // The server stored the uploaded picture under its media directory.
        assertTrue(me.getString("dp").contains("/media/profile_"));

        // the name is set now: the main screen asks no more
        Robolectric.setupActivity(MainActivity.class);
        assertFalse(dialog().isShowing());
    }

    private static Notification chatNotification() {
        // A text message from u2 to u1 in chat "u2###u1"; the user id is set to u1 by the test.
        push("_message_kind", "text_message", "_id", "5", "_chat_id", "u2###u1", "_message", "Hi",
                "_sender_phone_number", "u2", "sender_name", "Bob", "_date_sent_or_received", "2026-01-01 10:00:00",
                "_last_messages_details", "u2###Hi", "_is_group", "false");
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Chat notifications are posted with id 1.
        return shadowOf(manager).getNotification(1);
    }

    @Test
    public void settingsChooseTheSoundAndVibrationOfChatNotifications() {
        new PrefManager(app()).setUserId("u1");
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        // The first tap turns vibration off, as the null pattern below shows.
        settings.findViewById(R.id.notification_vibration_switch).performClick();
        settings.findViewById(R.id.notification_sound_choice_layout).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // The settings screen asks the ringtone picker with request code 107.
        assertEquals(107, picker.requestCode);
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));

        Notification notification = chatNotification();
        assertEquals(tone, notification.sound);
        assertNull(notification.vibrate);

        // Vibration back on and sound off: no custom tone and no default sound, but the vibration
        // pattern.
        settings.findViewById(R.id.notification_vibration_switch).performClick();
        settings.findViewById(R.id.notification_sound_switch).performClick();
        notification = chatNotification();
        assertNull(notification.sound);
        assertEquals(0, notification.defaults & Notification.DEFAULT_SOUND);
        assertTrue(Arrays.equals(new long[]{0, 100, 200, 300}, notification.vibrate));
    }
}
