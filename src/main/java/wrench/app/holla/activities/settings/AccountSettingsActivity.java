package wrench.app.holla.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

import wrench.app.holla.R;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.Constants;
import wrench.app.holla.helping_material.NetworkStatus;
import wrench.app.holla.helping_material.PrefManager;

/**
 * Edits the user's profile: first and last name, status, age, gender and picture. The changes are
 * sent to the server and kept in PrefManager once the server accepts them.
 */
public class AccountSettingsActivity extends Activity {

    /**
     * Longest side, in pixels, that a picked picture is reduced to before it is stored.
     */
    private static final int PROFILE_PICTURE_SIZE = 300;

    PrefManager prefs;
    ImageView profilePictureImageView;
    EditText firstNameEditText, lastNameEditText, statusEditText, ageEditText;
    RadioButton maleRadioButton, femaleRadioButton;
    Button saveButton;
    ProgressBar savingProgressBar;
    /**
     * The picked picture waiting to be saved, or null when the picture is unchanged.
     */
    String newProfilePicturePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);

        prefs = new PrefManager(this);

        profilePictureImageView = (ImageView) findViewById(R.id.account_profile_picture_imageview);
        firstNameEditText = (EditText) findViewById(R.id.account_first_name_edittext);
        lastNameEditText = (EditText) findViewById(R.id.account_last_name_edittext);
        statusEditText = (EditText) findViewById(R.id.account_status_edittext);
        ageEditText = (EditText) findViewById(R.id.account_age_edittext);
        maleRadioButton = (RadioButton) findViewById(R.id.account_gender_male_radiobutton);
        femaleRadioButton = (RadioButton) findViewById(R.id.account_gender_female_radiobutton);
        saveButton = (Button) findViewById(R.id.account_save_button);
        savingProgressBar = (ProgressBar) findViewById(R.id.account_saving_progressbar);

        // Registration stores "Unknown" as a placeholder first name; the field starts empty then.
        String firstName = prefs.getFirstName();
        if (firstName != null && !firstName.equalsIgnoreCase("unknown"))
            firstNameEditText.setText(firstName);
        // Fields with nothing stored stay empty.
        if (prefs.getLastName() != null)
            lastNameEditText.setText(prefs.getLastName());
        if (prefs.getDefaultStatus() != null)
            statusEditText.setText(prefs.getDefaultStatus());
        if (prefs.getAge() != null)
            ageEditText.setText(prefs.getAge());
        // Gender is stored as "male" or "female"; anything else leaves both buttons unchecked,
        // which UpdateProfile sends as "".
        if ("male".equals(prefs.getGender()))
            maleRadioButton.setChecked(true);
        else if ("female".equals(prefs.getGender()))
            femaleRadioButton.setChecked(true);

        // Used as a local file path here; a missing file falls back to the default picture.
        String displayPicturePath = prefs.getDisplayPictureURL();
        if (displayPicturePath != null && new File(displayPicturePath).exists())
            CommonFunctions.setImageViewFromFilePath(profilePictureImageView, displayPicturePath);
        else
            profilePictureImageView.setImageResource(R.drawable.account_new);

        profilePictureImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pictureIntent = new Intent();
                pictureIntent.setType("image/*");
                pictureIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(pictureIntent, "Select Picture"), Constants.App.HOLLA_SELECT_PICTURE_ACTIVITY_RESULT);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first name is required; the other fields may go out empty.
                if (firstNameEditText.getText().toString().trim().isEmpty()) {
                    firstNameEditText.requestFocus();
                    Toast.makeText(AccountSettingsActivity.this, "Enter your first name", Toast.LENGTH_SHORT).show();
                } else if (!NetworkStatus.isNetworkStatusAvialable(AccountSettingsActivity.this)) {
                    Toast.makeText(AccountSettingsActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                } else {
                    new UpdateProfile().execute();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a URI, is ignored.
        if (requestCode == Constants.App.HOLLA_SELECT_PICTURE_ACTIVITY_RESULT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // First pass reads only the size, to pick a power of two that brings the picture
                // near PROFILE_PICTURE_SIZE.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // The stream is opened twice because the first decode consumes it.
                InputStream inputStream = getContentResolver().openInputStream(data.getData());
                BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();

                int sampleSize = 1;
                // Halves while both sides would stay at least PROFILE_PICTURE_SIZE, so the shorter
                // side keeps 300 or more when it started there. E.g. 2000x1500 gives 2, then 4
                // (500x375); 8 would make 250, so it stops at 4. A picture under 300, or one whose
                // size could not be read, stays at 1.
                while (options.outWidth / (sampleSize * 2) >= PROFILE_PICTURE_SIZE && options.outHeight / (sampleSize * 2) >= PROFILE_PICTURE_SIZE)
                    sampleSize *= 2;

                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inSampleSize = sampleSize;
                inputStream = getContentResolver().openInputStream(data.getData());
                Bitmap picture = BitmapFactory.decodeStream(inputStream, null, decodeOptions);
                inputStream.close();
                // decodeStream gives null for data that is not an image; throwing sends it to the
                // same toast as other failures.
                if (picture == null)
                    throw new IllegalArgumentException("Not a picture: " + data.getData());

                File profileDirectory = getProfileDirectory();
                // mkdirs returns false when the directory already exists; a real failure surfaces
                // in FileOutputStream below.
                profileDirectory.mkdirs();
                // Written under the "new" name, so the current picture stays until the server
                // accepts the change.
                File newPictureFile = new File(profileDirectory, Constants.App.HOLLA_NEW_REDUCED_PROFILE_PICTURE_NAME);
                FileOutputStream outputStream = new FileOutputStream(newPictureFile);
                // This JPEG at quality 90 is the file that gets uploaded.
                picture.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                outputStream.flush();
                outputStream.close();

                // Set only after the file is written, so a failed pick keeps the earlier choice.
                newProfilePicturePath = newPictureFile.getAbsolutePath();
                profilePictureImageView.setImageBitmap(picture);
            } catch (Exception e) {
                Toast.makeText(this, "Could not load the picture", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The directory under external storage that holds both the pending and the accepted picture.
     */
    private File getProfileDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                Constants.App.HOLLA_MAIN_DIRECTORY_NAME + "/" + Constants.App.HOLLA_USER_PROFILE_DIRECTORY_NAME);
    }

    /**
     * Sends the profile as multipart fields user_id, first_name, last_name, default_status, dob (the
     * age, as registration sends it), gender, and the file part profile_picture when a new picture
     * was picked.
     */
    class UpdateProfile extends AsyncTask<String, String, String> {
        /**
         * Copies of the form taken in onPreExecute on the main thread; doInBackground reads only
         * these.
         */
        String firstName, lastName, status, age, gender, picturePath;
        JSONObject responseJSONObject;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            firstName = firstNameEditText.getText().toString().trim();
            lastName = lastNameEditText.getText().toString().trim();
            status = statusEditText.getText().toString().trim();
            age = ageEditText.getText().toString().trim();
            gender = maleRadioButton.isChecked() ? "male" : (femaleRadioButton.isChecked() ? "female" : "");
            // Captured now so a pick made during the upload does not change what this save sends
            // or renames.
            picturePath = newProfilePicturePath;
            // Save stays disabled until the reply, so only one update runs at a time.
            saveButton.setEnabled(false);
            savingProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject fields = new JSONObject();
                fields.put("user_id", prefs.getUserId());
                fields.put("first_name", firstName);
                fields.put("last_name", lastName);
                fields.put("default_status", status);
                fields.put("dob", age);
                fields.put("gender", gender);

                JSONObject files = null;
                if (picturePath != null) {
                    files = new JSONObject();
                    files.put("profile_picture", picturePath);
                }

                String response = CommonFunctions.multipartFormRequest(Constants.Server.HOLLA_UPDATE_INFO, "UTF-8", fields, files);
                // A null or empty reply leaves responseJSONObject null, and so does a non-JSON
                // reply, since the constructor throws before the assignment.
                if (response != null && !response.equals(""))
                    responseJSONObject = new JSONObject(response);
            } catch (Exception e) {
                // A missing reply is reported in onPostExecute.
            }
            // The outcome travels in responseJSONObject, so the return value is unused.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            saveButton.setEnabled(true);
            savingProgressBar.setVisibility(View.GONE);

            if (responseJSONObject == null) {
                Toast.makeText(AccountSettingsActivity.this, "Please check your Internet connection", Toast.LENGTH_SHORT).show();
                return;
            }
            // A missing "continue" counts as failure, and nothing is stored then.
            if (!responseJSONObject.optString("continue").equals("yes")) {
                Toast.makeText(AccountSettingsActivity.this, responseJSONObject.optString("message", "Profile not updated"), Toast.LENGTH_SHORT).show();
                return;
            }

            // Prefs change only after the server accepts, so they match what it holds.
            prefs.setFirstName(firstName);
            prefs.setLastName(lastName);
            prefs.setDefaultStatus(status);
            prefs.setAge(age);
            prefs.setgender(gender);

            // The accepted picture replaces the stored one under the usual name.
            if (picturePath != null) {
                File newPictureFile = new File(picturePath);
                File pictureFile = new File(getProfileDirectory(), Constants.App.HOLLA_REDUCED_PROFILE_PICTURE_NAME);
                // The old file goes first, since renameTo may fail when the target exists.
                if (pictureFile.exists())
                    pictureFile.delete();
                // Only a successful rename updates the stored path and clears the pending picture.
                if (newPictureFile.renameTo(pictureFile)) {
                    prefs.setDisplayPictureURL(pictureFile.getAbsolutePath());
                    newProfilePicturePath = null;
                }
            }

            Toast.makeText(AccountSettingsActivity.this, "Profile updated", Toast.LENGTH_SHORT).show();
            // The screen closes only on success; failures keep it open with the form intact.
            finish();
        }
    }
}
