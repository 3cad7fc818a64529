package wrench.app.holla;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.Map;

import wrench.app.holla.activities.ChatActivity;
import wrench.app.holla.activities.FriendRequest;
import wrench.app.holla.activities.MainActivity;
import wrench.app.holla.activities.SettingsActivity;
import wrench.app.holla.activities.SignUpActivity;
import wrench.app.holla.activities.ShowFriendRequest.ShowGroupFriend.ShowFriendRequest;
import wrench.app.holla.activities.ShowGroupFriend.ShowGroup;
import wrench.app.holla.content_providers.DataProvider;
import wrench.app.holla.fragments.communication.FriendsFragment;
import wrench.app.holla.fragments.communication.InviteFragment;
import wrench.app.holla.fragments.communication.RecentChatFragment;
import wrench.app.holla.fragments.main.CommunicationFragment;
import wrench.app.holla.fragments.registration.SignIn;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.PrefManager;
import wrench.app.holla.viewpagers.CommunicationViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommunicationTest extends AppTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String post(String endpoint, JSONObject fields) {
        return CommonFunctions.multipartFormRequest("https://api.example/holla_apis_controller/" + endpoint, "UTF-8", fields, null);
    }

    /** Another user (or this phone's with its token): an account with a verified number; its id. */
    private static String account(String name, String token, String number) throws Exception {
        // The sign-in test types this same password.
        JSONObject fields = new JSONObject().put("username", name).put("password", "secret12").put("email", name + "@mail.example").put("gcm", token);
        String id = new JSONObject(post("registration_v1", fields)).getString("user_id");
        // A second call ties the number and the push token to the name. Pushes to this user are
        // later taken by that token.
        post("registertion", new JSONObject().put("name", name).put("contact_number", number).put("gcm_registration_code", token));
        return id;
    }

    private static String myToken() throws Exception {
        return GoogleCloudMessaging.getInstance(app()).register("YOUR_GCM_SENDER_ID");
    }

    /** This phone signed in as Ann, her number verified, which starts the contacts sync; her id. */
    private static String signedIn() throws Exception {
        String id = account("Ann", myToken(), "+15550001");
        PrefManager prefs = new PrefManager(app());
        prefs.setUserId(id);
        prefs.setUserNumber("+15550001");
        prefs.setFirstName("Ann");
        prefs.setIsMobileNumberInserted(true);
        prefs.setIsLoggedIn(true);
        // The sync runs with Ann's id, number and name already stored.
        CommonFunctions.UploadAndCheckContactsHollaFriends(app());
        return id;
    }

    /** Runs the services the app started, one after the other, each until it stops itself. */
    private static void runServices() throws Exception {
        Intent intent;
        // Services started while another runs are queued too, so the loop polls again after each
        // one and ends only when none are left. They run one at a time and in start order, so a
        // later service sees the data of an earlier one.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Flags 0 and start id 1. Each service is built from the intent that started it, so
            // its extras reach it.
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            // The next service starts only after this one has called stopSelf.
            waitFor(() -> shadowOf(service).isStoppedBySelf());
        }
    }

    private static View child(FragmentActivity activity, Class<? extends Fragment> type) {
        return childFragment(activity, type).getView();
    }

    private static Fragment childFragment(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Skips empty slots and fragments that have no child pages. Pages live one level down,
            // inside the child fragment manager.
            if (fragment == null || fragment.getChildFragmentManager().getFragments() == null) continue;
            for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page)) return page;
            }
        }
        // A missing page fails the test here instead of as a null dereference later.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The texts shown in a view's tree, one a line. */
    private static String texts(View view) {
        StringBuilder builder = new StringBuilder();
        // Only visible, non-empty text views count, so hidden badges and blank labels stay out. A
        // chats row can read "Bobby\nhi\n1\n" only while its unread count is shown.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) builder.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) builder.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return builder.toString();
    }

    private static int count(Uri uri) {
        Cursor cursor = app().getContentResolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static MainActivity mainScreen() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        runServices();
        return activity;
    }

    /** Taps a tab of the communication page. */
    private static void tab(MainActivity activity, String title) {
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.communication_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // There is no break, so every tab with this title is clicked.
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals(title)) tabs.getChildAt(i).performClick();
        }
        // Runs the work the click posted, so the page has switched before the caller looks at it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list whose texts hold the text. */
    private static View row(View page, int list, String text) {
        // Lists fill asynchronously, so wait until the text appears before searching the rows. The
        // match is a substring, and the first row holding it wins.
        waitFor(() -> texts(page.findViewById(list)).contains(text));
        ViewGroup rows = (ViewGroup) page.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void mainScreenShowsTheTabsAndItsToolbarButtonsGoWhereTheySay() throws Exception {
        signedIn();
        MainActivity activity = mainScreen();
        CommunicationViewPager pager = (CommunicationViewPager) activity.findViewById(R.id.communication_fragment_viewpager);
        // The main pager opens on page 0, and the communication pager opens on page 1, the CHATS
        // tab.
        assertEquals(0, MainActivity.mainViewPager.getCurrentItem());
        assertEquals("FRIENDS\nCHATS\nINVITE\n", texts(activity.findViewById(R.id.communication_tabs)));
        assertEquals(1, pager.getCurrentItem());

        activity.findViewById(R.id.AddFriend).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(ShowFriendRequest.class.getName(), intent.getComponent().getClassName());
        assertEquals("InSideApp", intent.getStringExtra("HereIsGoing"));
        activity.findViewById(R.id.Setting).performClick();
        assertTrue(started(SettingsActivity.class));
        activity.findViewById(R.id.Category).performClick();
        // The Category button moves the main pager to page 1.
        assertEquals(1, MainActivity.mainViewPager.getCurrentItem());
    }

    @Test
    public void contactSyncFillsTheFriendsWithRegisteredContactsAndTheInvitesWithTheOthers() throws Exception {
        account("Bob", "bob-token", "+15550002");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY)
                .add("Bobby", "+15550002").add("Carol", "+15550003").add("No number", null);
        signedIn();
        MainActivity activity = mainScreen();
        tab(activity, "FRIENDS");
        View friends = child(activity, FriendsFragment.class);
        row(friends, R.id.friends_recyclerview, "Bobby");
        tab(activity, "INVITE");
        View invites = child(activity, InviteFragment.class);
        assertEquals("Carol\n+15550003\nInvite\n", texts(row(invites, R.id.communication_tabs, "Carol")));
        assertEquals(1, ((ViewGroup) invites.findViewById(R.id.communication_tabs)).getChildCount());

        // the search box filters the list shown
        tab(activity, "FRIENDS");
        SearchView search = (SearchView) activity.findViewById(R.id.Search);
        search.setQuery("zz", false);
        // "zz" matches no name, so the list must empty out.
        waitFor(() -> !texts(friends).contains("Bobby"));
        search.setQuery("bob", false);
        row(friends, R.id.friends_recyclerview, "Bobby");
        tab(activity, "INVITE");
        search.setQuery("zz", false);
        waitFor(() -> !texts(invites).contains("Carol"));
    }

    /** A friend stored on the phone, with a picture of the server's. */
    private void friend(String name, String number, String picture) {
        ContentValues profile = new ContentValues();
        profile.put("_phone_number", number);
        profile.put("_display_name", name);
        // The picture is served from the test server's media path.
        profile.put("_profile_picture_online_path", server.baseUrl() + "/media/" + picture);
        app().getContentResolver().insert(DataProvider.CONTENT_URI_PROFILE, profile);
    }

    private static boolean shows(ImageView image, int colour) {
        // Samples the pixel at (8,8), so the picture must be at least 9 by 9. Colours are ARGB
        // ints with opaque alpha.
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(8, 8) == colour;
    }

    @Test
    public void aFriendsRowShowsThePictureOfTheFriendItNowShows() throws Exception {
        signedIn();
        MainActivity activity = mainScreen();
        tab(activity, "FRIENDS");
        View friends = child(activity, FriendsFragment.class);
        friend("Zoe", "+15550009", "sticker_1.png");
        View row = row(friends, R.id.friends_recyclerview, "Zoe");
        ImageView picture = (ImageView) row.findViewById(R.id.profile_image_circularimageview);
        waitFor(() -> shows(picture, 0xffc9772b));
        // Amy joins while a search hides her, and another search shows her in this row
        SearchView search = (SearchView) activity.findViewById(R.id.Search);
        search.setQuery("zoe", false);
        // its list is in before the next search, which the loader would else hold back
        waitFor(() -> !childFragment(activity, FriendsFragment.class).getLoaderManager().hasRunningLoaders());
        friend("Amy", "+15550008", "sticker_2.png");
        search.setQuery("amy", false);
        // The same row view now holds Amy. Her picture must replace Zoe's and not stay stale.
        waitFor(() -> texts(row).startsWith("Amy"));
        waitFor(() -> shows(picture, 0xfff6c26b));
    }

    @Test
    public void aLaterSyncKeepsTheChatsAndListsEachInviteOnce() throws Exception {
        String bob = account("Bob", "bob-token", "+15550002");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY).add("Bobby", "+15550002").add("Carol", "+15550003");
        String me = signedIn();
        MainActivity first = mainScreen();
        // A one-to-one chat id is the friend's id, "###", then my id. Group chat ids are my id,
        // "_", then the group id.
        CommonFunctions.send(first, "hi", bob + "###" + me, "outgoing", "text_message", "https://backend.example/apis_controller/send");
        // The first screen is closed so the second sync is checked on a new main screen.
        first.finish();

        CommonFunctions.UploadAndCheckContactsHollaFriends(app());
        MainActivity activity = mainScreen();
        row(child(activity, RecentChatFragment.class), R.id.recent_chats_recyclerview, "Bobby");
        tab(activity, "INVITE");
        View invites = child(activity, InviteFragment.class);
        row(invites, R.id.communication_tabs, "Carol");
        assertEquals(1, ((ViewGroup) invites.findViewById(R.id.communication_tabs)).getChildCount());
        // Only Bob's profile is stored, and the second sync adds no duplicate.
        assertEquals(1, count(DataProvider.CONTENT_URI_PROFILE));
    }

    @Test
    public void theFirstSyncClearsTheCategoryStickersAndALaterOneKeepsThem() throws Exception {
        ContentValues sticker = new ContentValues();
        sticker.put("_category_name", "cats");
        // A sticker is inserted before the first sync so the clear can be seen.
        app().getContentResolver().insert(DataProvider.CONTENT_URI_CATEGORY_STICKERS, sticker);
        signedIn();
        runServices();
        assertEquals(0, count(DataProvider.CONTENT_URI_CATEGORY_STICKERS));

        app().getContentResolver().insert(DataProvider.CONTENT_URI_CATEGORY_STICKERS, sticker);
        CommonFunctions.UploadAndCheckContactsHollaFriends(app());
        runServices();
        // The second sync leaves the sticker that was added after the first.
        assertEquals(1, count(DataProvider.CONTENT_URI_CATEGORY_STICKERS));
    }

    @Test
    public void friendAndChatsRowsOpenTheirChat() throws Exception {
        String bob = account("Bob", "bob-token", "+15550002");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY).add("Bobby", "+15550002");
        String me = signedIn();
        // The server returns the new group's id in "message". Bob creates the group, so Ann is a
        // plain member.
        String group = new JSONObject(post("addmembertogroup", new JSONObject().put("user_id", bob).put("group_name", "Trip").put("members_cells", me))).getString("message");
        MainActivity activity = mainScreen();

        tab(activity, "FRIENDS");
        row(child(activity, FriendsFragment.class), R.id.friends_recyclerview, "Bobby").performClick();
        Intent intent = nextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(bob + "###" + me, intent.getStringExtra("chat_id"));
        assertEquals("Bobby", intent.getStringExtra("_display_title"));
        assertFalse(intent.getBooleanExtra("group", false));

        tab(activity, "CHATS");
        row(child(activity, RecentChatFragment.class), R.id.recent_chats_recyclerview, "Trip").performClick();
        intent = nextStartedActivity();
        // Here the group id comes first after my id, for example "7_12".
        assertEquals(me + "_" + group, intent.getStringExtra("chat_id"));
        assertEquals("Trip", intent.getStringExtra("_display_title"));
        assertTrue(intent.getBooleanExtra("group", false));
    }

    @Test
    public void longPressOnAChatsRowDeletesTheConversation() throws Exception {
        String bob = account("Bob", "bob-token", "+15550002");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY).add("Bobby", "+15550002");
        String me = signedIn();
        MainActivity activity = mainScreen();
        CommonFunctions.send(activity, "hi", bob + "###" + me, "outgoing", "text_message", "https://backend.example/apis_controller/send");
        View chats = child(activity, RecentChatFragment.class);
        longPress(row(chats, R.id.recent_chats_recyclerview, "Bobby"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A long press opens the dialog and must not also open the chat.
        assertEquals("Delete this conversation ?", shadowOf(dialog).getMessage());
        assertFalse(started(ChatActivity.class));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !texts(chats).contains("Bobby"));
        // Deleting the conversation also removes its messages from the provider.
        assertEquals(0, count(DataProvider.CONTENT_URI_MESSAGES));
    }

    @Test
    public void invitingAContactSendsAnSmsAndLogsTheInvitationOnTheServer() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY).add("Carol", "+15550003").add("Dave", "+15550004");
        signedIn();
        MainActivity activity = mainScreen();
        tab(activity, "INVITE");
        View invites = child(activity, InviteFragment.class);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        row(invites, R.id.communication_tabs, "Carol").findViewById(R.id.invite_button).performClick();
        // Keep Carol's parameters now, because Dave's send below replaces the last sent message.
        ShadowSmsManager.TextSmsParams toCarol = sms.getLastSentTextMessageParams();
        assertEquals("+15550003", toCarol.getDestinationAddress());
        row(invites, R.id.communication_tabs, "Dave").findViewById(R.id.invite_button).performClick();

        // the phone reports the SMS to Carol sent after Dave's went out
        toCarol.getSentIntent().send(activity, Activity.RESULT_OK, null);
        waitFor(() -> "SMS has been sent".equals(toast()));
        // the server tells the inviter when the invited number joins
        account("Carol", "carol-token", "+15550003");
        // Takes the pushes addressed to this phone's token.
        List<Map<String, String>> pushes = server.takePushes(myToken());
        assertEquals(1, pushes.size());
        assertEquals("+15550003", pushes.get(0).get("_phone_number"));
        // its push makes her a friend, no more an invite
        deliver(pushes);
        tab(activity, "FRIENDS");
        row(child(activity, FriendsFragment.class), R.id.friends_recyclerview, "Carol");
        // Carol moved to the friends list, so only Dave's invite is left.
        assertEquals(1, count(DataProvider.CONTENT_URI_INVITES)); // Dave alone
    }

    @Test
    public void createGroupRefusesAnEmptyTitleAndMakesTheGroupOnTheServerAndInTheChats() throws Exception {
        String bob = account("Bob", "bob-token", "+15550002");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY).add("Bobby", "+15550002");
        String me = signedIn();
        MainActivity activity = mainScreen();
        View chats = child(activity, RecentChatFragment.class);
        chats.findViewById(R.id.creategroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CreateGroupDialog")).getView();
        ((EditText) dialog.findViewById(R.id.group_title_edittext)).setText("Trip");
        dialog.findViewById(R.id.create_group_button).performClick();
        assertEquals("The group could not be created", toast()); // no member checked
        ((EditText) dialog.findViewById(R.id.group_title_edittext)).setText("");
        row(dialog, R.id.contacts_recyclerview, "Bobby").findViewById(R.id.contact_selected_checkbox).performClick();
        dialog.findViewById(R.id.create_group_button).performClick();
        // A checked member with an empty title keeps the dialog open.
        assertTrue(dialog.isShown());

        ((EditText) dialog.findViewById(R.id.group_title_edittext)).setText("Trip");
        dialog.findViewById(R.id.create_group_button).performClick();
        row(chats, R.id.recent_chats_recyclerview, "Trip");
        JSONObject group = new JSONObject(post("getChatGroups", new JSONObject().put("user_id", bob))).getJSONArray("groups").getJSONObject(0);
        assertEquals("Trip", group.getString("name"));
        // The recent chat is stored under my id, "_", then the group id.
        assertEquals(1, count(Uri.withAppendedPath(DataProvider.CONTENT_URI_RECENT_CHATS, me + "_" + group.getString("group_id"))));

        // with the server out of reach, a second group is not made, and that is told
        chats.findViewById(R.id.creategroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View again = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CreateGroupDialog")).getView();
        row(again, R.id.contacts_recyclerview, "Bobby").findViewById(R.id.contact_selected_checkbox).performClick();
        ((EditText) again.findViewById(R.id.group_title_edittext)).setText("Band");
        // Nothing listens on port 1 of the loopback, so the next request fails to connect. The
        // property keeps this value for the rest of the test.
        System.setProperty("holla.server", "http://127.0.0.1:1");
        again.findViewById(R.id.create_group_button).performClick();
        waitFor(() -> "There is a problem please come back later".equals(toast()));
    }

    @Test
    public void aFreshSignInLoadsMyGroupsIntoTheChats() throws Exception {
        String bob = account("Bob", "bob-token", "+15550002");
        String ann = account("Ann", "ann-token", "+15550001");
        post("addmembertogroup", new JSONObject().put("user_id", bob).put("group_name", "Trip").put("members_cells", ann));
        SignUpActivity signUp = Robolectric.setupActivity(SignUpActivity.class);
        View signIn = page(signUp, SignIn.class);
        ((EditText) signIn.findViewById(R.id.signinUsername)).setText("Ann");
        ((EditText) signIn.findViewById(R.id.signinPassword)).setText("secret12");
        signIn.findViewById(R.id.signin).performClick();
        waitFor(() -> started(MainActivity.class));

        // The intent the sign-in started is passed in, so its extras reach the new screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, nextStartedActivity()).setup().get();
        runServices();
        row(child(activity, RecentChatFragment.class), R.id.recent_chats_recyclerview, "Trip");
    }

    @Test
    public void theGroupAdminSeesTheMembersRemovesOneAndAddsFriends() throws Exception {
        String bob = account("Bob", "bob-token", "+15550002");
        String carol = account("Carol", "carol-token", "+15550003");
        String dave = account("Dave", "dave-token", "+15550004");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY).add("Dave", "+15550004");
        String me = signedIn();
        String group = new JSONObject(post("addmembertogroup", new JSONObject().put("user_id", me).put("group_name", "Trip").put("members_cells", bob + "," + carol))).getString("message");
        mainScreen();

        ShowGroup members = Robolectric.buildActivity(ShowGroup.class, new Intent().putExtra("group_id", me + "_" + group)).setup().get();
        View list = members.findViewById(R.id.recycler_view);
        row(members.getWindow().getDecorView(), R.id.recycler_view, "Carol");
        // The admin comes first and carries the "Admin" label.
        assertEquals("Ann\nAdmin\nBob\nCarol\n", texts(list));

        row(members.getWindow().getDecorView(), R.id.recycler_view, "Bob").findViewById(R.id.remove).performClick();
        waitFor(() -> !texts(list).contains("Bob"));
        // The removal must also reach the server.
        assertFalse(new JSONObject(post("getgroupmembers", new JSONObject().put("group_id", group))).toString().contains(bob));

        members.findViewById(R.id.addgroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) members.getSupportFragmentManager().findFragmentByTag("CreateGroupDialog")).getView();
        row(dialog, R.id.add_members_contacts_recyclerview, "Dave").findViewById(R.id.contact_selected_checkbox).performClick();
        dialog.findViewById(R.id.add_members_button).performClick();
        waitFor(() -> "friends are added in group".equals(toast()));
        assertTrue(new JSONObject(post("getgroupmembers", new JSONObject().put("group_id", group))).toString().contains(dave));

        // with the server out of reach, an addition fails, and that is told
        members.findViewById(R.id.addgroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View again = ((DialogFragment) members.getSupportFragmentManager().findFragmentByTag("CreateGroupDialog")).getView();
        row(again, R.id.add_members_contacts_recyclerview, "Dave").findViewById(R.id.contact_selected_checkbox).performClick();
        System.setProperty("holla.server", "http://127.0.0.1:1");
        again.findViewById(R.id.add_members_button).performClick();
        waitFor(() -> "There is a problem please come back later".equals(toast()));
    }

    @Test
    public void withNoNetworkARemovalKeepsTheMemberAndTheMembersScreenStopsItsSpinnerAndSaysSo() throws Exception {
        String bob = account("Bob", "bob-token", "+15550002");
        String me = signedIn();
        String group = new JSONObject(post("addmembertogroup", new JSONObject().put("user_id", me).put("group_name", "Trip").put("members_cells", bob))).getString("message");
        Intent intent = new Intent().putExtra("group_id", me + "_" + group);
        ShowGroup members = Robolectric.buildActivity(ShowGroup.class, intent).setup().get();
        View bobsRow = row(members.getWindow().getDecorView(), R.id.recycler_view, "Bob");

        System.setProperty("holla.server", "http://127.0.0.1:1");
        bobsRow.findViewById(R.id.remove).performClick();
        // After the failed removal, the row's spinner stops and Bob stays in the list.
        waitFor(() -> !bobsRow.findViewById(R.id.deleting_prograssbar).isShown());
        assertEquals("Ann\nAdmin\nBob\n", texts(members.findViewById(R.id.recycler_view)));
        assertEquals("The member could not be removed", toast());

        // Reopening while still offline stops the loading spinner and shows a toast.
        ShowGroup again = Robolectric.buildActivity(ShowGroup.class, intent).setup().get();
        waitFor(() -> !again.findViewById(R.id.progressBar).isShown());
        assertEquals("No internet connection", toast());
    }

    @Test
    public void eachMembersScreenAddsToItsOwnGroup() throws Exception {
        String bob = account("Bob", "bob-token", "+15550002");
        String me = signedIn();
        String trip = new JSONObject(post("addmembertogroup", new JSONObject().put("user_id", me).put("group_name", "Trip").put("members_cells", bob))).getString("message");
        String band = new JSONObject(post("addmembertogroup", new JSONObject().put("user_id", me).put("group_name", "Band").put("members_cells", bob))).getString("message");
        ShowGroup tripMembers = Robolectric.buildActivity(ShowGroup.class, new Intent().putExtra("group_id", me + "_" + trip)).setup().get();
        // Band's members open over Trip's, and back comes to Trip's
        Robolectric.buildActivity(ShowGroup.class, new Intent().putExtra("group_id", me + "_" + band)).setup().get().finish();
        row(tripMembers.getWindow().getDecorView(), R.id.recycler_view, "Bob");
        tripMembers.findViewById(R.id.addgroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog gets the bare group id, without the "me_" prefix of the screen's intent. For
        // example, the intent holds "7_12" and the argument holds "12". It must be Trip's id, even
        // though Band's screen was created after Trip's.
        assertEquals(trip, tripMembers.getSupportFragmentManager().findFragmentByTag("CreateGroupDialog").getArguments().getString("GroupId"));
    }

    @Test
    public void aMemberWhoIsNotTheAdminCanNeitherRemoveNorAdd() throws Exception {
        String bob = account("Bob", "bob-token", "+15550002");
        String carol = account("Carol", "carol-token", "+15550003");
        String me = signedIn();
        String group = new JSONObject(post("addmembertogroup", new JSONObject().put("user_id", bob).put("group_name", "Trip").put("members_cells", me + "," + carol))).getString("message");
        ShowGroup members = Robolectric.buildActivity(ShowGroup.class, new Intent().putExtra("group_id", me + "_" + group)).setup().get();
        View carolsRow = row(members.getWindow().getDecorView(), R.id.recycler_view, "Carol");
        // A member who is not the admin gets no remove button on other rows and no add button.
        assertFalse(carolsRow.findViewById(R.id.remove).isShown());
        assertFalse(members.findViewById(R.id.addgroup).isShown());
    }

    @Test
    public void friendRequestsGoOutFromTheSearchAndComeInWithTheBadgeToBeAcceptedOrRejected() throws Exception {
        String bob = account("Bob", "bob-token", "+15550002");
        String carol = account("Carol", "carol-token", "+15550003");
        String dave = account("Dave", "dave-token", "+15550004");
        String me = signedIn();
        MainActivity activity = mainScreen();

        // I find Carol and send her a request
        tab(activity, "FRIENDS");
        // On the friends page this button opens the user search.
        child(activity, FriendsFragment.class).findViewById(R.id.creategroup).performClick();
        FriendRequest search = Robolectric.buildActivity(FriendRequest.class, nextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.friend_search_edittext)).setText("car");
        search.findViewById(R.id.friend_search_button).performClick();
        row(search.getWindow().getDecorView(), R.id.friend_search_results_listview, "Carol").findViewById(R.id.friend_request_row_add_button).performClick();
        waitFor(() -> "Friend request sent".equals(toast()));
        assertTrue(post("get_pf_list", new JSONObject().put("user_id", carol)).contains("Ann"));

        // Bob's and Dave's requests raise the badge
        post("sendFriendRequest", new JSONObject().put("user_id", bob).put("friend_id", me));
        post("sendFriendRequest", new JSONObject().put("user_id", dave).put("friend_id", me));
        deliver(server.takePushes(myToken()));
        // The pushes for incoming requests set the badge drawable on the add-friend button.
        assertEquals(R.drawable.notification_background, shadowOf(CommunicationFragment.AddFriend.getBackground()).getCreatedFromResId());

        activity.findViewById(R.id.AddFriend).performClick();
        Intent list = nextStartedActivity();
        System.setProperty("holla.server", "http://127.0.0.1:1");
        // The first open is offline. The same intent is then opened again with the server back.
        ShowFriendRequest offline = Robolectric.buildActivity(ShowFriendRequest.class, list).setup().get();
        waitFor(() -> !offline.findViewById(R.id.progressBar).isShown());
        assertEquals("check internet connection", toast());
        System.setProperty("holla.server", server.baseUrl());
        ShowFriendRequest requests = Robolectric.buildActivity(ShowFriendRequest.class, list).setup().get();
        View decor = requests.getWindow().getDecorView();
        for (int sound : new int[]{R.raw.accepted, R.raw.rejection}) {
            // The shadow player plays only sources that have registered info: here 500 ms long,
            // with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://wrench.app.holla/" + sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        System.setProperty("holla.server", "http://127.0.0.1:1");
        // An offline reject keeps Dave's row, so the retry below finds it again.
        row(decor, R.id.recycler_view, "Dave").findViewById(R.id.reject).performClick();
        waitFor(() -> "No internet connection".equals(toast()));
        System.setProperty("holla.server", server.baseUrl());
        row(decor, R.id.recycler_view, "Dave").findViewById(R.id.reject).performClick();
        waitFor(() -> "You don't liked".equals(toast()));
        row(decor, R.id.recycler_view, "Bob").findViewById(R.id.accept).performClick();
        waitFor(() -> "Now Your are Friends".equals(toast()));
        // With the requests handled, the badge returns to a plain colour with alpha 0x04 out of
        // 0xff.
        assertEquals(0x04ffffff, ((ColorDrawable) CommunicationFragment.AddFriend.getBackground()).getColor());

        // both are friends: Bob hears it, and my friends list has him
        assertEquals("friend_request_accepted", server.takePushes("bob-token").get(0).get("_message_kind"));
        // Runs the sync the acceptance started, so Bob reaches the friends list.
        runServices();
        row(child(activity, FriendsFragment.class), R.id.friends_recyclerview, "Bob");
        // After the rejection, find_users for Ann no longer returns Dave's id.
        assertFalse(post("find_users", new JSONObject().put("user_id", me)).contains(dave));
    }

    @Test
    public void anIncomingMessageShowsItsUnreadCountOnTheChatsRow() throws Exception {
        String bob = account("Bob", "bob-token", "+15550002");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY).add("Bobby", "+15550002");
        String me = signedIn();
        MainActivity activity = mainScreen();
        CommonFunctions.send(activity, "hi", bob + "###" + me, "outgoing", "text_message", "https://backend.example/apis_controller/send");
        View row = row(child(activity, RecentChatFragment.class), R.id.recent_chats_recyclerview, "Bobby");
        // The count badge stays hidden while the chat has no unread incoming message.
        assertFalse(row.findViewById(R.id.unseen_messages_count).isShown());

        ContentValues message = new ContentValues();
        message.put("_chat_id", bob + "###" + me);
        message.put("_message_direction", "incoming");
        message.put("_message", "hello");
        message.put("_message_kind", "text_message");
        app().getContentResolver().insert(DataProvider.CONTENT_URI_MESSAGES, message);
        View chats = child(activity, RecentChatFragment.class);
        // One incoming insert shows a count of 1 after the name and message lines.
        waitFor(() -> texts(chats).contains("Bobby\nhi\n1\n"));
    }
}
