/*
 * Shows a full-screen dialog that lists online stickers from a content provider and refills that
 * list from a server search whenever the local query comes back empty. The visible rows come from
 * a CursorLoader on the online stickers URI, and typing in the search box clears those rows and
 * restarts the loader with the typed text. When the loader finishes with no rows, a serial
 * background task posts the search term and the current offset to the server and inserts each
 * returned sticker that is not already stored. The offset and the found flag are shared between
 * the UI callbacks and that task.
 */
package wrench.app.holla.fragments.other;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.library21.custom.SwipeRefreshLayoutBottom;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

import wrench.app.holla.R;
import wrench.app.holla.activities.settings.GoogleAnalytic;
import wrench.app.holla.adapters.recyclerview_adapters.AllCategoryStickersRecyclerViewAdapter;
import wrench.app.holla.content_providers.DataProvider;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.DividerItemDecoration;

/**
 * Acts as its own loader callback and bottom swipe-refresh listener, and passes itself to the
 * adapter it creates.
 */
public class AllSoundsDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SwipeRefreshLayoutBottom.OnRefreshListener {
    /**
     * Static, so one value is shared by every instance of this dialog and is read back through
     * getcolor.
     */
    public static int dominantColor = 0;
    AllCategoryStickersRecyclerViewAdapter mCategoryStickersRecyclerViewAdapter;
    SwipeRefreshLayoutBottom mSwipeRefreshLayoutBottom;
    String chat_id;
    EditText searchEditText;
    ImageView emptyImageView;
    /**
     * Number of stickers already fetched for the current search; it is sent as the server's start
     * index. For example, after one fetch that returns 30 stickers, the next request starts at 30.
     */
    int offset = 0;
    /**
     * Set by the background fetch when the server answers found = yes, and cleared again in
     * onPostExecute, so it only reports on the latest fetch.
     */
    Boolean checkfound = false;
    ProgressBar pb;
    Tracker mTracker;
    String categoryTitle;
    String holla;



    /**
     * Sizes the dialog window to fill the screen each time the dialog starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout((ViewGroup.LayoutParams.MATCH_PARENT), (ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public int getcolor(){
        return dominantColor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        try {
            // Clears all online sticker rows so every new view begins with an empty table, which
            // makes the first load fetch from the server. Failures here are ignored.
            getActivity().getContentResolver().delete(DataProvider.CONTENT_ONLINE_URI_STICKERS, null, null);
        } catch (Exception e) {

        }

        View categorySoundsDialogFragmentView = inflater.inflate(R.layout.fragment_category_sounds_dialog, container,
                false);

        searchEditText = (EditText) categorySoundsDialogFragmentView.findViewById(R.id.search_edittext);

        // The arguments must contain category_title, because it is split and used below without a
        // null check.
        categoryTitle = getArguments().getString("category_title");

        try {
            chat_id = getArguments().getString("chat_id");
        } catch (Exception e) {

        }

        GoogleAnalytic application = (GoogleAnalytic) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        // Only the first word of the title is used, both for the analytics event and for the
        // dialog title.
        String[] categoryTitleWords = categoryTitle.split(" ");


        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(categoryTitleWords[0].toString())
                .setAction("click")
                .setLabel(categoryTitleWords[0].toString())
                .build());



        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A new search term starts paging from zero and drops the rows of the old term
                // before the query is restarted.
                offset = 0;
                getActivity().getContentResolver().delete(DataProvider.CONTENT_ONLINE_URI_STICKERS, null, null);
                reloadCursor(searchEditText.getText().toString());

            }
        });

        mSwipeRefreshLayoutBottom = (SwipeRefreshLayoutBottom) categorySoundsDialogFragmentView.findViewById(R.id.category_stickers_swiperefreshlayout);
        mSwipeRefreshLayoutBottom.setOnRefreshListener(this);

        // Category Stickers Recyclerview
        RecyclerView mCategoryStickersRecyclerView = (RecyclerView) categorySoundsDialogFragmentView.findViewById(R.id.category_stickers_recyclerview);
        mCategoryStickersRecyclerView.setHasFixedSize(true);
        mCategoryStickersRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mCategoryStickersRecyclerView.setLayoutManager(layoutManager);


        // The adapter gets chat_id, which may be null if the argument was missing, and a reference
        // to this fragment.
        mCategoryStickersRecyclerViewAdapter = new AllCategoryStickersRecyclerViewAdapter(getActivity(), chat_id, this);
        View emptyView = categorySoundsDialogFragmentView.findViewById(R.id.empty_view_root_view);
        emptyImageView = (ImageView) categorySoundsDialogFragmentView.findViewById(R.id.imageview_holder);
        emptyImageView.setImageResource(R.drawable.magnifybig);
        pb = (ProgressBar) categorySoundsDialogFragmentView.findViewById(R.id.progressBar);
        mCategoryStickersRecyclerViewAdapter.setEmptyView(emptyView);
        // Starts with no cursor until the loader delivers one.
        mCategoryStickersRecyclerViewAdapter.setDataSource(null);
        mCategoryStickersRecyclerView.setAdapter(mCategoryStickersRecyclerViewAdapter);


        // The platform title view may not exist for this dialog style, so it is styled only when
        // it is found.
        TextView textView = (TextView) getDialog().findViewById(android.R.id.title);
        if (textView != null) {
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),"fonts/ObelixProB-cyr.ttf"));
            textView.setTextColor(Color.WHITE);
            textView.setShadowLayer(.1f,-2,2,Color.BLACK);
            textView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            textView.setText(categoryTitleWords[0]);
        }

        // Loader id 0 with no arguments gives the unfiltered query; reloadCursor later restarts
        // the same id with a search bundle.
        getLoaderManager().initLoader(0, null, this);
        offset = 0;
        return categorySoundsDialogFragmentView;
    }


    /**
     * Restarting rather than initialising makes the loader drop its old query and run again with
     * the new search_text argument.
     */
    public void reloadCursor(String inputSearchText) {
        Bundle mBundle = new Bundle();
        mBundle.putString("search_text", inputSearchText);
        getLoaderManager().restartLoader(0, mBundle, this);
    }


    /**
     * Sends a screen-view hit only while no stickers have been fetched yet, so resuming after a
     * page has loaded does not count the screen again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // [START screen_view_hit]
        if (offset == 0) {
            mTracker.setScreenName(categoryTitle);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // [END screen_view_hit]
    }

    /**
     * Every branch queries the online stickers URI sorted by _sticker_times_used, highest first,
     * and only the selection changes.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        categoryTitle.toLowerCase().replaceAll(" ", "_").hashCode();
        String searchText;
        CursorLoader mCursorLoader;

        switch (categoryTitle) {
            default:

                // A non-empty search_text becomes a LIKE filter on the title. For example, "cat"
                // matches any title containing "cat". A null or empty text and a null bundle both
                // select all rows.
                if (args != null) { // Category Stickers search
                    searchText = args.getString("search_text");
                    if (searchText != null && !searchText.equals(""))
                        mCursorLoader = new CursorLoader(getActivity(), DataProvider.CONTENT_ONLINE_URI_STICKERS,
                                null, "_sticker_title like ?", new String[]{"%" + searchText + "%"},
                                "_sticker_times_used" + " DESC");
                    else
                        mCursorLoader = new CursorLoader(getActivity(), DataProvider.CONTENT_ONLINE_URI_STICKERS,
                                null, null, null, "_sticker_times_used" + " DESC");

                } else
                    mCursorLoader = new CursorLoader(getActivity(), DataProvider.CONTENT_ONLINE_URI_STICKERS,
                            null, null, null, "_sticker_times_used" + " DESC");



        }
        return mCursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // When the local query returns rows, they are shown as they are. An empty cursor is still
        // handed to the adapter so the empty view appears, and then a server fetch fills the same
        // online stickers URI that this loader queries.
        if (data.moveToFirst()) {
            mCategoryStickersRecyclerViewAdapter.setDataSource(data);

        } else {
            mCategoryStickersRecyclerViewAdapter.setDataSource(data);
            getCategoryStickers();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is about to close.
        mCategoryStickersRecyclerViewAdapter.setDataSource(null);
    }

    @Override
    public void onRefresh() {

    }

    private void getCategoryStickers() {
        // Runs on the serial executor, so overlapping fetches run one after another and each one
        // reads the offset the previous one left.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();


            }

            @Override
            protected Void doInBackground(Void... voids) {
                JSONObject argumentsJSONObject = new JSONObject();
                try {
                    switch (categoryTitle) {
                        default:
                            // Sends the trimmed search box text, the current offset as start, and
                            // a fixed end value of 50.
                            argumentsJSONObject.put("term", searchEditText.getText().toString().trim());
                            argumentsJSONObject.put("start", offset);
                            argumentsJSONObject.put("end", 50);
                            break;

                    }

                    String stickerCategoryURL = "https://stickers.example/" + "holla_apis_controller" +
                            "/searchSticker";

                    String serverResponseString = CommonFunctions.multipartFormRequest(stickerCategoryURL, "UTF-8",
                            argumentsJSONObject, null);
                    // A null reply becomes a string that is not JSON, so the parse below throws.
                    // The outer catch handles it, checkfound stays false and the user sees the
                    // no-result message.
                    if (serverResponseString == null)
                        serverResponseString = "no_response";

                    Log.d("sticker", serverResponseString);
                    JSONObject serverResponseJSONObject = new JSONObject(serverResponseString);

                    // Stickers are processed only when the reply has found equal to yes; any other
                    // reply leaves checkfound false.
                    if (serverResponseJSONObject.has("found") && serverResponseJSONObject.getString("found").equals
                            ("yes")) {

                        checkfound = true;

                        JSONArray categoryStickersJSONArray = serverResponseJSONObject.getJSONArray("sticker");
                        int numberOfCategoryStickers = categoryStickersJSONArray.length();

                        // The offset grows before the activity check below, so it counts this page
                        // even if the rows are never inserted.
                        offset += numberOfCategoryStickers; // [Imp]---> Update offset value first to be re-use by this Fragment

                        // Once the fragment is detached there is no content resolver to insert
                        // through, so the task stops here.
                        if (getActivity() == null) return null;

                        // A found reply with an empty array means paging has reached the end. The
                        // user gets a toast, and because checkfound is already true, no no-result
                        // message follows.
                        if (numberOfCategoryStickers == 0 && getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "All stickers loaded!", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        String hollaMainDirectoryPath = Environment.getExternalStorageDirectory()
                                .getAbsolutePath() + "/.holla_main_directory";
                        String hollaCategoryStickersDirectoryPath = hollaMainDirectoryPath + "/" +
                                "holla";
                        String hollaCategoriesImagesDirectoryPath = hollaCategoryStickersDirectoryPath
                                + "/hollaImageDirectoryName";
                        String hollaCategoriesSoundsDirectoryPath = hollaCategoryStickersDirectoryPath
                                + "/hollaSoundDirectoryname";


                        for (int i = 0; i < numberOfCategoryStickers; i++) {

                            JSONObject stickerJSONObject = categoryStickersJSONArray.getJSONObject(i);

                            String categoryStickerID = stickerJSONObject.getString("id");
                            String ownerPhoneNumber = stickerJSONObject.getString("uploader_phone_number");
                            String ownerDisplayName = stickerJSONObject.getString("owner_display_name");

                            String onlineImageFileURL = stickerJSONObject.getString("image_file_url");
                            String onlineSoundFileURL = stickerJSONObject.getString("sound_file_url");

                            // The substring keeps the leading slash, and %20 becomes a space. For
                            // example, ".../my%20cat.png" yields "/my cat.png", which joins to the
                            // directory path with no extra separator.
                            String imageFileName = onlineImageFileURL.substring(onlineImageFileURL.lastIndexOf("/"))
                                    .replace("%20", " ");
                            String soundFileName = onlineSoundFileURL.substring(onlineSoundFileURL.lastIndexOf("/"))
                                    .replace("%20", " ");

                            String localImageFilePath = hollaCategoriesImagesDirectoryPath + imageFileName;
                            String localSoundFilePath = hollaCategoriesSoundsDirectoryPath + soundFileName;

                            // times_used arrives as a string and is parsed here. A value that is
                            // not a number throws, which ends the whole page in the outer catch.
                            int categoryStickersUsedCount = Integer.parseInt(stickerJSONObject.getString
                                    ("times_used"));
                            String categoryStickerUploadedDate = stickerJSONObject.getString("uploaded_date");
                            String categoryStickerTitle = stickerJSONObject.getString("title");
                            String category_id = stickerJSONObject.getString("cat_id");

                            ContentValues categoryStickerContentValues = new ContentValues(2);

                            categoryStickerContentValues.put("_owner_phone_number",
                                    ownerPhoneNumber);
                            categoryStickerContentValues.put("_category_name",
                                    category_id);
                            categoryStickerContentValues.put("_sticker_title",
                                    categoryStickerTitle);
                            categoryStickerContentValues.put("_sticker_local_image_file_path",
                                    localImageFilePath);
                            categoryStickerContentValues.put("_sticker_online_image_file_path",
                                    onlineImageFileURL);
                            categoryStickerContentValues.put("_sticker_local_sound_file_path",
                                    localSoundFilePath);
                            categoryStickerContentValues.put("_sticker_online_sound_file_path",
                                    onlineSoundFileURL);
                            categoryStickerContentValues.put("_owner_display_name", ownerDisplayName);
                            categoryStickerContentValues.put("_sticker_created_date",
                                    categoryStickerUploadedDate);
                            categoryStickerContentValues.put("_sticker_id",
                                    categoryStickerID);
                            categoryStickerContentValues.put("_sticker_times_used",
                                    categoryStickersUsedCount);

                            try {
                                // Looks up the sticker by _sticker_id and inserts it only when no
                                // row has that id, so repeated pages or repeated fetches do not
                                // duplicate rows. An error for one sticker is logged, and the loop
                                // moves on.
                                Cursor CatagegoryStickerCursor = getActivity().getContentResolver().query(DataProvider.CONTENT_ONLINE_URI_STICKERS, null,
                                        "_sticker_id" + "= ?", new String[]{categoryStickerID}, null);

                                if (CatagegoryStickerCursor.moveToFirst()) {
                                    Log.d("find song", "find");
                                    CatagegoryStickerCursor.close();
                                } else {
                                    CatagegoryStickerCursor.close();

                                    getActivity().getContentResolver().insert(DataProvider.CONTENT_ONLINE_URI_STICKERS,
                                            categoryStickerContentValues);

                                }
                            } catch (Exception e) {
                                Log.d("online search", e.toString());
                            }
                        }

                    }

                    Log.e("Server Response", serverResponseString);

                } catch (Exception e) {
                    // Any failure in the request, the parsing or the page loop is reported to
                    // analytics as a fatal exception hit and then logged.
                    mTracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(""+e)
                            .setFatal(true)
                            .build());
                    Log.d("database error", e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the UI thread, where it stops the refresh indicator, hides the progress
                // bar and shows the empty image. Exceptions from these views are swallowed.
                try {
                    mSwipeRefreshLayoutBottom.setRefreshing(false);
                    pb.setVisibility(View.GONE);
                    emptyImageView.setVisibility(View.VISIBLE);
                    // Shows the no-result toast when the latest fetch did not get found = yes, and
                    // otherwise resets the flag for the next fetch.
                    if (checkfound == false) {
                        ShowMessage();
                    } else
                        checkfound = false;
                } catch (Exception e) {

                }
            }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void[]) null);


    }

    /**
     * Asks the adapter to stop any sound it is playing when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mCategoryStickersRecyclerViewAdapter.stopSoundsIfPlaying();
    }

    /**
     * Errors from showing the toast, for example when the fragment has no activity, are swallowed.
     */
    public void ShowMessage() {
        try {
            Toast.makeText(getActivity(), "No relevant sticker", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }
}
