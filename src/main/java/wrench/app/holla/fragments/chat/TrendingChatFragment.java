/*
 * Shows the trending stickers stored in the local content provider and fetches more from the
 * server in pages. The chat id comes from the host activity through OnFragmentInteractionListener,
 * so onAttach must run before onActivityCreated builds the adapter; onCreateView inflates and
 * keeps the view that onActivityCreated then reads. A CursorLoader returns every trending row,
 * most used first, and the adapter is attached to the RecyclerView on the first load. A background
 * task posts page size and offset, inserts stickers not already stored, and advances the offset
 * that onResume and each bottom pull use.
 */
package wrench.app.holla.fragments.chat;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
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
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wrench.app.holla.R;
import wrench.app.holla.adapters.recyclerview_adapters.TrendingStickersRecyclerViewAdapter;
import wrench.app.holla.content_providers.DataProvider;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.DividerItemDecoration;
import wrench.app.holla.helping_material.Constants;

public class TrendingChatFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayoutBottom.OnRefreshListener {

    /**
     * Host activity, set in onAttach and read in onActivityCreated.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Supplied by the host in onActivityCreated and handed to the adapter.
     */
    String chatID;

    /**
     * Kept from onCreateView because onActivityCreated, which runs after it, looks up the empty
     * view and the image holder in it.
     */
    View trendingFragmentView;
    RecyclerView trendingStickersRecyclerView;
    SwipeRefreshLayoutBottom mSwipeRefreshLayoutBottom;

    TrendingStickersRecyclerViewAdapter mTrendingStickersRecyclerViewAdapter;

    /**
     * Count of stickers received from the server so far, sent as the request offset; reset to zero
     * in onActivityCreated.
     */
    int offset = 0;

    //Required empty public constructor
    public TrendingChatFragment(){
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        try{
            // A host that does not implement the listener fails here, at attach time, with the
            // activity named in the message, rather than later when the chat id is read.
            mListener = (OnFragmentInteractionListener)activity;
        } catch(ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // mListener is already set here, since onAttach runs before onActivityCreated.
        chatID = mListener.getTrendingChatID();
        //Setting recyclerView Adapter

        mTrendingStickersRecyclerViewAdapter = new TrendingStickersRecyclerViewAdapter(getActivity(), chatID);
        View emptyView = trendingFragmentView.findViewById(R.id.empty_view_root_view);
        ((ImageView) trendingFragmentView.findViewById(R.id.imageview_holder)).setImageResource(R.drawable.category);

        mTrendingStickersRecyclerViewAdapter.setEmptyView(emptyView);
        // The adapter starts without a cursor and is not yet attached to the list; onLoadFinished
        // does both.
        mTrendingStickersRecyclerViewAdapter.setDataSource(null);

        // The loader is started only after the adapter exists, because onLoadFinished writes into
        // it.
        getLoaderManager().initLoader(0, null, this);

        // Offset is reset to zero so that the following onResume fetches the first page.
        offset = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflate the layout for this fragment
        trendingFragmentView = inflater.inflate(R.layout.fragment_trending, container, false);
        // The layout's search field is hidden; nothing in this fragment reads it.
        trendingFragmentView.findViewById(R.id.search_edittext).setVisibility(View.GONE);

        mSwipeRefreshLayoutBottom = (SwipeRefreshLayoutBottom) trendingFragmentView.findViewById(R.id.trending_swipe_refresh_layout);
        mSwipeRefreshLayoutBottom.setOnRefreshListener(this);

        trendingStickersRecyclerView = (RecyclerView) trendingFragmentView.findViewById(R.id.trending_stickers_recyclerview);
        trendingStickersRecyclerView.setHasFixedSize(true);
        trendingStickersRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        RecyclerView.LayoutManager layoutManager =  new LinearLayoutManager(getActivity());
        trendingStickersRecyclerView.setLayoutManager(layoutManager);

        // No adapter is set here; onLoadFinished attaches it once the first cursor arrives.
        return trendingFragmentView;
    }

    @Override
    public void onResume(){
        super.onResume();

        // The fragment contributes no menu items.
        setHasOptionsMenu(false);

        // Only the first page is fetched automatically; later ones come from onRefresh. If that
        // page held zero stickers, offset stays 0 and each resume fetches again.
        if(offset == 0)
            getStickers();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args){
        // With no selection, every stored trending row is listed, most used first.
        return new CursorLoader(getActivity(), DataProvider.CONTENT_URI_TRENDING_STICKERS, null, null, null, "_sticker_times_used DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data){

        mTrendingStickersRecyclerViewAdapter.setDataSource(data);
        // The adapter is attached on the first load only; later loads, such as those after
        // inserts, just replace its cursor.
        if(trendingStickersRecyclerView.getAdapter() == null)
            trendingStickersRecyclerView.setAdapter(mTrendingStickersRecyclerViewAdapter);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader){
        // Drops the adapter's cursor before the loader closes it, so the list never reads a closed
        // cursor.
        mTrendingStickersRecyclerViewAdapter.setDataSource(null);
    }

    @Override
    public void onRefresh(){
        // A pull at the bottom of the list queues the next page request, starting at the current
        // offset.
        getStickers();
    }

    /**
     * Fetches the next trending page in the background, one fetch at a time, so each asks for the
     * page after the last, and inserts the stickers not already stored.
     * The CursorLoader then refreshes the list.
     */
    private void getStickers(){
        AsyncTask<Void, Void, Void> getTrendingStickersAsyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute(){
                super.onPreExecute();
                mSwipeRefreshLayoutBottom.setRefreshing(true);
            }

            @Override
            protected Void doInBackground(Void... params){
                JSONObject argumentsJSONObject = new JSONObject();

                try{
                    // Unlike the category request, no category name is sent; only page size and
                    // offset.
                    argumentsJSONObject.put("_number", Constants.App.HOLLA_STICKERS_COUNT);
                    argumentsJSONObject.put("_offset", offset);

                    String responseString = CommonFunctions.multipartFormRequest("https://api.example/holla_apis_controller/GetStickers", "UTF-8", argumentsJSONObject, null);
                    // "no_response" is not JSON, so the constructor below throws a JSONException
                    // that is caught at the end: nothing is inserted, offset is unchanged, and
                    // onPostExecute still turns the spinner off.
                    if(responseString == null)
                        responseString = "no_response";

                    JSONObject responseJSONObject = new JSONObject(responseString);
                    // Only a response whose "continue" is "yes" is processed; any other response
                    // is just logged below.
                    if(responseJSONObject.has("continue"))
                        if(responseJSONObject.getString("continue").equals("yes")){
                            JSONArray stickersJSONArray = responseJSONObject.getJSONArray("stickers");
                            int numberOfStickers = stickersJSONArray.length();

                            // Offset advances by every sticker received, including ones skipped
                            // below as already stored: offset 50 with 20 received gives 70.
                            offset += numberOfStickers;

                            // An empty page means nothing is left past this offset; the toast goes
                            // through the UI thread, and offset stays unchanged, so the next pull
                            // repeats the same request.
                            if(numberOfStickers == 0 && getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run(){
                                        Toast.makeText(getActivity(), "All stickers loaded!", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            // These are the same folders the category fragment builds, so local
                            // paths from both lists point into one sound directory and one image
                            // directory; no file is written here.
                            String hollaMainDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.holla_main_directory";
                            String hollaTrendingDirectoryPath = hollaMainDirectoryPath + "/holla";
                            String hollaTrendingSoundsDirectoryPath = hollaTrendingDirectoryPath + "/hollaSoundDirectoryname";
                            String hollaTrendingImagesDirectoryPath = hollaTrendingDirectoryPath + "/hollaImageDirectoryName";

                            for(int i = 0; i < numberOfStickers; i++){
                                JSONObject jsonObject = stickersJSONArray.getJSONObject(i);
                                String stickerID = jsonObject.getString("id");
                                String ownerPhoneNumber = jsonObject.getString("uploader_phone_number");
                                String ownerDisplayName = jsonObject.getString("owner_display_name");
                                String onlineSoundFileURL = jsonObject.getString("sound_file_url");
                                String onlineImageFileURL = jsonObject.getString("image_file_url");
                                // The name keeps its leading slash and has %20 decoded to a space
                                // before it is appended to the directory path.
                                String soundFileName = onlineSoundFileURL.substring(onlineSoundFileURL.lastIndexOf("/")).replace("%20", " ");
                                String imageFileName = onlineImageFileURL.substring(onlineImageFileURL.lastIndexOf("/")).replace("%20", " ");
                                String localSoundFilePath = hollaTrendingSoundsDirectoryPath + soundFileName;
                                String localImageFilePath = hollaTrendingImagesDirectoryPath + imageFileName;
                                int stickerUsedCount = Integer.parseInt(jsonObject.getString("times_used"));
                                // Trending rows record synced_date in _sticker_synced_date, where
                                // category rows record the upload date.
                                String stickerSyncedDate = jsonObject.getString("synced_date");
                                String stickerTitle = jsonObject.getString("title");

                                //inserting stickers in SQLITE
                                ContentValues trendingStickerContentValues = new ContentValues(2);

                                trendingStickerContentValues.put("_owner_phone_number", ownerPhoneNumber);
                                trendingStickerContentValues.put("_sticker_title", stickerTitle);
                                trendingStickerContentValues.put("_sticker_local_sound_file_path", localSoundFilePath);
                                trendingStickerContentValues.put("_sticker_local_image_file_path", localImageFilePath);
                                trendingStickerContentValues.put("_sticker_online_sound_file_path", onlineSoundFileURL);
                                trendingStickerContentValues.put("_sticker_online_image_file_path", onlineImageFileURL);
                                trendingStickerContentValues.put("_owner_display_name", ownerDisplayName);
                                trendingStickerContentValues.put("_sticker_synced_date", stickerSyncedDate);
                                trendingStickerContentValues.put("_sticker_id", stickerID);
                                trendingStickerContentValues.put("_sticker_times_used", stickerUsedCount);

                                // When the fragment is detached, this sticker is skipped, but the
                                // loop continues with the rest of the page.
                                if(getActivity() != null){
                                    Cursor trendingStickerCursor = getActivity().getContentResolver().query(DataProvider.CONTENT_URI_TRENDING_STICKERS, null, "_owner_phone_number = ? and _sticker_id = ?", new String[]{ownerPhoneNumber, stickerID}, null);
                                    // Inserts when the query finds no row with this owner phone
                                    // number and sticker id, and also when the query returns a
                                    // null cursor.
                                    if(trendingStickerCursor == null || !trendingStickerCursor.moveToFirst())
                                        getActivity().getContentResolver().insert(DataProvider.CONTENT_URI_TRENDING_STICKERS, trendingStickerContentValues);

                                    //close cursor
                                    if(trendingStickerCursor != null)
                                        trendingStickerCursor.close();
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
        // A pull made while a fetch is running is queued behind it, so each task reads the offset
        // the previous one left.
        getTrendingStickersAsyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void[]) null);
    }

    //This is the interface to communicate with parent activity.
    //The parent activity must implement this interface to be associated with this fragment.
    public interface OnFragmentInteractionListener {
        /**
         * Called once in onActivityCreated; its return value is the chat id given to the adapter.
         */
        String getTrendingChatID();
    }
}
