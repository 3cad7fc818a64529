/*
 * Binds category rows from a cursor to grid cells that each show one image. newView inflates the
 * cell layout. bindView reads each row's local and online image paths and decodes the local file
 * when it exists. Otherwise it loads the image from the online path into the cell and starts a
 * download to the local path, so a later bind can read the file instead.
 */
package wrench.app.holla.adapters.listview_adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import java.io.File;

import wrench.app.holla.R;
import wrench.app.holla.helping_material.CommonFunctions;

public class CategoriesGridViewAdapter extends CursorAdapter {
    private LayoutInflater mInflater;

    public CategoriesGridViewAdapter(Context context, Cursor c) {
        super(context, c, 0);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Reports zero while no cursor is attached, so the grid shows nothing instead of asking a
        // missing cursor for rows.
        return (getCursor() == null) ? 0 : super.getCount();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.categories_gridview_entity_layout, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Any exception thrown while reading columns or loading the image is swallowed, which
        // leaves a recycled cell with the image it showed before.
        try {
            ImageView categoryImageView = (ImageView) view.findViewById(R.id.category_imageview);
            String imageLocalPath = cursor.getString(cursor.getColumnIndex("_category_local_image_file_path"));
            String imageOnlinePath = cursor.getString(cursor.getColumnIndex("_category_online_image_file_path"));
            File imgFile = new  File(imageLocalPath);
            if(imgFile.exists()){
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                categoryImageView.setImageBitmap(myBitmap);
            }
            else{
                CommonFunctions.loadImageFromURL(context, imageOnlinePath, categoryImageView);
                CommonFunctions.downloadFileFromURLWithNoCircularProgressBar(imageOnlinePath, imageLocalPath);
            }
        }catch (Exception e) {}
    }
}
