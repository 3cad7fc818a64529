/*
 * At process start, fills static sticker data shared by the rest of the app: ordered sticker
 * folder keys, the sticker names in each folder, and the category image names. It first reads a
 * cached JSON file. If that text fails to parse, is an empty object, lacks a key, or carries a
 * version tag other than "testing_4", loadBasicStickers builds the data from the assets instead.
 * loadBasicStickers also rewrites the cache in the same JSON shape, so the next launch can take
 * the file path. Finally it creates six shared ImageViews with fixed icons and resets the active
 * profile email to an empty string.
 */
package wrench.app.holla.helping_material;

import android.app.Application;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wrench.app.holla.R;

public class Common extends Application {

    /**
     * These statics are written in onCreate, which the platform runs before any activity is
     * created, so screens can read them without further setup.
     */
    public static Stickers stickers;
    public static String[] imageNames;

    public static ImageView trendingImageView;
    public static ImageView recentChatImageView;
    public static ImageView categoriesImageView;
    public static ImageView friendsImageView;
    public static ImageView inviteImageView;
    public static ImageView yourOwnImageView;

    public static String currentActiveProfileEmailAddress;

    @Override
    public void onCreate() {
        super.onCreate();

        long startTime = System.nanoTime();
        try {
            // The text comes from CommonFunctions.readFromFile. Malformed JSON makes the
            // constructor throw a JSONException, which sends control to the asset fallback below.
            JSONObject stickerJSONData = new JSONObject(CommonFunctions.readFromFile(getApplicationContext(), "stickers_data_file.txt"));

            // An empty object parses without error but holds none of the keys, so it is routed to
            // the same fallback on purpose.
            if (stickerJSONData.toString().equals("{}")) {
                throw new JSONException("No previous JSON formatted data is present");
            }

            String version = stickerJSONData.getString("assets_version_id");

            JSONObject stickerFolder = stickerJSONData.getJSONObject("stickers_id");

            JSONArray stickerKeys = stickerJSONData.getJSONArray("stickers_keys_id");

            JSONArray imagesList = stickerJSONData.getJSONArray("images_list_id");

            // Only a cache carrying exactly this tag is used. Any other tag rebuilds the data from
            // assets, and that rebuild writes a file with this same tag.
            if (version.equals("testing_4")) {

                int stickerListLength = imagesList.length();

                imageNames = new String[stickerListLength];

                List<String> stickerKeysList = new ArrayList<>();
                Map<String, List<String>> stickersList = new HashMap<>();

                // Index i pairs the i-th category image with the i-th folder key. For example,
                // images ["a.png","b.png"] and keys ["cats","dogs"] give imageNames[1]="b.png" and
                // map "dogs" to its array in stickers_id. A key list that is too short, or a key
                // missing from stickers_id, throws a JSONException and falls back.
                for (int i = 0; i < stickerListLength; i++) {
                    imageNames[i] = imagesList.getString(i);

                    String stickerKeyName = stickerKeys.getString(i);

                    stickerKeysList.add(stickerKeyName);

                    List<String> stickerNames = new ArrayList<>();

                    JSONArray stickerNamesListJSONData = stickerFolder.getJSONArray(stickerKeyName);

                    for (int j = 0; j < stickerNamesListJSONData.length(); j++) {
                        stickerNames.add(stickerNamesListJSONData.getString(j));
                    }

                    stickersList.put(stickerKeyName, stickerNames);
                }

                // The ordered key list is passed separately because the HashMap does not keep
                // insertion order.
                stickers = new Stickers(getApplicationContext(), stickerKeysList, stickersList);

            } else {
                loadBasicStickers();
            }

        }
        catch (JSONException e) {
            loadBasicStickers();
            e.printStackTrace();
        }

        long endTime = System.nanoTime();
        // Logs the elapsed time of the load in seconds; for example, 250,000,000 ns divided by 1e9
        // gives 0.25.
        Log.e("Stickers loading time", String.valueOf((endTime - startTime) / 1e9) + " seconds");

        // The views are built with the application context, so they do not hold on to any
        // activity.
        friendsImageView = new ImageView(getApplicationContext());
        recentChatImageView = new ImageView(getApplicationContext());
        inviteImageView = new ImageView(getApplicationContext());
        categoriesImageView = new ImageView(getApplicationContext());
        trendingImageView = new ImageView(getApplicationContext());
        yourOwnImageView = new ImageView(getApplicationContext());

        friendsImageView.setImageResource(R.mipmap.ic_contacts_black);
        recentChatImageView.setImageResource(R.mipmap.ic_access_time_black);
        inviteImageView.setImageResource(R.mipmap.ic_group_add_black);
        categoriesImageView.setImageResource(R.drawable.ic_categories);
        trendingImageView.setImageResource(R.drawable.ic_chat_trending_strickers);
        yourOwnImageView.setImageResource(R.drawable.ic_favorite);

        currentActiveProfileEmailAddress = "";
    }


    /**
     * Builds the sticker data from the "stickers" asset folder and lists the category images in
     * the "category_images" asset folder.
     */
    private void loadBasicStickers() {
        stickers = new Stickers(getApplicationContext(), "stickers");


        try {
            // On IOException the error is only printed, and imageNames keeps whatever value it had
            // before.
            imageNames = getApplicationContext().getAssets().list("category_images");
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        try {
            JSONObject stickerJSONData = new JSONObject();

            stickerJSONData.put("assets_version_id", "testing_4");

            JSONArray images = new JSONArray();
            JSONArray stickerFolderKeysJSONArray = new JSONArray();

            JSONObject stickerFolder = new JSONObject();

            List<String> stickerKeys = stickers.getStickerFolderKeys();
            Map<String, List<String>> stickersMap = stickers.getStickers();

            // Runs once per category image and reads the folder key at the same index. stickers
            // must therefore report at least as many folder keys as there are category images.
            for (int j = 0; j < imageNames.length; j++) {
                images.put(imageNames[j]);

                String folderName = stickerKeys.get(j);

                stickerFolderKeysJSONArray.put(folderName);

                List<String> tempStickerImageName = stickersMap.get(folderName);

                JSONArray stickerImageNames = new JSONArray();

                for (int i = 0; i < tempStickerImageName.size(); i++) {
                    stickerImageNames.put(tempStickerImageName.get(i));
                }

                stickerFolder.put(folderName, stickerImageNames);
            }

            stickerJSONData.put("images_list_id", images);

            stickerJSONData.put("stickers_keys_id", stickerFolderKeysJSONArray);

            stickerJSONData.put("stickers_id", stickerFolder);

            // Uses the same key names that onCreate parses, so the next launch can read this file
            // directly.
            CommonFunctions.writeToFile(getApplicationContext(), "stickers_data_file.txt", stickerJSONData.toString());

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
}
