package wrench.app.holla;

import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import wrench.app.holla.activities.ChatActivity;
import wrench.app.holla.activities.MainActivity;
import wrench.app.holla.activities.SettingsActivity;
import wrench.app.holla.activities.ShowFriendRequest.ShowGroupFriend.ShowFriendRequest;
import wrench.app.holla.fragments.communication.FriendsFragment;
import wrench.app.holla.fragments.communication.InviteFragment;
import wrench.app.holla.fragments.communication.RecentChatFragment;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.PrefManager;
import wrench.app.holla.viewpagers.CommunicationViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommunicationTest extends AppTest {

    /** The phone's contacts as Upload_Contacts reads them: name, normalized number (DATA4), number. */
    public static class Contacts extends ContentProvider {
        final List<Object[]> rows = new ArrayList<>();

        Contacts add(String name, String normalized) {
            rows.add(new Object[]{name, normalized, normalized});
            return this;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.DATA4, Phone.NUMBER});
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String post(String endpoint, JSONObject fields) {
        return CommonFunctions.multipartFormRequest("https://api.example/holla_apis_controller/" + endpoint, "UTF-8", fields, null);
    }

    /** Another user (or this phone's with its token): an account with a verified number; its id. */
    private static String account(String name, String token, String number) throws Exception {
        JSONObject fields = new JSONObject().put("username", name).put("password", "secret12").put("email", name + "@mail.example").put("gcm", token);
        String id = new JSONObject(post("registration_v1", fields)).getString("user_id");
        post("registertion", new JSONObject().put("name", name).put("contact_number", number).put("gcm_registration_code", token));
        return id;
    }

    private static String myToken() throws Exception {
        return GoogleCloudMessaging.getInstance(app()).register("YOUR_GCM_SENDER_ID");
    }

    /** This phone signed in as Ann, her number verified; her id. */
    private static String signedIn() throws Exception {
        String id = account("Ann", myToken(), "+15550001");
        PrefManager prefs = new PrefManager(app());
        prefs.setUserId(id);
        prefs.setUserNumber("+15550001");
        prefs.setFirstName("Ann");
        prefs.setIsMobileNumberInserted(true);
        prefs.setIsLoggedIn(true);
        return id;
    }

    /** Runs the services the app started, as the phone would. */
    private static void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    private static View child(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment == null || fragment.getChildFragmentManager().getFragments() == null) continue;
            for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page)) return page.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The texts shown in a view's tree, one a line. */
    private static String texts(View view) {
        StringBuilder builder = new StringBuilder();
        if (view instanceof TextView && view.isShown()) builder.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) builder.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return builder.toString();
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
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals(title)) tabs.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list whose texts hold the text. */
    private static View row(View page, int list, String text) {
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
        waitFor(() -> !texts(friends).contains("Bobby"));
        search.setQuery("bob", false);
        row(friends, R.id.friends_recyclerview, "Bobby");
    }

    @Test
    public void friendAndChatsRowsOpenTheirChat() throws Exception {
        String bob = account("Bob", "bob-token", "+15550002");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY).add("Bobby", "+15550002");
        String me = signedIn();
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
        assertEquals(me + "_" + group, intent.getStringExtra("chat_id"));
        assertEquals("Trip", intent.getStringExtra("_display_title"));
        assertTrue(intent.getBooleanExtra("group", false));
    }
}
