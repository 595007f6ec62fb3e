/*
 * ORMLite-mapped row for one photo upload group, stored in table "UpPhotoGroupInfo". It records
 * owner user and child ids, the group's server id, name and type, the counts of photos to upload,
 * succeeded and failed, and an upload state. groupId links the group to UpPhotoInfo rows, which
 * store the same column. The photo list and the navigation fields lack @DatabaseField, so they are
 * not stored and come back empty or null after a load. ORMLite builds loaded rows through the
 * no-arg constructor, then overwrites the stored columns.
 */
package com.ixnerio.pojo;

import com.ixnerio.MyApplication;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "UpPhotoGroupInfo")
public class UpPhotoGroupInfo implements Serializable
{

	/**
	 * generatedId makes the database assign this primary key on insert, replacing the 0 default.
	 * It is separate from both id and groupId.
	 */
	@DatabaseField(generatedId = true)
	private int					mainId				= 0;
	@DatabaseField(columnName = "userId")
	private String				userId				= "";
	@DatabaseField(columnName = "childId")
	private String				childId				= "";
	@DatabaseField(columnName = "groupId")
	private String				groupId				= "";											// 组的标识，用来作为子表关联的对应数据，和id没关系
	/**
	 * The column is named "id" but is an ordinary string column; the row's primary key is mainId.
	 */
	@DatabaseField(columnName = "id")
	private String				id					= "";											// 照片组的id，也是这次上传的父id
	@DatabaseField(columnName = "name")
	private String				name				= "";											// 照片组的name
	@DatabaseField(columnName = "type")
	private int					type				= -1;											// 照片组的type
	/**
	 * The three counters are set independently; no code here keeps upSuccessNum plus upFailNum at
	 * or below upSum.
	 */
	@DatabaseField(columnName = "upSum")
	private int					upSum				= 0;											// 这组照片要上传的总数
	@DatabaseField(columnName = "upSuccessNum")
	private int					upSuccessNum		= 0;											// 成功上传了数目
	@DatabaseField(columnName = "upFailNum")
	private int					upFailNum			= 0;											// 失败上传的数目
	/**
	 * Holds an UploadStatus code; the default 0 matches notUpLoad.
	 */
	@DatabaseField(columnName = "uploadStatus")
	private int					uploadStatus		= 0;											// 创建的时候确保是没载入的

	/**
	 * Not persisted and has no setter. Callers fill it by adding to the list returned from
	 * getPhotoInfoList, which is the live list.
	 */
	private List<UpPhotoInfo>	photoInfoList		= new ArrayList<UpPhotoInfo>();

	/**
	 * Navigation data kept only in memory; it is null unless set and is not restored when a row is
	 * loaded.
	 */
	private Class				toActivity			= null;											// 要跳转到的activity的类
	private String				needFinishActivityName	= null;								// 跳转到toActivity时需要finish的activity名字

	public UpPhotoGroupInfo()
	{
		// With no logged-in user, userId and childId stay "". Otherwise both are taken from the
		// user and that user's baby info.
		UserInfo user = MyApplication.getInstance().readLoginUser();
		if (user != null)
		{
			this.userId = String.valueOf(user.getId());
			this.childId = String.valueOf(user.getBabyInfo().getId());
		}
	}

	public Class getToActivity()
	{
		return toActivity;
	}

	public void setToActivity(Class toActivity)
	{
		this.toActivity = toActivity;
	}

	public String getNeedFinishActivityName()
	{
		return needFinishActivityName;
	}

	public void setNeedFinishActivityName(String needFinishActivityName)
	{
		this.needFinishActivityName = needFinishActivityName;
	}

	public String getGroupId()
	{
		return groupId;
	}

	public void setGroupId(String groupId)
	{
		this.groupId = groupId;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getUpSum()
	{
		return upSum;
	}

	public void setUpSum(int upSum)
	{
		this.upSum = upSum;
	}

	public int getUpSuccessNum()
	{
		return upSuccessNum;
	}

	public void setUpSuccessNum(int upSuccessNum)
	{
		this.upSuccessNum = upSuccessNum;
	}

	public int getUpFailNum()
	{
		return upFailNum;
	}

	public void setUpFailNum(int upFailNum)
	{
		this.upFailNum = upFailNum;
	}

	public int getMainId()
	{
		return mainId;
	}

	public void setMainId(int mainId)
	{
		this.mainId = mainId;
	}

	public List<UpPhotoInfo> getPhotoInfoList()
	{
		return photoInfoList;
	}

	public int getUploadStatus()
	{
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus)
	{
		this.uploadStatus = uploadStatus;
	}

	/**
	 * Codes stored in uploadStatus: 0 not started or ready, 1 uploading, 2 waiting. In
	 * UpPhotoInfo.UploadStatus the value 2 instead means failed.
	 */
	public static class UploadStatus
	{
		public static int	notUpLoad		= 0;										// 还没开始或者准备上传
		public static int	isUpLoading		= 1;										// 上传中
		public static int	waitUpLoad		= 2;										// 等待上传
	}

}
