/*
 * Lets a returning user sign in. The fragment inflates the sign-in form, toggles password masking
 * from the eye button, and starts the Signin background task from the sign-in button. That task
 * stores default profile preferences, registers with Google Cloud Messaging and saves a bundled
 * default picture to external storage. It then posts the trimmed username and password, the
 * registration id and the device agent as a multipart form. The parsed reply is kept in a field of
 * the task rather than returned, and onPostExecute reads it on the UI thread to either store the
 * user id and open MainActivity or show an error toast. prefs is created in onCreateView, and both
 * task steps read it, so the task can only run after the view exists.
 */
package wrench.app.holla.fragments.registration;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import wrench.app.holla.R;
import wrench.app.holla.activities.MainActivity;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.PrefManager;
import wrench.app.holla.viewpagers.RegistrationViewPager;

public class SignIn extends Fragment implements View.OnClickListener {

    TextView SignUp;
    TextView forgetpassward;
    EditText Username;
    EditText password;
    Button verifyButton;
    RegistrationViewPager mRegistrationViewPager;
    ImageButton showPasswaord;
    /**
     * Tracks the eye button's last action; it starts true, so the first tap reveals the password.
     */
    boolean passwordMasked = true;
    /**
     * Created on the first task run and reused by later sign-in attempts from the same fragment.
     */
    private GoogleCloudMessaging gcm;
    PrefManager prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		/* Sets the status bar colour on Lollipop and up */
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and translucent status cleared for
            // setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getActivity().getResources().getColor(R.color.grey));
        }

        prefs = new PrefManager(getActivity());

        final View signin = inflater.inflate(R.layout.sign_in_fragment, container, false);

        // The pager belongs to the host activity's layout, so it is looked up there rather than in
        // the inflated view, which is not attached yet.
        mRegistrationViewPager = (RegistrationViewPager) getActivity().findViewById(R.id.registration_viewpager);

        Button signInButton;
        signInButton = ((Button) signin.findViewById(R.id.signin));
        signInButton.setOnClickListener(this);

        forgetpassward = (TextView) signin.findViewById(R.id.forgetpassward);
        forgetpassward.setOnClickListener(this);


        showPasswaord = (ImageButton) signin.findViewById(R.id.eye);
        showPasswaord.setOnClickListener(this);


        Username = (EditText) signin.findViewById(R.id.signinUsername);
        password = (EditText) signin.findViewById(R.id.signinPassword);

        return signin;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eye: {
                // Each tap flips between masked and plain text. The cursor is moved to the end because
                // changing the transformation method resets the selection.
                if (passwordMasked) {
                    showPasswaord.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.eye_off));
                    password.setTransformationMethod(null);
                    passwordMasked = false;
                    password.setSelection(password.length());
                } else if (!passwordMasked) {
                    showPasswaord.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.eye));
                    password.setTransformationMethod(new PasswordTransformationMethod());
                    passwordMasked = true;
                    password.setSelection(password.length());
                }
            }
            break;
            case R.id.signin:
                // A fresh task is created on each tap, as an AsyncTask instance can be executed
                // only once; the dialog it shows covers the form while it runs.
                new Signin().execute();
                break;
            default:
                break;
        }
    }




    public void showerror(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }


    /**
     * doInBackground returns null on every path, so the outcome travels through responseJSONObject
     * instead. That field stays null when the request fails or the reply is not JSON.
     */
    class Signin extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        JSONObject responseJSONObject;
        String Messages, response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Please wait...");
            progressDialog.setMessage("Signing in...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Touches outside the dialog leave it open, keeping the form out of reach until
            // onPostExecute dismisses it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // These defaults are written before any network work, so they are stored even when
            // sign-in later fails.
            prefs.setDefaultStatus("Holla at me!");
            prefs.setFirstName("Holla user");
            JSONObject object = new JSONObject();
            try {

                JSONObject jsonRequestParameters = new JSONObject();
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(getActivity());
                }

                // This is a blocking network call, which is why it runs on the worker thread; if
                // it throws, the outer catch returns with no response.
                String registrationGCMID = gcm.register("YOUR_GCM_SENDER_ID");
                prefs.setGCMRegistrationCode(registrationGCMID);

                // The bundled dp drawable becomes the initial profile picture, written as a
                // full-quality JPEG.
                Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.dp);
                Uri finalPath;
                try {
                    File imagesFolder = new File(Environment.getExternalStorageDirectory(), ".holla_main_directory/HollaUserProfile");
                    // mkdirs returns false when the folder already exists, so false only skips the
                    // log line and is not treated as an error.
                    boolean success = imagesFolder.mkdirs();
                    if (success) {
                        Log.e("Directory", "Profile picture directory has been created");
                    }

                    File image = new File(imagesFolder, "profile_picture_reduced.jpg");
                    finalPath = Uri.fromFile(image);
                    FileOutputStream bmpFile;
                    try {
                        bmpFile = new FileOutputStream(finalPath.getPath());
                        img.compress(Bitmap.CompressFormat.JPEG, 100, bmpFile);
                        bmpFile.flush();
                        bmpFile.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The path is stored even if writing the file failed, since the write's
                    // exceptions are only printed.
                    prefs.setDisplayPictureURL(finalPath.getPath());

                    try {
                        jsonRequestParameters.put("username", Username.getText().toString().trim());
                        jsonRequestParameters.put("password", password.getText().toString().trim());
                        jsonRequestParameters.put("gcm", registrationGCMID);
                        // The http.agent system property holds the device's HTTP user agent
                        // string.
                        jsonRequestParameters.put("device_info", System.getProperty("http.agent"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    response = CommonFunctions.multipartFormRequest("https://api.example/holla_apis_controller/signin", "UTF-8", jsonRequestParameters, null);


                    // A null or empty reply leaves responseJSONObject null, which onPostExecute
                    // turns into the connection error toast.
                    if (response == null || response.equals("")) {
                        return null;
                    } else {
                        try {
                            responseJSONObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // If parsing failed, responseJSONObject is null here, so this call throws
                        // and the catch below absorbs it.
                        Log.d("jsonaya", responseJSONObject.toString());
                    }
                } catch (Exception e) {
                    // A missing response is reported in onPostExecute
                }
            } catch (Exception e) {
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            try {
                // Success requires a continue key whose value is "yes"; any other reply shows its
                // message value. A null responseJSONObject or a missing key throws and lands in
                // the catch.
                if (responseJSONObject.has("continue") && responseJSONObject.getString("continue").equals("yes")) {
                    prefs.setUserId(responseJSONObject.getString("user_id"));
                    prefs.setIsLoggedIn(true);
                    prefs.setIsNewLoggedIn(true);
                    prefs.setUserNumber("empty");
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    // Finishing the host activity removes the registration screens, so Back from
                    // MainActivity does not return to them.
                    getActivity().finish();
                } else {
                    showerror(responseJSONObject.getString("message"));
                }
            } catch (Exception e) {
                Log.d("register", "" + e);
                showerror(" Please check your Internet connection");
            }
        }
    }
}
