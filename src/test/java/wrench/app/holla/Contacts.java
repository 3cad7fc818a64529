package wrench.app.holla;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's part that Robolectric lacks: its contacts, as Upload_Contacts reads them (name,
 * normalized number (DATA4), number). The tests and the start register it for the contacts
 * authority and add contacts to it.
 */
public class Contacts extends ContentProvider {
    /**
     * Rows in insertion order; each holds name, normalized number and number, in the order of the
     * cursor's columns.
     */
    final List<Object[]> rows = new ArrayList<>();

    /**
     * Stores the number in both DATA4 and NUMBER. Returns this so that adds can be chained.
     */
    Contacts add(String name, String normalized) {
        rows.add(new Object[]{name, normalized, normalized});
        return this;
    }

    @Override
    public boolean onCreate() {
        // True, or the provider would not be usable once registered.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort order are ignored: every query gets all rows, in the
        // fixed column order.
        MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.DATA4, Phone.NUMBER});
        for (Object[] row : rows) cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
