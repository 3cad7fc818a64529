/*
 * Reports a sticker activity to a remote endpoint and, when the server answers with the message
 * "suggest", asks the user whether to join the popular user list. The constructor builds the
 * request JSON and starts DoHits at once, so creating an instance is the whole call. DoHits posts
 * in the background, and its onPostExecute, on the UI thread, may open dialogbox. Either dialog
 * button starts DoHitorNot with "allow" or "disallow", which replaces the shared req field and
 * posts that choice to a second endpoint. Errors at every step are only logged or ignored.
 */
package wrench.app.holla.helping_material;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import org.json.JSONObject;

public class StickerHitsApi {
    /**
     * Request body shared by both tasks; DoHitorNot assigns a new object here before its own post.
     */
    JSONObject req;
    Context con;

    public StickerHitsApi(Context con,String sticker_id,String type,String details) {
        try {
            req = new JSONObject();
            this.con = con;
            req.put("user_id", new PrefManager(con).getUserId());
            req.put("sticker_id", sticker_id);
            req.put("activity_type", type);
            req.put("details", details);
            // Started only after all four fields are put, so the task sees a complete req; an
            // exception during the puts skips the request entirely.
            new DoHits().execute();
        } catch (Exception e) {
            Log.d("jsonhits", "" + e);
        }
    }

    class DoHits extends AsyncTask<String, String, String> {
        /**
         * responseString starts empty so a failed request makes the JSON parse below throw and be
         * logged; response stays null on any failure.
         */
        String responseString = "",response;

        @Override
        protected String doInBackground(String... args) {
            try {
                responseString = CommonFunctions.multipartFormRequest("https://api.example/apis_controller/setStickerHits", "UTF-8", req, null);
                Log.d("response", responseString);
            } catch (Exception e) {
                Log.d("app_version_error", "" + e);
            }

            try {
                JSONObject response_object = new JSONObject(responseString);
                response=response_object.getString("message");
                Log.d("response", response);
            } catch (Exception e) {
                Log.d("response", "" + e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Only the exact message "suggest", ignoring surrounding whitespace, shows the
                // dialog; a null response throws here and is silently ignored.
                if(response.trim().toString().equals("suggest"))
                    dialogbox();
            }catch (Exception e){}
        }
    }

    public void dialogbox()
    {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked

                        new DoHitorNot().execute("allow");
                        dialog.dismiss();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked

                        new DoHitorNot().execute("disallow");
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        // Not cancelable, so the dialog closes only through Yes or No, and each of those sends a
        // setting.
        builder.setMessage("Congratulation, \n\nYou have shared a good amount of stickers which makes you a celebrity.\n\nDo you want to be in the popular user list ?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).setCancelable(false).show();


    }

    class DoHitorNot extends AsyncTask<String, String, String> {
        /**
         * The parsed message is only logged; this task has no onPostExecute.
         */
        String responseString = "",response;

        @Override
        protected String doInBackground(String... args) {
            try {
                req = new JSONObject();
                req.put("user_id", new PrefManager(con).getUserId());
                // args[0] is the "allow" or "disallow" value passed from the dialog listener.
                req.put("setting", args[0]);
                responseString = CommonFunctions.multipartFormRequest("https://api.example/apis_controller/popularusersetting", "UTF-8", req, null);
                Log.d("response", responseString);
            } catch (Exception e) {
                Log.d("app_version_error", "" + e);
            }

            try {
                JSONObject response_object = new JSONObject(responseString);
                response=response_object.getString("message");
                Log.d("response", response);
            } catch (Exception e) {
                Log.d("response", "" + e);
            }

            return null;
        }
    }


}
