/*
 * Serializable record of one group's last file update time and id, matching a row of the team_ext
 * table. fromCursor reads the cursor's current row through CursorHelper, using the column names
 * from CDiskDBSchema.TEAM_EXT_TABLE. CDiskDataSource builds or loads one of these per team.
 */
package im.yixin.b.qiye.module.clouddisk.model;

import android.database.Cursor;

import im.yixin.b.qiye.module.clouddisk.helper.CursorHelper;
import im.yixin.b.qiye.module.clouddisk.model.dao.DB.CDiskDBSchema;

import java.io.Serializable;

public class TeamExt implements Serializable{

	private static final long serialVersionUID = 3080987426234754718L;
	
	private String groupId;
	private long filesLastUpdateTime;
	private long filesLastUpdateId;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public long getFilesLastUpdateTime() {
		return filesLastUpdateTime;
	}

	public void setFilesLastUpdateTime(long filesLastUpdateTime) {
		this.filesLastUpdateTime = filesLastUpdateTime;
	}

	public long getFilesLastUpdateId() {
		return filesLastUpdateId;
	}

	public void setFilesLastUpdateId(long filesLastUpdateId) {
		this.filesLastUpdateId = filesLastUpdateId;
	}

	/**
	 * Reads only the current row and neither moves nor closes the cursor, so the caller must
	 * position it first. A column missing from the query throws IllegalArgumentException.
	 */
	public static TeamExt fromCursor(Cursor cursor) {
		CursorHelper helper = new CursorHelper(cursor);
		TeamExt teamExt = new TeamExt();

		teamExt.setGroupId(helper.getString(CDiskDBSchema.TEAM_EXT_TABLE.COLUMN_NAME_GROUP_ID));
		teamExt.setFilesLastUpdateTime(helper.getLong(CDiskDBSchema.TEAM_EXT_TABLE.COLUMN_NAME_FILES_LAST_UPDATE_TIME));
		teamExt.setFilesLastUpdateId(helper.getLong(CDiskDBSchema.TEAM_EXT_TABLE.COLUMN_NAME_FILES_LAST_UPDATE_ID));

		return teamExt;
	}
}
