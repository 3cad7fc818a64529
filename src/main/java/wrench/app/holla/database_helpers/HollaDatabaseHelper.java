/*
 * Opens the app's local SQLite database and, on first creation, builds every table: profiles,
 * invites, recent chats, messages, user stickers, categories, category stickers, trending stickers
 * and online category stickers. Android calls onCreate only when no database file exists, and
 * calls onUpgrade when the stored version is lower than DATABASE_VERSION. Each table has an
 * autoincrement integer _id, and no foreign keys are declared between tables.
 */
package wrench.app.holla.database_helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HollaDatabaseHelper extends SQLiteOpenHelper
{

    /**
     * Raising this triggers onUpgrade on existing installs. Lowering it below a stored version
     * makes opening fail, because onDowngrade is not overridden and the default implementation
     * throws.
     */
    private static final int DATABASE_VERSION = 8;
    /**
     * Changing this name opens a different file, so existing data would not be found.
     */
    private static final String DATABASE_NAME = "holla_android_databases_1.7.db";

    public HollaDatabaseHelper(Context context) {

        // A null cursor factory selects the default cursors. The database file is not opened here,
        // only on the first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Schema changes made only here reach new installs alone. An existing database keeps its old
     * tables unless onUpgrade also applies the change.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each _date_added column defaults to SQLite's current_timestamp, which is UTC text in the
        // form YYYY-MM-DD HH:MM:SS. Columns with no default, such as _gcm_registration_code, are
        // NULL when an insert leaves them out.
        db.execSQL("create table "+"profiles"
                + " (_id integer primary key autoincrement, " + "_phone_number text, " +
                "_first_name text, _last_name text, _display_name text, _default_status text, " + "_profile_picture_online_path text, " +
                "_profile_picture_local_path text, " + "_date_added datetime default current_timestamp, " + "_gcm_registration_code text);");

        // Invites store only a phone and a name; nothing here stops the same phone number from
        // being inserted twice.
        db.execSQL("create table "+"invites"
                + " (_id integer primary key autoincrement, " + "_phone_number text, " +
                "_display_name text, "+ "_date_added datetime default current_timestamp);");

        // Sender and receiver phone numbers are single text columns. _unread_messages_count has no
        // default, so it reads as NULL unless an insert sets it, while both date columns fill in
        // automatically.
        db.execSQL("create table "+"recent_chats"
                + " (_id integer primary key autoincrement, " + "_chat_id text, " +
                "_receiver_phone_numbers text, " + "_sender_phone_numbers text, " + "_date_created datetime default current_timestamp, " +
                "_group_name text, _unread_messages_count integer, " + "_group_picture_online_path text, " +
                "_group_picture_local_path text, " + "_is_group boolean, " + "_group_admin_phone_number text, " +
                "_last_message_date datetime default current_timestamp, " + "_last_messages_details text);");

        // _message_direction and _message_kind are free text, so any value the app writes is
        // accepted. No index exists on _chat_id, so loading one chat scans the whole table.
        db.execSQL("create table "+"messages"
                + " (_id integer primary key autoincrement, " + "_chat_id text, " +
                "_date_sent_or_received datetime default current_timestamp, " +
                "_message_direction text, " + "_message text, " + "_sender_phone_number text, " +
                "_message_status text, " + "_message_kind text,"+"_message_sender_name text);");

        // SQLite has no real boolean type, so _is_synced is stored as an integer, normally 0 or 1.
        // Both the created and the synced date default to the insert time, so a new row shows a
        // sync date even when _is_synced is 0.
        db.execSQL("create table "+"user_stickers"
                + " (_id integer primary key autoincrement, " + "_owner_phone_number text, " +
                "_sticker_title text, " +
                "_sticker_local_sound_file_path text, " + "_sticker_local_image_file_path text, " +
                "_sticker_online_sound_file_path text, " + "_sticker_online_image_file_path text, " +
                "_sticker_created_date datetime default current_timestamp, " +
                "_sticker_synced_date datetime default current_timestamp, " + "_is_synced boolean, _sticker_times_used integer);");

        // _category_id is a text id kept apart from the integer _id. The created and updated dates
        // both default to the insert time, and an update does not change them unless it sets them
        // itself.
        db.execSQL("create table "+"categories"
                + " (_id integer primary key autoincrement, " + "_owner_phone_number text, " +
                "_category_title text, " + "_category_local_image_file_path text, " + "_category_online_image_file_path text, " +
                "_category_id text, " + "_category_created_date datetime default current_timestamp, " +
                "_category_updated_date datetime default current_timestamp, " + "_owner_display_name text, _category_times_used integer);");

        // The category is stored by name in _category_name, with no key or constraint tying it to
        // the categories table.
        db.execSQL("create table "+"category_stickers"
                + " (_id integer primary key autoincrement, " + "_owner_phone_number text, " +
                "_sticker_title text, " +
                "_sticker_local_sound_file_path text, " + "_sticker_local_image_file_path text, " +
                "_sticker_online_sound_file_path text, " + "_sticker_online_image_file_path text, " +
                "_sticker_id text, " + "_category_name text, " + "_sticker_created_date datetime default current_timestamp, " +
                "_owner_display_name text, _sticker_times_used integer);");

        // The same sticker columns as the category table, except that it has a sync date and no
        // category name.
        db.execSQL("create table "+"trending_stickers"
                + " (_id integer primary key autoincrement, " + "_owner_phone_number text, " +
                "_sticker_title text, " + "_sticker_local_sound_file_path text, " + "_sticker_local_image_file_path text, " +
                "_sticker_online_sound_file_path text, " + "_sticker_online_image_file_path text, " + "_sticker_id text, " +
                "_sticker_synced_date datetime default current_timestamp, " + "_owner_display_name text, _sticker_times_used integer);");

        // This has the same columns as category_stickers but is a separate table. onUpgrade creates
        // it with the same columns, so keep the two copies in step.
        db.execSQL("create table "+"Online_category_stickers"
                + " (_id integer primary key autoincrement, " + "_owner_phone_number text, " +
                "_sticker_title text, " +
                "_sticker_local_sound_file_path text, " + "_sticker_local_image_file_path text, " +
                "_sticker_online_sound_file_path text, " + "_sticker_online_image_file_path text, " +
                "_sticker_id text, " + "_category_name text, " + "_sticker_created_date datetime default current_timestamp, " +
                "_owner_display_name text, _sticker_times_used integer);");
    }

    /**
     * This runs when the stored version is lower than DATABASE_VERSION. It creates the one table
     * that older databases may lack, and keeps the one a database already has.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // older databases lack the online category stickers table
        db.execSQL("create table if not exists "+"Online_category_stickers"
                + " (_id integer primary key autoincrement, " + "_owner_phone_number text, " +
                "_sticker_title text, " +
                "_sticker_local_sound_file_path text, " + "_sticker_local_image_file_path text, " +
                "_sticker_online_sound_file_path text, " + "_sticker_online_image_file_path text, " +
                "_sticker_id text, " + "_category_name text, " + "_sticker_created_date datetime default current_timestamp, " +
                "_owner_display_name text, _sticker_times_used integer);");
    }
}
