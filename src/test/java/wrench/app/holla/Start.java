package wrench.app.holla;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import server.HollaServer;
import wrench.app.holla.activities.SignUpActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the launcher activity as a phone would, with the server stand-in up, prints
 * what is on the screen and then takes a user's actions from standard input, one a line:
 * tap TEXT, long TEXT, type FIELD = TEXT (FIELD is the hint or id name), back, push, restart, wait, quit.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private final Deque<Activity> activities = new ArrayDeque<>();
    private Toast lastToast;

    @Test
    public void run() throws Exception {
        HollaServer server = HollaServer.start(Integer.getInteger("holla.port", 8089));
        System.setProperty("holla.server", server.baseUrl());
        // The host's part: frames wait for the clock (else spinners that keep turning never let
        // the phone idle), and with no media decoder a player tells no duration (-1), as Android
        // does when it cannot; it plays every sound it is given, the app's raw sounds among them.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(-1, 0));
        System.out.println("server stand-in at " + server.baseUrl());
        open(new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            line = line.trim();
            String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
            if (line.startsWith("tap ") || line.startsWith("long ")) {
                View view = find(root(), arg);
                if (view == null) System.out.println("no such control: " + arg);
                else if (line.startsWith("tap ") && view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    list.performItemClick(view, list.getPositionForView(view), list.getItemIdAtPosition(list.getPositionForView(view)));
                } else if (line.startsWith("tap ")) view.performClick();
                else view.performLongClick();
            } else if (line.startsWith("type ")) {
                String[] parts = arg.split(" = ", 2);
                View view = find(root(), parts[0]);
                if (view instanceof EditText) ((EditText) view).setText(parts.length > 1 ? parts[1] : "");
                else System.out.println("no such field: " + parts[0]);
            } else if (line.equals("back") && popup() != null) {
                popup().dismiss();
            } else if (line.equals("back") && dialog() != null) {
                dialog().onBackPressed();
            } else if (line.equals("back")) {
                activities.peek().onBackPressed();
            } else if (line.equals("restart")) {
                while (!activities.isEmpty()) activities.pop().finish();
                open(new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class));
            } else if (line.equals("push")) {
                String token = GoogleCloudMessaging.getInstance(activities.peek()).register("YOUR_GCM_SENDER_ID");
                for (Map<String, String> push : server.takePushes(token)) {
                    Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage("wrench.app.holla");
                    for (Map.Entry<String, String> e : push.entrySet()) intent.putExtra(e.getKey(), e.getValue());
                    // as Play services does: an ordered broadcast, whose result the receiver sets, one at a time
                    activities.peek().sendOrderedBroadcast(intent, null);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            settle();
            print();
        }
        server.stop();
    }

    /** Lets background work and the main thread run, then follows any activity that was started. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (!activities.isEmpty()) draw(root());
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) open(next);
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) startService(service);
            while (!activities.isEmpty() && activities.peek().isFinishing()) activities.pop();
        }
    }

    /** Draws the screen as the phone would, which also runs the views' scrolling. */
    private static void draw(View view) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Runs a service that the app started, as the phone would. */
    private static void startService(Intent intent) {
        try {
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            System.out.println("started outside the app: " + intent);
        }
    }

    private void open(Intent intent) throws InterruptedException {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (Exception e) {
            System.out.println("started outside the app: " + intent);
            return;
        }
        activities.push(Robolectric.buildActivity(type, intent).setup().get());
        settle();
        if (activities.size() == 1) print();
    }

    private View root() {
        if (popup() != null) return popup().getContentView();
        Dialog dialog = dialog();
        if (dialog != null) return dialog.getWindow().getDecorView();
        return activities.peek().getWindow().getDecorView();
    }

    /** The popup window on top, or null when it is not showing. */
    private static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** The dialog on top among those still showing, or null. */
    private static Dialog dialog() {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            if (ShadowDialog.getShownDialogs().get(i).isShowing()) return ShadowDialog.getShownDialogs().get(i);
        }
        return null;
    }

    private static String name(View view) {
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
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private static View find(View view, String label) {
        if (!visible(view)) return null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        boolean text = view instanceof TextView && (label.equalsIgnoreCase(((TextView) view).getText().toString())
                || (view instanceof EditText && ((TextView) view).getHint() != null && label.equalsIgnoreCase(((TextView) view).getHint().toString())));
        return text || label.equals(name(view)) || label.equals(String.valueOf(view.getContentDescription())) ? clickable(view) : null;
    }

    private static View clickable(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() || v.isLongClickable() || v instanceof EditText || v.getParent() instanceof AdapterView) return v;
        }
        return null;
    }

    private void print() {
        System.out.println("==== " + activities.peek().getClass().getSimpleName() + " ====");
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
        lastToast = toast;
        print(root());
        System.out.println("====");
    }

    private static void print(View view) {
        if (!visible(view)) return;
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            String text = edit.getTransformationMethod() instanceof PasswordTransformationMethod ? edit.getText().toString().replaceAll(".", "*") : edit.getText().toString();
            System.out.println("{" + (edit.getHint() != null ? edit.getHint() : name(edit)) + ": " + text + "}");
        } else if (view instanceof CompoundButton) {
            System.out.println("[" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] " + ((TextView) view).getText() + " " + name(view));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.isClickable() ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText().toString());
        } else if (!(view instanceof ViewGroup) && (view.isClickable() || clickable(view) != null && clickable(view).getParent() instanceof AdapterView)) {
            System.out.println("[" + name(view) + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
