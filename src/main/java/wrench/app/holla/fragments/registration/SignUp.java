/*
 * Lets a new user register. The fragment inflates the sign-up form and wires three buttons: back,
 * which steps the registration pager one page back; an eye button, which toggles password masking;
 * and sign-up. The sign-up button checks username, password and email in that order and starts the
 * Register task only when all three pass. Each failed check moves focus to its field. Register
 * writes default profile preferences, registers with Google Cloud Messaging, saves a default
 * picture and posts the form fields including email. onPostExecute then reads the parsed reply on
 * the UI thread to log the user in or show the server's message.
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
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class SignUp extends Fragment {

    EditText Username, Passward, E_mail;
    PrefManager prefs;
    private GoogleCloudMessaging gcm;
    /**
     * Starts true, so the first tap on the eye button reveals the password.
     */
    public boolean passwordMasked = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        prefs = new PrefManager(getActivity());

        View Signup = inflater.inflate(R.layout.signup_fragment, container, false);

        final ImageButton backImageButton = (ImageButton) Signup.findViewById(R.id.back_imagebutton);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up from the activity layout on each tap; this moves to the previous page
                // with smooth scrolling, for example from page 2 to page 1.
                RegistrationViewPager registrationViewPager = (RegistrationViewPager) getActivity().findViewById(R.id.registration_viewpager);
                registrationViewPager.setCurrentItem(registrationViewPager.getCurrentItem()-1,true);
            }
        });

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The system bar flags are changed first because setStatusBarColor only takes effect
            // with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and translucent status cleared.
            window.setStatusBarColor(getActivity().getResources().getColor(R.color.grey));
        }


        Username = (EditText) Signup.findViewById(R.id.usename);
        Passward = (EditText) Signup.findViewById(R.id.Passward);
        E_mail = (EditText) Signup.findViewById(R.id.Email);


        final ImageButton ShowPassword = (ImageButton) Signup.findViewById(R.id.signup_eye);
        ShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips the state, and the cursor is moved to the end because changing the
                // transformation method resets the selection.
                if (passwordMasked) {
                    ShowPassword.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.eye_off));
                    Passward.setTransformationMethod(null);
                    passwordMasked = false;
                    Passward.setSelection(Passward.length());
                } else if (!passwordMasked) {
                    ShowPassword.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.eye));
                    Passward.setTransformationMethod(new PasswordTransformationMethod());
                    passwordMasked = true;
                    Passward.setSelection(Passward.length());
                }
            }
        });

        Button PressSignUp = (Button) Signup.findViewById(R.id.SignUp);
        PressSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks are nested, so later ones run only after earlier ones pass. For
                // example, an empty username stops before the password is checked, and that case
                // only moves focus with no toast.
                if(validateEditText(Username)){
                    if(validatePassward(Passward)){
                        if(isValidEmail(E_mail)){
                            new Register().execute();
                        }
                    }else {
                        // The password toast is shown here rather than in validatePassward, while
                        // isValidEmail shows its own toast.
                        Toast.makeText(getActivity(), "Password more then 6 digits required ", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        return Signup;
    }



    public void showerror(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    private void requestFocus(View view) {
        if (view.requestFocus()) {
            // Only when the field actually takes focus is the soft keyboard forced visible, so the
            // user can correct the entry.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    // Validating name
    private boolean validateEditText(EditText editText) {
        // Whitespace-only input counts as empty; for example, "   " fails.
        if (editText.getText().toString().trim().isEmpty()) {
            requestFocus(editText);
            return false;
        }
        return true;
    }

    // Validating password
    private boolean validatePassward(EditText editText) {
        // The trimmed value must be non-empty and 6 characters or more, as the trimmed password is
        // the one registered. For example, "abc   " fails, as does "      ".
        if (editText.getText().toString().trim().isEmpty() || editText.getText().toString().trim().length()<6) {
            requestFocus(editText);
            return false;
        }
        return true;
    }

    public boolean isValidEmail(EditText Email) {
        boolean check = false;
        if (!TextUtils.isEmpty(Email.getText().toString().trim()) && Patterns.EMAIL_ADDRESS.matcher(Email.getText().toString().trim()).matches())
            check = true;
        else {
            Toast.makeText(getActivity(),"Invalid Email ID",Toast.LENGTH_SHORT).show();
            requestFocus(Email);
        }
        return check;
    }


    /**
     * As in sign-in, doInBackground returns null on every path, and the result reaches
     * onPostExecute only through responseJSONObject, which stays null on failure.
     */
    class Register extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        JSONObject responseJSONObject;
        String Messages, response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Please wait...");
            progressDialog.setMessage("Making your Holla! Profile...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Touches outside the dialog leave it open until onPostExecute dismisses it, keeping
            // the form out of reach meanwhile.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Written before any network work, so these defaults persist even when registration
            // fails.
            prefs.setDefaultStatus("Holla at me!");
            prefs.setFirstName("Unknown");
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

                Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.dp);
                Uri finalPath;
                try {
                    File imagesFolder = new File(Environment.getExternalStorageDirectory(), ".holla_main_directory/HollaUserProfile");
                    // mkdirs returns false when the folder already exists, so false only skips the
                    // log line.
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

                    // The path is stored even if the file write failed, since those exceptions are
                    // only printed.
                    prefs.setDisplayPictureURL(finalPath.getPath());

                    try {
                        jsonRequestParameters.put("username", Username.getText().toString().trim());
                        jsonRequestParameters.put("password", Passward.getText().toString().trim());
                        // Email is the one field this request sends that the sign-in request does
                        // not.
                        jsonRequestParameters.put("email",E_mail.getText().toString().trim());
                        jsonRequestParameters.put("gcm", registrationGCMID);
                        jsonRequestParameters.put("device_info", System.getProperty("http.agent"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    response = CommonFunctions.multipartFormRequest("https://api.example/holla_apis_controller/registration_v1", "UTF-8", jsonRequestParameters, null);


                    // A null or empty reply leaves responseJSONObject null, which onPostExecute
                    // reports as a connection problem.
                    if (response == null || response.equals("")) {
                        return null;
                    } else {
                        try {
                            responseJSONObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // If parsing failed, responseJSONObject is null here, so this call throws
                        // and the enclosing catch absorbs it.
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
                // The message key doubles as the status: "1" means success, and any other value is
                // shown to the user as the error text. Unlike sign-in, no user number is stored. A
                // null reply or a missing key throws into the catch.
                if (responseJSONObject.has("message") && responseJSONObject.getString("message").equals("1")) {
                    String user_id = responseJSONObject.getString("user_id");
                    prefs.setUserId(user_id);
                    prefs.setIsLoggedIn(true);
                    prefs.setIsNewLoggedIn(true);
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
