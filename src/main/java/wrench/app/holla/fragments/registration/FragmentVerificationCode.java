/*
 * Lets the user enter the code that the phone-number page texted, resend that code, and finish
 * registration. Every edit of the code field runs validateVerificationCode, and six characters
 * that match the code stored in prefs start Register when a network is active. Register gets a GCM
 * registration id, writes a default profile picture, posts the profile to the server, and on
 * success opens MainActivity. prefs is shared by all of these steps and must already hold the
 * user's number and code.
 */
package wrench.app.holla.fragments.registration;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import wrench.app.holla.broadcast_receivers.SMSBroadcastReceiver;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.PrefManager;
import wrench.app.holla.viewpagers.RegistrationViewPager;

/**
 * Contains the Verification Code , Verify Button
 */
public class FragmentVerificationCode extends Fragment{

    /**
     * Holds the number and code saved by the previous page, and receives the GCM id, profile
     * fields and login flags written during registration.
     */
    PrefManager prefs;
    RegistrationViewPager mRegistrationViewPager;
    SMSBroadcastReceiver mSMSBroadcastReceiver;
    public EditText verificationCodeEditText;

    TextInputLayout verificationCodeInputLayout;

    Button verifyButton;
    /**
     * Created lazily inside Register and kept on the fragment, so a later Register run reuses the
     * same instance.
     */
    private GoogleCloudMessaging gcm;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        prefs = new PrefManager(getActivity());


        View rootview = inflater.inflate(R.layout.fragment_verification_code, container, false);


        ImageButton backButton = (ImageButton) rootview.findViewById(R.id.framelayout);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegistrationViewPager mViewPager = (RegistrationViewPager) getActivity().findViewById(R.id.addgroup);
                int curpos = mViewPager.getCurrentItem() - 1;
                mViewPager.setCurrentItem(curpos, true);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getActivity().getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(getActivity().getResources().getColor(R.color.graySmoke));
        }

        verificationCodeInputLayout = (TextInputLayout) rootview.findViewById(R.id.recent_chats_recyclerview);
        verificationCodeEditText = (EditText) rootview.findViewById(R.id.select_contact_to_send_viewpager);
        verifyButton = (Button) rootview.findViewById(R.id.select_contact_to_send_tabs);

         mRegistrationViewPager = (RegistrationViewPager) getActivity().findViewById(R.id.addgroup);
        verifyButton.setBackgroundColor(getResources().getColor(R.color.communication));


        // Because validation runs after every edit, typing the sixth matching digit starts
        // registration without pressing a button.
        verificationCodeEditText.addTextChangedListener(new MyTextWatcher(verificationCodeEditText));


        // Resends the stored code to the stored number; it does not check or submit what the user
        // typed.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                JSONObject requestJSONObject = new JSONObject();

                try {

                    requestJSONObject.put("_to",prefs.getUserNUmber());

                    requestJSONObject.put("_code", prefs.getVerificationCode() );

                } catch (JSONException e) {

                    e.printStackTrace();

                }

                // Taken here: the page may be left or turned before the text goes out.
                final Context context = getActivity().getApplicationContext();
                // Runs on the thread pool, so the send does not wait behind tasks started with
                // execute(), such as Register, which share one serial queue.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {

                        try {

                            SmsManager sm = SmsManager.getDefault();
                            Intent intent = new Intent("SMS_SENT");
                            Intent intentDEL = new Intent("SMS_DELIVERED");
                            // Both PendingIntents use request code 0, but their actions differ, so
                            // they stay separate broadcasts for the sent and delivered reports.
                            PendingIntent sentPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
                            PendingIntent deliveredPendingIntent = PendingIntent.getBroadcast(context, 0, intentDEL, 0);
                            // The stored code itself is the message body; number and code are read
                            // from prefs again on the background thread.
                            sm.sendTextMessage(prefs.getUserNUmber(), null, prefs.getVerificationCode(), sentPendingIntent, deliveredPendingIntent);
                        } catch (Exception error){
                            Log.d("error",""+error);
                            return false;
                        }

                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean sent) {
                        // Uses the application context taken before the task started, so the toast
                        // can still be shown after the fragment is detached.
                        if (!sent) Toast.makeText(context, "The verification code could not be sent", Toast.LENGTH_SHORT).show();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);



            }
        });


        return rootview;
    }


    @Override
    public void onResume() {
        super.onResume();



    }

    @Override
    public void onPause() {
        super.onPause();

    }


    /**
     * Keeps the soft keyboard open when focus moves to the given field.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Dispatches on the watched view's id, so one class could serve several fields; only the code
     * field is handled.
     */
    private class MyTextWatcher implements TextWatcher{

        private View view;
        private MyTextWatcher(View view) {
            this.view = view;
        }
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.select_contact_to_send_viewpager:
                    validateVerificationCode();
                    break;

            }
        }
    }

    /**
     * Trims before checking, so " 123456 " counts as six characters and goes to validateCode.
     * "12345" shows a toast and still falls through to return true. Only an empty field or an
     * exception returns false.
     */
    private boolean validateVerificationCode() {
        try {
            String verificationCode = verificationCodeEditText.getText().toString().trim();
            if (verificationCode.isEmpty()) {
                Toast.makeText(getActivity(),"Type verification code",Toast.LENGTH_SHORT).show();
                requestFocus(verificationCodeEditText);
                return false;
            }

            if (verificationCode.length() == 6) {
                validateCode(verificationCode);
                return true;
            }else {
                Toast.makeText(getActivity(),"Invalid verification code",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            return false;
        }


        return true;
    }

    private void validateCode(String verificationCode) {
        String prefCode = prefs.getVerificationCode();
        // Null on either side counts as a mismatch. Each match starts a new Register task, so
        // editing the field back to the same six digits registers again.
        if (prefCode != null && verificationCode != null && prefCode.equals(verificationCode)) {
            boolean internetConnectionCheck = isNetworkStatusAvialable(getActivity());
            if (internetConnectionCheck) {

                new Register().execute();

            } else {
                Toast.makeText(getActivity(), "Internet Connection Off",Toast.LENGTH_SHORT).show();
            }
        }
        else{
            Toast.makeText(getActivity(),"Invalid code!",Toast.LENGTH_SHORT).show();
// verification failed
        }
    }

    public  void showerror(String content)
    {
        Toast.makeText(getActivity(),content,Toast.LENGTH_SHORT).show();
    }


    public  boolean check=true;
    /**
     * Returns true only when a ConnectivityManager exists, it reports an active network, and that
     * network is connected; any missing piece gives false.
     */
    public static boolean isNetworkStatusAvialable(Context context) {
        ConnectivityManager connectivityManager  =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null)
        {
            NetworkInfo netInfos = connectivityManager.getActiveNetworkInfo();
            if(netInfos != null)
                if(netInfos.isConnected())
                    return true;
        }
        return false;
    }

    /**
     * Ignores its parameters and returns null; the server reply is passed to onPostExecute through
     * the response and responseJSONObject fields.
     */
    class Register extends AsyncTask<String,String,String> {

        String Messages;

        String response;

        JSONObject responseJSONObject;

        ProgressDialog progressDialog;



        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Touching outside does not close the dialog, so it stays up until onPostExecute
            // dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Please wait...");
            progressDialog.setMessage("Making your Holla! Profile...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();



        }

        @Override
        protected String doInBackground(String... voids) {



            // Set before the request is built, so these defaults are what the name and
            // default_status fields send.
            prefs.setDefaultStatus("Holla at me!");
            prefs.setFirstName("Unknown");

            JSONObject jsonMessageInfo = new JSONObject();


            try {

                JSONObject requestNonFileParameters = new JSONObject();


                //Getting the Registration Code
                if (gcm == null) {
                    // gcm.register is a blocking network call, which is why the whole sequence
                    // runs in doInBackground.
                    gcm = GoogleCloudMessaging.getInstance(getActivity());
                }
                //Creating the registration Code for the id user.
                final String regid = gcm.register("YOUR_GCM_SENDER_ID");
                prefs.setGCMRegistrationCode(regid);

                // The bundled drawable is saved as a JPEG at quality 100 to serve as the initial
                // profile picture. Any failure in this block is swallowed, so registration
                // continues without a picture path.
                Bitmap icon = BitmapFactory.decodeResource(getResources(),R.drawable.image_change_button);
                Uri path;
                try {



                    File profileDirectory = new File(Environment.getExternalStorageDirectory(), ".holla_main_directory/HollaUserProfile");
                    // mkdirs also returns false when the directory already exists, so the log line
                    // appears only when it is first created.
                    boolean success = profileDirectory.mkdirs();
                    if (success){
                        Log.e("Directory","Profile picture directory has been created");}
                    File output = new File(profileDirectory, "profile_picture_reduced.jpg");
                    path = Uri.fromFile(output);


                    FileOutputStream out = new FileOutputStream(path.getPath());
                    try {
                        icon.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                    } finally {
                        // The stream is closed even if compress or flush throws.
                        out.close();
                    }
                    // Stored only after the file has been written, so a failed write leaves the
                    // previous path unchanged.
                    prefs.setDisplayPictureURL(path.getPath());
                } catch (Exception e) {


                }




                requestNonFileParameters.put("name", prefs.getFirstName());

                //Mobileno
                requestNonFileParameters.put("contact_number",prefs.getUserNUmber());

                requestNonFileParameters.put("gcm_registration_code", regid);

                requestNonFileParameters.put("default_status",prefs.getDefaultStatus());

                requestNonFileParameters.put("dob", "20");



                requestNonFileParameters.put("gender","male");

                // The http.agent system property gives the platform's user-agent string, sent as a
                // description of the device.
                requestNonFileParameters.put("device_information", System.getProperty("http.agent"));



                // Sent as a multipart form with text fields only; the null argument means no file
                // parts.
                response = CommonFunctions.multipartFormRequest("https://holla.example/holla_apis_controller/registertion", "UTF-8", requestNonFileParameters, null);



                // A null or empty reply leaves responseJSONObject null, which makes onPostExecute
                // fail into its catch.
                if(response != null  &&   !response.equals("")) {
                    responseJSONObject = new JSONObject(response);
                    Log.d("jsonaya",responseJSONObject.toString());

                }

            } catch (Exception e) {
                // Any failure here, including GCM registration or the request, leaves
                // responseJSONObject unset and records the failure in check.
                check =false;
            }


            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);


            // Dismissed first, so the dialog closes on every outcome, including the error path
            // below.
            progressDialog.dismiss();


            try
            {
                // A "continue" value of "yes" means a new account was created; any other value, or
                // a missing key, takes the else branch.
                if(responseJSONObject.has("continue") && responseJSONObject.getString("continue").equals("yes"))
                {
                    // The value is discarded, but getString throws when "message" is missing, so
                    // nothing is launched and the catch shows its toast instead.
                    responseJSONObject.getString("message");
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    getActivity().finish();

                    prefs.setIsLoggedIn(true);
                    prefs.setIsMobileNumberInserted(true);
                    CommonFunctions.UploadAndCheckContactsHollaFriends(getActivity());
                    check =true;


                }
                else
                {



                    // Both failure cases need "message"; without it control goes straight to the
                    // catch.
                    Messages = responseJSONObject.getString("message");
                    // Only this exact text, after trimming, is treated as an existing account. The
                    // profile is then copied from the reply and the user is logged in the same way
                    // as a new user.
                    if(Messages.trim().toString().equals("User already exist"))

                    {

                        String USER_FIRSTNAME = responseJSONObject.getString("first_name");

                        String USER_LASTNAME = responseJSONObject.getString("last_name");

                        String DEFAULT_STATUS = responseJSONObject.getString("default_status");

                        prefs.setFirstName(USER_FIRSTNAME);
                        prefs.setLastName(USER_LASTNAME);
                        prefs.setDefaultStatus(DEFAULT_STATUS);
                        prefs.setIsLoggedIn(true);
                        prefs.setIsMobileNumberInserted(true);
                        CommonFunctions.UploadAndCheckContactsHollaFriends(getActivity());
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);
                        getActivity().finish();

                    }

                    // Runs in both cases, so the server message also appears as a toast after
                    // MainActivity has been started for an existing user.
                    showerror(Messages);

                }





            }
            catch (Exception e) {
                // Reached on a null reply, a missing key or a non-JSON body; each case gets the
                // same connection message.
                Log.d("register",""+e);
                showerror(" Please check your Internet connection");
            }

        }

    }




}
