package wrench.app.holla;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioTrack;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.Map;

import wrench.app.holla.activities.ChatActivity;
import wrench.app.holla.activities.HollaNotification;
import wrench.app.holla.activities.MainActivity;
import wrench.app.holla.activities.ShowFriendRequest.ShowGroupFriend.ShowFriendRequest;
import wrench.app.holla.activities.ShowGroupFriend.ShowGroup;
import wrench.app.holla.content_providers.DataProvider;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.PrefManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTest {

    /**
     * Used both when bob's account is made and when reading what the server queued for his phone.
     */
    private static final String BOB_TOKEN = "bob-phone";

    private final Application app = RuntimeEnvironment.getApplication();
    private String me, bob, chatID;

    @Before
    public void signInAnnAndBob() throws Exception {
        // Ann's token is the one this install registers, so pushes addressed to her come back
        // through deliverPushes.
        me = account("ann", GoogleCloudMessaging.getInstance(app).register("YOUR_GCM_SENDER_ID"));
        bob = account("bob", BOB_TOKEN);
        PrefManager prefs = new PrefManager(app);
        prefs.setUserId(me);
        prefs.setIsLoggedIn(true);
        prefs.setFirstName("Ann");
        // A one-to-one chat id is the two user ids joined by "###", Ann's first; a group chat id
        // is a user id, "_" and the group id.
        chatID = me + "###" + bob;
        // the open chat is static: no chat is open before a test opens one
        ChatActivity.chatID = null;
    }

    private static String account(String name, String token) throws Exception {
        // Registers, then signs in with the same token; only the sign-in reply carries the user
        // id.
        request("registration_v1", "username", name, "password", "secret12", "email", name + "@mail.example", "gcm", token);
        return request("signin", "username", name, "password", "secret12", "gcm", token).getString("user_id");
    }

    private static JSONObject request(String endpoint, String... fields) throws Exception {
        JSONObject form = new JSONObject();
        // Fields alternate name and value, as in push.
        for (int i = 0; i < fields.length; i += 2) form.put(fields[i], fields[i + 1]);
        return new JSONObject(CommonFunctions.multipartFormRequest("https://api.example/holla_apis_controller/" + endpoint, "UTF-8", form, null));
    }

    /** Bob's app posting a message as CommonFunctions.send does. */
    private void bobSends(String chat, String kind, String message, String id) throws Exception {
        // _is_group is true exactly when the chat id has no "###"; _last_messages_details is the
        // sender's id, "###" and the text.
        request("send", "_id", id, "_chat_id", chat, "_message", message, "_sender_phone_number", bob, "sender_name", "bob",
                "_date_sent_or_received", CommonFunctions.getCurrentDate(), "_last_messages_details", bob + "###" + message,
                "_is_group", String.valueOf(!chat.contains("###")), "_message_kind", kind);
    }

    /** Play services' part: hands this install's queued pushes to the receiver. */
    private void deliverPushes() throws Exception {
        // The condition already holds, so this only idles the main looper once, running what the
        // app posted before the pushes are taken.
        waitFor(() -> true);
        // Takes this install's queued pushes from the server and hands them over in order.
        deliver(server.takePushes(GoogleCloudMessaging.getInstance(app).register("YOUR_GCM_SENDER_ID")));
    }

    private static ChatActivity openChat(Intent intent) {
        // setup runs the activity through create, start and resume, so its views are ready.
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** The chat with bob, as his friends list entry opens it. */
    private ChatActivity openChatWithBob() {
        return openChat(new Intent(app, ChatActivity.class).putExtra("chat_id", chatID).putExtra("_display_title", "bob"));
    }

    private static RecyclerView messages(ChatActivity chat) {
        // the fragment's root, the list, takes the fragment's id
        return (RecyclerView) chat.findViewById(R.id.messages_fragment);
    }

    /** The text of a view inside the row at that position (0 is the newest message). */
    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private int unreadCount(String chat) {
        // The recent-chats row is addressed by chat id; the moveToFirst assert fails if the row
        // does not exist.
        Cursor cursor = app.getContentResolver().query(Uri.withAppendedPath(DataProvider.CONTENT_URI_RECENT_CHATS, chat), null, null, null, null);
        assertTrue(cursor.moveToFirst());
        int count = cursor.getInt(cursor.getColumnIndex("_unread_messages_count"));
        cursor.close();
        return count;
    }

    private static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    private static Intent contentIntent(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void anIncomingMessageIsNotifiedAndItsNotificationOpensTheChat() throws Exception {
        // bob is a friend whose profile the contacts upload stored
        ContentValues friend = new ContentValues();
        // The profile's phone number column holds the user id, and its display name, not "bob", is
        // what the chat title must show.
        friend.put("_phone_number", bob);
        friend.put("_display_name", "Bob Stone");
        app.getContentResolver().insert(DataProvider.CONTENT_URI_PROFILE, friend);
        bobSends(chatID, "text_message", "hi ann", "7");
        bobSends(chatID, "image_message", "https://media.example/beach.jpg", "8");
        // Both messages arrive in one hand-over; the notification must follow the later one.
        deliverPushes();

        // the notification opens this one-to-one chat
        Notification notification = notification(1);
        assertEquals("New image message!", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = contentIntent(notification);
        assertEquals(chatID, open.getStringExtra("chat_id"));
        // Defaults to true, so a missing extra fails the check.
        assertFalse(open.getBooleanExtra("group", true));

        ChatActivity chat = openChat(open);
        waitFor(() -> messages(chat).getChildCount() == 2);
        assertEquals("Bob Stone", ((TextView) chat.findViewById(R.id.UserName)).getText().toString());
        assertEquals("https://media.example/beach.jpg", rowText(messages(chat), 0, R.id.chat_message_textview));
        assertEquals("hi ann", rowText(messages(chat), 1, R.id.chat_message_textview));
        // Opening the chat must clear its unread count.
        assertEquals(0, unreadCount(chatID));
    }

    @Test
    public void anUpdateOfTheAppOpensTheDatabaseOfTheLastVersionWithItsChats() throws Exception {
        bobSends(chatID, "text_message", "hi ann", "7");
        deliverPushes();
        // the app is updated, and its next start opens the database that the last version made
        SQLiteDatabase stored = SQLiteDatabase.openDatabase(app.getDatabasePath("holla_android_databases_1.7.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        stored.setVersion(stored.getVersion() - 1);
        stored.close();
        Robolectric.setupContentProvider(DataProvider.class, "wrench.app.android.holla.provider");
        // The chat was never opened, so its one unread message must survive the upgrade.
        assertEquals(1, unreadCount(chatID));
    }

    private static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.msg_edit)).setText(text);
        chat.findViewById(R.id.send_btn).performClick();
    }

    @Test
    public void aSentTextShowsAtOnceReachesBobAndTurnsDeliveredOnHisConfirmation() throws Exception {
        ChatActivity chat = openChatWithBob();
        type(chat, "hello bob");
        RecyclerView list = messages(chat);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("hello bob", rowText(list, 0, R.id.chat_message_textview));
        // The input is emptied once the text is handed to the list.
        assertEquals("", ((EditText) chat.findViewById(R.id.msg_edit)).getText().toString());
        waitFor(() -> "Sent".equals(rowText(list, 0, R.id.sendingornot)));

        // bob's phone gets the push, and his app confirms it as GcmBroadcastReceiver does
        List<Map<String, String>> bobsPushes = server.takePushes(BOB_TOKEN);
        assertEquals(1, bobsPushes.size());
        assertEquals("hello bob", bobsPushes.get(0).get("_message"));
        assertEquals(chatID, bobsPushes.get(0).get("_chat_id"));
        // The confirmation names the message by the push's _id, passed in the field called
        // chat_id.
        request("chat_delivery_confirm", "number", bob, "chat_id", bobsPushes.get(0).get("_id"));
        deliverPushes();
        waitFor(() -> "Delivered".equals(rowText(list, 0, R.id.sendingornot)));
    }

    @Test
    public void aChatComingBackFromAnotherOpenedOverItSendsItsOwnTextToItsOwnChat() throws Exception {
        bobSends(chatID, "text_message", "hi ann", "7");
        deliverPushes();
        ActivityController<ChatActivity> first = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("chat_id", chatID)).setup();
        // a group chat opens over it, and back comes to it again
        String group = request("addmembertogroup", "user_id", bob, "group_name", "Band", "members_cells", me).getString("message");
        // These calls follow Android's order when going back: the top chat pauses, the one below
        // resumes, and only then is the top one stopped and destroyed. The top chat's teardown
        // runs last, after the first is back.
        first.pause();
        ActivityController<ChatActivity> second = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("chat_id", me + "_" + group).putExtra("group", true)).setup();
        second.get().onBackPressed();
        second.pause();
        first.resume();
        second.stop().destroy();

        type(first.get(), "back again");
        RecyclerView list = messages(first.get());
        waitFor(() -> list.getChildCount() == 2 && "Sent".equals(rowText(list, 0, R.id.sendingornot)));
        assertEquals("back again", rowText(list, 0, R.id.chat_message_textview));
        // Bob's first push is the receipt for his "hi ann", so Ann's text is the second.
        assertEquals(chatID, server.takePushes(BOB_TOKEN).get(1).get("_chat_id"));
        // a one-to-one chat names no sender
        assertFalse(list.getChildAt(1).findViewById(R.id.contact_display_name_textview).isShown());
    }

    @Test
    public void aFailedSendOffersTapToTryAgainAndATapResendsIt() throws Exception {
        ChatActivity chat = openChatWithBob();
        // Nothing listens on port 1 here, so the send fails.
        System.setProperty("holla.server", "http://127.0.0.1:1");
        type(chat, "are you there");
        RecyclerView list = messages(chat);
        waitFor(() -> list.getChildCount() == 1 && "Tap to try again".equals(rowText(list, 0, R.id.sendingornot)));

        // Pointed back at the server before anything can retry.
        System.setProperty("holla.server", server.baseUrl());
        // a long press only asks to delete it: the message is not sent again
        longPress(list.getChildAt(0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Cursor message = app.getContentResolver().query(Uri.withAppendedPath(DataProvider.CONTENT_URI_MESSAGES, chatID), null, null, null, null);
        assertTrue(message.moveToFirst());
        // Cancelling leaves the stored status as the failure text, so the row still offers a
        // retry.
        assertEquals("Tap to try again", message.getString(message.getColumnIndex("_message_status")));
        message.close();
        list.getChildAt(0).performClick();
        waitFor(() -> list.getChildCount() == 1 && "Sent".equals(rowText(list, 0, R.id.sendingornot)));
        assertEquals("are you there", rowText(list, 0, R.id.chat_message_textview));
        // The failed attempt never reached the server, so the retry is bob's only push.
        assertEquals("are you there", server.takePushes(BOB_TOKEN).get(0).get("_message"));
    }

    @Test
    public void aFailedStickerIsSentAgainAsASticker() throws Exception {
        ChatActivity chat = openChatWithBob();
        System.setProperty("holla.server", "http://127.0.0.1:1");
        // as the categories panel sends one
        CommonFunctions.send(chat, "Dog Bark###" + server.baseUrl() + "/media/sticker_1.wav", chatID, "outgoing", "default_sticker_message", "https://api.example/apis_controller/send");
        RecyclerView list = messages(chat);
        waitFor(() -> list.getChildCount() == 1 && "Tap to try again".equals(rowText(list, 0, R.id.sendingornot)));

        System.setProperty("holla.server", server.baseUrl());
        list.getChildAt(0).performClick();
        waitFor(() -> list.getChildCount() == 1 && "Sent".equals(rowText(list, 0, R.id.sendingornot)));
        // The retry must keep the sticker kind, not fall back to text.
        assertEquals("default_sticker_message", server.takePushes(BOB_TOKEN).get(0).get("_message_kind"));
        assertEquals("Dog Bark", rowText(list, 0, R.id.chat_sticker_comic_writing_imageview));
    }

    @Test
    public void aLongPressDeletesAMessageOnlyWhenConfirmed() throws Exception {
        ChatActivity chat = openChatWithBob();
        type(chat, "first");
        type(chat, "second");
        RecyclerView list = messages(chat);
        waitFor(() -> list.getChildCount() == 2);

        // Both the row and its text view must open the delete dialog.
        list.getChildAt(0).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this message?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets any deletion run before counting, so "no deletion" is really checked.
        waitFor(() -> true);
        assertEquals(2, list.getChildCount());

        list.getChildAt(0).findViewById(R.id.chat_message_textview).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getChildCount() == 1);
        // Row 0 was "second", so only "first" remains.
        assertEquals("first", rowText(list, 0, R.id.chat_message_textview));
    }

    @Test
    public void theAttachmentMenuOpensItsPickersAndShowsAPickedPlace() {
        // a place picker is on this phone
        Intent pickPlace = new Intent("com.google.android.gms.location.places.ui.PICK_PLACE");
        // Without a match for this action, the place option would have nothing to start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(pickPlace, new ResolveInfo());

        ChatActivity chat = openChatWithBob();
        View menu = chat.findViewById(R.id.attach_menu_options_linearlayout);
        ListView options = (ListView) chat.findViewById(R.id.attach_menu_options_listview);
        String[] types = {"image/*", "audio/*", "video/*", "*/*"};
        // Six options: four content pickers in the order of types, the place picker, then the
        // contact picker. Picking hides the menu, so it is opened again each round.
        for (int i = 0; i < 6; i++) {
            chat.findViewById(R.id.emoticons_extras).performClick();
            assertEquals(View.VISIBLE, menu.getVisibility());
            options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
            assertEquals(View.INVISIBLE, menu.getVisibility());
            Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
            if (i < 4) {
                // The picker wraps the GET_CONTENT request in EXTRA_INTENT.
                Intent content = picker.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
                assertEquals(types[i], content.getType());
            } else if (i == 4) {
                assertEquals(pickPlace.getAction(), picker.getAction());
                // Only place_name is given; the toast must show it.
                shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("place_name", "Blue Cafe"));
                assertEquals("Place: Blue Cafe", toast());
            } else {
                assertEquals(Intent.ACTION_PICK, picker.getAction());
                assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, picker.getType());
            }
        }
    }

    @Test
    public void serverMessagesAndFriendPushesRaiseTheirNotificationsAndTheBadge() throws Exception {
        // A holla_message raises notification 1000, which opens HollaNotification with the text.
        push("_message_kind", "holla_message", "message", "Holla 2.0 is here");
        Intent open = contentIntent(notification(1000));
        HollaNotification shown = Robolectric.buildActivity(HollaNotification.class, open).setup().get();
        assertEquals("Holla 2.0 is here", ((TextView) shown.findViewById(R.id.holla_notification_textview)).getText().toString());

        // bob asks to be friends: a notification that opens the requests, and the flag of the badge
        request("sendFriendRequest", "user_id", bob, "friend_id", me);
        deliverPushes();
        assertEquals("bob sent you a friend request", notification(3).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(ShowFriendRequest.class.getName(), contentIntent(notification(3)).getComponent().getClassName());
        // The badge flag is stored as the string "true".
        assertEquals("true", new PrefManager(app).getFriendRequest());

        // carol accepts ann's request: the acceptance sound and notification
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.accepted),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        String carol = account("carol", "carol-phone");
        // The request id comes from the reply, so carol can answer this exact request.
        String requestID = request("sendFriendRequest", "user_id", me, "friend_id", carol).getString("request_id");
        request("respond_pf_request", "user_id", carol, "rid", requestID, "action", "accept");
        deliverPushes();
        assertEquals("carol accepted your friend request", notification(5).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), contentIntent(notification(5)).getComponent().getClassName());
    }

    @Test
    public void aPushOfNoKindIsLeftAlone() {
        // No _message_kind: nothing may be stored.
        push("message", "hello");
        Cursor chats = app.getContentResolver().query(DataProvider.CONTENT_URI_RECENT_CHATS, null, null, null, null);
        assertEquals(0, chats.getCount());
        chats.close();
    }

    @Test
    public void stickerChangesClearTheNamedCategoryStickers() throws Exception {
        for (String category : new String[]{"cats", "dogs", "birds"}) {
            ContentValues sticker = new ContentValues();
            sticker.put("_category_name", category);
            sticker.put("_sticker_title", category + " sound");
            app.getContentResolver().insert(DataProvider.CONTENT_URI_CATEGORY_STICKERS, sticker);
        }
        // Entries are split by "::", each "sticker," and a category; cats and birds are named, so
        // only dogs stays.
        push("_message_kind", "sticker_changes", "changes", "sticker,cats::sticker,birds");
        Cursor left = app.getContentResolver().query(DataProvider.CONTENT_URI_CATEGORY_STICKERS, null, null, null, null);
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals("dogs", left.getString(left.getColumnIndex("_category_name")));
        left.close();
    }

    @Test
    public void aCategoryStickerDeletedThroughItsUriGoesAlone() {
        ContentValues sticker = new ContentValues();
        sticker.put("_category_name", "cats");
        Uri first = app.getContentResolver().insert(DataProvider.CONTENT_URI_CATEGORY_STICKERS, sticker);
        app.getContentResolver().insert(DataProvider.CONTENT_URI_CATEGORY_STICKERS, sticker);
        // Deleting through the row's URI removes that row only, though both rows share a category.
        assertEquals(1, app.getContentResolver().delete(first, null, null));
        Cursor left = app.getContentResolver().query(DataProvider.CONTENT_URI_CATEGORY_STICKERS, null, null, null, null);
        assertEquals(1, left.getCount());
        left.close();
    }

    @Test
    public void aGroupMessageOpensTheGroupChatWhoseTitleOpensItsMembers() throws Exception {
        String group = request("addmembertogroup", "user_id", bob, "group_name", "Band", "members_cells", me).getString("message");
        // Bob's chat id of the group starts with his own user id; Ann's starts with hers.
        bobSends(bob + "_" + group, "text_message", "practice at six", "3");
        deliverPushes();

        Intent open = contentIntent(notification(1));
        assertEquals(me + "_" + group, open.getStringExtra("chat_id"));
        assertEquals("Band", open.getStringExtra("_display_title"));
        assertTrue(open.getBooleanExtra("group", false));
        ChatActivity chat = openChat(open);
        waitFor(() -> messages(chat).getChildCount() == 1);
        assertEquals("practice at six", rowText(messages(chat), 0, R.id.chat_message_textview));

        // ann's answer reaches bob under his own chat id of the group
        type(chat, "see you there");
        waitFor(() -> "Sent".equals(rowText(messages(chat), 0, R.id.sendingornot)));
        List<Map<String, String>> bobsPushes = server.takePushes(BOB_TOKEN);
        // The first push is the receipt for bob's message; the second is the reply, under bob's
        // chat id.
        assertEquals("chat_delivery_receipt", bobsPushes.get(0).get("_message_kind"));
        Map<String, String> atBob = bobsPushes.get(1);
        assertEquals(bob + "_" + group, atBob.get("_chat_id"));
        assertEquals("see you there", atBob.get("_message"));

        // Tapping the title opens the member list.
        chat.findViewById(R.id.toolbar).performClick();
        ShowGroup members = Robolectric.buildActivity(ShowGroup.class, nextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) members.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 2);
        // Bob, who made the group, comes before Ann.
        assertEquals("bob", rowText(list, 0, R.id.title));
        assertEquals("ann", rowText(list, 1, R.id.title));
    }

    /** Taps a sticker message's play button once its sound is here, and waits for sound; the track that plays it. */
    private static AudioTrack plays(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // The play button is tapped only once the download spinner is gone.
        waitFor(() -> row.findViewById(R.id.downloading_sound_progress_bar).getVisibility() != View.VISIBLE);
        AudioTrack[] playing = {null};
        // Records the track that first writes audio; removed afterwards, since the listener is
        // static and would outlive this call.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, audioData, format) -> playing[0] = track;
        ShadowAudioTrack.addAudioDataListener(listener);
        row.findViewById(R.id.playid).performClick();
        waitFor(() -> playing[0] != null);
        ShadowAudioTrack.removeAudioDataListener(listener);
        return playing[0];
    }

    @Test
    public void stickersFromTheChatsPanelsAreSentAndPlayOnBothSides() throws Exception {
        ContentValues animals = new ContentValues();
        animals.put("_category_title", "Animals");
        app.getContentResolver().insert(DataProvider.CONTENT_URI_CATEGORIES, animals);
        ChatActivity chat = openChatWithBob();
        RecyclerView list = messages(chat);

        // the categories panel: a tab for each category, its stickers from the server
        chat.findViewById(R.id.app_stickers_extras).performClick();
        waitFor(() -> true);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.extras_panel_linearlayout).getVisibility());
        TabLayout tabs = (TabLayout) chat.findViewById(R.id.categories_tablayout);
        assertEquals("Animals", ((TextView) tabs.getChildAt(0)).getText().toString());
        RecyclerView category = (RecyclerView) chat.findViewById(R.id.category_stickers_recyclerview);
        waitFor(() -> category.getChildCount() == 3);
        category.getChildAt(0).findViewById(R.id.local_send_button).performClick();
        waitFor(() -> list.getChildCount() == 1 && "Sent".equals(rowText(list, 0, R.id.sendingornot)));
        assertEquals("Dog Bark", rowText(list, 0, R.id.chat_sticker_comic_writing_imageview));

        // the sticker button's dialog of all sounds
        chat.findViewById(R.id.hollabutton).performClick();
        waitFor(() -> true);
        RecyclerView all = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.category_stickers_recyclerview);
        waitFor(() -> all.getChildCount() == 9);
        all.getChildAt(1).findViewById(R.id.local_send_button).performClick();
        waitFor(() -> list.getChildCount() == 2 && "Sent".equals(rowText(list, 0, R.id.sendingornot)));
        // The dialog is kept in a static field and must be closed before the panels below can be
        // used.
        ChatActivity.allSoundsDialogFragment.dismiss();

        // the trending panel
        chat.findViewById(R.id.trending_stickers_extras).performClick();
        waitFor(() -> true);
        RecyclerView trending = (RecyclerView) chat.findViewById(R.id.trending_stickers_recyclerview);
        waitFor(() -> trending.getChildCount() == 9);
        trending.getChildAt(0).findViewById(R.id.local_send_button).performClick();
        waitFor(() -> list.getChildCount() == 3 && "Sent".equals(rowText(list, 0, R.id.sendingornot)));

        // the panel of your own stickers (none yet); typing hides the panel again
        chat.findViewById(R.id.your_own_stickers_extras).performClick();
        waitFor(() -> true);
        assertTrue(chat.findViewById(R.id.own_stickers_recyclerview).isShown());
        chat.findViewById(R.id.msg_edit).performClick();
        assertEquals(View.GONE, chat.findViewById(R.id.extras_panel_linearlayout).getVisibility());

        List<Map<String, String>> atBob = server.takePushes(BOB_TOKEN);
        // The category sticker is sent as its title, "###" and URL; the others are told apart by
        // kind.
        assertEquals("Dog Bark###" + server.baseUrl() + "/media/sticker_1.wav", atBob.get(0).get("_message"));
        assertEquals("default_sticker_message", atBob.get(1).get("_message_kind"));
        assertEquals("sticker_message", atBob.get(2).get("_message_kind"));
        // Row 0 is the trending sticker and row 2 the category one; both must play.
        plays(list, 0);
        plays(list, 2);

        // bob sends the trending one back: it arrives in the open chat and plays
        bobSends(chatID, "sticker_message", atBob.get(2).get("_message"), "5");
        deliverPushes();
        waitFor(() -> list.getChildCount() == 4);
        // The chat is open, so the arriving message raises no notification.
        assertEquals(null, notification(1));
        plays(list, 0);
    }

    @Test
    public void aSecondTapStopsAStickerAndAThirdPlaysItAgainWithTheOldPlayerLetGo() throws Exception {
        bobSends(chatID, "default_sticker_message", "Dog Bark###" + server.baseUrl() + "/media/sticker_1.wav", "5");
        deliverPushes();
        ChatActivity chat = openChatWithBob();
        RecyclerView list = messages(chat);
        waitFor(() -> list.getChildCount() == 1);
        View play = list.getChildAt(0).findViewById(R.id.playid);
        AudioTrack first = plays(list, 0);
        // A second tap stops playback and shows the sticker's writing again.
        play.performClick();
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, first.getPlayState());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.chat_sticker_comic_writing_imageview).getVisibility());

        AudioTrack second = plays(list, 0);
        // Starting the new track must release the old one, leaving it uninitialized.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, first.getState());
        play.performClick();
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, second.getPlayState());
    }
}
