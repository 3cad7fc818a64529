/*
 * Central store of compile-time constants for the app, grouped into nested classes by concern: the
 * SQLite schema, the content-provider URIs and match codes, asset keys, file and directory names,
 * request codes, message-kind codes, extra/bundle keys and server endpoints. There is no behaviour
 * and no mutable state; every member is a static final value. String and int constants built only
 * from literals and other constants are inlined by the Java compiler into the classes that read
 * them, so after changing any value every class that uses it must be recompiled.
 */
package wrench.app.holla.helping_material;

/**
 * Classes nested in an interface are implicitly public and static, so each group below is
 * reachable as Constants.Group.NAME without an instance.
 */
public interface Constants 
{
	/**
	 * Schema of the local SQLite database: file name, version and one nested class per table.
	 */
	class Databases
	{
		/**
		 * Schema version number, kept separate from the file name below; any change to the table
		 * classes that alters existing tables needs code elsewhere that reacts to a version
		 * change.
		 */
		public static final int HOLLA_DATABASE_VERSION = 8;
		/**
		 * The database file name; a different name means a different file, so existing rows under
		 * the old name are no longer read.
		 */
		public static final String HOLLA_DATABASE_NAME = "holla_android_databases_1.7.db";
		
		/**
		 * Each table class pairs a column name constant with a matching _TYPE constant holding the
		 * SQL type clause, so a CREATE TABLE statement can be built from NAME plus name and type
		 * pairs; changing a name without its type, or the reverse, breaks that pairing.
		 */
		public static class Tables
		{
			/**
			 * Trending stickers, each keyed by its own text sticker id and carrying owner details,
			 * local and online paths for sound and image, a sync time and a use counter.
			 */
			public static class TrendingStickers
			{
				public static final String NAME = "trending_stickers";
				
				/**
				 * In SQLite an integer primary key autoincrement column aliases the rowid and
				 * never reuses a value, even after rows are deleted.
				 */
				public static final String COL_ID = "_id";
				public static final String COL_ID_TYPE = "integer primary key autoincrement";
				
				/**
				 * Named without the COL_ prefix used by the other columns, but it holds a column
				 * name like them; its value is the same "_sticker_id" text used in the category
				 * sticker tables.
				 */
				public static final String STICKER_ID = "_sticker_id";
				public static final String COL_STICKER_ID_TYPE = "text";
				
				public static final String COL_STICKER_TITLE = "_sticker_title";
				public static final String COL_STICKER_TITLE_TYPE = "text";
				
				public static final String COL_OWNER_PHONE_NUMBER = "_owner_phone_number";
				public static final String COL_OWNER_PHONE_NUMBER_TYPE = "text";
				
				public static final String COL_OWNER_DISPLAY_NAME = "_owner_display_name";
				public static final String COL_OWNER_DISPLAY_NAME_TYPE = "text";
				
				public static final String COL_STICKER_LOCAL_SOUND_FILE_PATH = "_sticker_local_sound_file_path";
				public static final String COL_STICKER_LOCAL_SOUND_FILE_PATH_TYPE = "text";
				
				public static final String COL_STICKER_ONLINE_SOUND_FILE_PATH = "_sticker_online_sound_file_path";
				public static final String COL_STICKER_ONLINE_SOUND_FILE_PATH_TYPE = "text";
				
				public static final String COL_STICKER_LOCAL_IMAGE_FILE_PATH = "_sticker_local_image_file_path";
				public static final String COL_STICKER_LOCAL_IMAGE_FILE_PATH_TYPE = "text";
				
				public static final String COL_STICKER_ONLINE_IMAGE_FILE_PATH = "_sticker_online_image_file_path";
				public static final String COL_STICKER_ONLINE_IMAGE_FILE_PATH_TYPE = "text";
				
				/**
				 * With "default current_timestamp" SQLite fills the column with the UTC time of
				 * the insert when the insert leaves it out; later updates do not change it.
				 */
				public static final String COL_STICKER_SYNCED_DATE = "_sticker_synced_date";
				public static final String COL_STICKER_SYNCED_DATE_TYPE = "datetime default current_timestamp";
				
				/**
				 * Plain integer with no default, so a row inserted without this column holds NULL
				 * rather than 0.
				 */
				public static final String COL_STICKER_TIMES_USED = "_sticker_times_used";
				public static final String COL_STICKER_TIMES_USED_TYPE = "integer";
			}

			/**
			 * Stickers made by the user: unlike trending stickers there is no sticker id or owner
			 * display name, but there are a sync flag and a created date.
			 */
			public static class UserStickers
			{
				public static final String NAME = "user_stickers";
				
				public static final String COL_ID = "_id";
				public static final String COL_ID_TYPE = "integer primary key autoincrement";
				
				public static final String COL_STICKER_TITLE = "_sticker_title";
				public static final String COL_STICKER_TITLE_TYPE = "text";
				
				public static final String COL_OWNER_PHONE_NUMBER = "_owner_phone_number";
				public static final String COL_OWNER_PHONE_NUMBER_TYPE = "text";
				
				/**
				 * SQLite has no separate boolean storage, so a "boolean" column takes numeric
				 * affinity and holds whatever number or text is written to it.
				 */
				public static final String COL_IS_SYNCED = "_is_synced";
				public static final String COL_IS_SYNCED_TYPE = "boolean";
				
				public static final String COL_STICKER_LOCAL_SOUND_FILE_PATH = "_sticker_local_sound_file_path";
				public static final String COL_STICKER_LOCAL_SOUND_FILE_PATH_TYPE = "text";
				
				public static final String COL_STICKER_ONLINE_SOUND_FILE_PATH = "_sticker_online_sound_file_path";
				public static final String COL_STICKER_ONLINE_SOUND_FILE_PATH_TYPE = "text";
				
				public static final String COL_STICKER_LOCAL_IMAGE_FILE_PATH = "_sticker_local_image_file_path";
				public static final String COL_STICKER_LOCAL_IMAGE_FILE_PATH_TYPE = "text";
				
				public static final String COL_STICKER_ONLINE_IMAGE_FILE_PATH = "_sticker_online_image_file_path";
				public static final String COL_STICKER_ONLINE_IMAGE_FILE_PATH_TYPE = "text";
				
				public static final String COL_STICKER_SYNCED_DATE = "_sticker_synced_date";
				public static final String COL_STICKER_SYNCED_DATE_TYPE = "datetime default current_timestamp";
				
				public static final String COL_STICKER_CREATED_DATE = "_sticker_created_date";
				public static final String COL_STICKER_CREATED_DATE_TYPE = "datetime default current_timestamp";
				
				public static final String COL_STICKER_TIMES_USED = "_sticker_times_used";
				public static final String COL_STICKER_TIMES_USED_TYPE = "integer";
			}

			/**
			 * Sticker categories keyed by a text category id, with owner details, local and online
			 * image paths, created and updated dates, and a use counter.
			 */
			public static class Categories 
			{
				public static final String NAME = "categories";
				
				public static final String COL_ID = "_id";
				public static final String COL_ID_TYPE = "integer primary key autoincrement";
				
				public static final String COL_CATEGORY_ID = "_category_id";
				public static final String COL_CATEGORY_ID_TYPE = "text";
				
				public static final String COL_CATEGORY_TITLE = "_category_title";
				public static final String COL_CATEGORY_TITLE_TYPE = "text";
				
				public static final String COL_OWNER_PHONE_NUMBER = "_owner_phone_number";
				public static final String COL_OWNER_PHONE_NUMBER_TYPE = "text";
				
				public static final String COL_OWNER_DISPLAY_NAME = "_owner_display_name";
				public static final String COL_OWNER_DISPLAY_NAME_TYPE = "text";
				
				public static final String COL_CATEGORY_LOCAL_IMAGE_FILE_PATH = "_category_local_image_file_path";
				public static final String COL_CATEGORY_LOCAL_IMAGE_FILE_PATH_TYPE = "text";
				
				public static final String COL_CATEGORY_ONLINE_IMAGE_FILE_PATH = "_category_online_image_file_path";
				public static final String COL_CATEGORY_ONLINE_IMAGE_FILE_PATH_TYPE = "text";
				
				public static final String COL_CATEGORY_CREATED_DATE = "_category_created_date";
				public static final String COL_CATEGORY_CREATED_DATE_TYPE = "datetime default current_timestamp";
				
				/**
				 * Its default applies only on insert, so the updated date stays equal to the
				 * created date unless an update writes it explicitly.
				 */
				public static final String COL_CATEGORY_UPDATED_DATE = "_category_updated_date";
				public static final String COL_CATEGORY_UPDATED_DATE_TYPE = "datetime default current_timestamp";
				
				public static final String COL_CATEGORY_TIMES_USED = "_category_times_used";
				public static final String COL_CATEGORY_TIMES_USED_TYPE = "integer";
			}
			
			/**
			 * Stickers inside a category; the link to a category goes through the text column
			 * _category_name, not through the categories table's _id or _category_id.
			 */
			public static class CategoryStickers
			{
				public static final String NAME = "category_stickers";
				
				public static final String COL_ID = "_id";
				public static final String COL_ID_TYPE = "integer primary key autoincrement";
				
				public static final String COL_STICKER_ID = "_sticker_id";
				public static final String COL_STICKER_ID_TYPE = "text";
				
				public static final String COL_STICKER_TITLE = "_sticker_title";
				public static final String COL_STICKER_TITLE_TYPE = "text";
				
				public static final String COL_CATEGORY_NAME = "_category_name";
				public static final String COL_CATEGORY_NAME_TYPE = "text";
				
				public static final String COL_OWNER_PHONE_NUMBER = "_owner_phone_number";
				public static final String COL_OWNER_PHONE_NUMBER_TYPE = "text";
				
				public static final String COL_OWNER_DISPLAY_NAME = "_owner_display_name";
				public static final String COL_OWNER_DISPLAY_NAME_TYPE = "text";
				
				public static final String COL_STICKER_LOCAL_SOUND_FILE_PATH = "_sticker_local_sound_file_path";
				public static final String COL_STICKER_LOCAL_SOUND_FILE_PATH_TYPE = "text";
				
				public static final String COL_STICKER_ONLINE_SOUND_FILE_PATH = "_sticker_online_sound_file_path";
				public static final String COL_STICKER_ONLINE_SOUND_FILE_PATH_TYPE = "text";
				
				public static final String COL_STICKER_LOCAL_IMAGE_FILE_PATH = "_sticker_local_image_file_path";
				public static final String COL_STICKER_LOCAL_IMAGE_FILE_PATH_TYPE = "text";
				
				public static final String COL_STICKER_ONLINE_IMAGE_FILE_PATH = "_sticker_online_image_file_path";
				public static final String COL_STICKER_ONLINE_IMAGE_FILE_PATH_TYPE = "text";
				
				public static final String COL_STICKER_CREATED_DATE = "_sticker_created_date";
				public static final String COL_STICKER_CREATED_DATE_TYPE = "datetime default current_timestamp";
				
				public static final String COL_STICKER_TIMES_USED = "_sticker_times_used";
				public static final String COL_STICKER_TIMES_USED_TYPE = "integer";
			}
			/**
			 * Same column set and values as CategoryStickers under a different table name, so rows
			 * of both tables can be read with the same column constants.
			 */
			public static class OnlineCategoryStickers
			{
				/**
				 * The only table name here with a capital first letter; Providers builds a URI
				 * from it.
				 */
				public static final String NAME = "Online_category_stickers";
				
				public static final String COL_ID = "_id";
				public static final String COL_ID_TYPE = "integer primary key autoincrement";
				
				public static final String COL_STICKER_ID = "_sticker_id";
				public static final String COL_STICKER_ID_TYPE = "text";
				
				public static final String COL_STICKER_TITLE = "_sticker_title";
				public static final String COL_STICKER_TITLE_TYPE = "text";
				
				public static final String COL_CATEGORY_NAME = "_category_name";
				public static final String COL_CATEGORY_NAME_TYPE = "text";
				
				public static final String COL_OWNER_PHONE_NUMBER = "_owner_phone_number";
				public static final String COL_OWNER_PHONE_NUMBER_TYPE = "text";
				
				public static final String COL_OWNER_DISPLAY_NAME = "_owner_display_name";
				public static final String COL_OWNER_DISPLAY_NAME_TYPE = "text";
				
				public static final String COL_STICKER_LOCAL_SOUND_FILE_PATH = "_sticker_local_sound_file_path";
				public static final String COL_STICKER_LOCAL_SOUND_FILE_PATH_TYPE = "text";
				
				public static final String COL_STICKER_ONLINE_SOUND_FILE_PATH = "_sticker_online_sound_file_path";
				public static final String COL_STICKER_ONLINE_SOUND_FILE_PATH_TYPE = "text";
				
				public static final String COL_STICKER_LOCAL_IMAGE_FILE_PATH = "_sticker_local_image_file_path";
				public static final String COL_STICKER_LOCAL_IMAGE_FILE_PATH_TYPE = "text";
				
				public static final String COL_STICKER_ONLINE_IMAGE_FILE_PATH = "_sticker_online_image_file_path";
				public static final String COL_STICKER_ONLINE_IMAGE_FILE_PATH_TYPE = "text";
				
				public static final String COL_STICKER_CREATED_DATE = "_sticker_created_date";
				public static final String COL_STICKER_CREATED_DATE_TYPE = "datetime default current_timestamp";
				
				public static final String COL_STICKER_TIMES_USED = "_sticker_times_used";
				public static final String COL_STICKER_TIMES_USED_TYPE = "integer";
			}
			

			/**
			 * One row per conversation, with a flag for group chats and group fields (admin, name,
			 * picture paths) that only group rows need.
			 */
			public static class RecentChats
			{
				public static final String NAME = "recent_chats";
				
				public static final String COL_ID = "_id";
				public static final String COL_ID_TYPE = "integer primary key autoincrement";
				
				public static final String COL_CHAT_ID = "_chat_id";
				public static final String COL_CHAT_ID_TYPE = "text";
				
				/**
				 * Stored through SQLite numeric affinity like every "boolean" column here.
				 */
				public static final String COL_IS_GROUP = "_is_group";
				public static final String COL_IS_GROUP_TYPE = "boolean";
				
				public static final String COL_LAST_MESSAGE_DATE = "_last_message_date";
				public static final String COL_LAST_MESSAGE_DATE_TYPE = "datetime default current_timestamp";
				
				public static final String COL_DATE_CREATED = "_date_created";
				public static final String COL_DATE_CREATED_TYPE = "datetime default current_timestamp";
				
				/**
				 * Both phone number columns are single text values, so a chat with several senders
				 * or receivers must have them packed into one string by whichever code writes it.
				 */
				public static final String COL_SENDER_PHONE_NUMBERS = "_sender_phone_numbers";
				public static final String COL_SENDER_PHONE_NUMBERS_TYPE = "text";
				
				public static final String COL_RECEIVER_PHONE_NUMBERS = "_receiver_phone_numbers";
				public static final String COL_RECEIVER_PHONE_NUMBERS_TYPE = "text";
				
				public static final String COL_GROUP_ADMIN_PHONE_NUMBER = "_group_admin_phone_number";
				public static final String COL_GROUP_ADMIN_PHONE_NUMBER_TYPE = "text";
				
				public static final String COL_GROUP_NAME = "_group_name";
				public static final String COL_GROUP_NAME_TYPE = "text";
				
				public static final String COL_GROUP_PICTURE_LOCAL_PATH = "_group_picture_local_path";
				public static final String COL_GROUP_PICTURE_LOCAL_PATH_TYPE = "text";
				
				public static final String COL_GROUP_PICTURE_ONLINE_PATH = "_group_picture_online_path";
				public static final String COL_GROUP_PICTURE_ONLINE_PATH_TYPE = "text";
				
				/**
				 * Holds the last-message details as one text value.
				 */
				public static final String COL_LAST_MESSAGES_DETAILS = "_last_messages_details";
				public static final String COL_LAST_MESSAGES_DETAILS_TYPE = "text";
				
				/**
				 * Integer with no default, so it is NULL until a value is written.
				 */
				public static final String COL_UNREAD_MESSAGES_COUNT = "_unread_messages_count";
				public static final String COL_UNREAD_MESSAGES_COUNT_TYPE = "integer";
			}
			
			/**
			 * One row per message; the chat it belongs to is found through the text _chat_id,
			 * which uses the same column name as in RecentChats.
			 */
			public static class Messages 
			{
				public static final String NAME = "messages";
				
				public static final String COL_ID = "_id";
				public static final String COL_ID_TYPE = "integer primary key autoincrement";
				
				public static final String COL_MESSAGE = "_message";
				public static final String COL_MESSAGE_TYPE = "text";
				
				public static final String COL_SENDER_PHONE_NUMBER = "_sender_phone_number";
				public static final String COL_SENDER_PHONE_NUMBER_TYPE = "text";
				
				public static final String COL_CHAT_ID = "_chat_id";
				public static final String COL_CHAT_ID_TYPE = "text";
				
				public static final String COL_MESSAGE_SENDER_NAME = "_message_sender_name";
				public static final String COL_MESSAGE_SENDER_NANE_TYPE = "text";
				
				/**
				 * Direction, kind and status are all text columns, so they hold strings rather
				 * than the numeric codes in MessageKind.
				 */
				public static final String COL_MESSAGE_DIRECTION = "_message_direction";
				public static final String COL_MESSAGE_DIRECTION_TYPE = "text";
				
				public static final String COL_MESSAGE_KIND = "_message_kind";
				public static final String COL_MESSAGE_KIND_TYPE = "text";
				
				public static final String COL_MESSAGE_STATUS = "_message_status";
				public static final String COL_MESSAGE_STATUS_TYPE = "text";
				
				/**
				 * Filled with the insert time when the inserting code does not give a sent or
				 * received time.
				 */
				public static final String COL_DATE_SENT_OR_RECEIVED = "_date_sent_or_received";
				public static final String COL_DATE_SENT_OR_RECEIVED_TYPE = "datetime default current_timestamp";
			}
			
			/**
			 * Contact and user profiles keyed by text phone number, with names, default status, a
			 * registration code and local and online picture paths.
			 */
			public static class Profiles 
			{
				public static final String NAME = "profiles";
				
				public static final String COL_ID = "_id";
				public static final String COL_ID_TYPE = "integer primary key autoincrement";
				
				public static final String COL_PHONE_NUMBER = "_phone_number";
				public static final String COL_PHONE_NUMBER_TYPE = "text";
				
				public static final String COL_DISPLAY_NAME = "_display_name";
				public static final String COL_DISPLAY_NAME_TYPE = "text";
				
				public static final String COL_DEFAULT_STATUS = "_default_status";
				public static final String COL_DEFAULT_STATUS_TYPE = "text";
				
				public static final String COL_GCM_REGISTRATION_CODE = "_gcm_registration_code";
				public static final String COL_GCM_REGISTRATION_CODE_TYPE = "text";
				
				public static final String COL_PROFILE_PICTURE_ONLINE_PATH = "_profile_picture_online_path";
				public static final String COL_PROFILE_PICTURE_ONLINE_PATH_TYPE = "text";
				
				public static final String COL_PROFILE_PICTURE_LOCAL_PATH = "_profile_picture_local_path";
				public static final String COL_PROFILE_PICTURE_LOCAL_PATH_TYPE = "text";
				
				public static final String COL_FIRST_NAME = "_first_name";
				public static final String COL_FIRST_NAME_TYPE = "text";
				
				public static final String COL_LAST_NAME = "_last_name";
				public static final String COL_LAST_NAME_TYPE = "text";
				
				public static final String COL_DATE_ADDED = "_date_added";
				public static final String COL_DATE_ADDED_TYPE = "datetime default current_timestamp";
			}
			
			/**
			 * Invited contacts: phone number, display name and the time added.
			 */
			public static class Invites 
			{
				public static final String NAME = "invites";
				
				public static final String COL_ID = "_id";
				public static final String COL_ID_TYPE = "integer primary key autoincrement";
				
				public static final String COL_PHONE_NUMBER = "_phone_number";
				public static final String COL_PHONE_NUMBER_TYPE = "text";
				
				public static final String COL_DISPLAY_NAME = "_display_name";
				public static final String COL_DISPLAY_NAME_TYPE = "text";
				
				public static final String COL_DATE_ADDED = "_date_added";
				public static final String COL_DATE_ADDED_TYPE = "datetime default current_timestamp";
			}
		}
	}
	
	/**
	 * Content-provider addressing: the authority, one path segment per table, the pattern for a
	 * single row, and an integer match code for each pattern.
	 */
	class Providers
	{
		//the content providers data
		public static final String HOLLA_CONTENT_PROVIDER_PROTOCOL_STRING = "content://";
		/**
		 * Android resolves content URIs by their authority, so this string has to equal the
		 * authority the provider is registered under.
		 */
		public static final String HOLLA_CONTENT_PROVIDER_AUTHORITIES = "wrench.app.android.holla.provider";
		
		public static final String HOLLA_TABLE_PROFILES_SUB_LINK = "profiles";
		public static final String HOLLA_TABLE_PROFILES_SUB_LINK_SINGLE = HOLLA_TABLE_PROFILES_SUB_LINK + "/*";
		
		/**
		 * Match codes are only useful while each one is distinct; the table codes run 1 to 16 plus
		 * 17 below, with no value reused.
		 */
		public static final int HOLLA_PROFILE_ALL_MATCH_INT = 1;
		public static final int HOLLA_PROFILE_SINGLE_MATCH_INT = 2;
		
		public static final String HOLLA_TABLE_RECENT_CHATS_SUB_LINK = "recent_chats";
		public static final String HOLLA_TABLE_RECENT_CHATS_SUB_LINK_SINGLE = HOLLA_TABLE_RECENT_CHATS_SUB_LINK + "/*";
		
		public static final int HOLLA_RECENT_CHATS_ALL_MATCH_INT = 3;
		public static final int HOLLA_RECENT_CHATS_SINGLE_MATCH_INT = 4;
		
		public static final String HOLLA_TABLE_MESSAGES_SUB_LINK = "messages";
		public static final String HOLLA_TABLE_MESSAGES_SUB_LINK_SINGLE = HOLLA_TABLE_MESSAGES_SUB_LINK + "/*";
		
		public static final int HOLLA_MESSAGES_ALL_MATCH_INT = 5;
		public static final int HOLLA_MESSAGES_SINGLE_MATCH_INT = 6;
		
		public static final String HOLLA_TABLE_USER_STICKERS_SUB_LINK = "user_stickers";
		public static final String HOLLA_TABLE_USER_STICKERS_SUB_LINK_SINGLE = HOLLA_TABLE_USER_STICKERS_SUB_LINK + "/*";
		
		public static final int HOLLA_USER_STICKERS_ALL_MATCH_INT = 7;
		public static final int HOLLA_USER_STICKERS_SINGLE_MATCH_INT = 8;
		
		public static final String HOLLA_TABLE_TRENDING_STICKERS_SUB_LINK = "trending_stickers";
		public static final String HOLLA_TABLE_TRENDING_STICKERS_SUB_LINK_SINGLE = HOLLA_TABLE_TRENDING_STICKERS_SUB_LINK + "/*";
		
		public static final int HOLLA_TRENDING_STICKERS_ALL_MATCH_INT = 9;
		public static final int HOLLA_TRENDING_STICKERS_SINGLE_MATCH_INT = 10;

		public static final String HOLLA_TABLE_CATEGORIES_SUB_LINK = "categories";
		public static final String HOLLA_TABLE_CATEGORIES_SUB_LINK_SINGLE = HOLLA_TABLE_CATEGORIES_SUB_LINK + "/*";
		
		/**
		 * Categories take 13 and 14 although they are declared after invites, which hold 11 and
		 * 12, so numeric order does not follow declaration order.
		 */
		public static final int HOLLA_CATEGORIES_ALL_MATCH_INT = 13;
		public static final int HOLLA_CATEGORIES_SINGLE_MATCH_INT = 14;
		
		public static final String HOLLA_TABLE_CATEGORY_STICKERS_SUB_LINK = "category_stickers";
		public static final String HOLLA_TABLE_CATEGORY_STICKERS_SUB_LINK_SINGLE = HOLLA_TABLE_CATEGORY_STICKERS_SUB_LINK + "/*";
		
		public static final int HOLLA_CATEGORY_STICKERS_ALL_MATCH_INT = 15;
		public static final int HOLLA_CATEGORY_STICKERS_SINGLE_MATCH_INT = 16;
		
		public static final String HOLLA_TABLE_INVITES_SUB_LINK = "invites";
		public static final String HOLLA_TABLE_INVITES_SUB_LINK_SINGLE = HOLLA_TABLE_INVITES_SUB_LINK + "/*";
		
		public static final int HOLLA_INVITES_ALL_MATCH_INT = 11;
		public static final int HOLLA_INVITES_SINGLE_MATCH_INT = 12;
		
		/**
		 * Each full table URI is protocol, authority, a slash and the table sub-link, so the
		 * profiles one ends in "/profiles"; changing a sub-link changes both the pattern and the
		 * URI built from it.
		 */
		public static final String HOLLA_CONTENT_URI_PROFILES_STRING = HOLLA_CONTENT_PROVIDER_PROTOCOL_STRING + HOLLA_CONTENT_PROVIDER_AUTHORITIES +
																	   "/" + HOLLA_TABLE_PROFILES_SUB_LINK;
		
		public static final String HOLLA_CONTENT_URI_RECENT_CHATS_STRING = HOLLA_CONTENT_PROVIDER_PROTOCOL_STRING + HOLLA_CONTENT_PROVIDER_AUTHORITIES +
				   													       "/" + HOLLA_TABLE_RECENT_CHATS_SUB_LINK;
		
		public static final String HOLLA_CONTENT_URI_MESSAGES_STRING = HOLLA_CONTENT_PROVIDER_PROTOCOL_STRING + HOLLA_CONTENT_PROVIDER_AUTHORITIES +
					   											   		   "/" + HOLLA_TABLE_MESSAGES_SUB_LINK;
		
		public static final String HOLLA_CONTENT_URI_USER_STICKERS_STRING = HOLLA_CONTENT_PROVIDER_PROTOCOL_STRING + HOLLA_CONTENT_PROVIDER_AUTHORITIES +
				   											       "/" + HOLLA_TABLE_USER_STICKERS_SUB_LINK;
		
		public static final String HOLLA_CONTENT_URI_TRENDING_STICKERS_STRING = HOLLA_CONTENT_PROVIDER_PROTOCOL_STRING + HOLLA_CONTENT_PROVIDER_AUTHORITIES +
				   											      			       "/" + HOLLA_TABLE_TRENDING_STICKERS_SUB_LINK;

		public static final String HOLLA_CONTENT_URI_CATEGORIES_STRING = HOLLA_CONTENT_PROVIDER_PROTOCOL_STRING + HOLLA_CONTENT_PROVIDER_AUTHORITIES +
       											      			       "/" + HOLLA_TABLE_CATEGORIES_SUB_LINK;
		
		public static final String HOLLA_CONTENT_URI_CATEGORY_STICKERS_STRING = HOLLA_CONTENT_PROVIDER_PROTOCOL_STRING + HOLLA_CONTENT_PROVIDER_AUTHORITIES +
       											      			       "/" + HOLLA_TABLE_CATEGORY_STICKERS_SUB_LINK;

		/**
		 * Match code for the online category sticker table; unlike the other tables it has no
		 * separate all/single pair.
		 */
		public static final int HOLLA_ONLINE_CATEGORY_STICKERS = 17;
		
		/**
		 * Built from the online table's NAME instead of a sub-link constant, so the path segment
		 * carries the capitalised table name.
		 */
		public static final String HOLLA_ONLINE_STICKER= HOLLA_CONTENT_PROVIDER_PROTOCOL_STRING + HOLLA_CONTENT_PROVIDER_AUTHORITIES +
			       											      			       "/" + Databases.Tables.OnlineCategoryStickers.NAME;
		/**
		 * Holds only the table name, with no protocol or authority, unlike the other _STRING URI
		 * constants in this class.
		 */
		public static final String HOLLA_ONLINE_CONTENT_URI_CATEGORY_STICKERS_STRING = Databases.Tables.OnlineCategoryStickers.NAME;
		
		public static final String HOLLA_CONTENT_URI_INVITES_STRING = HOLLA_CONTENT_PROVIDER_PROTOCOL_STRING + HOLLA_CONTENT_PROVIDER_AUTHORITIES +
				   											      			       "/" + HOLLA_TABLE_INVITES_SUB_LINK;
	}
	
	/**
	 * String keys for asset entries; only the keys are defined here.
	 */
	class AssetIDs
	{
		public static final String HOLLA_ASSETS_VERSION_ID = "assets_version_id";
		public static final String HOLLA_IMAGES_LIST_ID = "images_list_id";
		public static final String HOLLA_STICKERS_ID = "stickers_id";
		public static final String HOLLA_STICKERS_KEYS_ID = "stickers_keys_id";
	}

	/**
	 * File and directory names, counts and request codes used across the app.
	 */
	class App
	{
		public static final String HOLLA_REDUCED_PROFILE_PICTURE_NAME = "profile_picture_reduced.jpg";
		public static final String HOLLA_PROFILE_PICTURE_NAME = "profile_picture.png";
		public static final String HOLLA_NEW_REDUCED_PROFILE_PICTURE_NAME = "new_profile_picture_reduced.jpg";
		public static final String HOLLA_USER_PROFILE_DIRECTORY_NAME = "HollaUserProfile";
		public static final String HOLLA_OTHER_USERS_PROFILE_DIRECTORY_NAME = "HollaOtherUserProfile";
		/**
		 * The shared videos, category stickers and trending stickers directory names all hold the
		 * same value, so they name the same directory whenever they sit under the same parent.
		 */
		public static final String HOLLA_SHARED_VIDEOS_DIRECTORY_NAME = "holla";
		public static final String HOLLA_RECEIVED_STICKERS_DIRECTORY_NAME = "holla_the_app_received";
		public static final String HOLLA_TEMPORARY_FILES_DIRECTORY_NAME = "HollaTemporaryFiles";
		public static final String HOLLA_SHARED_PREFERENCES_NAME = "holla_shared_preferences";
		public static final String HOLLA_REGISTERED_FILE_NAME = "registered_file.txt";
		public static final String HOLLA_REGISTERED_INDICATION_STRING = "registered";
		/**
		 * Asset version value; code comparing it with a stored value would see a change whenever
		 * this text is edited.
		 */
		public static final String HOLLA_ASSETS_VERSION = "testing_4";
		public static final String HOLLA_CATEGORIES_DIRECTORY_NAME = "hollaCategoriesDirectoryname";
		public static final String HOLLA_CATEGORY_STICKERS_DIRECTORY_NAME = "holla";
		public static final String HOLLA_IMAGES_DIRECTORY_NAME = "hollaImageDirectoryName";
		public static final String HOLLA_IMAGE_CATEGORY_ID = "category_images";
		public static final String HOLLA_SOUNDS_DIRECTORY_NAME = "hollaSoundDirectoryname";
		/**
		 * The leading dot hides the directory from default listings on Unix-like file systems,
		 * including Android storage.
		 */
		public static final String HOLLA_MAIN_DIRECTORY_NAME = ".holla_main_directory";
		public static final String HOLLA_TRENDING_STICKERS_DIRECTORY_NAME = "holla";
		public static final String HOLLA_STICKERS_ID = "stickers";
		public static final String HOLLA_STICKERS_DATA_FILE_NAME = "stickers_data_file.txt";
		/**
		 * A fixed count of 50, declared without a unit or meaning in the code itself.
		 */
		public static final int HOLLA_STICKERS_COUNT = 50;
		/**
		 * Page counts for fragment groups; each must match the number of pages an adapter actually
		 * supplies.
		 */
		public static final int HOLLA_REGISTRATION_FRAGMENT_COUNT = 3;
		public static final int HOLLA_STICKERS_FRAGMENT_COUNT = 2;
		public static final int HOLLA_MAIN_FRAGMENT_COUNT = 2;
		public static final int HOLLA_COMMUNICATION_FRAGMENT_COUNT = 2;
		public static final int HOLLA_SELECT_CONTACT_TO_SEND_FRAGMENT_COUNT = 2;
		/**
		 * Request codes 100 to 107, one per kind of request, each distinct so a result handler can
		 * tell which request returned.
		 */
		public static final int HOLLA_SELECTED_AUDIO_FILE_ACTIVITY_RESULT = 100;
		public static final int HOLLA_IMAGE_CAPTURE_ACTIVITY_RESULT = 101;
		public static final int HOLLA_SELECT_PICTURE_ACTIVITY_RESULT = 102;
		public static final int HOLLA_INSERT_CONTACT_ACTIVITY_RESULT = 103;
		public static final int HOLLA_SELECT_VIDEO_ACTIVITY_RESULT = 104;
		public static final int HOLLA_SELECT_FILES_ACTIVITY_RESULT = 105;
		public static final int HOLLA_SELECT_LOCATION_ACTIVITY_RESULT = 106;
		public static final int HOLLA_SELECT_NOTIFICATION_SOUND_ACTIVITY_RESULT = 107;
	}
	
	/**
	 * Share text built by compile-time concatenation into one constant.
	 */
	class SharingMessages
	{
		public static final String HOLLA_SMS_SHARE_MESSAGE = "Holla! I'm using Holla!, the first audio stickers application. Download Holla from Google Play Store."
    			+ "https://play.google.com/store/apps/details?id=wrench.app.holla&hl=en";
	}
	
	/**
	 * String tags for message kinds and directions, plus numeric codes for each kind in each
	 * direction.
	 */
	class MessageKind
	{
		//message kind tags and their numeric values for incoming and outgoing messages
		public static final String HOLLA_NO_MESSAGE = "no_message";
		public static final String HOLLA_TEXT_MESSAGE = "text_message";
		public static final String HOLLA_DEFAULT_SICKER_MESSAGE = "default_sticker_message";
		public static final String HOLLA_STICKER_MESSAGE = "sticker_message";
		public static final String HOLLA_IMAGE_MESSAGE = "image_message";
		public static final String HOLLA_VIDEO_MESSAGE = "video_message";
		public static final String HOLLA_AUDIO_MESSAGE = "audio_message";
		public static final String HOLLA_MESSAGE_INCOMING_DIRECTION = "incoming";
		public static final String HOLLA_MESSAGE_OUTGOING_DIRECTION = "outgoing";
		/**
		 * Base from which every numeric kind code is derived, so changing it shifts all fourteen
		 * codes together.
		 */
		public static final int HOLLA_NUMBER_OF_MESSAGE_KINDS = 14;
		
		/**
		 * Incoming codes run from 14 - 4 = 10 up to 14 + 2 = 16, one per kind in the order no
		 * message, text, default sticker, audio, video, sticker, image.
		 */
		public static final int HOLLA_NO_MESSAGE_INT_INCOMING = HOLLA_NUMBER_OF_MESSAGE_KINDS - 4;
		public static final int HOLLA_TEXT_MESSAGE_INT_INCOMING = HOLLA_NUMBER_OF_MESSAGE_KINDS - 3;
		public static final int HOLLA_DEFAULT_STICKER_MESSAGE_INT_INCOMING = HOLLA_NUMBER_OF_MESSAGE_KINDS - 2;
		public static final int HOLLA_AUDIO_MESSAGE_INT_INCOMING = HOLLA_NUMBER_OF_MESSAGE_KINDS - 1;
		public static final int HOLLA_VIDEO_MESSAGE_INT_INCOMING = HOLLA_NUMBER_OF_MESSAGE_KINDS;
		public static final int HOLLA_STICKER_MESSAGE_INT_INCOMING = HOLLA_NUMBER_OF_MESSAGE_KINDS + 1;
		public static final int HOLLA_IMAGE_MESSAGE_INT_INCOMING = HOLLA_NUMBER_OF_MESSAGE_KINDS + 2;
		
		/**
		 * Outgoing codes continue at 14 + 3 = 17 through 14 + 9 = 23 in the same kind order, so no
		 * incoming code equals an outgoing one and the fourteen values are consecutive.
		 */
		public static final int HOLLA_NO_MESSAGE_INT_OUTGOING = HOLLA_NUMBER_OF_MESSAGE_KINDS + 3;
		public static final int HOLLA_TEXT_MESSAGE_INT_OUTGOING = HOLLA_NUMBER_OF_MESSAGE_KINDS + 4;
		public static final int HOLLA_DEFAULT_STICKER_MESSAGE_INT_OUTGOING = HOLLA_NUMBER_OF_MESSAGE_KINDS + 5;
		public static final int HOLLA_AUDIO_MESSAGE_INT_OUTGOING = HOLLA_NUMBER_OF_MESSAGE_KINDS + 6;
		public static final int HOLLA_VIDEO_MESSAGE_INT_OUTGOING = HOLLA_NUMBER_OF_MESSAGE_KINDS + 7;
		public static final int HOLLA_STICKER_MESSAGE_INT_OUTGOING = HOLLA_NUMBER_OF_MESSAGE_KINDS + 8;
		public static final int HOLLA_IMAGE_MESSAGE_INT_OUTGOING = HOLLA_NUMBER_OF_MESSAGE_KINDS + 9;
		
	}
	
	/**
	 * Keys for passing values between components; each key must be identical on the writing and
	 * reading side.
	 */
	class TAGS
	{
		//other Tags
		public static final String HOLLA_MY_EMAIL_TAG = "my_email";
		public static final String HOLLA_INPUT_EMAIL_REQUIRES = "_email_requires";
		public static final String HOLLA_DISPLAY_TITLE_TAG = "_display_title";
		public static final String HOLLA_INPUT_SOUND_FILE_PATH_TAG = "_input_sound_file_path";
		public static final String HOLLA_OUTPUT_SOUND_FILE_PATH_TAG = "_output_sound_file_path";
		public static final String HOLLA_OUTPUT_IMAGE_FILE_PATH_TAG = "_output_image_file_path";
		
		/**
		 * Has the same text as the _sticker_title column constants, although it is kept with the
		 * tags.
		 */
		public static final String HOLLA_STICKER_TITLE_TAG = "_sticker_title";
		
		//message Tags
		public static final String HOLLA_CHAT_ID_TAG = "chat_id";
		public static final String HOLLA_SENDER_PHONE_NUMBERS_TAG = "sender_phone_numbers";
		public static final String HOLLA_RECEIVER_PHONE_NUMBERS_TAG = "receiver_phone_numbers";
		public static final String HOLLA_IS_GROUP_TAG = "is_group";
		public static final String HOLLA_CREATE_RECENT_CHAT_TAG = "create_recent_chat";
		public static final String HOLLA_MESSAGE_TAG = "message";
		public static final String HOLLA_CONTINUE_TAG = "continue";
		
		//contact Tags
		public static final String HOLLA_INCOMING_FRIEND_REQUEST_TAG = "incoming_friend_request";
	}
	
	/**
	 * Server endpoints and request-related values.
	 */
	class Server
	{
		/**
		 * Base API URL; the endpoint constants below write the full URL out instead of appending
		 * to this one, so moving the server means editing each of them.
		 */
		public static final String HOLLA_ONLINE_SERVER_URL = "https://api.stickerchat.example/holla_apis_controller/";
		public static final String HOLLA_APP_VERSION = "https://api.stickerchat.example/holla_apis_controller/app_version";
		/**
		 * Plain-HTTP address for a server on a local network, separate from the online base URL.
		 */
		public static final String HOLLA_LOCAL_SERVER_URL = "http://192.168.1.6:8080/";
		public static final String HOLLA_ONLINE_VERIFICATION_URL = "https://api.stickerchat.example/holla_apis_controller/verification";
		public static final String HOLLA_ONLINE_REGISTER_URL = "https://api.stickerchat.example/holla_apis_controller/registertion";
		public static final String HOLLA_PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";
		public static final String HOLLA_GLOBAL_NUMBER = "+15555550123";
		public static final String HOLLA_ONLINE_ADD_URL = "https://api.stickerchat.example/holla_apis_controller/add";
	
		//stickers location
		public static final String HOLLA_ONLINE_GET_CATEGORIES_URL = "https://api.stickerchat.example/holla_apis_controller/get_categories";
		public static final String HOLLA_ONLINE_GET_CATEGORY_STICKERS_URL = "https://api.stickerchat.example/holla_apis_controller/get_category_stickers";

		public static final String HOLLA_ONLINE_GET_STICKERS_URL = "https://api.stickerchat.example/holla_apis_controller/GetStickers";
		
		
		public static final String HOLLA_ONLINE_UPLOAD_MEDIA_URL = "https://api.stickerchat.example/holla_apis_controller/upload_media";
		public static final String HOLLA_ONLINE_SEND_URL = "https://api.stickerchat.example/holla_apis_controller/send";
		
		public static final String HOLLA_ONLINE_FIND_USERS_URL = "https://api.stickerchat.example/holla_apis_controller/find_users";
		public static final String HOLLA_WEBSITE_DOMAIN = "http://www.stickerchat-site.example";
		public static final String HOLLA_ONLINE_REGISTER_V1 = "https://api.stickerchat.example/holla_apis_controller/registration_v1";
		public static final String HOLLA_ONLINE_STICKER_SEARCHING_URL = "https://api.stickerchat.example/holla_apis_controller/searchSticker";
			
		
		/**
		 * Holds the same text as HOLLA_ONLINE_SERVER_URL.
		 */
		public static final String HOLLA_APPLICATION_ID = "https://api.stickerchat.example/holla_apis_controller/";
		public static final String HOLLA_SEARCHFRIEND="https://api.stickerchat.example/holla_apis_controller/searchUser";
		public static final String HOLLA_ADDFRIEND="https://api.stickerchat.example/holla_apis_controller/sendFriendRequest";
		public static final String HOLLA_FRIENDSREQUESTS ="https://api.stickerchat.example/holla_apis_controller/get_pf_list";
		public static final String HOLLA_ACCEPT_AND_REJECT="https://api.stickerchat.example/holla_apis_controller/respond_pf_request";
		public static final String CHAT_DELIVERY="https://api.stickerchat.example/holla_apis_controller/chat_delivery_confirm";
		public static final String HOLLA_SignIn_URL="https://api.stickerchat.example/holla_apis_controller/signin";
		/**
		 * Single-character separator, kept as a String so it can be passed directly to String
		 * methods.
		 */
		public static final String HOLLA_OTP_DELIMITER = ":";
		/**
		 * Charset name in the form accepted by String.getBytes(String) and
		 * URLEncoder.encode(String, String).
		 */
		public static final String HOLLA_UTF8_CHARSET = "UTF-8";
		public static final String HOLLA_STICKER_HITS = "https://api.stickerchat.example/holla_apis_controller/setStickerHits";
		public static final String HOLLA_POPULAR_USER = "https://api.stickerchat.example/holla_apis_controller/getPopularUsers";		
		public static final String HOLLA_INTERACT_POPULAR_USER = "https://api.stickerchat.example/holla_apis_controller/interactpopularuser";
				
		
		public static final String HOLLA_QUESTION ="https://api.stickerchat.example/holla_apis_controller/verifySecretAnswer";
		public static final String HOLLA_FORGETPASSWORD="https://api.stickerchat.example/holla_apis_controller/forgotPassword";
		public static final String HOLLA_SET_NEWPASSWORD="https://api.stickerchat.example/holla_apis_controller/resetPassword";
		public static final String HOLLA_GROUPFRIENDS ="https://api.stickerchat.example/holla_apis_controller/getgroupmembers";
		public static final String HOLLA_GROUP_MESSAGES="https://api.stickerchat.example/holla_apis_controller/addmembertogroup";
		public static final String HOLLA_UPDATE_INFO="https://api.stickerchat.example/holla_apis_controller/updateuserinfo";
		
		/**
		 * Static HTML pages served under the same API base path.
		 */
		public static final String HOLLA_TERMS_AND_CONDITION_URL = "https://api.stickerchat.example/holla_apis_controller/html/terms_and_conditions.html";
		public static final String HOLLA_PRIVACY_POLICY_URL = "https://api.stickerchat.example/holla_apis_controller/html/privacy_policy.html";
		/**
		 * Expected verification code length of six characters.
		 */
		public static final int HOLLA_VERFICATION_CODE_LENGTH = 6;
		public static final String HOLLA_SENDSMS_REPORT ="https://api.stickerchat.example/holla_apis_controller/setInvitationLog";
		public static final String HOLLA_REMOVED_MEMBER = "https://api.stickerchat.example/holla_apis_controller/remove_group_member";
		
		public static final String HOLLA_GET_GROUP_NAME = "https://api.stickerchat.example/holla_apis_controller/getChatGroups";
		public static final String HOLLA_DO_HIT_OR_NOT = "https://api.stickerchat.example/holla_apis_controller/popularusersetting";
	}
}
