/*
 * Record of one upload for display. It holds an index, a user, picture counts, a progress ratio, a
 * state, creation time text, local and example picture flags and a local picture id. It also holds
 * year-month, day and hour-minute strings that formateUploadDate derives from createtime. Call
 * setCreatetime before formateUploadDate; until then the three display strings stay "". The id
 * field is reached through both getId/setId and getUploadId/setUploadId.
 */
package com.ixnerio.pojo;

import com.ixnerio.utils.CommonTools;
import com.ixnerio.utils.LogUtils;

import java.util.Date;

/**
 * 上传记录，getPreCount() 与 getTotal() 读的是同一个值
 */
public class UploadRecordInfo extends UploadRecordCommInfo
{
	/**
	 * Upload action codes 0 to 3. Nothing in this class assigns them, and state accepts any int.
	 */
	public static class UploadStatus
	{
		public static final int	UPLOAD_STATUS_NO_ACION		= 0;									// 无动作 默认
		public static final int	UPLOAD_STATUS_CONTINUE		= 1;									// 继续
		public static final int	UPLOAD_STATUS_WAIT_UPLOAD	= 2;									// 等待上传
		public static final int	UPLOAD_STATUS_UPLOADING		= 3;									// 上传中
	}

	/**
	 * Default -1 means no position has been assigned yet.
	 */
	private int					id						= -1;				// 预传记录的位置索引

	private String				userId					= "";

	private int					picCount;

	private int					total						= 0;
	private int					count						= 0;					// 拍到第N张

	/**
	 * Progress ratio stored as given; no range is enforced here.
	 */
	private float				ratio;

	private int					state;

	private String createtime;

	private boolean isPicLoacal;		// 区分是否是本地图片
	private boolean isExample;	//区分是否是示例图片
	/**
	 * Local picture id, read together with the isPicLoacal flag; it defaults to 0.
	 */
	private long picResId;		// 本地图片Id

	private String				mUploadYearMonth				= "";														// yyyy.MM
	private String				mUploadDay						= "";														// dd
	private String				mUploadHourM					= "";														// HH:mm

	/**
	 * Parses createtime with the pattern "yyyy-MM-dd HH:mm" through CommonTools.getDateByFormat,
	 * then formats the resulting milliseconds three ways. For example "2015-06-24 09:05" gives
	 * "2015.06", "24" and "09:05".
	 */
	public void formateUploadDate()
	{
		Date tempDate = CommonTools.getDateByFormat(createtime, "yyyy-MM-dd HH:mm");

		// If parsing yields null, it only logs, and the three display strings keep their previous
		// values.
		if (tempDate == null)
		{
			LogUtils.e("date is null>error!");
		}
		else
		{
			mUploadYearMonth = CommonTools.getStringByFormat(tempDate.getTime(), "yyyy.MM");
			mUploadDay = CommonTools.getStringByFormat(tempDate.getTime(), "dd");
			mUploadHourM = CommonTools.getStringByFormat(tempDate.getTime(), "HH:mm");
		}
	}

	public int getUploadId()
	{
		return id;
	}

	public void setUploadId(int uploadId)
	{
		this.id = uploadId;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public int getPreCount()
	{
		return total;
	}

	public void setPreCount(int preCount)
	{
		this.total = preCount;
	}

	public String getUploadYearMonth()
	{
		return mUploadYearMonth;
	}

	public void setUploadYearMonth(String mUploadYearMonth)
	{
		this.mUploadYearMonth = mUploadYearMonth;
	}

	public String getUploadDay()
	{
		return mUploadDay;
	}

	public void setUploadDay(String mUploadDay)
	{
		this.mUploadDay = mUploadDay;
	}

	public String getUploadHourM()
	{
		return mUploadHourM;
	}

	public void setUploadHourM(String mUploadHourM)
	{
		this.mUploadHourM = mUploadHourM;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getTotal()
	{
		return total;
	}

	public void setTotal(int total)
	{
		this.total = total;
	}

	public float getRatio()
	{
		return ratio;
	}

	public void setRatio(float ratio)
	{
		this.ratio = ratio;
	}

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public int getPicCount()
	{
		return picCount;
	}

	public void setPicCount(int picCount)
	{
		this.picCount = picCount;
	}

	public String getCreatetime()
	{
		return createtime;
	}

	public void setCreatetime(String createtime)
	{
		this.createtime = createtime;
	}

	public boolean isPicLoacal()
	{
		return isPicLoacal;
	}

	public void setPicLoacal(boolean isPicLoacal)
	{
		this.isPicLoacal = isPicLoacal;
	}

	public boolean isExample()
	{
		return isExample;
	}

	public void setExample(boolean isExample)
	{
		this.isExample = isExample;
	}

	public long getPicResId()
	{
		return picResId;
	}

	public void setPicResId(long picResId)
	{
		this.picResId = picResId;
	}


}
