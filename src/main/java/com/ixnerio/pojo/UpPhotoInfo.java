/*
 * ORMLite-mapped row for one photo queued for upload, stored in table "UpPhotoInfo". It records
 * owner user and child ids from the logged-in user and the groupId shared with its
 * UpPhotoGroupInfo row. It also holds a queue timestamp, the fields that mirror the upload
 * interface, the photo's time, size and local path, an upload status and a compressed flag. mainId
 * is the database key, while id holds the id the upload interface returns.
 */
package com.ixnerio.pojo;

import com.ixnerio.MyApplication;
import com.ixnerio.utils.CommonTools;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "UpPhotoInfo")
public class UpPhotoInfo implements Serializable
{

	/**
	 * generatedId makes the database assign this key on insert, replacing the 0 default.
	 */
	@DatabaseField(generatedId = true)
	private int					mainId			= 0;
	@DatabaseField(columnName = "userId")
	private String				userId			= "";
	@DatabaseField(columnName = "childId")
	private String				childId			= "";

	@DatabaseField(columnName = "groupId")
	private String				groupId			= "";												// 组的标识，用来作为子表关联的对应数据，和id没关系
	/**
	 * Stamped whenever an object is constructed, including when ORMLite builds one during a load;
	 * the stored column value then replaces the stamp.
	 */
	@DatabaseField(columnName = "uPTime")
	private String				uPTime			= CommonTools.getTimeStamp();
	
	// 与接口对应的数据，要保持一致
	@DatabaseField(columnName = "id")
	private String				id				= "";												// 上传接口中返回的数据对应的id
	/**
	 * Has no default, so it stays null until set, unlike parentName, which starts as "".
	 */
	@DatabaseField(columnName = "parentId")
	private String				parentId;															// 父类别的Id
	@DatabaseField(columnName = "parentName")
	private String				parentName		= "";												// 父类别的名字，即组的名字
	/**
	 * Order of the photo within its group; it defaults to 0 until set.
	 */
	@DatabaseField(columnName = "sort")
	private int					sort;																// 照片的顺序
	@DatabaseField(columnName = "type")
	private int					type			= -1;												// 照片的类型

	@DatabaseField(columnName = "photoTime")
	private String				photoTime		= "";												// 照片的创建日期，yyyy-MM-dd HH:mm:ss
	/**
	 * Width and height are kept as strings, and their column names ("mWidth", "mHeight") differ
	 * from the field names, so database queries must use the column names.
	 */
	@DatabaseField(columnName = "mWidth")
	private String				width;																// 宽
	@DatabaseField(columnName = "mHeight")
	private String				height;																// 高
	@DatabaseField(columnName = "path")
	private String				path			= "";												// 照片路径

	/**
	 * Holds an UpPhotoInfo.UploadStatus code; the default 0 means not started, ready, or waiting
	 * for compression.
	 */
	@DatabaseField(columnName = "uploadStatus")
	private int					uploadStatus	= 0;													// 创建的时候确保是没载入的
	/**
	 * Persisted flag that stays false until setCompress(true) is called.
	 */
	@DatabaseField(columnName = "isCompress")
	private boolean				isCompress		= false;												// 是否压缩了


	/**
	 * With no logged-in user, userId and childId stay "". Otherwise both come from the user and
	 * that user's baby info.
	 */
	public UpPhotoInfo()
	{
		UserInfo user = MyApplication.getInstance().readLoginUser();
		if (user != null)
		{
			this.userId = String.valueOf(user.getId());
			this.childId = String.valueOf(user.getBabyInfo().getId());
		}
	}

	public String getParentId()
	{
		return parentId;
	}

	public void setParentId(String parentId)
	{
		this.parentId = parentId;
	}

	public String getParentName()
	{
		return parentName;
	}

	public void setParentName(String parentName)
	{
		this.parentName = parentName;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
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

	public int getSort()
	{
		return sort;
	}

	public void setSort(int sort)
	{
		this.sort = sort;
	}

	public int getUploadStatus()
	{
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus)
	{
		this.uploadStatus = uploadStatus;
	}

	public boolean isCompress()
	{
		return isCompress;
	}

	public void setCompress(boolean isCompress)
	{
		this.isCompress = isCompress;
	}

	public String getPhotoTime()
	{
		return photoTime;
	}

	public void setPhotoTime(String photoTime)
	{
		this.photoTime = photoTime;
	}

	public String getWidth()
	{
		return width;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	public String getHeight()
	{
		return height;
	}

	public void setHeight(String height)
	{
		this.height = height;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public int getMainId()
	{
		return mainId;
	}

	public void setMainId(int mainId)
	{
		this.mainId = mainId;
	}

	public String getuPTime()
	{
		return uPTime;
	}

	public void setuPTime(String uPTime)
	{
		this.uPTime = uPTime;
	}

	/**
	 * Here 2 means failed, while in UpPhotoGroupInfo.UploadStatus 2 means waiting, so check which
	 * class a stored value belongs to.
	 */
	public static class UploadStatus
	{
		public static int	notUpLoad			= 0;					// 还没开始或者准备上传,或者准备压缩
		public static int	isUpLoading			= 1;					// 上传中
		public static int	UpLoadFail			= 2;					// 上传失败
	}
}
