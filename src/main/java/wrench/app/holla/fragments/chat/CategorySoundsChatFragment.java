/*
 * Shows the stickers of one category from the local content provider and pulls more from the
 * server in pages. A CursorLoader queries the rows for the mapped category name, most used first,
 * and feeds them to the adapter. A background task posts the category, page size and offset, then
 * inserts each returned sticker that is not already stored, and the provider change reloads the
 * list. The offset field is shared between the UI callbacks and the task: it stays zero until a
 * page arrives, which makes onResume start the first fetch, and each bottom pull asks for the page
 * after it.
 */
package wrench.app.holla.fragments.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.library21.custom.SwipeRefreshLayoutBottom;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wrench.app.holla.R;
import wrench.app.holla.adapters.recyclerview_adapters.CategoryStickersRecyclerViewAdapter;
import wrench.app.holla.content_providers.DataProvider;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.DividerItemDecoration;
import wrench.app.holla.helping_material.Constants;

public class CategorySoundsChatFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, SwipeRefreshLayoutBottom.OnRefreshListener{

    /**
     * Both come from the arguments bundle in onCreateView; categoryTitle is the display title,
     * which is mapped to the stored category name before any query or request.
     */
    String categoryTitle, chatID;

    SwipeRefreshLayoutBottom mSwipeRefreshLayoutBottom;

    CategoryStickersRecyclerViewAdapter mCategoryStickersRecyclerViewAdapter;

    /**
     * Number of stickers received from the server so far for this category, sent as the request
     * offset; reset to zero whenever the view is created.
     */
    int offset = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The fragment must be created with an arguments bundle holding category_title and
        // chat_id; without one, getArguments returns null and the view cannot be built.
        Bundle ourArguments = getArguments();
        categoryTitle = ourArguments.getString("category_title");
        chatID = ourArguments.getString("chat_id");

        View categorySoundsDialogFragmentView = inflater.inflate(R.layout.fragment_category_sounds_dialog, container, false);
        // The layout's search field is hidden; nothing in this fragment reads it.
        categorySoundsDialogFragmentView.findViewById(R.id.search_edittext).setVisibility(View.GONE);

        mSwipeRefreshLayoutBottom = (SwipeRefreshLayoutBottom)categorySoundsDialogFragmentView.findViewById(R.id.category_stickers_swiperefreshlayout);
        mSwipeRefreshLayoutBottom.setOnRefreshListener(this);

        RecyclerView mCategoryStickersRecyclerView= (RecyclerView)categorySoundsDialogFragmentView.findViewById(R.id.category_stickers_recyclerview);
        mCategoryStickersRecyclerView.setHasFixedSize(true);
        mCategoryStickersRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        RecyclerView.LayoutManager layoutManager =  new LinearLayoutManager(getActivity());
        mCategoryStickersRecyclerView.setLayoutManager(layoutManager);

        //Setting recyclerView Adapter
        mCategoryStickersRecyclerViewAdapter = new CategoryStickersRecyclerViewAdapter(getActivity(), chatID);
        View emptyView = categorySoundsDialogFragmentView.findViewById(R.id.empty_view_root_view);
        ((ImageView)categorySoundsDialogFragmentView.findViewById(R.id.imageview_holder)).setImageResource(R.drawable.category);

        mCategoryStickersRecyclerViewAdapter.setEmptyView(emptyView);
        // The adapter starts with no cursor; rows reach it only through onLoadFinished.
        mCategoryStickersRecyclerViewAdapter.setDataSource(null);

        mCategoryStickersRecyclerView.setAdapter(mCategoryStickersRecyclerViewAdapter);

        // Loader id 0 leads to onCreateLoader, then to onLoadFinished once the query returns.
        getLoaderManager().initLoader(0, null, this);

        // A recreated view starts paging again from zero, so onResume fetches the first page once
        // more; stickers already stored are skipped by the duplicate check.
        offset = 0;

        return categorySoundsDialogFragmentView;
    }

    @Override
    public void onResume(){
        super.onResume();

        // Only the first page is fetched automatically; later pages come from onRefresh. If the
        // first page held zero stickers, offset stays 0 and every resume fetches again.
        if(offset == 0)
            getCategoryStickers();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args){
        String categoryTitleCorrected;
        // Maps the display title to the stored name: "Social Media Hits" becomes
        // "social_media_hits" and then "socialmediahits", "Bollywood Special" becomes "dialogues",
        // and "Funny Clips" becomes "funny_clips". The same switch is repeated in
        // getCategoryStickers, and both must give the same result, or rows inserted there would
        // not match this query's filter.
        switch(categoryTitle.toLowerCase().replaceAll(" ", "_")){
            case "social_media_hits":
                categoryTitleCorrected = "socialmediahits";
                break;
            case "bollywood_special":
                categoryTitleCorrected = "dialogues";
                break;
            default:
                categoryTitleCorrected = categoryTitle.toLowerCase().replaceAll(" ", "_");
        }

        // Selects only the rows of the mapped category, with the most used stickers first.
        return new CursorLoader(getActivity(), DataProvider.CONTENT_URI_CATEGORY_STICKERS, null, "_category_name = ?", new String[]{categoryTitleCorrected}, "_sticker_times_used DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data){
        // Each new query result replaces the adapter's cursor, including the reloads caused by
        // inserts.
        mCategoryStickersRecyclerViewAdapter.setDataSource(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader){
        // Drops the adapter's cursor before the loader closes it, so the list never reads a closed
        // cursor.
        mCategoryStickersRecyclerViewAdapter.setDataSource(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){

    }


    @Override
    public void onRefresh(){
        // A pull at the bottom of the list queues the next page request, starting at the current
        // offset.
        getCategoryStickers();
    }

    /**
     * Fetches the next page of 50 stickers in the background, one fetch at a time, and inserts
     * the ones not already stored. The CursorLoader then picks up the provider change. The spinner
     * stays on from onPreExecute until onPostExecute.
     */
    private void getCategoryStickers(){
        AsyncTask<Void, Void, Void> getCategoryStickersAsyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute(){
                super.onPreExecute();
                mSwipeRefreshLayoutBottom.setRefreshing(true);
            }

            @Override
            protected Void doInBackground(Void... params){
                JSONObject argumentsJSONObject = new JSONObject();

                try{
                    String categoryTitleCorrected;
                    switch(categoryTitle.toLowerCase().replaceAll(" ", "_")){
                        case "social_media_hits":
                            categoryTitleCorrected = "socialmediahits";
                            break;
                        case "bollywood_special":
                            categoryTitleCorrected = "dialogues";
                            break;
                        default:
                            categoryTitleCorrected = categoryTitle.toLowerCase().replaceAll(" ", "_");
                    }

                    argumentsJSONObject.put("_category_name", categoryTitleCorrected);
                    argumentsJSONObject.put("_number", Constants.App.HOLLA_STICKERS_COUNT);
                    // offset is read here on a background thread and updated below on the same
                    // thread. Fetches run one after another, so each sends the offset the last left.
                    argumentsJSONObject.put("_offset", offset);

                    String responseString = CommonFunctions.multipartFormRequest("https://api.example/holla_apis_controller/get_category_stickers", "UTF-8", argumentsJSONObject, null);
                    // A null response becomes "no_response", which is not JSON, so the constructor
                    // below throws a JSONException; it is caught at the end, nothing is inserted
                    // and offset stays unchanged.
                    if(responseString == null)
                        responseString = "no_response";

                    JSONObject responseJSONObject = new JSONObject(responseString);
                    // Only a response whose "continue" is "yes" is processed; any other response
                    // is just logged below. For example, {"continue":"no"} inserts nothing and
                    // leaves offset as it was.
                    if(responseJSONObject.has("continue"))
                        if(responseJSONObject.getString("continue").equals("yes")){
                            JSONArray categoryStickersJSONArray = responseJSONObject.getJSONArray("category_stickers");
                            int numberOfCategoryStickers = categoryStickersJSONArray.length();

                            // Offset advances by every sticker received, including ones skipped
                            // below as already stored, so the next request starts after this page:
                            // 50 received at offset 0 gives 50.
                            offset += numberOfCategoryStickers;

                            // An empty page means the server has nothing past this offset, and the
                            // toast is posted to the UI thread because this code runs in the
                            // background. Offset stays unchanged, so another pull asks for the
                            // same offset again.
                            if(numberOfCategoryStickers == 0 && getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run(){
                                        Toast.makeText(getActivity(), "All stickers loaded!", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            // Only local paths are built here and stored in the row; no file is
                            // written or downloaded in this method.
                            String hollaMainDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.holla_main_directory";
                            String hollaCategoryStickersDirectoryPath = hollaMainDirectoryPath + "/holla";
                            String hollaCategoriesImagesDirectoryPath = hollaCategoryStickersDirectoryPath + "/hollaImageDirectoryName";
                            String hollaCategoriesSoundsDirectoryPath = hollaCategoryStickersDirectoryPath + "/hollaSoundDirectoryname";

                            for(int i = 0; i < numberOfCategoryStickers; i++){
                                JSONObject jsonObject = categoryStickersJSONArray.getJSONObject(i);
                                String categoryStickerID = jsonObject.getString("id");
                                String ownerPhoneNumber = jsonObject.getString("uploader_phone_number");
                                String ownerDisplayName = jsonObject.getString("owner_display_name");
                                String onlineImageFileURL = jsonObject.getString("image_file_url");
                                String onlineSoundFileURL = jsonObject.getString("sound_file_url");
                                // The name keeps its leading slash and has %20 decoded to a space,
                                // so a URL ending in "/my%20clip.png" gives "/my clip.png", which
                                // is appended directly to the images directory path.
                                String imageFileName = onlineImageFileURL.substring(onlineImageFileURL.lastIndexOf("/")).replace("%20", " ");
                                String soundFileName = onlineSoundFileURL.substring(onlineSoundFileURL.lastIndexOf("/")).replace("%20", " ");
                                String localImageFilePath = hollaCategoriesImagesDirectoryPath + imageFileName;
                                String localSoundFilePath = hollaCategoriesSoundsDirectoryPath + soundFileName;
                                // The count arrives as a string and is stored as an int, the value
                                // the loader sorts on.
                                int categoryStickersUsedCount = Integer.parseInt(jsonObject.getString("times_used"));
                                String categoryStickerUploadedDate = jsonObject.getString("uploaded_date");
                                String categoryStickerTitle = jsonObject.getString("title");

                                //inserting stickers in SQLITE
                                ContentValues categoryStickerContentValues = new ContentValues(2);

                                categoryStickerContentValues.put("_owner_phone_number", ownerPhoneNumber);
                                // Stores the mapped name, the same value onCreateLoader filters
                                // on.
                                categoryStickerContentValues.put("_category_name", categoryTitleCorrected);
                                categoryStickerContentValues.put("_sticker_title", categoryStickerTitle);
                                categoryStickerContentValues.put("_sticker_local_image_file_path", localImageFilePath);
                                categoryStickerContentValues.put("_sticker_online_image_file_path", onlineImageFileURL);
                                categoryStickerContentValues.put("_sticker_local_sound_file_path", localSoundFilePath);
                                categoryStickerContentValues.put("_sticker_online_sound_file_path", onlineSoundFileURL);
                                categoryStickerContentValues.put("_owner_display_name", ownerDisplayName);
                                categoryStickerContentValues.put("_sticker_created_date", categoryStickerUploadedDate);
                                categoryStickerContentValues.put("_sticker_id", categoryStickerID);
                                categoryStickerContentValues.put("_sticker_times_used", categoryStickersUsedCount);

                                Cursor categoryStickersCursor = null;
                                try{
                                    // Fragment detached: stop processing altogether
                                    if(getActivity() == null)
                                        return null;
                                    // A sticker counts as stored when a row has the same owner
                                    // phone number and sticker id. It is inserted only when the
                                    // query finds no such row; nothing is inserted when the query
                                    // returns a null cursor.
                                    categoryStickersCursor = getActivity().getContentResolver().query(DataProvider.CONTENT_URI_CATEGORY_STICKERS, null, "_owner_phone_number = ? and _sticker_id = ?", new String[]{ownerPhoneNumber, categoryStickerID}, null);
                                    if(categoryStickersCursor != null)
                                        if(!categoryStickersCursor.moveToFirst())
                                            if(getActivity() != null)
                                                getActivity().getContentResolver().insert(DataProvider.CONTENT_URI_CATEGORY_STICKERS, categoryStickerContentValues);
                                }catch(SQLiteException exception){
                                    // An SQLite error affects only this sticker; the loop goes on
                                    // with the next one.
                                    exception.printStackTrace();
                                }finally{
                                    // Closed in finally, so the cursor is released even when the
                                    // insert throws.
                                    if(categoryStickersCursor != null)
                                        categoryStickersCursor.close();
                                }
                            }
                        }

                    // Logged for every response that parsed, whether or not it was processed.
                    Log.e("Server Response", responseString);

                }catch(JSONException e){
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid){
                super.onPostExecute(aVoid);
                // Runs after every fetch, including one whose response failed to parse, since that
                // JSONException is caught inside doInBackground.
                mSwipeRefreshLayoutBottom.setRefreshing(false);
            }
        };
        // A pull made while a fetch is running is queued behind it, but its onPreExecute runs at
        // once on this thread.
        getCategoryStickersAsyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void[])null);
    }

}
