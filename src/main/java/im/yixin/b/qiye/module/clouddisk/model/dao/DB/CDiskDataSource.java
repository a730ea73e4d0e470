/*
 * Single access point for cloud disk storage that pairs database writes done by the table helpers
 * with removal of the local copies held by TeamFileLocalCache. Transactions run on the database
 * that AppDbProvider opens for MatchURI.TEAM_FILE_META. File deletion and saving a team's last
 * update info both follow the same sequence: begin, mark successful, end. Most other methods pass
 * straight through to TeamFileMetaTableHelper.
 */
package im.yixin.b.qiye.module.clouddisk.model.dao.DB;

import android.content.Context;
import android.database.Cursor;

import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.module.clouddisk.TeamFileLocalCache;
import im.yixin.b.qiye.module.clouddisk.model.TeamExt;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.model.dao.table.TeamExtTableHelper;
import im.yixin.b.qiye.module.clouddisk.model.dao.table.TeamFileMetaTableHelper;
import im.yixin.b.qiye.module.clouddisk.util.L;

import java.io.IOException;

public class CDiskDataSource {
	private TeamFileLocalCache mFileLocalCache = null;
	private Context mApp = null;
	private TeamFileMetaTableHelper mTeamFileMetaTableHelper = null;
	private TeamExtTableHelper mTeamExtTableHelper = null;

	public CDiskDataSource(Context application) {
		mFileLocalCache = TeamFileLocalCache.getTeamFileLocalCache();
		mApp = application;
		mTeamFileMetaTableHelper = TeamFileMetaTableHelper.getTeamFileMetaTableHelper();
		mTeamExtTableHelper = TeamExtTableHelper.getTeamExtTableHelper();
	}

	/**
	 * Each of these three methods creates a new AppDbProvider and calls initDb. Callers must
	 * begin, call setTransactionSuccessful only when the work succeeded, and call endTransaction
	 * in finally, as the methods below do.
	 */
	public void beginTransaction() {
		new AppDbProvider().initDb(MatchURI.TEAM_FILE_META).beginTransaction();
	}

	public void endTransaction() {
		new AppDbProvider().initDb(MatchURI.TEAM_FILE_META).endTransaction();
	}

	public void setTransactionSuccessful() {
		new AppDbProvider().initDb(MatchURI.TEAM_FILE_META).setTransactionSuccessful();
	}

	/**
	 * Removes the cached local copy first and then the row. An IOException from the cache is
	 * logged and ignored, so the row is still deleted. The transaction is marked successful only
	 * when the helper reports a change.
	 */
	public boolean deleteTeamFile(TeamFileMeta fileMeta) {
		try {
			mFileLocalCache.deleteCacheItem(fileMeta.genRelativePath());
		} catch (IOException e) {

			e.printStackTrace();
			L.e(this, "Failed to delete cache for file " + fileMeta);
		}
		long fileId = fileMeta.getFileId();
		boolean changed = false;
		try {
			beginTransaction();
			changed = mTeamFileMetaTableHelper.deleteTeamFileMeta(fileMeta);
			if (changed) {
				setTransactionSuccessful();
			}
		} finally {
			endTransaction();
		}
		mTeamFileMetaTableHelper.hasTeamFileMeta(fileId);
		return changed;
	}

	/**
	 * Deletes everything under dirId, depth first. A subdirectory's own row is deleted before
	 * recursing into it, and files go through deleteTeamFile so their cache is cleared too. The
	 * row for dirId itself is kept, and the cursor is closed even if a delete throws.
	 */
	public void deleteGroupFilesInDir(String groupId, long dirId) {
		Cursor cursor = mTeamFileMetaTableHelper.getSubTeamFileMetasCursorByDirId(groupId, dirId);
		try {
			// In an empty directory moveToFirst returns false, so nothing is deleted.
			if (cursor.moveToFirst()) {
				do {
					TeamFileMeta fileMeta = TeamFileMeta.fromCursor(cursor);
					if (fileMeta.isDir()) {
						long subDirId = fileMeta.getFileId();
						mTeamFileMetaTableHelper.deleteTeamFileMeta(fileMeta);
						deleteGroupFilesInDir(groupId, subDirId);
					} else {
						deleteTeamFile(fileMeta);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
	}

	public boolean insertOrUpdateTeamFileMeta(TeamFileMeta fileMeta) {
		return mTeamFileMetaTableHelper.insertOrUpdateTeamFileMeta(fileMeta);
	}

	public TeamFileMeta getRootTeamFileMetaByTeamId(String teamId) {
		return mTeamFileMetaTableHelper.getRootTeamFileMetaByTeamId(teamId);
	}

	public TeamFileMeta getTeamFileMetaById(long fileId, int version) {
		return mTeamFileMetaTableHelper.getTeamFileMetaById(fileId, version);
	}

	public TeamFileMeta getTeamFileMetaById(long fileId) {
		return mTeamFileMetaTableHelper.getTeamFileMetaById(fileId);
	}

	public boolean hasTeamFileMeta(String fileId) {
		return mTeamFileMetaTableHelper.hasTeamFileMeta(fileId);
	}

	public int getTeamFilesCount(String teamId) {
		return mTeamFileMetaTableHelper.getTeamFilesCount(teamId);
	}

	public int getTeamFilesExcludeDirCount(String teamId) {
		return mTeamFileMetaTableHelper.getTeamFilesExcludeDirCount(teamId);
	}

	public long getLastUpdateTimeOfTeamFiles(String teamId) {
		return mTeamFileMetaTableHelper.getLastUpdateTimeOfTeamFiles(teamId);
	}

	public int getTeamFilesCountInDir(String teamId, long dirId) {
		return mTeamFileMetaTableHelper.getTeamFilesCountInDir(teamId, dirId);
	}

	public Cursor getAllDescTeamFileMetasCursorByTeamIdAndDirId(String teamId, long parentId, String orderColumnName,
	        int version) {
		return mTeamFileMetaTableHelper.getAllDescTeamFileMetasCursorByTeamIdAndDirId(teamId, parentId, orderColumnName,
		        version);
	}

	public Cursor getAllAscTeamDirMetasByTeamIdAndDirId(String teamId, long dirId, String orderColumnName,
	        int maxVersion) {
		return mTeamFileMetaTableHelper.getAllAscTeamDirMetasByTeamIdAndDirId(teamId, dirId, orderColumnName,
		        maxVersion);
	}

	public Cursor getAllDescTeamDirMetasByTeamIdAndDirId(String teamId, long dirId, String orderColumnName,
	        int maxVersion) {
		return mTeamFileMetaTableHelper.getAllDescTeamDirMetasByTeamIdAndDirId(teamId, dirId, orderColumnName,
		        maxVersion);
	}

	/**
	 * Loads the group's row or starts a new one, overwrites both values, and commits only if the
	 * helper reports that the write succeeded.
	 */
	public void updateTeamFilesLastUpdateInfo(String teamId, long filesLastUpdateTime, long fileslastUpdateId) {
		beginTransaction();
		try {
			TeamExt teamExt = mTeamExtTableHelper.getTeamExtByTeamId(teamId);
			if (teamExt == null) {
				teamExt = new TeamExt();
				teamExt.setGroupId(teamId);
			}
			teamExt.setFilesLastUpdateTime(filesLastUpdateTime);
			teamExt.setFilesLastUpdateId(fileslastUpdateId);

			if (mTeamExtTableHelper.insertOrUpdateTeamExt(teamExt)) {
				setTransactionSuccessful();
			}
		} finally {
			endTransaction();
		}
	}

	/**
	 * Never returns null. For a group with no stored row, a new unsaved TeamExt is returned with
	 * time 0, and its id is 0 by default.
	 */
	public TeamExt getTeamFilesLastUpdateInfo(String teamId) {
		TeamExt teamExt = mTeamExtTableHelper.getTeamExtByTeamId(teamId);
		if (teamExt == null) {
			teamExt = new TeamExt();
			teamExt.setGroupId(teamId);
			teamExt.setFilesLastUpdateTime(0);
		}
		return teamExt;
	}
}
