/*
 * Exposes the app's SQLite tables (profiles, invites, recent chats, messages and the sticker and
 * category tables) as content URIs under one authority. Each request is routed through a shared
 * UriMatcher to a table and, when the URI has a trailing segment, to a row filter: a segment that
 * CommonFunctions.isInteger accepts filters on _id, and any other segment filters on a key column
 * chosen per table. query, insert, update and delete each get their database from the single
 * HollaDatabaseHelper made in onCreate, then report changes through the ContentResolver so that
 * cursors registered by query are told to reload. Two inserts also write to recent_chats: a new
 * profile renames its existing one-to-one chat, and an incoming message raises that chat's unread
 * count.
 */
package wrench.app.holla.content_providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import wrench.app.holla.database_helpers.HollaDatabaseHelper;
import wrench.app.holla.helping_material.CommonFunctions;
import wrench.app.holla.helping_material.PrefManager;
import wrench.app.holla.helping_material.Constants;

public class DataProvider extends ContentProvider {

    /**
     * Each collection URI shares the authority registered in the matcher below, so the path after
     * the authority is all that tells the tables apart; appending a row key to one of these (e.g.
     * CONTENT_URI_PROFILE + "/7") gives the single-row form.
     */
    public static final Uri CONTENT_URI_PROFILE = Uri.parse("content://wrench.app.android.holla.provider/profiles");
    public static final Uri CONTENT_URI_INVITES = Uri.parse("content://wrench.app.android.holla.provider/invites");
    public static final Uri CONTENT_URI_RECENT_CHATS = Uri.parse("content://wrench.app.android.holla.provider/recent_chats");
    public static final Uri CONTENT_URI_MESSAGES = Uri.parse("content://wrench.app.android.holla.provider/messages");
    public static final Uri CONTENT_URI_USER_STICKERS = Uri.parse("content://wrench.app.android.holla.provider/user_stickers");
    public static final Uri CONTENT_URI_CATEGORIES = Uri.parse("content://wrench.app.android.holla.provider/categories");
    public static final Uri CONTENT_URI_CATEGORY_STICKERS = Uri.parse("content://wrench.app.android.holla.provider/category_stickers");
    public static final Uri CONTENT_URI_TRENDING_STICKERS = Uri.parse("content://wrench.app.android.holla.provider/trending_stickers");
    /**
     * This path starts with a capital O, and UriMatcher compares path text exactly, so
     * "online_category_stickers" would not match; it also has no single-row pattern, so only the
     * bare collection URI is accepted.
     */
    public static final Uri CONTENT_ONLINE_URI_STICKERS = Uri.parse("content://wrench.app.android.holla.provider/Online_category_stickers");

    /**
     * Built once per class load and shared by every method, so each URI form is recognised the
     * same way by query, insert, update and delete.
     */
    private static final UriMatcher uriMatcher;
    static {
        // NO_MATCH is the code returned for the root and for any URI whose path fits no pattern;
        // that code has no case in the switches, so such URIs reach their default branches and
        // throw.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // "*" in the next pattern stands for exactly one path segment of any text, so "profiles/7"
        // and "profiles/abc" both match the single form, but "profiles/7/x" matches nothing.
        uriMatcher.addURI("wrench.app.android.holla.provider", "profiles", Constants.Providers.HOLLA_PROFILE_ALL_MATCH_INT);
        uriMatcher.addURI("wrench.app.android.holla.provider", "profiles/*", Constants.Providers.HOLLA_PROFILE_SINGLE_MATCH_INT);

        uriMatcher.addURI("wrench.app.android.holla.provider", "invites", Constants.Providers.HOLLA_INVITES_ALL_MATCH_INT);
        uriMatcher.addURI("wrench.app.android.holla.provider", "invites/*", Constants.Providers.HOLLA_INVITES_SINGLE_MATCH_INT);

        uriMatcher.addURI("wrench.app.android.holla.provider", "recent_chats", Constants.Providers.HOLLA_RECENT_CHATS_ALL_MATCH_INT);
        uriMatcher.addURI("wrench.app.android.holla.provider", "recent_chats/*", Constants.Providers.HOLLA_RECENT_CHATS_SINGLE_MATCH_INT);

        uriMatcher.addURI("wrench.app.android.holla.provider", "messages", Constants.Providers.HOLLA_MESSAGES_ALL_MATCH_INT);
        uriMatcher.addURI("wrench.app.android.holla.provider", "messages/*", Constants.Providers.HOLLA_MESSAGES_SINGLE_MATCH_INT);

        uriMatcher.addURI("wrench.app.android.holla.provider", "user_stickers", Constants.Providers.HOLLA_USER_STICKERS_ALL_MATCH_INT);
        uriMatcher.addURI("wrench.app.android.holla.provider", "user_stickers/*", Constants.Providers.HOLLA_USER_STICKERS_SINGLE_MATCH_INT);

        uriMatcher.addURI("wrench.app.android.holla.provider", "categories", Constants.Providers.HOLLA_CATEGORIES_ALL_MATCH_INT);
        uriMatcher.addURI("wrench.app.android.holla.provider", "categories/*", Constants.Providers.HOLLA_CATEGORIES_SINGLE_MATCH_INT);

        uriMatcher.addURI("wrench.app.android.holla.provider", "category_stickers", Constants.Providers.HOLLA_CATEGORY_STICKERS_ALL_MATCH_INT);
        uriMatcher.addURI("wrench.app.android.holla.provider", "category_stickers/*", Constants.Providers.HOLLA_CATEGORY_STICKERS_SINGLE_MATCH_INT);


        uriMatcher.addURI("wrench.app.android.holla.provider", "trending_stickers", Constants.Providers.HOLLA_TRENDING_STICKERS_ALL_MATCH_INT);
        uriMatcher.addURI("wrench.app.android.holla.provider", "trending_stickers/*", Constants.Providers.HOLLA_TRENDING_STICKERS_SINGLE_MATCH_INT);

        // Only the collection form is registered for this table, unlike the eight tables above,
        // which each get a bare form and a one-segment form.
        uriMatcher.addURI("wrench.app.android.holla.provider", "Online_category_stickers", Constants.Providers.HOLLA_ONLINE_CATEGORY_STICKERS);

    }

    /**
     * Set in onCreate and used by every data method to open the database; it must be assigned
     * before query, insert, update or delete runs.
     */
    private HollaDatabaseHelper mHollaDatabaseHelper;

    /**
     * Only builds the helper and reports success by returning true; no table is opened or read
     * here.
     */
    @Override
    public boolean onCreate() {

        mHollaDatabaseHelper = new HollaDatabaseHelper( getContext() );
        return true;
    }

    /**
     * Builds the table and any row filter from the URI, runs the query with the caller's
     * projection, selection and sort, and returns a cursor that watches the requested URI.
     */
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Using SQLiteQueryBuilder instead of query() method
        SQLiteDatabase db = mHollaDatabaseHelper.getReadableDatabase();
        // SQLiteQueryBuilder combines a filter added with appendWhere with the caller's selection
        // using AND, so a single-row URI still narrows the result when the caller passes extra
        // conditions.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // Collection URIs set only the table, leaving all filtering to the caller's selection;
        // single-row URIs add a filter taken from the last path segment.
        switch(uriMatcher.match(uri)){
            case Constants.Providers.HOLLA_PROFILE_ALL_MATCH_INT:
                qb.setTables("profiles");

                break;
            // Example: "profiles/7" adds the filter _id = 7 when isInteger accepts "7", while a
            // non-integer segment such as "abc" adds _phone_number = 'abc'.
            case Constants.Providers.HOLLA_PROFILE_SINGLE_MATCH_INT:
                qb.setTables("profiles");
                // A segment that passes isInteger is placed in the SQL text unquoted, and every
                // other segment goes through appendWhereEscapeString, which wraps it in single
                // quotes and doubles any quote inside it.
                if(CommonFunctions.isInteger((uri.getLastPathSegment())))
                    qb.appendWhere("_id" + " = " + uri.getLastPathSegment());
                else {
                    qb.appendWhere("_phone_number" + " = ");
                    qb.appendWhereEscapeString(uri.getLastPathSegment());
                }
                break;
            case Constants.Providers.HOLLA_RECENT_CHATS_ALL_MATCH_INT:
                qb.setTables("recent_chats");
                break;
            // The non-integer segment is matched against _chat_id; insert builds chat ids of the
            // form "a###b" and looks them up through this path.
            case Constants.Providers.HOLLA_RECENT_CHATS_SINGLE_MATCH_INT:
                qb.setTables("recent_chats");
                if(CommonFunctions.isInteger((uri.getLastPathSegment())))
                    qb.appendWhere("_id" + " = " + uri.getLastPathSegment());
                else {
                    qb.appendWhere("_chat_id" + " = ");
                    qb.appendWhereEscapeString(uri.getLastPathSegment());
                }
                break;
            case Constants.Providers.HOLLA_MESSAGES_ALL_MATCH_INT:
                qb.setTables("messages");
                break;
            // A non-integer segment matches _chat_id, which is not a per-row key, so
            // "messages/<chat id>" returns every message in that chat.
            case Constants.Providers.HOLLA_MESSAGES_SINGLE_MATCH_INT:
                qb.setTables("messages");
                if(CommonFunctions.isInteger((uri.getLastPathSegment())))
                    qb.appendWhere("_id" + " = " + uri.getLastPathSegment());
                else {
                    qb.appendWhere("_chat_id" + " = ");
                    qb.appendWhereEscapeString(uri.getLastPathSegment());
                }
                break;


            case Constants.Providers.HOLLA_USER_STICKERS_ALL_MATCH_INT:
                qb.setTables("user_stickers");
                break;
            case Constants.Providers.HOLLA_USER_STICKERS_SINGLE_MATCH_INT:
                // User stickers use their _sticker_local_sound_file_path as the text key, so a
                // non-integer segment must equal the stored path exactly to match.
                qb.setTables("user_stickers");
                if(CommonFunctions.isInteger((uri.getLastPathSegment())))
                    qb.appendWhere("_id" + " = " + uri.getLastPathSegment());
                else {
                    qb.appendWhere("_sticker_local_sound_file_path" + " = ");
                    qb.appendWhereEscapeString(uri.getLastPathSegment());
                }
                break;


            case Constants.Providers.HOLLA_TRENDING_STICKERS_ALL_MATCH_INT:
                qb.setTables("trending_stickers");
                break;
            case Constants.Providers.HOLLA_TRENDING_STICKERS_SINGLE_MATCH_INT:
                // Trending stickers here and category stickers below both use _sticker_id as their
                // text key.
                qb.setTables("trending_stickers");
                if(CommonFunctions.isInteger((uri.getLastPathSegment())))
                    qb.appendWhere("_id" + " = " + uri.getLastPathSegment());
                else {
                    qb.appendWhere("_sticker_id" + " = ");
                    qb.appendWhereEscapeString(uri.getLastPathSegment());
                }
                break;

            case Constants.Providers.HOLLA_INVITES_ALL_MATCH_INT:
                qb.setTables("invites");
                break;
            case Constants.Providers.HOLLA_INVITES_SINGLE_MATCH_INT:
                qb.setTables("invites");
                if(CommonFunctions.isInteger((uri.getLastPathSegment())))
                    qb.appendWhere("_id" + " = " + uri.getLastPathSegment());
                else {
                    qb.appendWhere("_phone_number" + " = ");
                    qb.appendWhereEscapeString(uri.getLastPathSegment());
                }
                break;

            case Constants.Providers.HOLLA_CATEGORIES_ALL_MATCH_INT:
                qb.setTables("categories");
                break;
            case Constants.Providers.HOLLA_CATEGORIES_SINGLE_MATCH_INT:
                qb.setTables("categories");
                if(CommonFunctions.isInteger((uri.getLastPathSegment())))
                    qb.appendWhere("_id" + " = " + uri.getLastPathSegment());
                else {
                    qb.appendWhere("_category_id" + " = ");
                    qb.appendWhereEscapeString(uri.getLastPathSegment());
                }
                break;

            case Constants.Providers.HOLLA_CATEGORY_STICKERS_ALL_MATCH_INT:
                qb.setTables("category_stickers");
                break;
            case Constants.Providers.HOLLA_CATEGORY_STICKERS_SINGLE_MATCH_INT:
                qb.setTables("category_stickers");
                if(CommonFunctions.isInteger((uri.getLastPathSegment())))
                    qb.appendWhere("_id" + " = " + uri.getLastPathSegment());
                else {
                    qb.appendWhere("_sticker_id" + " = ");
                    qb.appendWhereEscapeString(uri.getLastPathSegment());
                }
                break;

            // Only the whole table can be read here; any narrowing must come from the caller's
            // selection.
            case Constants.Providers.HOLLA_ONLINE_CATEGORY_STICKERS:
                qb.setTables("Online_category_stickers");
                break;


            // Thrown for NO_MATCH and for any matched code without a case here, so a caller that
            // passes an unknown URI sees an exception rather than an empty cursor.
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // Null groupBy and having mean one row for each matching record.
        Cursor c = qb.query(db, projection, selection,
                selectionArgs, null, null, sortOrder);
        // Registering the requested URI lets a later notifyChange on that URI, or on a URI below
        // it such as the one insert returns, reach this cursor.
        if(getContext()!=null)
            c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    /**
     * Inserts into the table picked by a collection URI and returns that URI with the new row id
     * appended; single-row URIs are not accepted here and fall to the default branch.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // insertOrThrow throws a SQLException on failure, so a failed insert never reaches the
        // side effects or the notification below.
        SQLiteDatabase db = mHollaDatabaseHelper.getWritableDatabase();

        long id;

        switch (uriMatcher.match(uri)){
            // After the profile row is written, this case looks for a chat between the signed-in
            // user and the new profile and copies the profile's _display_name onto it.
            case Constants.Providers.HOLLA_PROFILE_ALL_MATCH_INT:
                id = db.insertOrThrow("profiles", null, values);
                // an existing chat with this profile gets the profile's display name
                String display_name_of_a_profile = values.getAsString("_display_name");
                String phone_number_of_a_profile = values.getAsString("_phone_number");
                // The user's own number comes from PrefManager's stored user id; together with the
                // profile's number it forms the two ends of the chat.
                String phone_number_of_a_user = new PrefManager(getContext()).getUserId();
                // Sorting the two numbers first means both sides of a chat build the same id
                // whatever order they are given in.
                List<String> toSortArrayList = new ArrayList<String>();
                // add all numbers into array list
                toSortArrayList.add(phone_number_of_a_user);
                toSortArrayList.add(phone_number_of_a_profile);
                // sort the array list
                Collections.sort(toSortArrayList, String.CASE_INSENSITIVE_ORDER);
                // build the chat id by joining the sorted numbers with "###"
                StringBuilder stringBuilder = new StringBuilder();
                // Example: numbers "b" (user) and "a" (profile) sort to ["a", "b"], and the loop
                // appends "###b" to give chat id "a###b".
                stringBuilder.append(toSortArrayList.get(0));

                // The list always holds exactly two entries here, so the loop runs once; it would
                // join any longer list with the same separator.
                for(int i=1;i<toSortArrayList.size();i++){
                    stringBuilder.append("###").append(toSortArrayList.get(i));
                }

                // This id is matched against recent_chats._chat_id, so it must be built the same
                // way wherever chat rows are created.
                String chatID = stringBuilder.toString();
                // Going through this provider's own query reuses the single-row routing; a segment
                // that isInteger rejects is compared with _chat_id.
                Cursor recentChatsCursor = query(Uri.withAppendedPath(CONTENT_URI_RECENT_CHATS, chatID), null, null, null, null);
                if(recentChatsCursor!=null){
                    // Only the first matching chat is renamed; if there is no chat yet, nothing
                    // changes and the profile insert still succeeds.
                    if(recentChatsCursor.moveToFirst()){
                        // The row's numeric _id is used for the update so that the integer branch
                        // of update picks exactly one row.
                        int columnID = recentChatsCursor.getInt(recentChatsCursor.getColumnIndex("_id"));
                        // Only _group_name is written, so the chat's other columns, such as its
                        // unread count, are kept.
                        ContentValues updatedRecentChatValues = new ContentValues();
                        updatedRecentChatValues.put("_group_name", display_name_of_a_profile);
                        // now let's update this single chat display name.
                        update(Uri.withAppendedPath(CONTENT_URI_RECENT_CHATS, String.valueOf(columnID)), updatedRecentChatValues, null, null);
                    }
                    recentChatsCursor.close();
                }

                break;
            // Most tables here just insert the given values with no side effects; their
            // notification comes from the shared code after the switch.
            case Constants.Providers.HOLLA_RECENT_CHATS_ALL_MATCH_INT:
                id = db.insertOrThrow("recent_chats", null, values);
                break;
            case Constants.Providers.HOLLA_MESSAGES_ALL_MATCH_INT:
                id = db.insertOrThrow("messages", null, values);
                // only incoming messages raise the unread count
                if((String.valueOf(values.get("_message_direction"))).equals("incoming")){
                    // The counter is raised in SQL on the row whose _chat_id equals the message's
                    // _chat_id, with the id bound as an argument; if no chat row has that id,
                    // nothing is updated.
                    db.execSQL("update "
                            + "recent_chats"
                            + " set " + "_unread_messages_count"
                            + " = " + "_unread_messages_count" + "+1"
                            + " where " + "_chat_id" + " = ?", new Object[] {values.get("_chat_id")});
                    // The above methods make the database to be modified, so we need to notify the observer
                    if(getContext()!=null)
                        getContext().getContentResolver().notifyChange(CONTENT_URI_RECENT_CHATS, null);
                }
                break;

            case Constants.Providers.HOLLA_USER_STICKERS_ALL_MATCH_INT:
                id = db.insertOrThrow("user_stickers", null, values);
                break;

            case Constants.Providers.HOLLA_TRENDING_STICKERS_ALL_MATCH_INT:
                id = db.insertOrThrow("trending_stickers", null, values);
                break;
            case Constants.Providers.HOLLA_INVITES_ALL_MATCH_INT:
                id = db.insertOrThrow("invites", null, values);
                break;

            case Constants.Providers.HOLLA_CATEGORIES_ALL_MATCH_INT:
                id = db.insertOrThrow("categories", null, values);
                break;

            case Constants.Providers.HOLLA_CATEGORY_STICKERS_ALL_MATCH_INT:
                id = db.insertOrThrow("category_stickers", null, values);
                break;

            // The capital-O table is written through the same path as the others; its returned URI
            // has the new id appended to this collection path.
            case Constants.Providers.HOLLA_ONLINE_CATEGORY_STICKERS:
                id = db.insertOrThrow("Online_category_stickers", null, values);
                break;



            // Single-row URIs land here too, because inserting into a specific row is not
            // supported.
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);

        }
        // Return new URI
        Uri insertUri = ContentUris.withAppendedId(uri, id);
        // The above methods make the database to be modified, so we need to notify the observer
        getContext().getContentResolver().notifyChange(insertUri, null);
        // Example: inserting into "messages" with new row id 12 returns "messages/12"; because
        // that URI sits below "messages", cursors watching the collection are also told about the
        // change.
        return insertUri;
    }

    /**
     * Writes values into the table picked by the URI and returns the number of rows changed;
     * collection URIs use the caller's selection, while single-row URIs build their own filter and
     * ignore the caller's selection and arguments.
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // db.update returns the number of rows it changed, which is 0 when nothing matches and is
        // passed straight back to the caller.
        SQLiteDatabase db = mHollaDatabaseHelper.getWritableDatabase();
        int count;
        // Unlike query, the row key is always sent as a bound argument here, so both the integer
        // and the text branch compare it safely as a value.
        switch (uriMatcher.match(uri)){
            case Constants.Providers.HOLLA_PROFILE_ALL_MATCH_INT:
                count = db.update("profiles", values, selection, selectionArgs);
                break;
            // Example: "profiles/7" updates the row with _id 7 when isInteger accepts "7"; any
            // other segment updates every profile whose _phone_number equals it.
            case Constants.Providers.HOLLA_PROFILE_SINGLE_MATCH_INT:
                if(CommonFunctions.isInteger(uri.getLastPathSegment())) {
                    count = db.update("profiles", values,
                            "_id" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }
                else {
                    count = db.update("profiles", values,
                            "_phone_number" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }
                break;
            case Constants.Providers.HOLLA_RECENT_CHATS_ALL_MATCH_INT:
                count = db.update("recent_chats", values, selection, selectionArgs);
                break;
            // insert's profile case calls this with a numeric _id segment, so the integer branch
            // renames just the one chat row.
            case Constants.Providers.HOLLA_RECENT_CHATS_SINGLE_MATCH_INT:
                if(CommonFunctions.isInteger(uri.getLastPathSegment())) {
                    count = db.update("recent_chats", values,
                            "_id" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }
                else {
                    count = db.update("recent_chats", values,
                            "_chat_id" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }
                break;
            case Constants.Providers.HOLLA_MESSAGES_ALL_MATCH_INT:
                count = db.update("messages", values, selection, selectionArgs);
                break;
            // With a text segment this updates every message whose _chat_id matches, which can be
            // many rows.
            case Constants.Providers.HOLLA_MESSAGES_SINGLE_MATCH_INT:
                if(CommonFunctions.isInteger(uri.getLastPathSegment())) {
                    count = db.update("messages", values,
                            "_id" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }
                else {
                    count = db.update("messages", values,
                            "_chat_id" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }
                break;

            case Constants.Providers.HOLLA_USER_STICKERS_ALL_MATCH_INT:
                count = db.update("user_stickers", values, selection, selectionArgs);
                break;
            // The text key for user stickers is the local sound file path, matched exactly.
            case Constants.Providers.HOLLA_USER_STICKERS_SINGLE_MATCH_INT:
                if(CommonFunctions.isInteger(uri.getLastPathSegment())) {
                    count = db.update("user_stickers", values,
                            "_id" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }
                else {
                    count = db.update("user_stickers", values,
                            "_sticker_local_sound_file_path" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }
                break;


            case Constants.Providers.HOLLA_TRENDING_STICKERS_ALL_MATCH_INT:
                count = db.update("trending_stickers", values, selection, selectionArgs);
                break;
            case Constants.Providers.HOLLA_TRENDING_STICKERS_SINGLE_MATCH_INT:
                if(CommonFunctions.isInteger(uri.getLastPathSegment())) {
                    count = db.update("trending_stickers", values,
                            "_id" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }
                else {
                    count = db.update("trending_stickers", values,
                            "_sticker_id" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }
                break;
            // Invites use _phone_number as their text key, the same column profiles use.
            case Constants.Providers.HOLLA_INVITES_ALL_MATCH_INT:
                count = db.update("invites", values, selection, selectionArgs);
                break;
            case Constants.Providers.HOLLA_INVITES_SINGLE_MATCH_INT:
                if(CommonFunctions.isInteger(uri.getLastPathSegment())) {
                    count = db.update("invites", values,
                            "_id" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }
                else {
                    count = db.update("invites", values,
                            "_phone_number" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }
                break;


            case Constants.Providers.HOLLA_CATEGORIES_ALL_MATCH_INT:
                count = db.update("categories", values, selection, selectionArgs);
                break;
            // Categories are the only table keyed by _category_id in the text branch.
            case Constants.Providers.HOLLA_CATEGORIES_SINGLE_MATCH_INT:
                if(CommonFunctions.isInteger(uri.getLastPathSegment())) {
                    count = db.update("categories", values,
                            "_id" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }
                else {
                    count = db.update("categories", values,
                            "_category_id" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }
                break;


            case Constants.Providers.HOLLA_CATEGORY_STICKERS_ALL_MATCH_INT:
                count = db.update("category_stickers", values, selection, selectionArgs);
                break;
            case Constants.Providers.HOLLA_CATEGORY_STICKERS_SINGLE_MATCH_INT:
                if(CommonFunctions.isInteger(uri.getLastPathSegment())) {
                    count = db.update("category_stickers", values,
                            "_id" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }
                else {
                    count = db.update("category_stickers", values,
                            "_sticker_id" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }
                break;
            // Online_category_stickers has no case in this switch, so updating it through its URI
            // throws here.
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // The above methods make the database to be modified, so we need to notify the observer
        if(getContext()!=null)
            getContext().getContentResolver().notifyChange(uri, null);
        // The notification goes to the requested URI, so cursors on that URI or below it are told
        // to reload.
        return count;
    }

    /**
     * Removes rows from the table picked by the URI and returns how many were removed; single-row
     * URIs ignore the caller's selection and arguments.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHollaDatabaseHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)){
            // With a null selection, SQLiteDatabase.delete removes every row in the table and
            // still returns the number removed.
            case Constants.Providers.HOLLA_PROFILE_ALL_MATCH_INT:
                count = db.delete("profiles", selection, selectionArgs);
                break;
            case Constants.Providers.HOLLA_PROFILE_SINGLE_MATCH_INT:
                if(CommonFunctions.isInteger(uri.getLastPathSegment())) {
                    count = db.delete("profiles",
                            "_id" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }else{
                    count = db.delete("profiles",
                            "_phone_number" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }
                break;

            case Constants.Providers.HOLLA_RECENT_CHATS_ALL_MATCH_INT:
                count = db.delete("recent_chats", selection, selectionArgs);
                break;
            case Constants.Providers.HOLLA_RECENT_CHATS_SINGLE_MATCH_INT:
                if(CommonFunctions.isInteger(uri.getLastPathSegment())) {
                    count = db.delete("recent_chats",
                            "_id" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }else{
                    count = db.delete("recent_chats",
                            "_chat_id" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }
                break;

            case Constants.Providers.HOLLA_MESSAGES_ALL_MATCH_INT:
                count = db.delete("messages", selection, selectionArgs);
                break;
            // A text segment deletes every message in that chat, because it is compared with
            // _chat_id.
            case Constants.Providers.HOLLA_MESSAGES_SINGLE_MATCH_INT:
                if(CommonFunctions.isInteger(uri.getLastPathSegment())) {
                    count = db.delete("messages",
                            "_id" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }else{
                    count = db.delete("messages",
                            "_chat_id" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }
                break;

            case Constants.Providers.HOLLA_USER_STICKERS_ALL_MATCH_INT:
                count = db.delete("user_stickers", selection, selectionArgs);
                break;
            // User-sticker rows with a text segment are deleted by their exact local sound file
            // path.
            case Constants.Providers.HOLLA_USER_STICKERS_SINGLE_MATCH_INT:
                if(CommonFunctions.isInteger(uri.getLastPathSegment())) {
                    count = db.delete("user_stickers",
                            "_id" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }else{
                    count = db.delete("user_stickers",
                            "_sticker_local_sound_file_path" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }
                break;

            case Constants.Providers.HOLLA_TRENDING_STICKERS_ALL_MATCH_INT:
                count = db.delete("trending_stickers", selection, selectionArgs);
                break;
            case Constants.Providers.HOLLA_TRENDING_STICKERS_SINGLE_MATCH_INT:
                if(CommonFunctions.isInteger(uri.getLastPathSegment())) {
                    count = db.delete("trending_stickers",
                            "_id" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }else{
                    count = db.delete("trending_stickers",
                            "_sticker_id" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }
                break;

            case Constants.Providers.HOLLA_INVITES_ALL_MATCH_INT:
                count = db.delete("invites", selection, selectionArgs);
                break;
            case Constants.Providers.HOLLA_INVITES_SINGLE_MATCH_INT:
                if(CommonFunctions.isInteger(uri.getLastPathSegment())) {
                    count = db.delete("invites",
                            "_id" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }else{
                    count = db.delete("invites",
                            "_phone_number" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }
                break;


            case Constants.Providers.HOLLA_CATEGORIES_ALL_MATCH_INT:
                count = db.delete("categories", selection, selectionArgs);
                break;
            case Constants.Providers.HOLLA_CATEGORIES_SINGLE_MATCH_INT:
                if(CommonFunctions.isInteger(uri.getLastPathSegment())) {
                    count = db.delete("categories",
                            "_id" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }else{
                    count = db.delete("categories",
                            "_category_id" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }
                break;


            case Constants.Providers.HOLLA_CATEGORY_STICKERS_ALL_MATCH_INT:
                count = db.delete("category_stickers", selection, selectionArgs);
                break;
            case Constants.Providers.HOLLA_CATEGORY_STICKERS_SINGLE_MATCH_INT:
                if(CommonFunctions.isInteger(uri.getLastPathSegment())) {
                    count = db.delete("category_stickers",
                            "_id" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }else{
                    count = db.delete("category_stickers",
                            "_sticker_id" + " = ?",
                            new String[]{uri.getLastPathSegment()});
                }
                break;

            // The capital-O table can be cleared or filtered only through the caller's selection,
            // as it has no single-row URI.
            case Constants.Providers.HOLLA_ONLINE_CATEGORY_STICKERS:
                count = db.delete("Online_category_stickers", selection, selectionArgs);
                break;
            // Unknown URIs and single-row forms for the capital-O table throw here instead of
            // deleting nothing.
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // The above methods make the database to be modified, so we need to notify the observer
        if(getContext()!=null)
            getContext().getContentResolver().notifyChange(uri, null);
        // The notification goes out even when count is 0, so watching cursors reload whether or
        // not any row was removed.
        return count;
    }

    /**
     * Returns null for every URI, so no MIME type is reported for any of these tables or rows.
     */
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }
}
