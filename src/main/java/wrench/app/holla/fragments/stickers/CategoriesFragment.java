/*
 * Shows sticker categories in a grid and pulls more of them, one page at a time, from a backend
 * into the local categories table. A cursor loader reads that table sorted by times used, and the
 * grid shows whatever the loader delivers. The offset field counts the categories received so far
 * and is sent as the page start, so each pull-to-refresh at the bottom asks for the next page.
 * onResume fetches only while offset is still zero and the table is empty. Tapping a cell reads
 * that category's row and opens a sounds dialog with its title, id and the dominant color of the
 * cell's image.
 */
package wrench.app.holla.fragments.stickers;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.library21.custom.SwipeRefreshLayoutBottom;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

import wrench.app.holla.R;
import wrench.app.holla.activities.settings.GoogleAnalytic;
import wrench.app.holla.adapters.listview_adapters.CategoriesGridViewAdapter;
import wrench.app.holla.content_providers.DataProvider;
import wrench.app.holla.fragments.other.CategorySoundsDialogFragment;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.PrefManager;
import wrench.app.holla.helping_material.Constants;

public class CategoriesFragment extends Fragment implements  LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, SwipeRefreshLayoutBottom.OnRefreshListener {

    CategoriesGridViewAdapter mCategoriesGridViewAdapter;
    GridView mCategoriesGridView;



    Animation animRotate;

    /**
     * Counts the categories fetched in this view's life and is sent as the server's page offset.
     * Each returned array's length is added to it, so with a page size of N and full pages, two
     * fetches ask for offsets 0 and then N. Zero also means no fetch has stored anything yet,
     * which onResume checks.
     */
    int offset=0;

    SwipeRefreshLayoutBottom mSwipeRefreshLayoutBottom;

    Tracker mTracker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_categories, container, false);


        GoogleAnalytic application = (GoogleAnalytic) getActivity().getApplication();
        mTracker = application.getDefaultTracker();


        if (CommonFunctions.isInternetAvailable()) {
        }

        mSwipeRefreshLayoutBottom = (SwipeRefreshLayoutBottom) view.findViewById(R.id.categories_swipe_refresh_layout);
        mSwipeRefreshLayoutBottom.setOnRefreshListener(this);






        mCategoriesGridView = (GridView) view.findViewById(R.id.categories_gridview);
        // The adapter starts with no cursor; onLoadFinished supplies the rows.
        mCategoriesGridViewAdapter = new CategoriesGridViewAdapter(getActivity(),null);
        mCategoriesGridView.setAdapter(mCategoriesGridViewAdapter);

        //Set EmptyView
        View emptyView = view.findViewById(R.id.empty_view_root_view);
         ImageView imageView = (ImageView) view.findViewById(R.id.imageview_holder);
            imageView.setImageResource(R.drawable.category);
        // The grid shows this view while the adapter has no rows, for example before the first
        // load or when the table is empty.
        mCategoriesGridView.setEmptyView(emptyView);



        mCategoriesGridView.setOnItemClickListener(this);

        // Loader id 0 with no arguments; onCreateLoader builds the query for it.
        getLoaderManager().initLoader(0, null, this);

        // Reset on every view creation, so a new view pages from the start and onResume treats it
        // as not yet fetched.
        offset=0;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen hit and the table check run only while offset is zero. Once a fetch has
        // counted any categories, later resumes skip both.
        if(offset==0) {
            mTracker.setScreenName("Categories ");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            Cursor cursor=getActivity().getContentResolver().query(DataProvider.CONTENT_URI_CATEGORIES,null,null,null,null);

            if(cursor!=null){
                // A false moveToFirst means the table has no rows, so a first page is fetched. If
                // rows are already stored from an earlier run, nothing is fetched until the user
                // refreshes.
                if(!cursor.moveToFirst()){
                    getCategories();
                }
                cursor.close();
            }


        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Sorted by times used, descending, so the most used categories come first in the grid.
        return new CursorLoader(getActivity(), DataProvider.CONTENT_URI_CATEGORIES, null, null, null, "_category_times_used DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Hands each new loader result to the grid.
        mCategoriesGridViewAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference because the loader is about to close its last cursor.
        mCategoriesGridViewAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        CategorySoundsDialogFragment categorySoundsDialogFragment = new CategorySoundsDialogFragment();
        Bundle bundle = new Bundle();

        // id is the row id the adapter gives for the tapped cell. It is appended to the categories
        // URI to query that single row.
        Cursor categoryCursor=getActivity().getContentResolver().query(Uri.withAppendedPath(DataProvider.CONTENT_URI_CATEGORIES,String.valueOf(id)),null,null,null,null);

        // If the row is not found, no dialog is shown.
        if(categoryCursor!=null&&categoryCursor.moveToFirst()){
            String category_title=categoryCursor.getString(categoryCursor.getColumnIndex("_category_title"));
            String category_id=categoryCursor.getString(categoryCursor.getColumnIndex("_category_id"));

            bundle.putString("category_title",category_title);
            bundle.putString("category_id",category_id);

            ImageView imageView =(ImageView) view.findViewById(R.id.category_imageview);

            // The cell's drawable is cast to BitmapDrawable so its bitmap can be sampled. The
            // resulting color travels to the dialog under "dominant_color".
            bundle.putInt("dominant_color", CommonFunctions.getDominantColor(((BitmapDrawable)imageView.getDrawable()).getBitmap()));
            categorySoundsDialogFragment.setArguments(bundle);
            categorySoundsDialogFragment.show(getActivity().getSupportFragmentManager(), "categories_fragment");
            categoryCursor.close();
        }
    }


    @Override
    public void onRefresh() {
       // A pull at the bottom fetches the page that starts at the current offset.
       getCategories();
    }

    /**
     * Fetches one page on a background thread. onPreExecute shows the spinner, doInBackground
     * posts the request and writes rows, and onPostExecute hides the spinner. The serial executor
     * runs two quick refreshes one after the other, so the second one reads the offset the first
     * has advanced.
     */
    private void getCategories(){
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
                    // The request carries the page size constant, the current offset and the
                    // stored user id.
                    argumentsJSONObject.put("_number", Constants.App.HOLLA_STICKERS_COUNT);
                    argumentsJSONObject.put("_offset",offset);
                    argumentsJSONObject.put("user_number",new PrefManager(getActivity()).getUserId());
                    String response = CommonFunctions.multipartFormRequest("https://backend.example/holla_apis_controller/get_categories", "UTF-8", argumentsJSONObject, null);
                    // A null reply is turned into text that is not a JSON object, so the parse
                    // below throws and the catch block handles it.
                    if (response == null)
                        response = "no_response";
                    Log.d("categorydesign",""+response);
                    JSONObject jsonObject = new JSONObject(response);
                    // Rows are read only when "continue" is "yes". Any other reply stores nothing
                    // and leaves offset unchanged.
                    if(jsonObject.has("continue")){
                        if(jsonObject.getString("continue").equals("yes")) {
                            JSONArray jsonArray=jsonObject.getJSONArray("categories");

                            int category_loaded=jsonArray.length();
                            Log.d("category",""+category_loaded);
                            // The offset grows before the rows are stored. If a later row throws,
                            // the next request still starts after this page.
                            offset+=category_loaded;

                                // These directories are used only to build the local path stored
                                // with each row; no file is written here.
                                String DirectoryName= Environment.getExternalStorageDirectory().getAbsolutePath()+"/.holla_main_directory";
                                String categorydirectoryname=DirectoryName+"/hollaCategoriesDirectoryname";
                                String categoryimagedirectoryname=categorydirectoryname+"/hollaImageDirectoryName";


                            for(int i=0; i<category_loaded; i++){
                                JSONObject json_result=jsonArray.getJSONObject(i);

                                String category_id = json_result.getString("id");
                                String owner_phone_number = json_result.getString("uploader_phone_number");
                                String owner_display_name=json_result.getString("owner_display_name");
                                String category_online_img_path = json_result.getString("image_file_url");

                                // Keeps the last path segment with its leading slash. For example,
                                // ".../img/my%20cat.png" gives "/my%20cat.png", which becomes "/my
                                // cat.png" and is appended straight to the image directory. A URL
                                // with no slash gives substring(-1), which throws.
                                String category_image_file_name = category_online_img_path.substring(category_online_img_path.lastIndexOf("/"));

                                category_image_file_name=category_image_file_name.replace("%20"," ");

                                String category_local_image_file_path = categoryimagedirectoryname+ category_image_file_name;


                                // times_used arrives as a string. A non-numeric value throws
                                // NumberFormatException, which ends the loop at this row.
                                int category_times_used = Integer.parseInt(json_result.getString("times_used"));
                                String category_created_date = json_result.getString("created_date");
                                String category_updated_date=json_result.getString("updated_date");

                                String category_title = json_result.getString("title");

                                /* Insert or update in Categories Table */
                                ContentValues category_values = new ContentValues(2);
                                category_values.put("_owner_phone_number",owner_phone_number);
                                category_values.put("_category_title",category_title);
                                category_values.put("_category_local_image_file_path",category_local_image_file_path);
                                category_values.put("_category_online_image_file_path",category_online_img_path);
                                category_values.put("_owner_display_name",owner_display_name);
                                category_values.put("_category_created_date",category_created_date);
                                category_values.put("_category_updated_date",category_updated_date);
                                category_values.put("_category_id",category_id);
                                category_values.put("_category_times_used",category_times_used);


                                // The owner phone number and the category id together identify a
                                // stored row. A match is updated through its _id, and otherwise a
                                // new row is inserted, so fetching the same page again never
                                // duplicates categories.
                                Cursor cursor = getActivity().getContentResolver().query(DataProvider.CONTENT_URI_CATEGORIES, null, "_owner_phone_number = ? and _category_id = ?", new String[]{owner_phone_number, category_id}, null);

                                if(cursor!=null){
                                    if(cursor.moveToFirst()) {
                                        getActivity().getContentResolver().update(Uri.withAppendedPath(DataProvider.CONTENT_URI_CATEGORIES, cursor.getString(cursor.getColumnIndex("_id"))), category_values, null, null);
                                    }
                                    else {
                                        /*Insert New Category Values*/
                                        getActivity().getContentResolver().insert(DataProvider.CONTENT_URI_CATEGORIES, category_values);
                                    }
                                    cursor.close();
                                }

                            }
                        }
                    }
                    Log.e("Server Response", response);

                } catch (Exception e){
                    e.printStackTrace();
                    // Any failure, from the request, the parse or the provider, is sent as a fatal
                    // exception hit that carries the exception's text. Rows written before the
                    // failing one are kept.
                    mTracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(""+e)
                            .setFatal(true)
                            .build()
                    );
                    Log.e("Server Response error",""+e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the UI thread after the background step, whether or not it failed, so
                // the spinner always stops.
                mSwipeRefreshLayoutBottom.setRefreshing(false);
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void[]) null);
    }

}
