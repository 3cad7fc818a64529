package wrench.app.holla;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import wrench.app.holla.activities.ChatActivity;
import wrench.app.holla.activities.CustomShareIntent;
import wrench.app.holla.activities.MainActivity;
import wrench.app.holla.adapters.recyclerview_adapters.AllCategoryStickersRecyclerViewAdapter;
import wrench.app.holla.content_providers.DataProvider;
import wrench.app.holla.fragments.main.MakeYourOwnFragment;
import wrench.app.holla.fragments.other.AllSoundsDialogFragment;
import wrench.app.holla.fragments.other.CategorySoundsDialogFragment;
import wrench.app.holla.fragments.other.SelectContactToSendDialogFragment;
import wrench.app.holla.fragments.stickers.CategoriesFragment;
import wrench.app.holla.fragments.stickers.TrendingFragment;
import wrench.app.holla.fragments.stickers.YourOwnFragment;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.PrefManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StickersTest extends AppTest {

    private String me;

    @Before
    public void signIn() throws Exception {
        // hidden spinners of the rows keep turning: frames then wait for the clock, as on a phone
        ShadowChoreographer.setPaused(true);
        me = account("ann");
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.setUserId(me);
        prefs.setIsLoggedIn(true);
    }

    private static String request(String endpoint, JSONObject fields) throws Exception {
        return CommonFunctions.multipartFormRequest("https://api.example/holla_apis_controller/" + endpoint, "UTF-8", fields, null);
    }

    private static String account(String username) throws Exception {
        JSONObject fields = new JSONObject().put("username", username).put("password", "secret12").put("email", username + "@mail.example");
        return new JSONObject(request("registration_v1", fields)).getString("user_id");
    }

    /** Another account, stored as a friend the way the contacts upload stores one. */
    private static String friend(String name) throws Exception {
        String id = account(name);
        ContentValues values = new ContentValues();
        values.put("_phone_number", id);
        values.put("_display_name", name);
        values.put("_first_name", name);
        values.put("_last_name", "");
        values.put("_default_status", "hi");
        values.put("_profile_picture_online_path", "");
        RuntimeEnvironment.getApplication().getContentResolver().insert(DataProvider.CONTENT_URI_PROFILE, values);
        return id;
    }

    private static void settle() {
        // This moves the paused main looper's clock 100 ms ahead and runs every task due by then,
        // including the frames held back by the paused choreographer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static ActivityController<MainActivity> main(int page) {
        // The page goes in as a String extra, not an int.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("current_page", String.valueOf(page));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller;
    }

    /** Taps a tab of the stickers page and gives that tab's view. */
    private static View tab(MainActivity activity, int index, Class<? extends Fragment> type) {
        ((ViewGroup) activity.findViewById(R.id.stickers_tabs)).getChildAt(index).performClick();
        settle();
        return fragment(activity.getSupportFragmentManager(), type).getView();
    }

    /** The fragment of that type, child fragments included. */
    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        // With no fragment list there is nothing to search, which counts the same as a miss.
        if (manager.getFragments() == null) return null;
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            // Only fragments that are attached to a host are searched for children. Null entries
            // in the list are skipped.
            T child = fragment == null || fragment.getHost() == null ? null : fragment(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    private static RecyclerView list(View view, int id, int count) {
        RecyclerView list = (RecyclerView) view.findViewById(id);
        // This waits for exactly this many items, not at least this many. The same call therefore
        // also checks that a search or a load-more reached a precise count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A button of the share popup that the row's share button opened. */
    private static View popup(int id) {
        // This reads the most recent popup only, so call it right after the share tap that opened
        // it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private static View text(View view, String text) {
        // getText may return a styled CharSequence, so the content is compared rather than using
        // equals on a String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        // The search is depth-first in child order, so the first match is returned when several
        // views carry the same text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private File media(String name, File file) throws Exception {
        // Files.copy without a replace option fails on an existing file. Each target path may be
        // used only once per test.
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(server.baseUrl() + "/media/" + name).openStream()) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    /** A sticker of one's own, as the waveform editor saves it. */
    private void ownSticker(String title, String sound) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), ".holla_main_directory");
        ContentValues values = new ContentValues();
        values.put("_owner_phone_number", me);
        values.put("_sticker_title", title);
        values.put("_sticker_local_sound_file_path", media(sound, new File(folder, "hollaSoundDirectoryname/" + title + ".mp3")).getPath());
        values.put("_sticker_local_image_file_path", media("sticker_1.png", new File(folder, "hollaImageDirectoryName/" + title + ".png")).getPath());
        values.put("_is_synced", false);
        values.put("_sticker_times_used", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(DataProvider.CONTENT_URI_USER_STICKERS, values);
    }

    private static Cursor rows(Uri uri, String selection, String... args) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null);
        // The cursor must have at least one row and is left on the first, ready for column().
        assertTrue(cursor.moveToFirst());
        return cursor;
    }

    private static String column(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndex(name));
    }

    /** Whether the server suggests the popular user list when I share Hello (sticker 4) again. */
    private String share() {
        try {
            // Sticker "4" is Hello. Every call records one more share of it on the server.
            return new JSONObject(request("setStickerHits", new JSONObject().put("user_id", me).put("sticker_id", "4")
                    .put("activity_type", "share").put("details", ""))).getString("suggest");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The uses of Hello, the most used sticker (21 at the start). */
    private static int helloUses() {
        try {
            // Asking for one sticker from offset 0 returns the most used one, which is Hello.
            JSONArray stickers = new JSONObject(request("GetStickers", new JSONObject().put("_offset", 0).put("_number", 1))).getJSONArray("stickers");
            return stickers.getJSONObject(0).getInt("times_used");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void stickersPageShowsCategoriesTrendingAndYourOwn() {
        MainActivity activity = main(1).get();
        GridView grid = (GridView) fragment(activity.getSupportFragmentManager(), CategoriesFragment.class).getView().findViewById(R.id.categories_gridview);
        // The server holds four categories.
        waitFor(() -> grid.getAdapter().getCount() == 4);

        list(tab(activity, 1, TrendingFragment.class), R.id.trending_stickers_recyclerview, 9);

        View own = tab(activity, 2, YourOwnFragment.class);
        assertTrue(shown(own, R.id.empty_view_root_view));
        own.findViewById(R.id.imageview_holder).performClick();
        settle();
        // Tapping the empty view moves the pager to item 2, the page that main(2) opens on.
        assertEquals(2, MainActivity.mainViewPager.getCurrentItem());
    }

    @Test
    public void trendingLoadsMoreOnAPullAtTheBottomAndTheSearchFilters() throws Exception {
        View trending = tab(main(1).get(), 1, TrendingFragment.class);
        RecyclerView list = list(trending, R.id.trending_stickers_recyclerview, 9);

        // another user puts a sticker in trending
        String bob = account("bob");
        CommonFunctions.multipartFormRequest("https://api.example/holla_apis_controller/upload_media", "UTF-8",
                new JSONObject().put("_uploader_phone_number", bob).put("_title", "Bob Hum").put("_sound_file", Base64.encodeToString(new byte[]{1, 2}, Base64.DEFAULT)),
                new JSONObject().put("_image_file", media("sticker_2.png", new File(Environment.getExternalStorageDirectory(), "b.png")).getPath()));
        // The pull loads more only when the list is at its last row.
        list.scrollToPosition(8);
        settle();
        pull(trending.findViewById(R.id.trending_swipe_refresh_layout));
        // The tenth row is Bob's upload.
        list(trending, R.id.trending_stickers_recyclerview, 10);
        list.scrollToPosition(9);
        settle();
        // At 10 rows a second pull finds nothing new and shows the toast instead.
        pull(trending.findViewById(R.id.trending_swipe_refresh_layout));
        waitFor(() -> "All stickers loaded!".equals(toast()));

        ((EditText) trending.findViewById(R.id.search_edittext)).setText("hum");
        // Only Bob Hum matches "hum".
        list(trending, R.id.trending_stickers_recyclerview, 1);
        ((EditText) trending.findViewById(R.id.search_edittext)).setText("");
        // Clearing the search brings back all ten.
        list(trending, R.id.trending_stickers_recyclerview, 10);
    }

    @Test
    public void trendingStickersThatArriveAfterTheScreenIsLeftAreStillStored() {
        // the server answers only once the screen is gone
        synchronized (server) {
            ActivityController<MainActivity> controller = main(1);
            tab(controller.get(), 1, TrendingFragment.class);
            controller.pause().stop().destroy();
        }
        // The wait checks the table, not any view, because no trending view exists any more. Nine
        // rows is the server's starting trending list.
        waitFor(() -> RuntimeEnvironment.getApplication().getContentResolver().query(DataProvider.CONTENT_URI_TRENDING_STICKERS, null, null, null, null).getCount() == 9);
    }

    @Test
    public void theFirstTapDownloadsTheSoundThenPlaysItAndASecondTapStops() {
        RecyclerView list = list(tab(main(1).get(), 1, TrendingFragment.class), R.id.trending_stickers_recyclerview, 9);
        View first = list.getChildAt(0), second = list.getChildAt(1);
        // This is the number of visualizers not yet released before any row plays.
        int visualizers = VisualizerLimits.unreleased;

        first.findViewById(R.id.play_button).performClick();
        // The sound is not on the phone yet, so the first tap shows the download progress before
        // playback.
        assertTrue(shown(first, R.id.sound_downloaded_circular_progress_view));
        waitFor(() -> shown(first, R.id.pause_button));
        assertTrue(shown(first, R.id.audio_visualizer_view));
        assertFalse(shown(first, R.id.sound_downloaded_circular_progress_view));

        first.findViewById(R.id.pause_button).performClick();
        assertTrue(shown(first, R.id.play_button));
        assertFalse(shown(first, R.id.audio_visualizer_view));

        // one sticker at a time: starting the second stops the first
        second.findViewById(R.id.play_button).performClick();
        waitFor(() -> shown(second, R.id.pause_button));
        // This waits for the second sticker to finish on its own before the first is played again.
        waitFor(() -> shown(second, R.id.play_button));
        first.findViewById(R.id.play_button).performClick();
        assertTrue(shown(first, R.id.pause_button));
        second.findViewById(R.id.play_button).performClick();
        assertTrue(shown(second, R.id.pause_button));
        assertTrue(shown(first, R.id.play_button));
        assertFalse(shown(first, R.id.audio_visualizer_view));
        // each switch released the stopped sticker's visualizer
        assertEquals(visualizers + 1, VisualizerLimits.unreleased);
    }

    /** Plays one row, then another: the first one's visualizer is released. */
    private static void playInTurn(View first, View second) {
        int visualizers = VisualizerLimits.unreleased;
        first.findViewById(R.id.play_button).performClick();
        waitFor(() -> shown(first, R.id.pause_button));
        second.findViewById(R.id.play_button).performClick();
        waitFor(() -> shown(second, R.id.pause_button));
        assertEquals(visualizers + 1, VisualizerLimits.unreleased);
    }

    @Test
    public void categoryChatAndOwnStickersPlayedInTurnKeepOneVisualizer() throws Exception {
        ownSticker("Mine", "sticker_6.wav");
        ownSticker("Goal", "sticker_8.wav");
        MainActivity activity = main(1).get();
        View hello = categoryRow(activity, 0);
        // This row's neighbour in the same Greetings list.
        playInTurn(hello, ((ViewGroup) hello.getParent()).getChildAt(1));
        RecyclerView own = list(tab(activity, 2, YourOwnFragment.class), R.id.own_stickers_recyclerview, 2);
        playInTurn(own.getChildAt(0), own.getChildAt(1));

        // The partner id "u9" is only part of the chat id; no account is created for it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("chat_id", me + "###u9").putExtra("_display_title", "Bob");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        settle();
        chat.findViewById(R.id.hollabutton).performClick();
        settle();
        // The chat's sound list starts with all nine stickers.
        RecyclerView sounds = list(fragment(chat.getSupportFragmentManager(), AllSoundsDialogFragment.class).getView(), R.id.category_stickers_recyclerview, 9);
        View second = sounds.getChildAt(1);
        playInTurn(sounds.getChildAt(0), second);
        // once the list's sounds are stopped (as when its dialog closes), the row plays again
        waitFor(() -> shown(second, R.id.play_button));
        ((AllCategoryStickersRecyclerViewAdapter) sounds.getAdapter()).stopSoundsIfPlaying();
        second.findViewById(R.id.play_button).performClick();
        assertTrue(shown(second, R.id.pause_button));
        waitFor(() -> shown(second, R.id.play_button));
    }

    private static View categoryRow(MainActivity activity, int cell) {
        GridView grid = (GridView) fragment(activity.getSupportFragmentManager(), CategoriesFragment.class).getView().findViewById(R.id.categories_gridview);
        // The tap waits until each cell has its image, because a click before that may hit a cell
        // not yet bound.
        waitFor(() -> grid.getChildCount() == 4 && grid.getChildAt(cell).findViewById(R.id.category_imageview) != null
                && ((ImageView) grid.getChildAt(cell).findViewById(R.id.category_imageview)).getDrawable() != null);
        grid.performItemClick(grid.getChildAt(cell), cell, grid.getAdapter().getItemId(cell));
        settle();
        CategorySoundsDialogFragment dialog = fragment(activity.getSupportFragmentManager(), CategorySoundsDialogFragment.class);
        // Greetings holds two stickers.
        return list(dialog.getView(), R.id.category_stickers_recyclerview, 2).getChildAt(0);
    }

    @Test
    public void aCategoryOpensItsSoundsAndSharesBringThePopularUserQuestion() throws Exception {
        // Greetings, the most used category, comes first: Hello and Good Night
        View hello = categoryRow(main(1).get(), 0);
        assertEquals("Hello", ((TextView) hello.findViewById(R.id.comic_writing_imageview)).getText().toString());
        hello.findViewById(R.id.play_button).performClick();
        waitFor(() -> shown(hello, R.id.pause_button));

        // four shares earlier; sending this one is the fifth
        for (int i = 0; i < 4; i++) assertEquals("no", share());
        hello.findViewById(R.id.local_send_button).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(question).getMessage().toString().contains("popular user list"));
        // The server starts Hello at 21 uses. The four shares above and the send just made bring
        // it to 21 + 4 + 1 = 26.
        assertEquals(26, helloUses());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // the answer reached the server: it asks no more
        waitFor(() -> share().equals("no"));
    }

    @Test
    public void aCategoryStickerIsSharedToOtherAppsAsASoundStream() throws Exception {
        // the sound is not yet on the phone: it is downloaded, then shared
        View hello = categoryRow(main(1).get(), 0);
        hello.findViewById(R.id.send_button).performClick();

        waitFor(() -> started(CustomShareIntent.class));
        Intent share = nextStartedActivity();
        assertEquals(CustomShareIntent.class.getName(), share.getComponent().getClassName());
        // Building this activity runs it: it starts the chooser and finishes itself, as the
        // asserts below check.
        CustomShareIntent customShare = Robolectric.buildActivity(CustomShareIntent.class, share).setup().get();
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(share.getStringExtra("soundpath"), stream.getPath());
        // More than a 44-byte WAV header means the downloaded file holds sound data and is not
        // just an empty container.
        assertTrue(new File(stream.getPath()).length() > 44);
        assertTrue(customShare.isFinishing());
        // the share is counted for the sticker
        waitFor(() -> helloUses() == 22);
    }

    @Test
    public void aCategoryStickerWhoseSoundCannotBeDownloadedIsNotShared() {
        View hello = categoryRow(main(1).get(), 0);
        // The server stops only after the row has loaded, so only the sound download fails.
        server.stop();
        hello.findViewById(R.id.send_button).performClick();
        // The progress view hides once the download gives up.
        waitFor(() -> !shown(hello, R.id.sound_downloaded_circular_progress_view));
        assertFalse(started(CustomShareIntent.class));
    }

    private static File video(Intent send) throws Exception {
        File mp4 = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4));
        assertEquals(1, demuxer.getVideoTracks().size());
        assertEquals(1, demuxer.getAudioTracks().size());
        assertNotNull(FrameGrab.getFrameFromFile(mp4, 0));
        return mp4;
    }

    @Test
    public void trendingAndOwnStickersAreSharedAsAVideo() throws Exception {
        ownSticker("Mine", "sticker_6.wav");
        // Every sound reports 500 ms and prepares with no delay, so the video encoder has a length
        // to work with.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        MainActivity activity = main(1).get();
        View row = list(tab(activity, 1, TrendingFragment.class), R.id.trending_stickers_recyclerview, 9).getChildAt(0);
        row.findViewById(R.id.send_button).performClick();
        popup(R.id.whatsapp_share_button).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent whatsapp = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("video/*", whatsapp.getType());
        assertEquals("sticker_4.mp4", video(whatsapp).getName());
        assertEquals("com.facebook.katana", facebook(row).getPackage());
        // Drain the two results left by the shares above, so the Messenger check below sees only
        // its own intent.
        shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivityForResult();

        View mine = list(tab(activity, 2, YourOwnFragment.class), R.id.own_stickers_recyclerview, 1).getChildAt(0);
        mine.findViewById(R.id.send_button).performClick();
        popup(R.id.messenger_share_button).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent messenger = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.orca", messenger.getPackage());
        assertEquals("video/mp4", messenger.getType());
        assertEquals("Mine.mp4", video(messenger).getName());
        assertEquals("com.facebook.katana", facebook(mine).getPackage());
    }

    /** What the row's Facebook share sends. */
    private static Intent facebook(View row) {
        // Clearing first means the peek below waits for this share and not an earlier one.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row.findViewById(R.id.send_button).performClick();
        popup(R.id.facebook_share_button).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The only row of a tab of the contact picker. */
    private static View pick(MainActivity activity, int tab, int list) {
        waitFor(() -> {
            // The looper is settled inside the wait because the picker is only added after posted
            // tasks run.
            settle();
            SelectContactToSendDialogFragment picker = fragment(activity.getSupportFragmentManager(), SelectContactToSendDialogFragment.class);
            return picker != null && picker.getView() != null && picker.getView().findViewById(list) != null;
        });
        View picker = fragment(activity.getSupportFragmentManager(), SelectContactToSendDialogFragment.class).getView();
        ((ViewGroup) picker.findViewById(R.id.select_contact_to_send_tabs)).getChildAt(tab).performClick();
        settle();
        return list(picker, list, 1).getChildAt(0);
    }

    @Test
    public void aStickerIsSentToAFriendAndThePickerCloses() throws Exception {
        String bob = friend("bob");
        MainActivity activity = main(1).get();
        View row = list(tab(activity, 1, TrendingFragment.class), R.id.trending_stickers_recyclerview, 9).getChildAt(0);
        row.findViewById(R.id.local_send_button).performClick();
        pick(activity, 0, R.id.friends_recyclerview).performClick();
        settle();

        // Chat ids put the two user ids in case-insensitive order, smaller first, joined by "###".
        // For example, "u3" and "u9" give "u3###u9" whichever side sends, so the test can find the
        // row without knowing which account id sorts first.
        String chat = me.compareToIgnoreCase(bob) < 0 ? me + "###" + bob : bob + "###" + me;
        Cursor message = rows(DataProvider.CONTENT_URI_MESSAGES, "_chat_id = ?", chat);
        assertEquals("sticker_message", column(message, "_message_kind"));
        assertTrue(column(message, "_message").endsWith("/media/sticker_4.wav###Holla"));
        // The status changes to "Sent" only after the server answers, so it is polled.
        waitFor(() -> "Sent".equals(column(rows(DataProvider.CONTENT_URI_MESSAGES, "_chat_id = ?", chat), "_message_status")));
        assertTrue(started(ChatActivity.class));
        assertNull(fragment(activity.getSupportFragmentManager(), SelectContactToSendDialogFragment.class));

        // a category sticker, to the chat now among the recent chats
        nextStartedActivity();
        View hello = categoryRow(activity, 0);
        hello.findViewById(R.id.local_send_button).performClick();
        pick(activity, 1, R.id.recent_chats_recyclerview).performClick();
        settle();
        Cursor messages = RuntimeEnvironment.getApplication().getContentResolver().query(DataProvider.CONTENT_URI_MESSAGES, null, "_message_kind = ?", new String[]{"default_sticker_message"}, null);
        assertTrue(messages.moveToFirst());
        // A category sticker goes out by title with kind "default_sticker_message", not by sound
        // path.
        assertTrue(column(messages, "_message").startsWith("Hello###"));
        assertEquals(chat, column(messages, "_chat_id"));
        assertNull(fragment(activity.getSupportFragmentManager(), SelectContactToSendDialogFragment.class));
    }

    @Test
    public void searchingAllSoundsFromAChatFillsTheListOrSaysNoRelevantSticker() {
        // Hello, kept from browsing Greetings, must not stand for all the matches
        ContentValues hello = new ContentValues();
        hello.put("_sticker_id", "4");
        hello.put("_sticker_title", "Hello");
        hello.put("_category_name", "2");
        hello.put("_sticker_times_used", 21);
        RuntimeEnvironment.getApplication().getContentResolver().insert(DataProvider.CONTENT_URI_CATEGORY_STICKERS, hello);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("chat_id", me + "###u9").putExtra("_display_title", "Bob");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        settle();
        chat.findViewById(R.id.hollabutton).performClick();
        settle();
        View search = fragment(chat.getSupportFragmentManager(), AllSoundsDialogFragment.class).getView();
        list(search, R.id.category_stickers_recyclerview, 9);

        ((EditText) search.findViewById(R.id.search_edittext)).setText("zzz");
        waitFor(() -> "No relevant sticker".equals(toast()));
        // No match leaves the list empty as well as showing the toast.
        list(search, R.id.category_stickers_recyclerview, 0);
        ((EditText) search.findViewById(R.id.search_edittext)).setText("o");
        // Seven of the nine stickers contain "o".
        list(search, R.id.category_stickers_recyclerview, 7);

        // a sticker sent from here goes into the chat, and the search closes
        list(search, R.id.category_stickers_recyclerview, 7).getChildAt(0).findViewById(R.id.local_send_button).performClick();
        settle();
        assertEquals("default_sticker_message", column(rows(DataProvider.CONTENT_URI_MESSAGES, "_chat_id = ?", me + "###u9"), "_message_kind"));
        assertNull(fragment(chat.getSupportFragmentManager(), AllSoundsDialogFragment.class));
    }

    @Test
    public void makeYourOwnRefusesAnEmptyTitleAndRecordsWhileTheMicIsHeld() {
        MainActivity activity = main(2).get();
        View make = fragment(activity.getSupportFragmentManager(), MakeYourOwnFragment.class).getView();
        View mic = make.findViewById(R.id.recording_mic_imagebutton);
        make.findViewById(R.id.sounds_folder_imagebutton).performClick();
        assertEquals("Enter sticker title first!", toast());
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        make.findViewById(R.id.mic).performClick();
        // Without a title the mic does not open the recording panel.
        assertFalse(shown(make, R.id.Show_Recoding));

        ((EditText) make.findViewById(R.id.sticker_title_edittext)).setText("My Hum");
        make.findViewById(R.id.mic).performClick();
        assertTrue(shown(make, R.id.Show_Recoding));
        // The mic is pressed at event time 0 and released at 900. Recording lasts only while it is
        // held.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(shown(make, R.id.mic_recording_progress));
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 5, 5, 0));
        settle();

        // the editor gets what the mic recorded (Robolectric records no sound) and where to save
        DialogFragment editor = fragment(activity.getSupportFragmentManager(), MakeYourOwnFragment.EditSoundWaveformFragment.class);
        String folder = Environment.getExternalStorageDirectory() + "/.holla_main_directory/";
        assertTrue(editor.getArguments().getString("_input_sound_file_path").endsWith("-My Hum.mp3"));
        // Saved sounds are named after the user id followed by "-".
        assertTrue(editor.getArguments().getString("_output_sound_file_path").startsWith(folder + "hollaSoundDirectoryname/" + me + "-"));
        assertEquals(folder + "hollaImageDirectoryName/" + me + ".png", editor.getArguments().getString("_output_image_file_path"));
        assertTrue(new File(folder + "hollaSoundDirectoryname").isDirectory());
    }

    @Test
    public void aPickedWavIsTrimmedIntoAStickerOfYourOwn() throws Exception {
        File wav = media("sticker_8.wav", new File(Environment.getExternalStorageDirectory(), "Music/goal.wav"));
        ActivityController<MainActivity> controller = main(2);
        MainActivity activity = controller.get();
        View make = fragment(activity.getSupportFragmentManager(), MakeYourOwnFragment.class).getView();
        ((EditText) make.findViewById(R.id.sticker_title_edittext)).setText("My Goal");
        make.findViewById(R.id.sounds_folder_imagebutton).performClick();
        Intent chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("audio/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // The result is delivered while paused and followed by a resume, as when a real picker
        // returns.
        controller.pause();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(wav)));
        controller.resume();
        settle();
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".holla_main_directory/hollaSoundDirectoryname").isDirectory());
        View editor = fragment(activity.getSupportFragmentManager(), MakeYourOwnFragment.EditSoundWaveformFragment.class).getView();
        View save = text(editor, "Save");
        waitFor(save::isEnabled);
        // Child 4 of the editor is taken to be the start bar. Reordering the editor's children
        // breaks this lookup.
        SeekBar start = (SeekBar) ((ViewGroup) editor).getChildAt(4);
        // Half the bar's maximum drops about the first half of the sound.
        start.setProgress(start.getMax() / 2);
        save.performClick();
        assertEquals("Sticker saved", toast());

        Cursor sticker = rows(DataProvider.CONTENT_URI_USER_STICKERS, "_sticker_title = ?", "My Goal");
        long trimmed = new File(column(sticker, "_sticker_local_sound_file_path")).length();
        // A WAV header alone is 44 bytes, so anything larger holds samples. The start was moved to
        // half the bar, so the kept part should be about half the source. The 3/4 bound leaves
        // room for the header and rounding: a 100000-byte source must trim to under 75000 bytes.
        assertTrue(trimmed > 44 && trimmed < wav.length() * 3 / 4);
        assertTrue(new File(column(sticker, "_sticker_local_image_file_path")).length() > 0);
        // The pager goes back to the stickers page so the new sticker can be seen in the Your Own
        // tab.
        MainActivity.mainViewPager.setCurrentItem(1, false);
        settle();
        list(tab(activity, 2, YourOwnFragment.class), R.id.own_stickers_recyclerview, 1);
    }

    @Test
    public void yourOwnStickerPlaysUploadsToTrendingAndIsSent() throws Exception {
        String bob = friend("bob");
        // An image given as the sound file is a sound the player cannot read.
        ownSticker("Broken", "sticker_1.png");
        ownSticker("Mine", "sticker_6.wav");
        MainActivity activity = main(1).get();
        View own = tab(activity, 2, YourOwnFragment.class);
        RecyclerView list = list(own, R.id.own_stickers_recyclerview, 2);
        View mine = list.getChildAt(0), broken = list.getChildAt(1);

        // a sound the phone cannot read plays nothing
        broken.findViewById(R.id.play_button).performClick();
        // The row stays on play because nothing started.
        assertTrue(shown(broken, R.id.play_button));
        mine.findViewById(R.id.play_button).performClick();
        assertTrue(shown(mine, R.id.pause_button));
        waitFor(() -> shown(mine, R.id.play_button));

        mine.findViewById(R.id.send_button).performClick();
        TextView upload = (TextView) popup(R.id.synced_button);
        assertEquals("Upload to Trending!", upload.getText().toString());
        upload.performClick();
        waitFor(() -> "Synced!".contentEquals(upload.getText()));
        // The row was inserted with _is_synced false. After the upload it reads "1".
        assertEquals("1", column(rows(DataProvider.CONTENT_URI_USER_STICKERS, "_sticker_title = ?", "Mine"), "_is_synced"));
        // The uploaded sticker joins the nine trending ones.
        list(tab(activity, 1, TrendingFragment.class), R.id.trending_stickers_recyclerview, 10);

        mine.findViewById(R.id.local_send_button).performClick();
        pick(activity, 0, R.id.friends_recyclerview).performClick();
        Cursor message = rows(DataProvider.CONTENT_URI_MESSAGES, "_message_kind = ?", "sticker_message");
        String online = column(rows(DataProvider.CONTENT_URI_USER_STICKERS, "_sticker_title = ?", "Mine"), "_sticker_online_sound_file_path");
        // The message carries the uploaded sound's online path, set by the upload, between "###"
        // separators.
        assertTrue(column(message, "_message").contains("###" + online + "###"));
        assertTrue(column(message, "_chat_id").contains(bob));
    }
}
