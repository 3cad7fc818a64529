package wrench.app.holla;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import wrench.app.holla.activities.MainActivity;
import wrench.app.holla.activities.SignUpActivity;
import wrench.app.holla.fragments.registration.SignIn;
import wrench.app.holla.fragments.registration.SignUp;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.PrefManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountsTest extends AppTest {

    private static void fill(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static View signUp(SignUpActivity activity, String username, String password, String email) {
        View page = page(activity, SignUp.class);
        // Fields are filled before the click, so the sign-up handler reads the values given here.
        fill(page, R.id.usename, username);
        fill(page, R.id.Passward, password);
        fill(page, R.id.Email, email);
        page.findViewById(R.id.SignUp).performClick();
        return page;
    }

    private static void signIn(SignUpActivity activity, String username, String password) {
        View page = page(activity, SignIn.class);
        fill(page, R.id.signinUsername, username);
        fill(page, R.id.signinPassword, password);
        page.findViewById(R.id.signin).performClick();
    }

    private static String request(String endpoint, String username, String password) throws Exception {
        JSONObject fields = new JSONObject().put("username", username).put("password", password).put("email", username + "@mail.example");
        return CommonFunctions.multipartFormRequest("https://api.example/holla_apis_controller/" + endpoint, "UTF-8", fields, null);
    }

    @Test
    public void signUpMakesTheAccountOnTheServerAndOpensTheMainScreen() throws Exception {
        SignUpActivity activity = Robolectric.setupActivity(SignUpActivity.class);
        signUp(activity, "ann", "secret12", "ann@mail.example");
        waitFor(() -> started(MainActivity.class));

        PrefManager prefs = new PrefManager(activity);
        assertTrue(prefs.isLoggedIn());
        // The id the app stored must equal the one the server returns for the same credentials, so
        // the account really exists on the server.
        assertEquals(new JSONObject(request("signin", "ann", "secret12")).getString("user_id"), prefs.getUserId());
    }

    @Test
    public void signUpRefusesAShortPasswordABadEmailAndATakenUsername() throws Exception {
        SignUpActivity activity = Robolectric.setupActivity(SignUpActivity.class);
        signUp(activity, "ann", "12345", "ann@mail.example");
        // The toasts are read without waiting, so these local checks must answer on the main
        // thread before any request; the wording is matched exactly.
        assertEquals("Password more then 6 digits required ", toast());
        signUp(activity, "ann", "secret12", "ann-mail");
        assertEquals("Invalid Email ID", toast());
        signUp(activity, "ann", "abcd  ", "ann@mail.example"); // six with the spaces, four as registered
        assertEquals("Password more then 6 digits required ", toast());

        // Taking the name first makes the next sign-up pass every local check and be refused only
        // by the server.
        request("registration_v1", "ann", "other123");
        signUp(activity, "ann", "secret12", "ann@mail.example");
        waitFor(() -> "Username already taken".equals(toast()));
        // A refused sign-up must open nothing and leave the user logged out.
        assertNull(nextStartedActivity());
        assertFalse(new PrefManager(activity).isLoggedIn());
    }

    @Test
    public void signInOpensTheMainScreenOnlyWithTheRightPassword() throws Exception {
        request("registration_v1", "bob", "secret12");
        SignUpActivity activity = Robolectric.setupActivity(SignUpActivity.class);
        signIn(activity, "bob", "wrong-one");
        waitFor(() -> "Wrong username or password".equals(toast()));
        assertNull(nextStartedActivity());

        signIn(activity, "bob", "secret12");
        waitFor(() -> started(MainActivity.class));
        assertTrue(new PrefManager(activity).isLoggedIn());
        // started only peeks, so this removes the sign-in's intent and the check below sees only
        // the next launch.
        nextStartedActivity();

        // started again, the launcher goes straight on
        SignUpActivity again = Robolectric.setupActivity(SignUpActivity.class);
        assertTrue(started(MainActivity.class));
        // The launcher both forwards and finishes itself, so going back does not land on it.
        assertTrue(again.isFinishing());
    }

    @Test
    public void eyeButtonsShowAndHideThePassword() {
        SignUpActivity activity = Robolectric.setupActivity(SignUpActivity.class);
        View signIn = page(activity, SignIn.class);
        View signUp = page(activity, SignUp.class);
        // Each pair is the eye button, then its password field, in the same order as the pages.
        int[][] pairs = {{R.id.eye, R.id.signinPassword}, {R.id.signup_eye, R.id.Passward}};
        View[] pages = {signIn, signUp};
        for (int i = 0; i < 2; i++) {
            EditText password = (EditText) pages[i].findViewById(pairs[i][1]);
            assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
            pages[i].findViewById(pairs[i][0]).performClick();
            // No transformation means the text shows as typed; a second click must restore the
            // mask.
            assertNull(password.getTransformationMethod());
            pages[i].findViewById(pairs[i][0]).performClick();
            assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        }
    }
}
