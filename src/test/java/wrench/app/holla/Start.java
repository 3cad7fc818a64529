package wrench.app.holla;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.support.library21.custom.SwipeRefreshLayoutBottom;
import android.telephony.SmsManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import server.HollaServer;
import wrench.app.holla.activities.SignUpActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the launcher activity as a phone would, with the server stand-in up, prints
 * what is on the screen and then takes a user's actions from standard input, one a line:
 * tap TEXT (a control, or a notification by its title), long TEXT, type FIELD = TEXT (FIELD is the
 * hint or id name), back, pull, pick FILE, contact NAME = NUMBER, push, restart, wait, quit.
 * It also prints the texts that the app sends and the notifications that it posts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * The app's screens, the top one first; finished screens are popped in settle.
     */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /**
     * The toast printed last, so the same toast is not printed twice.
     */
    private Toast lastToast;
    /** Texts sent and notifications posted since the screen was last printed. */
    private final List<String> news = new ArrayList<>();
    /**
     * By identity: a posted notification is reported once, and a new object posted again is
     * reported again.
     */
    private final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<>());
    /** The last intent that went outside the app, and the screen that started it. */
    private Intent outside;
    private ActivityController<? extends Activity> outsideFrom;

    @Test
    public void run() throws Exception {
        // The port comes from the holla.port property, 8089 by default.
        HollaServer server = HollaServer.start(Integer.getInteger("holla.port", 8089));
        // Set before the launcher activity opens.
        System.setProperty("holla.server", server.baseUrl());
        // The host's part: frames wait for the clock (else spinners that keep turning never let
        // the phone idle), and with no media decoder a player tells no duration (-1), as Android
        // does when it cannot; it plays every sound it is given, the app's raw sounds among them.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(-1, 0));
        System.out.println("server stand-in at " + server.baseUrl());
        Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        open(new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Ends at "quit" or at the end of standard input.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            line = line.trim();
            // Everything after the first space; empty when the command has none.
            String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
            // These commands need a screen, so they are refused while no activity is open.
            if (activities.isEmpty() && line.matches("(long|type|pick) .*|back|pull")) {
                System.out.println("the app is closed: restart it, or tap a notification");
                continue;
            }
            // A tap goes to a notification only when no control on screen has that text.
            if (line.startsWith("tap ") && (activities.isEmpty() || find(root(), arg) == null)) {
                // as the phone does with a notification: its content intent, and away if auto-cancel
                StatusBarNotification notification = notification(arg);
                if (notification == null) {
                    System.out.println("no such control or notification: " + arg);
                } else {
                    notification.getNotification().contentIntent.send();
                    if ((notification.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                        notifications().cancel(notification.getTag(), notification.getId());
                    }
                }
            } else if (line.startsWith("tap ") || line.startsWith("long ")) {
                View view = find(root(), arg);
                if (view == null) System.out.println("no such control: " + arg);
                else if (line.startsWith("tap ") && view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    // A list row is clicked through its list, at the row's position and the id
                    // there.
                    list.performItemClick(view, list.getPositionForView(view), list.getItemIdAtPosition(list.getPositionForView(view)));
                } else if (line.startsWith("tap ")) view.performClick();
                else view.performLongClick();
            } else if (line.startsWith("type ")) {
                // Splits on " =" with an optional space after it, at most once: "Name = Ann" gives
                // "Name" and "Ann". Without "=", the field is emptied.
                String[] parts = arg.split(" = ?", 2);
                View view = find(root(), parts[0]);
                if (view instanceof EditText) ((EditText) view).setText(parts.length > 1 ? parts[1] : "");
                else System.out.println("no such field: " + parts[0]);
            } else if (line.equals("back") && popup() != null) {
                popup().dismiss();
            } else if (line.equals("back") && dialog() != null) {
                dialog().onBackPressed();
            } else if (line.equals("back")) {
                top().onBackPressed();
            } else if (line.equals("pull")) {
                pull(root());
            } else if (line.startsWith("pick ")) {
                pick(new File(arg));
            } else if (line.startsWith("contact ") && arg.contains(" = ")) {
                // The name is taken as typed; the number is stored as both the normalized and the
                // plain number.
                contacts.add(arg.split(" = ", 2)[0], arg.split(" = ", 2)[1]);
            } else if (line.equals("restart")) {
                while (!activities.isEmpty()) activities.pop().get().finish();
                open(new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class));
            } else if (line.equals("push")) {
                String token = GoogleCloudMessaging.getInstance(RuntimeEnvironment.getApplication()).register("YOUR_GCM_SENDER_ID");
                AppTest.deliver(server.takePushes(token));
            }
            // Every line, unknown ones too, gives the app time and prints the screen, so an
            // unknown command works as wait.
            settle();
            print();
        }
        server.stop();
    }

    private Activity top() {
        return activities.peek().get();
    }

    /**
     * Lets background work and the main thread run, then follows any activity that was started,
     * sends the texts that the app gave the phone and notes the notifications that it posted.
     */
    private void settle() throws Exception {
        // 15 rounds of 100 ms real time and 100 ms of main-looper time: about 1.5 s each way.
        for (int i = 0; i < 15; i++) {
            // Real time, so background threads can get on.
            Thread.sleep(100);
            // Moves the paused main looper clock on, which runs delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (!activities.isEmpty()) draw(root());
            // At most one started activity and one service are taken each round.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) open(next);
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) startService(service);
            if (!activities.isEmpty() && top().isFinishing()) {
                // back to the screen below, which comes to the front again
                while (!activities.isEmpty() && top().isFinishing()) activities.pop();
                if (!activities.isEmpty()) activities.peek().resume();
            }
            texts();
            // Only notifications not seen before go into news.
            for (StatusBarNotification posted : notifications().getActiveNotifications()) {
                Bundle extras = posted.getNotification().extras;
                if (notified.add(posted.getNotification())) {
                    news.add("(notification) " + extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + extras.getCharSequence(Notification.EXTRA_TEXT));
                }
            }
        }
    }

    /** Sends the texts that the app gave the phone since the last look; the radio reports each sent. */
    private void texts() throws PendingIntent.CanceledException {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        ShadowSmsManager.TextSmsParams text = sms.getLastSentTextMessageParams();
        if (text != null) {
            news.add("(text to " + text.getDestinationAddress() + ") " + text.getText());
            sms.clearLastSentTextMessageParams();
            if (text.getSentIntent() != null) {
                // Reports the text as sent, as the radio would.
                text.getSentIntent().send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
            }
        }
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notification showing with that title, or null. */
    private static StatusBarNotification notification(String title) {
        for (StatusBarNotification posted : notifications().getActiveNotifications()) {
            // A notification with no title compares as "null".
            if (title.equals(String.valueOf(posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)))) return posted;
        }
        return null;
    }

    /** Answers the last outside activity started for a result with the file, as a picker would. */
    private void pick(File file) {
        // The screen that asked must still be open.
        if (outside == null || !activities.contains(outsideFrom)) {
            System.out.println("nothing asks for a file");
            return;
        }
        try {
            // Results come to a paused screen, which is resumed after them.
            outsideFrom.pause();
            shadowOf(outsideFrom.get()).receiveResult(outside, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file.getAbsoluteFile())));
            outsideFrom.resume();
            outside = null;
        } catch (RuntimeException e) {
            outsideFrom.resume();
            System.out.println("nothing asks for a file");
        }
    }

    /** A finger pulling the list on screen up: to its bottom, then past it. */
    private static void pull(View view) {
        View layout = find(view, SwipeRefreshLayoutBottom.class);
        if (layout == null) {
            System.out.println("nothing to pull");
            return;
        }
        View list = ((ViewGroup) layout).getChildAt(0);
        // Up to 50 pulls to bring the list to its bottom; then one more pulls past it.
        for (int i = 0; i < 50 && list.canScrollVertically(1); i++) AppTest.pull(layout);
        AppTest.pull(layout);
    }

    /** The first view on screen of that type. */
    private static View find(View view, Class<? extends View> type) {
        // Hidden or off-screen views and their children are skipped; the search is depth-first.
        if (!visible(view)) return null;
        if (type.isInstance(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Draws the screen as the phone would, which also runs the views' scrolling. */
    private static void draw(View view) {
        // A zero-size view is skipped: a bitmap needs a width and height of at least 1.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Runs a service that the app started, as the phone would. */
    private static void startService(Intent intent) {
        try {
            // Created and then started once, with flags 0 and start id 1.
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            System.out.println("started outside the app: " + intent);
        }
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type;
        try {
            // Intents whose class is not an activity here go outside the app.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (Exception e) {
            System.out.println("started outside the app: " + intent);
            outside = intent;
            // Remembered so that a later pick answers the screen that asked.
            outsideFrom = activities.peek();
            return;
        }
        if (!activities.isEmpty()) activities.peek().pause(); // the new screen covers it
        activities.push(Robolectric.buildActivity(type, intent).setup());
        // Nested: the new screen's own start-up settles before the caller's round goes on.
        settle();
        // Only the first screen is printed here; later ones are printed by the command loop.
        if (activities.size() == 1) print();
    }

    private View root() {
        // A popup covers a dialog, which covers the activity.
        if (popup() != null) return popup().getContentView();
        Dialog dialog = dialog();
        if (dialog != null) return dialog.getWindow().getDecorView();
        return top().getWindow().getDecorView();
    }

    /** The popup window on top, or null when it is not showing. */
    private static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** The dialog on top among those still showing, or null. */
    private static Dialog dialog() {
        // Newest first, skipping dialogs that were dismissed.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            if (ShadowDialog.getShownDialogs().get(i).isShowing()) return ShadowDialog.getShownDialogs().get(i);
        }
        return null;
    }

    private static String name(View view) {
        // Views without an id, or with an id that is not a resource, get an empty name.
        return view.getId() > 0 && view.getResources() != null ? resourceName(view) : "";
    }

    private static String resourceName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean visible(View view) {
        // Also on screen, so views scrolled off or clipped out are not found.
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private static View find(View view, String label) {
        if (!visible(view)) return null;
        // Children first, so the innermost matching view wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        // Matches a view's text, or an edit field's trimmed hint.
        boolean text = view instanceof TextView && (label.equals(((TextView) view).getText().toString())
                || (view instanceof EditText && ((TextView) view).getHint() != null && label.equals(((TextView) view).getHint().toString().trim())));
        // A match is returned as its nearest clickable ancestor, or null when it has none.
        return text || label.equals(name(view)) || label.equals(String.valueOf(view.getContentDescription())) ? clickable(view) : null;
    }

    private static View clickable(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // Edit fields count so that they can be typed into; list rows count though the list
            // handles their clicks.
            if (v.isClickable() || v.isLongClickable() || v instanceof EditText || v.getParent() instanceof AdapterView) return v;
        }
        return null;
    }

    private void print() {
        System.out.println("==== " + (activities.isEmpty() ? "the app closed" : top().getClass().getSimpleName()) + " ====");
        Toast toast = ShadowToast.getLatestToast();
        // Printed only when a toast was shown since the last print.
        if (toast != null && toast != lastToast) System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
        lastToast = toast;
        for (String item : news) System.out.println(item);
        news.clear();
        if (!activities.isEmpty()) print(root());
        System.out.println("====");
    }

    private static void print(View view) {
        if (!visible(view)) return;
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            // Password fields show one * per character.
            String text = edit.getTransformationMethod() instanceof PasswordTransformationMethod ? edit.getText().toString().replaceAll(".", "*") : edit.getText().toString();
            System.out.println("{" + (edit.getHint() != null ? edit.getHint().toString().trim() : name(edit)) + ": " + text + "}");
        } else if (view instanceof CompoundButton) {
            System.out.println("[" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] " + ((TextView) view).getText() + " " + name(view));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Clickable text is shown in brackets.
            System.out.println(view.isClickable() ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText().toString());
        } else if (!(view instanceof ViewGroup) && (view.isClickable() || clickable(view) != null && clickable(view).getParent() instanceof AdapterView)) {
            // A clickable view without text is shown by its id name.
            System.out.println("[" + name(view) + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
