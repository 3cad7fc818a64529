/*
 * Lists trending stickers from the local trending table in a RecyclerView, filtered by a title
 * search box, and fetches pages from a backend to add new ones. Each edit of the search text
 * restarts the loader with that text; empty text shows every sticker, sorted by times used. The
 * offset field counts the stickers received and is sent as the page start. onResume fetches while
 * offset is still zero, and a pull at the bottom fetches the next page. A sticker is inserted only
 * if no row with the same owner number and sticker id is already stored.
 */
package wrench.app.holla.fragments.stickers;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wrench.app.holla.R;
import wrench.app.holla.activities.settings.GoogleAnalytic;
import wrench.app.holla.adapters.recyclerview_adapters.TrendingStickersRecyclerViewAdapter;
import wrench.app.holla.content_providers.DataProvider;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.DividerItemDecoration;
import wrench.app.holla.helping_material.Constants;

public class TrendingFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayoutBottom.OnRefreshListener {

    Tracker mTracker;
    SwipeRefreshLayoutBottom mSwipeRefreshLayoutBottom;

    /**
     * Page offset for the backend, advanced by each returned array's length. It stays zero until a
     * fetch returns at least one sticker.
     */
    int offset=0;

    TrendingStickersRecyclerViewAdapter mTrendingStickersRecyclerViewAdapter;


    EditText searchEditText;

    @Override
    public void onActivityResult(int req_code, int res_code, Intent intent) {
        super.onActivityResult(req_code, res_code, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        GoogleAnalytic application = (GoogleAnalytic) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        View view = inflater.inflate(R.layout.fragment_trending , container, false);


        searchEditText=(EditText)view.findViewById(R.id.search_edittext);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit restarts loader 0 with the full current text, so the list is queried
                // again on each keystroke.
                reloadCursor(searchEditText.getText().toString());
            }
        });


        mSwipeRefreshLayoutBottom = (SwipeRefreshLayoutBottom) view.findViewById(R.id.trending_swipe_refresh_layout);
        mSwipeRefreshLayoutBottom.setOnRefreshListener(this);



        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.trending_stickers_recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);




        // The adapter is created with no data and also receives this fragment.
        mTrendingStickersRecyclerViewAdapter = new TrendingStickersRecyclerViewAdapter(getActivity(),null,TrendingFragment.this);

        View emptyView = view.findViewById(R.id.empty_view_root_view);
         ImageView imageView = (ImageView) view.findViewById(R.id.imageview_holder);
            imageView.setImageResource(R.drawable.category);

        // The empty view is handed to the adapter because RecyclerView has no setEmptyView of its
        // own.
        mTrendingStickersRecyclerViewAdapter.setEmptyView(emptyView);
        mTrendingStickersRecyclerViewAdapter.setDataSource(null);
        recyclerView.setAdapter(mTrendingStickersRecyclerViewAdapter);

        // Loader id 0 starts with null arguments, which onCreateLoader treats as an unfiltered
        // query.
        getLoaderManager().initLoader(0, null, this);
        // Reset on each view creation, so paging restarts and onResume fetches again.
        offset=0;

        return  view;
    }

    @Override
    public void onResume() {
        super.onResume();

        setHasOptionsMenu(false);
        // No table check is made here, so any resume while offset is zero fetches. This includes
        // the case where the last fetch failed or returned an empty page, because offset then
        // stays zero.
        if(offset==0) {

            mTracker.setScreenName("Trending");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            getStickers();
        }
    }


    /**
     * restartLoader drops the current query and calls onCreateLoader with this bundle. For
     * example, "cat" becomes the selection "_sticker_title like ?" with the argument "%cat%".
     */
    public void reloadCursor(String searchText){
        Bundle bundle=new Bundle();
        bundle.putString("search_text",searchText);
        getLoaderManager().restartLoader(0, bundle , this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader=null;
        // Null arguments, a missing text and an empty text all produce the same unfiltered query
        // sorted by times used.
        if(args!=null){
            String searchtext=args.getString("search_text");
            if(searchtext!=null&&!searchtext.equals("")){
                // The text is bound as a parameter rather than joined into the SQL. A % or _ typed
                // by the user still acts as a LIKE wildcard.
                cursorLoader= new CursorLoader(getActivity(),DataProvider.CONTENT_URI_TRENDING_STICKERS,null,"_sticker_title like ?",new String[]{"%"+searchtext+"%"},"_sticker_times_used DESC");
            }
            else{
                cursorLoader=new   CursorLoader(getActivity(),DataProvider.CONTENT_URI_TRENDING_STICKERS,null,null,null,"_sticker_times_used DESC");
            }

        }
        else {
            cursorLoader=new   CursorLoader(getActivity(),DataProvider.CONTENT_URI_TRENDING_STICKERS,null,null,null,"_sticker_times_used DESC");
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Hands each new loader result to the adapter.
        mTrendingStickersRecyclerViewAdapter.setDataSource(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter because the loader's last cursor is about to be closed.
        mTrendingStickersRecyclerViewAdapter.setDataSource(null);
    }

    @Override
    public void onRefresh() {
        // A pull at the bottom fetches the page that starts at the current offset.
        getStickers();
    }

    /**
     * Fetches one page on a background thread. The spinner is shown before the request and hidden
     * afterwards. The serial executor queues repeated refreshes, so each one reads the offset the
     * previous one left.
     */
    private void getStickers(){
        // Taken here, while the page is attached: the page may be left before the fetch is done.
        final Context context = getActivity().getApplicationContext();
        new AsyncTask<Void,Void,Void>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();


                mSwipeRefreshLayoutBottom.setRefreshing(true);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                JSONObject argumentsJSONObject=new JSONObject();
                try{
                    // Only the page size and offset are sent; unlike the categories request, there
                    // is no user id.
                    argumentsJSONObject.put("_number", Constants.App.HOLLA_STICKERS_COUNT);
                    argumentsJSONObject.put("_offset",offset);
                    String response = CommonFunctions.multipartFormRequest("https://backend.example/holla_apis_controller/GetStickers", "UTF-8", argumentsJSONObject, null);
                    // A null reply becomes non-JSON text, so the parse throws JSONException and
                    // the catch block handles it.
                    if (response == null)
                        response = "no_response";
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.has("continue")){
                        if(jsonObject.getString("continue").equals("yes")) {
                            JSONArray jsonArray=jsonObject.getJSONArray("stickers");

                            int stickersloaded=jsonArray.length();

                            // An empty page adds zero, so offset stays where it was and the toast
                            // below reports the end.
                            offset+=stickersloaded;

                            // The toast has to be shown on the UI thread, so it is posted there.
                            // It uses the application context captured before the task started.
                            if(stickersloaded==0&&getActivity()!=null){
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context,"All stickers loaded!",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            // These directories are used only to build the local paths stored with
                            // each sticker; nothing is downloaded here.
                            String DirectoryName=Environment.getExternalStorageDirectory().getAbsolutePath()+"/.holla_main_directory";
                            String trendingdirectoryname=DirectoryName+"/holla";
                            String soundSubDirectoryname=trendingdirectoryname+"/hollaSoundDirectoryname";
                            String imageSubDirectoryname=trendingdirectoryname+"/hollaImageDirectoryName";

                            for(int i=0; i<stickersloaded; i++){
                                JSONObject json_result=jsonArray.getJSONObject(i);

                                String trendingIconId = json_result.getString("id");
                                String phoneNumber = json_result.getString("uploader_phone_number");
                                String owner_display_name=json_result.getString("owner_display_name");
                                String sticker_online_file_path = json_result.getString("sound_file_url");
                                String img_sticker_file_path = json_result.getString("image_file_url");

                                // Each name keeps its leading slash. For example,
                                // ".../snd/hi%20there.mp3" gives "/hi there.mp3" after the
                                // replace, appended to the sound directory. A URL with no slash
                                // gives substring(-1), which throws.
                                String sticker_sound_file_name = sticker_online_file_path.substring(sticker_online_file_path.lastIndexOf("/"));
                                String sticker_image_file_name = img_sticker_file_path.substring(img_sticker_file_path.lastIndexOf("/"));

                                sticker_sound_file_name=sticker_sound_file_name.replace("%20"," ");
                                sticker_image_file_name=sticker_image_file_name.replace("%20"," ");

                                String sticker_local_file_path = soundSubDirectoryname + sticker_sound_file_name;
                                String img_sticker_local_file_path = imageSubDirectoryname+ sticker_image_file_name ;


                                // times_used arrives as a string and must parse as an int.
                                int sticker_times_used = Integer.parseInt(json_result.getString("times_used"));
                                String trendingdateAdded = json_result.getString("synced_date");

                                String stickertitle = json_result.getString("title");

                                /* Insert into Trending Stickers */
                                ContentValues sticker_values = new ContentValues(2);
                                sticker_values.put("_owner_phone_number",phoneNumber);
                                sticker_values.put("_sticker_title",stickertitle);
                                sticker_values.put("_sticker_local_sound_file_path",sticker_local_file_path);
                                sticker_values.put("_sticker_local_image_file_path",img_sticker_local_file_path);
                                sticker_values.put("_sticker_online_sound_file_path",sticker_online_file_path);
                                sticker_values.put("_sticker_online_image_file_path",img_sticker_file_path);
                                sticker_values.put("_owner_display_name",owner_display_name);
                                sticker_values.put("_sticker_synced_date",trendingdateAdded);
                                sticker_values.put("_sticker_id",trendingIconId);
                                sticker_values.put("_sticker_times_used",sticker_times_used);


                                // The owner phone number and the sticker id together identify a
                                // stored sticker. A later fetch of the same sticker therefore
                                // leaves the row as it is, including its times-used count.
                                Cursor cursor = context.getContentResolver().query(DataProvider.CONTENT_URI_TRENDING_STICKERS, null, "_owner_phone_number = ? and _sticker_id = ?", new String[]{phoneNumber, trendingIconId}, null);

                                // Existing stickers are left unchanged
                                if(cursor==null||!cursor.moveToFirst()) {
                                    /*Insert New Sticker Values*/
                                    context.getContentResolver().insert(DataProvider.CONTENT_URI_TRENDING_STICKERS, sticker_values);
                                }

                                if(cursor!=null) {
                                    cursor.close();
                                }


                            }
                        }
                    }
                    Log.e("Server Response", response);

                } catch (JSONException e){
                    // Only JSON errors are caught here. They end the loop at the failing sticker,
                    // and rows inserted before it are kept.
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the UI thread after the background step finishes and stops the spinner.
                mSwipeRefreshLayoutBottom.setRefreshing(false);
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void[]) null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
