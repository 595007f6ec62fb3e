/*
 * Stores photo upload groups and their photos in a local ORMLite database and reads them back,
 * scoped to the logged-in user and child. Every public method first calls initDataBaseInfo to set
 * the static helper and the two DAOs. The three writing methods are synchronized on the class and
 * share one static connection. Each of them turns autocommit off, writes, then commits, or rolls
 * back and closes the connection when an exception is thrown. Reads load group rows and then
 * attach each group's photos by looking them up through groupId.
 */
package com.ixnerio.utils.db;

import com.ixnerio.MyApplication;
import com.ixnerio.pojo.UpPhotoGroupInfo;
import com.ixnerio.pojo.UpPhotoInfo;
import com.ixnerio.pojo.UserInfo;
import com.ixnerio.utils.LogUtils;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseHelperUtil {

	private final static String DB_NAME = "LoveBabyDatabase";
	private final static int DB_VERSION = 1;

	private static DatabaseHelper mDBHelper = null;
	private static Dao<UpPhotoGroupInfo, String> mUpPhotoGroupInfoDao = null;
	private static Dao<UpPhotoInfo, String> mUpPhotoInfoDao = null;
	/**
	 * Shared by the three synchronized writing methods; each one replaces it with a new connection
	 * before it writes.
	 */
	private static AndroidDatabaseConnection mDBHelperConn = null;

	/**
	 * Deletes the photo row matching the given groupId and path, then updates its group in the
	 * same transaction. Returns false only when an exception is thrown; when a DAO is null nothing
	 * is written and true is returned.
	 */
	public synchronized static boolean deleteUpPhotoInfo(UpPhotoInfo info) {
		boolean ret = true;

		try {
			initDataBaseInfo();
			mDBHelperConn = new AndroidDatabaseConnection(mDBHelper
					.getWritableDatabase(), true);
			mDBHelperConn.setAutoCommit(false);

			if (mDBHelper != null && mDBHelperConn != null
					&& mUpPhotoGroupInfoDao != null && mUpPhotoInfoDao != null) {
				Map<String, Object> photoValue = getCommQueryValue();
				photoValue.put("groupId", info.getGroupId());
				List<UpPhotoInfo> upPhotoInfoList = mUpPhotoInfoDao
						.queryForFieldValues(photoValue);
				UpPhotoInfo deletePhotoInfo = null;
				for (UpPhotoInfo item : upPhotoInfoList) {
					if (item.getGroupId().equals(info.getGroupId())) {
						if (item.getPath().equals(info.getPath())) {
							deletePhotoInfo = item;
							mUpPhotoInfoDao.delete(deletePhotoInfo);
							break;
						}
					}
				}
				// The deleted row is taken out of the in-memory list so that the size check below
				// sees only the photos that are left.
				if (deletePhotoInfo != null) {
					upPhotoInfoList.remove(deletePhotoInfo);
				}

				Map<String, Object> photoGroupValue = getCommQueryValue();
				List<UpPhotoGroupInfo> upPhotoGroupInfoList = mUpPhotoGroupInfoDao
						.queryForFieldValues(photoGroupValue);
				for (UpPhotoGroupInfo item : upPhotoGroupInfoList) {
					if (item.getGroupId().equals(info.getGroupId())) {
						// If no photos remain in the group, the group row is deleted. Otherwise
						// the success count grows by one. For example, with upSum 5, upFailNum 1
						// and upSuccessNum 3, the count becomes 4, and 4 + 1 == 5 sets
						// uploadStatus to 0.
						if (upPhotoInfoList.size() == 0) {
							mUpPhotoGroupInfoDao.delete(item);
						} else {
							item.setUpSuccessNum(item.getUpSuccessNum() + 1);
							if ((item.getUpSuccessNum() + item.getUpFailNum()) == item
									.getUpSum()) {
								item.setUploadStatus(0);
							}
							mUpPhotoGroupInfoDao.createOrUpdate(item);
						}
						break;
					}
				}

				mDBHelperConn.commit(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (mDBHelperConn != null) {
					mDBHelperConn.rollback(null);
					mDBHelperConn.close();
				}
				ret = false;
			} catch (SQLException e1) {
				e1.printStackTrace();
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * Saves a group and all its photos in one transaction. Existing rows are matched first, so
	 * createOrUpdate updates them instead of adding duplicates.
	 */
	public synchronized static boolean insertUpPhotoGroupInfo(
			UpPhotoGroupInfo info) {
		boolean ret = true;

		try {
			initDataBaseInfo();
			if (mDBHelper != null) {
				mDBHelperConn = new AndroidDatabaseConnection(mDBHelper
						.getWritableDatabase(), true);
				mDBHelperConn.setAutoCommit(false);

				if (mUpPhotoGroupInfoDao != null) {
					isContainPhotoGroupInfo(info, false);
					mUpPhotoGroupInfoDao.createOrUpdate(info);
				}

				for (UpPhotoInfo item : info.getPhotoInfoList()) {
					if (mUpPhotoInfoDao != null) {
						isContainPhotoInfo(item);
						mUpPhotoInfoDao.createOrUpdate(item);
					}
				}

				mDBHelperConn.commit(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (mDBHelperConn != null) {
					mDBHelperConn.rollback(null);
					mDBHelperConn.close();
				}
				ret = false;
			} catch (SQLException e1) {
				e1.printStackTrace();
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * Updates an existing group row. The stored mainId is copied in first, and upSum is not added
	 * to, because isOnlyUpdate is true.
	 */
	public synchronized static boolean upDateUpPhotoGroupInfo(
			UpPhotoGroupInfo info) {
		boolean ret = true;

		try {
			initDataBaseInfo();
			mDBHelperConn = new AndroidDatabaseConnection(mDBHelper
					.getWritableDatabase(), true);
			mDBHelperConn.setAutoCommit(false);
			if (mDBHelper != null && mDBHelperConn != null
					&& mUpPhotoGroupInfoDao != null) {
				isContainPhotoGroupInfo(info, true);
				mUpPhotoGroupInfoDao.update(info);
				mDBHelperConn.commit(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (mDBHelperConn != null) {
					mDBHelperConn.rollback(null);
					mDBHelperConn.close();
				}
				ret = false;
			} catch (SQLException e1) {
				e1.printStackTrace();
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * Called at the start of each public method. If getDao throws, the exception is printed and
	 * the DAO field keeps its earlier value, which is null on the first call.
	 */
	private static void initDataBaseInfo() {
		mDBHelper = DatabaseHelper.gainInstance(DB_NAME, DB_VERSION);
		mDBHelper.createTable(UpPhotoGroupInfo.class);
		mDBHelper.createTable(UpPhotoInfo.class);

		try {
			mUpPhotoGroupInfoDao = mDBHelper.getDao(UpPhotoGroupInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			mUpPhotoInfoDao = mDBHelper.getDao(UpPhotoInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds a stored group with the same type and groupId and copies its mainId into src, so a
	 * later write targets that row. Unless isOnlyUpdate is set, the stored upSum is added to
	 * src's. For example, stored 3 plus incoming 2 gives 5. Returns whether a match was found;
	 * query errors are printed and yield false.
	 */
	private static boolean isContainPhotoGroupInfo(UpPhotoGroupInfo src,
			boolean isOnlyUpdate) {
		boolean ret = false;
		try {
			Map<String, Object> photoGroupValue = getCommQueryValue();
			List<UpPhotoGroupInfo> upPhotoGroupInfoList = mUpPhotoGroupInfoDao
					.queryForFieldValues(photoGroupValue);
			for (UpPhotoGroupInfo item : upPhotoGroupInfoList) {
				if (item != null && src != null) {
					if (item.getType() == src.getType()
							&& item.getGroupId().equals(src.getGroupId())) {
						src.setMainId(item.getMainId());
						if (!isOnlyUpdate) {
							src.setUpSum(src.getUpSum() + item.getUpSum());
						}
						ret = true;
						break;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * A photo matches only when groupId, path and upload time are all equal. Its mainId is copied
	 * into src so that createOrUpdate replaces that row.
	 */
	private static boolean isContainPhotoInfo(UpPhotoInfo src) {
		boolean ret = false;
		try {
			Map<String, Object> photoValue = getCommQueryValue();
			List<UpPhotoInfo> upPhotoInfoList = mUpPhotoInfoDao
					.queryForFieldValues(photoValue);
			for (UpPhotoInfo item : upPhotoInfoList) {
				if (item != null
						&& item.getGroupId().equals(src.getGroupId())
						&& item.getPath().equals(src.getPath())
						&& item.getuPTime().equals((src.getuPTime()))) {
					src.setMainId(item.getMainId());
					ret = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Returns the first group returned for this groupId under the current user filter, with its
	 * photo list replaced by the stored photos. Returns null if there is no match or if an
	 * exception is thrown.
	 */
	public static UpPhotoGroupInfo getUpPhotoGroupInfo(String groupId) {
		UpPhotoGroupInfo dest = null;

		try {
			initDataBaseInfo();
			Map<String, Object> photoGroupValue = getCommQueryValue();
			photoGroupValue.put("groupId", groupId);
			List<UpPhotoGroupInfo> upPhotoGroupInfoList = mUpPhotoGroupInfoDao
					.queryForFieldValues(photoGroupValue);
			for (UpPhotoGroupInfo item : upPhotoGroupInfoList) {
				dest = item;
				break;
			}

			if (dest != null) {
				Map<String, Object> photoValue = getCommQueryValue();
				photoValue.put("groupId", groupId);
				List<UpPhotoInfo> upPhotoInfoList = mUpPhotoInfoDao
						.queryForFieldValues(photoValue);
				dest.getPhotoInfoList().clear();
				dest.getPhotoInfoList().addAll(upPhotoInfoList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			dest = null;
		}

		return dest;
	}

	public static UpPhotoGroupInfo getLastUpPhotoGroupInfo(String id, int type) {
		UpPhotoGroupInfo dest = null;
		
		try {
			initDataBaseInfo();
			Map<String, Object> photoGroupValue = getCommQueryValue();
			List<UpPhotoGroupInfo> upPhotoGroupInfoList = mUpPhotoGroupInfoDao
					.queryForFieldValues(photoGroupValue);
			// The loop does not break, so when several groups share this id and type, the last one
			// in query order is returned.
			for (UpPhotoGroupInfo item : upPhotoGroupInfoList) {
				LogUtils.i("DatabaseHelperUtil--getLastUpPhotoGroupInfo--id-->"
						+ item.getId() + ";id:" + id + ";type:" + type);
				if (item.getId().equals(id) && item.getType() == type) {
					dest = item;
					LogUtils
							.i("DatabaseHelperUtil--getLastUpPhotoGroupInfo--upPhotoGroupInfo-->"
									+ dest.getUpSum()
									+ ";mainId:"
									+ dest.getMainId());
				}
			}

			if (dest != null) {
				Map<String, Object> photoValue = getCommQueryValue();
				// Photos are looked up by the group's groupId.
				photoValue.put("groupId", dest.getGroupId());
				List<UpPhotoInfo> upPhotoInfoList = mUpPhotoInfoDao
						.queryForFieldValues(photoValue);
				dest.getPhotoInfoList().clear();
				dest.getPhotoInfoList().addAll(upPhotoInfoList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			dest = null;
		}

		return dest;
	}

	/**
	 * The returned groups have their photos appended from the database. Returns null if an
	 * exception is thrown, and also if either DAO is null.
	 */
	public static List<UpPhotoGroupInfo> getAllUpPhotoGroupInfo() {
		List<UpPhotoGroupInfo> ret = null;

		try {
			initDataBaseInfo();

			if (mUpPhotoGroupInfoDao != null && mUpPhotoInfoDao != null) {
				Map<String, Object> photoGroupValue = getCommQueryValue();
				ret = mUpPhotoGroupInfoDao.queryForFieldValues(photoGroupValue);
				for (UpPhotoGroupInfo item : ret) {
					if (item != null) {
						Map<String, Object> photoValue = getCommQueryValue();
						photoValue.put("groupId", item.getGroupId());
						List<UpPhotoInfo> upPhotoInfoList = mUpPhotoInfoDao
								.queryForFieldValues(photoValue);
						item.getPhotoInfoList().addAll(upPhotoInfoList);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}

		return ret;
	}

	/**
	 * Sets every group's upload status to the given value and resets its fail count. Each group is
	 * saved through upDateUpPhotoGroupInfo, so each one is committed in its own transaction.
	 * Returns false if any single update fails or if the group DAO is null.
	 */
	public static boolean initAllUpPhotoGroupInfoStatus(int status) {
		boolean ret = false;

		try {
			initDataBaseInfo();

			if (mUpPhotoGroupInfoDao != null) {
				Map<String, Object> photoGroupValue = getCommQueryValue();
				List<UpPhotoGroupInfo> upPhotoGroupInfoList = mUpPhotoGroupInfoDao
						.queryForFieldValues(photoGroupValue);
				boolean allUpdated = true;
				for (UpPhotoGroupInfo item : upPhotoGroupInfoList) {
					if (item != null) {
						item.setUploadStatus(status);
						item.setUpFailNum(0);
						if (!upDateUpPhotoGroupInfo(item)) {
							allUpdated = false;
						}
					}
				}
				ret = allUpdated;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Returns all photo rows under the current user filter. Returns null if the DAO is null or the
	 * query throws.
	 */
	public static List<UpPhotoInfo> getAllUpPhotoInfo() {
		List<UpPhotoInfo> ret = null;

		try {
			initDataBaseInfo();
			if (mUpPhotoInfoDao != null) {
				Map<String, Object> photoGroupValue = getCommQueryValue();
				ret = mUpPhotoInfoDao.queryForFieldValues(photoGroupValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Builds the base filter that every query uses, with keys userId and childId taken from the
	 * logged-in user. When no user is logged in, the map is empty. Callers add groupId to it where
	 * they need to.
	 */
	private static Map<String, Object> getCommQueryValue() {
		MyApplication mApp = MyApplication.getInstance();
		UserInfo userInfo = mApp.readLoginUser();
		Map<String, Object> ret = new HashMap<String, Object>();
		if (userInfo != null) {
			ret.put("userId", userInfo.getId());
			ret.put("childId", userInfo.getBabyInfo().getId());
		}

		return ret;
	}

	/**
	 * Drops both tables, removing the data for all users. Because initDataBaseInfo calls
	 * createTable on both tables, the next call to any public method runs that again.
	 */
	public static void clearDataBaseData(){
		initDataBaseInfo();
		if(mDBHelper != null){
			mDBHelper.dropTable(UpPhotoGroupInfo.class);
			mDBHelper.dropTable(UpPhotoInfo.class);
		}
	}
}
