/*
 * Shows a full-screen dialog that lists the stickers of one category. The list is read from the
 * local content provider through a cursor loader and narrowed by the search box. Stickers reach
 * the provider from a server in pages: each fetch posts the category id, a page size and the
 * current offset, inserts rows not already stored, and advances the offset by the page length. The
 * loader starts in onCreateView and restarts on each text change. onResume runs the first fetch
 * while the offset is still zero, each bottom swipe fetches the next page, and analytics events
 * mark the open, the screen view and fetch failures.
 */
package wrench.app.holla.fragments.other;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

import wrench.app.holla.R;
import wrench.app.holla.activities.settings.GoogleAnalytic;
import wrench.app.holla.adapters.recyclerview_adapters.CategoryStickersRecyclerViewAdapter;
import wrench.app.holla.content_providers.DataProvider;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.DividerItemDecoration;
import wrench.app.holla.helping_material.Constants;

public class CategorySoundsDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayoutBottom.OnRefreshListener
{
    /**
     * Count of stickers received from the server in this view, sent as _offset so each fetch asks
     * for the page after the last one. Fetches only add to it, and onResume fetches only while it
     * is still zero.
     */
    int offset = 0;
    /**
     * Gets each cursor from the loader callbacks and is told to stop its sounds in onDestroy.
     */
    CategoryStickersRecyclerViewAdapter mCategoryStickersRecyclerViewAdapter;
    /**
     * categoryTitle is used only for analytics and the screen name; category_id is the key in both
     * the provider query and the server request.
     */
    String categoryTitle, category_id;
    EditText searchEditText;
    Tracker mTracker;
    SwipeRefreshLayoutBottom mSwipeRefreshLayoutBottom;
    @Override
    public void onStart()
    {
        super.onStart();
        // Stretches the dialog window to fill the screen in both directions.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Static, so every instance shares it and it keeps the value from the last dialog created;
     * onCreateView overwrites it from the arguments, and getcolor returns it.
     */
    public static int dominantColor = 0;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only forwards to the superclass; no result is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public int getcolor()
    {
        return dominantColor;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // A window feature must be requested before the dialog's content is set, so the title bar
        // is removed first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The arguments must carry category_title, category_id and dominant_color; the title must
        // not be null, since it is split here and lowercased in onCreateLoader and the fetch.
        categoryTitle = getArguments().getString("category_title");
        category_id = getArguments().getString("category_id");
        dominantColor = getArguments().getInt("dominant_color");
        final View categorySoundsDialogFragmentView = inflater.inflate(R.layout.fragment_category_sounds_dialog, container, false);

        //*******GA's Code** Begins***********
        GoogleAnalytic application = (GoogleAnalytic) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        // Only the first word of the title is sent, as both event category and label: for "Funny
        // Animals" both are "Funny".
        String[] categoryTitleWords = categoryTitle.split(" ");
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(categoryTitleWords[0].toString())
                .setAction("click")
                .setLabel(categoryTitleWords[0].toString())
                .build()
        );
        //*******GA's Code** Ends***********

        searchEditText = (EditText) categorySoundsDialogFragmentView.findViewById(R.id.search_edittext);
        searchEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Runs after every edit, including a paste or a clear, and restarts the query with
                // the whole current text.
                reloadCursor(searchEditText.getText().toString());
            }
        });
        mSwipeRefreshLayoutBottom = (SwipeRefreshLayoutBottom) categorySoundsDialogFragmentView.findViewById(R.id.category_stickers_swiperefreshlayout);
        // A pull at the bottom calls onRefresh, which fetches the next page.
        mSwipeRefreshLayoutBottom.setOnRefreshListener(this);
        RecyclerView mCategoryStickersRecyclerView = (RecyclerView) categorySoundsDialogFragmentView.findViewById(R.id.category_stickers_recyclerview);
        mCategoryStickersRecyclerView.setHasFixedSize(true);
        mCategoryStickersRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mCategoryStickersRecyclerView.setLayoutManager(layoutManager);
        // The adapter starts with no cursor and receives one in onLoadFinished.
        mCategoryStickersRecyclerViewAdapter = new CategoryStickersRecyclerViewAdapter(getActivity(), null, this);

        // Checking for empty screen
        View emptyView = categorySoundsDialogFragmentView.findViewById(R.id.empty_view_root_view);

        ImageView emptyView_holderImageView = (ImageView) categorySoundsDialogFragmentView.findViewById(R.id.imageview_holder);
        emptyView_holderImageView.setImageResource(R.drawable.category);

        // The empty view is handed to the adapter instead of being shown or hidden here.
        mCategoryStickersRecyclerViewAdapter.setEmptyView(emptyView);
        mCategoryStickersRecyclerViewAdapter.setDataSource(null);
        mCategoryStickersRecyclerView.setAdapter(mCategoryStickersRecyclerViewAdapter);
        // Loader id 0 with no args gives the unfiltered query; reloadCursor reuses id 0, so a
        // search replaces this loader instead of adding a second one.
        getLoaderManager().initLoader(0, null, this);
        // Reset with each new view so onResume runs the first fetch for it.
        offset = 0;
        return categorySoundsDialogFragmentView;
    }

    /**
     * Restarts loader 0 with the text under search_text; onCreateLoader treats an empty string
     * like no search, so clearing the box shows the whole category again.
     */
    public void reloadCursor(String inputSearchText)
    {
        Bundle args = new Bundle();
        args.putString("search_text", inputSearchText);
        getLoaderManager().restartLoader(0, args, this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The screen view and first fetch happen only while nothing has been received; if the
        // first page comes back empty the offset stays 0, so each later resume sends and fetches
        // again.
        if (offset == 0)
        {
            mTracker.setScreenName(categoryTitle);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            getCategoryStickers();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        switch (categoryTitle.toLowerCase().replaceAll(" ", "_").hashCode())
        {
        }
        CursorLoader cursorLoader;
        // Three cases reach two queries: no args and a null or empty search both match only
        // category_id, while a non-empty search also needs the title to contain the text, e.g.
        // "cat" becomes "%cat%". Every case sorts by times used, highest first.
        if (args != null)
        {
            final String searchText = args.getString("search_text");
            if (searchText == null || searchText.equals(""))
            {
                cursorLoader = new CursorLoader(getActivity(), DataProvider.CONTENT_URI_CATEGORY_STICKERS, null, "_category_name = ?", new String[]{category_id}, "_sticker_times_used DESC");
            } else
                cursorLoader = new CursorLoader(getActivity(), DataProvider.CONTENT_URI_CATEGORY_STICKERS, null, "_category_name = ? and _sticker_title like ?", new String[]{category_id, "%" + searchText + "%"}, "_sticker_times_used DESC");
        } else
            cursorLoader = new CursorLoader(getActivity(), DataProvider.CONTENT_URI_CATEGORY_STICKERS, null, "_category_name = ?", new String[]{category_id}, "_sticker_times_used DESC");
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        // Each new cursor replaces the adapter's data; the loader, not this class, owns the cursor
        // and closes the old one.
        mCategoryStickersRecyclerViewAdapter.setDataSource(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // Drops the adapter's reference so the cursor the loader is about to close is not read
        // again.
        mCategoryStickersRecyclerViewAdapter.setDataSource(null);
    }

    @Override
    public void onRefresh()
    {
        // Each bottom swipe fetches the page that starts at the current offset.
        getCategoryStickers();
    }

    /**
     * Runs one paged fetch as a background task: shows the spinner, requests up to
     * HOLLA_STICKERS_COUNT stickers from the current offset, stores the new ones, then hides the
     * spinner. Errors are sent to analytics and swallowed.
     */
    private void getCategoryStickers()
    {
        // The tasks run one after another, so a fetch started while another runs reads the offset
        // that one left.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                // onPreExecute runs on the main thread, so the spinner can be shown here.
                mSwipeRefreshLayoutBottom.setRefreshing(true);
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                final String categoryStickersURL = "https://stickers-api.example/holla_apis_controller/get_category_stickers";

                JSONObject argumentsJSONObject = new JSONObject();

                try
                {
                    switch (categoryTitle.toLowerCase().replaceAll(" ", "_").hashCode())
                    {
                    }

                    argumentsJSONObject.put("_category_name", category_id);
                    argumentsJSONObject.put("_number", Constants.App.HOLLA_STICKERS_COUNT);
                    // The offset sent is the total received so far, so successive fetches ask for
                    // successive pages.
                    argumentsJSONObject.put("_offset", offset);

                    final String serverResponse = CommonFunctions.multipartFormRequest(categoryStickersURL, "UTF-8", argumentsJSONObject, null);
                    Log.d("sticker", serverResponse == null ? "no_response" : serverResponse);

                    // A null response is replaced by a placeholder that is not JSON, so parsing it
                    // throws and the catch block handles it.
                    JSONObject category_stickers_JSONResponseObject = new JSONObject(serverResponse == null ? "no_response" : serverResponse);
                    // Stickers are read only when continue equals "yes"; any other reply stores
                    // nothing and leaves the offset as it was.
                    if (category_stickers_JSONResponseObject.has("continue") && category_stickers_JSONResponseObject.getString("continue").equals("yes"))
                    {
                        JSONArray categoryStickersJSONArray = category_stickers_JSONResponseObject.getJSONArray("category_stickers");
                        final int totalCategoryStickers = categoryStickersJSONArray.length();

                        // Added before the rows are stored, so if storing stops partway the next
                        // fetch still starts after this whole page: offset 20 plus 10 stickers
                        // gives 30.
                        offset += totalCategoryStickers;
                        // An empty page means nothing more is left; the toast must be posted to
                        // the main thread and is skipped when the fragment has lost its activity.
                        if (totalCategoryStickers == 0)
                        {
                            if (getActivity() != null)
                            {
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Toast.makeText(getActivity(), "All stickers loaded!", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                        // Only path strings are built for the local files; this method writes no
                        // files.
                        String directory_name = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ".holla_main_directory";
                        final String categoriesRootFolderPath = directory_name + "/" + "holla";
                        final String categoriesImagesRootFolderPath = categoriesRootFolderPath + "/" + "hollaImageDirectoryName";
                        String categoriesSoundsRootFolderPath = categoriesRootFolderPath + "/" + "hollaSoundDirectoryname";

                        for (int i = 0; i < totalCategoryStickers; i++)
                        {
                            JSONObject jsonObject = categoryStickersJSONArray.getJSONObject(i);
                            final String category_sticker_id = jsonObject.getString("id");
                            final String ownerPhoneNumber = jsonObject.getString("uploader_phone_number");
                            final String ownerDisplayName = jsonObject.getString("owner_display_name");
                            final String onlineImageFileURL = jsonObject.getString("image_file_url");
                            final String onlineSoundFileURL = jsonObject.getString("sound_file_url");

                            Log.e("Response1", "theek hai");

                            // Keeps the last URL segment with its leading slash and turns %20 back
                            // into a space, so ".../a/my%20cat.png" becomes "<images folder>/my
                            // cat.png".
                            String finalImageFileName = onlineImageFileURL.substring(onlineImageFileURL.lastIndexOf("/"));
                            String finalSoundFileName = onlineSoundFileURL.substring(onlineSoundFileURL.lastIndexOf("/"));

                            finalImageFileName = finalImageFileName.replace("%20", " ");
                            finalSoundFileName = finalSoundFileName.replace("%20", " ");

                            Log.e("Response2", "theek hai");
                            final String localImageFile = categoriesImagesRootFolderPath + finalImageFileName;


                            final String localSoundFile = categoriesSoundsRootFolderPath + finalSoundFileName;

                            Log.e("Response3", "theek hai");

                            // times_used arrives as a string and must hold an integer, or parsing
                            // throws and the rest of the page is not stored.
                            final int category_stickers_times_used = Integer.parseInt(jsonObject.getString("times_used"));
                            final String createdDate = jsonObject.getString("uploaded_date");

                            final String categoryStickerTitle = jsonObject.getString("title");

                            Log.e("Response4", "theek hai");


                            // _category_name is set to the category id, the same value the loader
                            // filters on, so new rows show up under this category.
                            final ContentValues categoryStickerContentValues = new ContentValues(2);
                            categoryStickerContentValues.put("_owner_phone_number", ownerPhoneNumber);
                            categoryStickerContentValues.put("_category_name", category_id);
                            categoryStickerContentValues.put("_sticker_title", categoryStickerTitle);
                            categoryStickerContentValues.put("_sticker_local_image_file_path", localImageFile);
                            categoryStickerContentValues.put("_sticker_online_image_file_path", onlineImageFileURL);
                            categoryStickerContentValues.put("_sticker_local_sound_file_path", localSoundFile);
                            categoryStickerContentValues.put("_sticker_online_sound_file_path", onlineSoundFileURL);
                            categoryStickerContentValues.put("_owner_display_name", ownerDisplayName);
                            categoryStickerContentValues.put("_sticker_created_date", createdDate);
                            categoryStickerContentValues.put("_sticker_id", category_sticker_id);
                            categoryStickerContentValues.put("_sticker_times_used", category_stickers_times_used);
                            // Ends the whole fetch when the activity is gone, since there is no
                            // content resolver to use; the rest of the page is not stored even
                            // though the offset already counts it.
                            if (getActivity() == null)
                            {
                                return null;
                            }
                            // A row is inserted only when none has the same owner phone number and
                            // sticker id, so fetching a page twice adds no duplicates and stored
                            // rows, with their times used, are left unchanged.
                            Cursor cursor = getActivity().getContentResolver().query(DataProvider.CONTENT_URI_CATEGORY_STICKERS, null, "_owner_phone_number = ? and _sticker_id = ?", new String[]{ownerPhoneNumber, category_sticker_id}, null);
                            if (cursor != null)
                            {
                                if (getActivity() != null)
                                {
                                    if (!cursor.moveToFirst())
                                        getActivity().getContentResolver().insert(DataProvider.CONTENT_URI_CATEGORY_STICKERS, categoryStickerContentValues);
                                }

                                // Closed whether or not a row was inserted.
                                cursor.close();
                            }
                        }
                    }
                    Log.e("Server Response", serverResponse == null ? "no_response" : serverResponse);

                    return null;
                } catch (Exception e)
                {

                    //*****GA's Code****Begins********
                    mTracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(e+"")
                            .setFatal(true)
                            .build());
                    //*****GA's Code****Ends********
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);
                // Runs on the main thread after both success and a caught error, so the spinner
                // stops in both cases.
                mSwipeRefreshLayoutBottom.setRefreshing(false);
            }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void[]) null);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Stops any sound the adapter is playing so it does not go on after the dialog is
        // destroyed.
        mCategoryStickersRecyclerViewAdapter.stopSoundsIfPlaying();

    }
}
