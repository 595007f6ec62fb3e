/*
 * Static helpers for local storage: creating parent folders, testing, deleting and copying files,
 * reading and setting modification times, renaming, and splitting names and suffixes. Most methods
 * log failures and report them as false, 0, -1 or a fallback string rather than throwing. The
 * creation-time helpers chain together. The string form asks getImageFileCreateTime, which tries
 * the EXIF DateTime tag first and falls back to the file's modification time. The string form then
 * substitutes the current time when neither gives a usable value.
 */
package com.ixnerio.utils;

import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件工具
 * 
 */
public class FileTools {
	public static final String FILE_EXTENSION_SEPARATOR = ".";

	/**
	 * 创建文件夹
	 */
	public static boolean checkFolder(String fullPath) {
		// The result is set true inside the try, so a path whose parent already exists succeeds
		// without creating anything; it turns false only if mkdirs fails or an exception is
		// raised.
		boolean bRet = false;
		try {
			bRet = true;
			File file = new File(fullPath);
			// A path with no parent part, such as a bare file name, gives null here; the
			// NullPointerException that follows is caught and the method returns false.
			File pFile = file.getParentFile();
			if (!pFile.exists()){
				bRet = pFile.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Resolves the public external directory of the given type and creates it if missing; returns
	 * null when it still does not exist afterwards or anything throws, so callers must check for
	 * null.
	 */
	public static File getDirFile(String dir) {
		File file = null;
		try {
			file = Environment.getExternalStoragePublicDirectory(dir);
			if (!file.exists() || !file.isDirectory()) {
				file.mkdirs();
			}
			// The result of mkdirs is ignored; existence is checked again instead, which decides
			// between the directory and null.
			if (!file.exists()) {
				file = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		}
		return file;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param path
	 * @return
	 */
	public static boolean isFileExist(String path) {
		boolean bRet = false;
		try {
			// Any exception, including one from a null path, leaves the result false.
			File f = new File(path);
			bRet = f.exists();
		} catch (Exception e) {

		}
		return bRet;
	}

	/**
	 * 删除文件
	 * 
	 * @param filePath
	 *            文件的路径
	 * @return %文件删除结果
	 */
	public static boolean deleteFile(String filePath) {
		boolean bResult = true;
		try {
			File file = new File(filePath);
			// A missing path and a directory both give false, so only regular files are removed.
			if (file.exists() && file.isFile()) {
				if (!file.delete()) {
					bResult = false;
				}
			} else {
				bResult = false;
			}
		} catch (Exception e) {
			bResult = false;
			e.printStackTrace();
		}

		return bResult;
	}

	/**
	 * 图片判断及文件是否存在
	 * 
	 * @param path
	 *            文件路径
	 * @return
	 */
	public static boolean IsPic(String path) {
		boolean bRet = false;
		if (path == null || "".equals(path)) {
			LogUtils.e("path is null!");
			return bRet;
		} else {
			try {
				File imageFile = new File(path);
				if (imageFile.exists()) {
					// Only the lowercase suffixes .jpg, .png and .jpeg count; .JPG or .gif give
					// false silently, and only .mp4 gets its own log line.
					if (path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".jpeg")) {
						bRet = true;
					} else if (path.endsWith(".mp4")) {
						bRet = false;
						LogUtils.e("file is a video!");
					}
				} else {
					bRet = false;
					LogUtils.e("file is not exist!");
				}
			} catch (Exception e) {
				e.printStackTrace();
				bRet = false;
			}
			return bRet;
		}
	}

	/**
	 * 文件拷贝
	 * 
	 * @param paramFromPath
	 *            拷贝文件路经（源）
	 * @param paramToPath
	 *            拷贝文件路经（目标）
	 * @return
	 */
	public static boolean copyFile(String paramFromPath, String paramToPath) {
		boolean bRet = true;
		InputStream inStream = null;
		FileOutputStream fs = null;
		int byteSum = 0;
		try {
			// Both paths must be non-null and non-empty, otherwise nothing is opened and false is
			// returned.
			if (paramFromPath != null && !"".equals(paramFromPath)
					&& paramToPath != null && !"".equals(paramToPath)) {
				File oldfile = new File(paramFromPath);
				if (!oldfile.exists()) {
					LogUtils.e("file not exists>error!");
					bRet = false;
				} else {

					inStream = new FileInputStream(paramFromPath);
					// 新建目标文件
					File toFile = new File(paramToPath);
					// A destination that is a bare name has no parent, so the NullPointerException
					// here is caught and the copy reports false.
					File pToFile = toFile.getParentFile();
					if (!pToFile.exists()) {
						pToFile.mkdirs();
					}
					// An existing destination file is truncated and overwritten, not appended to.
					fs = new FileOutputStream(paramToPath);
					byte[] buffer = new byte[1444];
					// 一次读取的字节数
					int byteread = 0;
					while ((byteread = inStream.read(buffer)) != -1) {
						byteSum += byteread;
						fs.write(buffer, 0, byteread);
					}
					fs.flush();
				}
			} else {
				LogUtils.e("input param si error!");
				bRet = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		} finally {
			// Streams are closed here after both success and failure; an error while closing also
			// turns the result false.
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (fs != null) {
					fs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				bRet = false;
			}
		}
		return bRet;
	}

	/**
	 * 获取文件后缀名
	 * 
	 */
	public static String getSuffix(String imagePath) {
		if (imagePath == null) {
			return "";
		}
		// The last dot anywhere in the path is used, so "img/a.jpg" gives ".jpg", while "a.jpeg",
		// "a.JPG" and a path with no dot all give ".png".
		int extenPosi = imagePath.lastIndexOf(FILE_EXTENSION_SEPARATOR);
		if (extenPosi == -1) {
			return ".png";
		}
		String strSuffix = imagePath
				.substring(extenPosi);
		if (!".png".equals(strSuffix) && !".jpg".equals(strSuffix)) { // 非图片类型默认取png格式
			strSuffix = ".png";
		}
		return strSuffix;
	}

	/**
	 * 文件最后修改日期
	 * 
	 * @param paramMsDate
	 *            毫秒
	 * @param paramPath
	 *            文件路径
	 * @return
	 */
	public static boolean setFileLastModify(long paramMsDate, String paramPath) {
		boolean bRet = false;
		if (paramPath == null || "".equals(paramPath)) {
			LogUtils.e("paramPath is null>error!");
			return bRet;
		}

		File tempFile = new File(paramPath);
		if (!tempFile.exists()) {
			LogUtils.e("file is not exist!");
			return bRet;
		}

		// File.setLastModified returns false when the file system refuses the change.
		bRet = tempFile.setLastModified(paramMsDate);
		return bRet;
	}

	/**
	 * 文件最后修改日期
	 * 
	 * @param paramFromPath
	 *            拷贝文件路经
	 * @param paramToPath
	 *            目标路径
	 * @return
	 */
	public static boolean setFileLastModify(String paramFromPath,
			String paramToPath) {
		boolean bRet = false;
		if (paramFromPath == null || "".equals(paramFromPath)
				|| paramToPath == null || "".equals(paramToPath)) {
			LogUtils.e("paramFromPath or paramToPath is null>error!");
			return false;
		}

		File tempFile = new File(paramFromPath);
		if (!tempFile.exists()) {
			LogUtils.e("file is not exist!");
			return bRet;
		}

		// Copies the source's modification time onto the destination through the overload above,
		// so the destination must already exist for this to return true.
		bRet = FileTools.setFileLastModify(tempFile.lastModified(), paramToPath);
		return bRet;
	}

	/**
	 * 文件最后一次修改日期
	 * 
	 * @param paramFromPath
	 *            目标文件
	 * @return
	 */
	public static long getFileLastModify(String paramFromPath) {
		// 0 is returned for a blank path or a missing file, which callers below treat as having no
		// time.
		long lastModified = 0;
		if (paramFromPath == null || "".equals(paramFromPath)) {
			LogUtils.e("input param is error!");
			return lastModified;
		}
		File tempFile = new File(paramFromPath);
		if (!tempFile.exists()) {
			LogUtils.e("file is not exist!");
			return lastModified;
		}
		lastModified = tempFile.lastModified();
		return lastModified;
	}

	/**
	 * 通过ExifInterface.TAG_DATETIME获取图片的创建时间
	 * 
	 * @param paramImagePath
	 *            目标文件
	 * @return
	 */
	public static long getImageFileCreateTimeByExif(String paramImagePath) {
		// -1 marks every failure: blank path, missing file, no DateTime tag, unparsable text or an
		// IOException while reading EXIF.
		long createTime = -1;
		if (paramImagePath == null || "".equals(paramImagePath)) {
			LogUtils.e("paramPath is null>error!");
			return createTime;
		}
		File tempFile = new File(paramImagePath);
		if (!tempFile.exists()) {
			LogUtils.e("file is not exist!");
			return createTime;
		}
		try {

			ExifInterface examiner = new ExifInterface(paramImagePath);
			String date = examiner
					.getAttribute(ExifInterface.TAG_DATETIME);
			if (date == null) {
				LogUtils.e("ExifInterface.TAG_DATETIME is null!");
				return createTime;
			}
			// EXIF stores the date as text in this colon-separated pattern with no zone, so it is
			// read in the device's default time zone.
			SimpleDateFormat sFormatter = new SimpleDateFormat(
					"yyyy:MM:dd HH:mm:ss");
			// The ParsePosition overload returns null instead of throwing when the text does not
			// match, and that leaves createTime at -1.
			ParsePosition pos = new ParsePosition(0);
			Date datetime = sFormatter.parse(date, pos);
			if (datetime != null) {
				createTime = datetime.getTime();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return createTime;
	}

	/**
	 * 获取创建时间
	 * 
	 * @param paramImagePath
	 * @return
	 */
	public static long getImageFileCreateTime(String paramImagePath) {
		// 首先从硬件信息获取拍摄的日期
		long lImageCreateDate = getImageFileCreateTimeByExif(paramImagePath);

		// Any negative EXIF result, including a time before 1970, falls back to the modification
		// time, which is 0 when the path is blank or the file is missing.
		if (lImageCreateDate < 0) {
			LogUtils.d("paramImagePath exif info is null,get the lastmodifyDate!");
			lImageCreateDate = getFileLastModify(paramImagePath);
		}
		return lImageCreateDate;

	}

	/**
	 * 创建时间文本
	 * 
	 * @param paramImagePath
	 * @return
	 */
	public static String getImageFileCreateTimeStr(String paramImagePath,
			SimpleDateFormat dateFormate) {
		long datemill = getImageFileCreateTime(paramImagePath);
		// A value of 0 from a missing file is replaced by the current time, so the text never
		// shows the epoch.
		if (datemill < 1) {
			return TimeUtils.getCurrentTimeInString(dateFormate);
		}
		return TimeUtils.getTime(datemill, dateFormate);
	}
	
	/**
	 * Same as above with TimeUtils.DEFAULT_DATE_FORMAT.
	 */
	public static String getImageFileCreateTimeStr(String paramImagePath) {
		return getImageFileCreateTimeStr(paramImagePath, TimeUtils.DEFAULT_DATE_FORMAT);
	}	

	/**
	 * 重命名
	 * 
	 * @param path
	 *            目录路径
	 * @param oldname
	 *            旧名称
	 * @param newname
	 *            新名称
	 */
	public static boolean renameFile(String path, String oldname, String newname) {
		boolean bRet = false;
		if (StringUtils.isBlank(oldname) || StringUtils.isBlank(newname)
				|| StringUtils.isBlank(path)) {
			LogUtils.e("input param is null>error!");
			return false;
		}
		// Equal names return false without touching the disk.
		if (!oldname.equals(newname)) {
			File oldfile = new File(path + "/" + oldname);
			File newfile = new File(path + "/" + newname);
			// An existing target is never overwritten; otherwise renameTo decides the result,
			// which is false when the old file is missing.
			if (newfile.exists()) {
				LogUtils.e("new file is existed already!");
			} else {
				bRet = oldfile.renameTo(newfile);
			}
		} else {
			LogUtils.e("old file is not exist!");
		}

		return bRet;
	}

	/**
	 * 返回不带路径的文件名
	 * 
	 * @param filePath
	 * @return
	 */
	public static String getFileName(String filePath) {
		if (!StringUtils.isBlank(filePath)) {
			// "a/b/c.txt" gives "c.txt"; a path with no separator comes back unchanged.
			int filePosi = filePath.lastIndexOf(File.separator);
			if (filePosi != -1) {
				return filePath.substring(filePosi + 1);
			}
		}
		return filePath;
	}

	/**
	 * 返回不带路径和扩展名的文件名
	 * 
	 * @param filePath
	 * @return
	 */
	public static String getFileNameWithoutExtension(String filePath) {
		if (!StringUtils.isBlank(filePath)) {
			// "x/y.tar.gz" gives "y.tar"; "a.b/c" has its dot before the last separator, so it
			// gives "c" rather than cutting at the directory's dot.
			int extenPosi = filePath.lastIndexOf(".");
			int filePosi = filePath.lastIndexOf(File.separator);
			if (filePosi == -1) {
				return (extenPosi == -1 ? filePath : filePath.substring(0,
						extenPosi));
			}
			if (extenPosi == -1) {
				return filePath.substring(filePosi + 1);
			}
			return (filePosi < extenPosi ? filePath.substring(filePosi + 1,
					extenPosi) : filePath.substring(filePosi + 1));
		}
		return filePath;
	}
}
