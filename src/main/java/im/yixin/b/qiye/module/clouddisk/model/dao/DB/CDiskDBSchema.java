/*
 * Holds the table names, column names and create and drop statements for two tables:
 * team_file_meta, keyed by file id and version, and team_ext, with one row per group. Model
 * readers such as TeamExt.fromCursor use these column constants, so renaming a column here changes
 * both the DDL and every read. The create statements use "if not exists" and the drops use "if
 * exists", so running either one twice does not fail.
 */
package im.yixin.b.qiye.module.clouddisk.model.dao.DB;

import android.provider.BaseColumns;

public final class CDiskDBSchema {
	private static final String CREATE_TABLE = "create table if not exists ";
	private static final String DROP_TABLE = "drop table if exists ";

	/**
	 * Private constructor, because the class only groups constants.
	 */
	private CDiskDBSchema() {

	}

	public static class TEAM_FILE_META_TABLE implements BaseColumns {

		public static final String TABLE_NAME = "team_file_meta";
		/**
		 * The file id uses the _id name from BaseColumns, the column Android cursor adapters
		 * expect.
		 */
		public static final String COLUMN_NAME_FILE_ID = "_id";
		public static final String COLUMN_NAME_GROUP_ID = "group_id";
		public static final String COLUMN_NAME_PARENT_ID = "parent_id";
		public static final String COLUMN_NAME_FILE_NAME = "file_name";
		public static final String COLUMN_NAME_IS_DIRECTORY = "is_directory";
		public static final String COLUMN_NAME_CREATE_TIME = "create_time";
		public static final String COLUMN_NAME_MODIFY_TIME = "modify_time";
		public static final String COLUMN_NAME_LAST_UPDATE_TIME = "last_update_time";
		public static final String COLUMN_NAME_VERSION = "version";
		public static final String COLUMN_NAME_SIZE = "size";
		public static final String COLUMN_NAME_CHILDREN_NUM = "children_num";
		public static final String COLUMN_NAME_DIRECTORY_NUM = "directory_num";
		public static final String COLUMN_NAME_CREATOR = "creator";
		public static final String COLUMN_NAME_MODIFIER = "modifier";
		public static final String COLUMN_NAME_LAST_UPDATER = "last_updater";
		public static final String COLUMN_NAME_COMMENTS_NUM = "comments_num";
		public static final String COLUMN_NAME_DOMAIN = "domain";
		public static final String COLUMN_NAME_IS_DELETED = "is_deleted";
		public static final String COLUMN_NAME_IS_DIRTY = "is_dirty";
		public static final String COLUMN_NAME_IS_DOWNLOADED = "is_downloaded";
		public static final String COLUMN_NAME_TRANSMIT_ID = "transmit_id";

		/**
		 * The primary key is (file id, version), so one file can have a row per version. SQLite
		 * gives the long and boolean type names numeric affinity. parent_id defaults to 0, domain
		 * defaults to 1, transmit_id defaults to an empty string, and is_deleted, is_dirty and
		 * is_downloaded start at 0.
		 */
		public static final String SQL_CREATE_TEAM_FILE_TABLE = CREATE_TABLE + TABLE_NAME + " ( " + COLUMN_NAME_FILE_ID
		        + " long, " + COLUMN_NAME_GROUP_ID + " varchar(128) not null, " + COLUMN_NAME_PARENT_ID
		        + " long default 0, " + COLUMN_NAME_FILE_NAME + " varchar(256) not null, " + COLUMN_NAME_IS_DIRECTORY
		        + " boolean not null, " + COLUMN_NAME_CREATE_TIME + " long, " + COLUMN_NAME_MODIFY_TIME + " long, "
		        + COLUMN_NAME_LAST_UPDATE_TIME + " long, " + COLUMN_NAME_VERSION + " integer not null, "
		        + COLUMN_NAME_SIZE + " long, " + COLUMN_NAME_CHILDREN_NUM + " long, " + COLUMN_NAME_DIRECTORY_NUM
		        + " long, " + COLUMN_NAME_CREATOR + " varchar(128) not null, " + COLUMN_NAME_MODIFIER
		        + " varchar(128) not null, " + COLUMN_NAME_LAST_UPDATER + " varchar(128) not null, "
		        + COLUMN_NAME_DOMAIN + " int default 1, " + COLUMN_NAME_COMMENTS_NUM + " int, "
		        + COLUMN_NAME_IS_DELETED + " boolean not null default 0, " + COLUMN_NAME_IS_DIRTY
		        + " boolean not null default 0, " + COLUMN_NAME_IS_DOWNLOADED + " boolean not null default 0, "
		        + COLUMN_NAME_TRANSMIT_ID + " varchar(128) not null default '', " + " primary key("
		        + COLUMN_NAME_FILE_ID + "," + COLUMN_NAME_VERSION + ") )";
		/**
		 * Drops only the file table; team_ext has its own drop statement.
		 */
		public static final String SQL_DROP_TEAM_FILE_TABLE = DROP_TABLE + TABLE_NAME;
	}

	public static class TEAM_EXT_TABLE implements BaseColumns {

		public static final String TABLE_NAME = "team_ext";
		/**
		 * The group id is the _id primary key, so each group has at most one row.
		 */
		public static final String COLUMN_NAME_GROUP_ID = "_id";
		public static final String COLUMN_NAME_FILES_LAST_UPDATE_TIME = "files_last_update_time";
		public static final String COLUMN_NAME_FILES_LAST_UPDATE_ID = "files_last_update_id";

		/**
		 * Both update columns can be null and have no default.
		 */
		public static final String SQL_CREATE_TEAM_EXT_TABLE = CREATE_TABLE + TABLE_NAME + " ( " + COLUMN_NAME_GROUP_ID
		        + " varchar(256) not null primary key, " + COLUMN_NAME_FILES_LAST_UPDATE_TIME + " long, "
		        + COLUMN_NAME_FILES_LAST_UPDATE_ID + " long )";

		public static final String SQL_DROP_TEAM_EXT_TABLE = DROP_TABLE + TABLE_NAME;
	}
}
