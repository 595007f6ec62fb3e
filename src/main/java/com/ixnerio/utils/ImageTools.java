/*
 * Static helpers that decode an image file to a Bitmap, read only its pixel size, re-encode it as
 * JPEG bytes, write a Bitmap to a PNG file and test a path's extension. compressImage builds on
 * getBitMapFromPath, and the String size reader checks the path before handing a File to the File
 * overload. Failures are printed or logged and returned as a default ImageSizeInfo, an empty
 * array, null or false rather than thrown.
 */
package com.ixnerio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.ixnerio.pojo.ImageSizeInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTools {
	
	
	/** 
	 * 合并图片
	 * @param firstBitmap
	 * @param secondBitmap
	 * @return
	 */
	@SuppressWarnings("unused")
	private Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap) { 
		int w = secondBitmap.getWidth();
		int h = secondBitmap.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(bitmap);
		// The canvas takes the second bitmap's size; the first is drawn 200 pixels down and the
		// second at the origin over it, so the second covers any overlap and anything outside its
		// bounds is clipped.
		canvas.drawBitmap(firstBitmap, 0, 200, null);
		canvas.drawBitmap(secondBitmap, 0, 0, null);
		return bitmap;
	}
	/** 
	 * 把bitmap数据用bitName 作为名字存到本地
	 * @param bitName
	 * @param mBitmap
	 * @return
	 */
	public static boolean saveMyBitmap(String bitName, Bitmap mBitmap) {
		boolean flag = false;
		FileOutputStream fOut = null;
		try {
			File file = new File(bitName);
			File pFile = file.getParentFile();
			// Missing parent directories are created first, since FileOutputStream cannot open a
			// file inside a directory that does not exist.
			if (!pFile.exists()) {
				pFile.mkdirs();
			}
			// A directory at the target path is deleted and replaced by an empty file; an existing
			// regular file is left for the stream to truncate.
			if (file.exists() && file.isDirectory()) {
				file.delete();
				file.createNewFile();
			} else if(!file.exists()){
				file.createNewFile();
			}
			fOut = new FileOutputStream(file);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// PNG is lossless, so the quality of 100 does not change the output; flag reflects only
		// whether compress succeeded, and flush or close failures do not alter it.
		flag = mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return flag;
	}
	
	
	
	/** 
	 * 读取图片文件的宽高
	 * @param file
	 * @return
	 */
	public static ImageSizeInfo getImageFileSizeInfo(File file)
	  {	    
		ImageSizeInfo imageSizeInfo = new ImageSizeInfo();

		    if (file != null && file.exists()) {
		      Bitmap bitmap = null;

		      FileInputStream fStream = null;
		      try {
		        fStream = new FileInputStream(file);

		        BitmapFactory.Options newOpts = new BitmapFactory.Options();
		        // In bounds-only mode decodeStream reads just the header and fills outWidth and
		        // outHeight without allocating pixel memory, so large images can be measured
		        // cheaply.
		        newOpts.inJustDecodeBounds = true;
		        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		        newOpts.inPurgeable = true;
		        newOpts.inInputShareable = true;		  

		        bitmap = BitmapFactory.decodeStream(fStream, null, newOpts);

		        int w = newOpts.outWidth;
		        int h = newOpts.outHeight;

		        imageSizeInfo.setmWidth(w);
		        imageSizeInfo.setmHeight(h);

		      } catch (Exception e) {
		        e.printStackTrace();
		      }
		      finally {
		        try {
		          if (fStream != null) {
		        	  fStream.close();
		          }
		          if (bitmap != null) {
		            bitmap.recycle();
		          }
		        } catch (IOException e) {
		          e.printStackTrace();
		        }
		      }
		    } else {
		    	LogUtils.e("paramFile is null>error!");
		    }

		    return imageSizeInfo;
	  }
	
	
	/** 
	 * 读取指定路径图片文件的宽高
	 * @param paramPath
	 * @return
	 */
	public static ImageSizeInfo getImageFileSizeInfo(String paramPath){
		ImageSizeInfo imageSizeInfo;
		if (CommonTools.isStringNull(paramPath)) {
			LogUtils.e("paramPath is null>error!");
			return new ImageSizeInfo();
		}
		File  file =new File(paramPath);
		if(!file.exists()){
			return new ImageSizeInfo();
		}
		imageSizeInfo=getImageFileSizeInfo(file);
		return imageSizeInfo;
	}
	
	/**
	 * 按给定质量把图片压缩为JPEG数据
	 */
	@SuppressWarnings("unused")
	public static byte[] compressImage(String inputPath,int maxSize) {
		byte[] bytes;
		if (CommonTools.isStringNull(inputPath)) {
			LogUtils.e("paramInputPath is null>error!");
			return new byte[0];
		}
		Bitmap bitmap=getBitMapFromPath(inputPath);
		if(bitmap==null){
			LogUtils.e("bitmap is null>error!");
			return new byte[0];
		}
		
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
		// maxSize is used as the JPEG quality, which compress expects in 0 to 100; lower values
		// trade detail for fewer bytes.
		if (!bitmap.compress(Bitmap.CompressFormat.JPEG, maxSize, outputStream)) {
			return new byte[0];
		}
		} catch (OutOfMemoryError e) {
			// After an OutOfMemoryError the collector is asked to run and the thread waits 100 ms,
			// then the stream is reset so partial output is discarded before the single retry.
			System.gc();

	        // Make some time for the GC to do its stuff
	        try {
	           Thread.sleep(100);
	        } catch (InterruptedException ie) {
	           ie.printStackTrace();
	        }
	        
	        outputStream.reset();
	        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, maxSize, outputStream)) {
				return new byte[0];
			}
		}
		finally {
			// The decoded bitmap is recycled on every exit path, so callers receive only the
			// bytes.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		bytes = outputStream.toByteArray();		
		return bytes;
	}


	public static Bitmap getBitMapFromPath(String path){
		Bitmap bitmap = null;
		BitmapFactory.Options newOpts = null;
		FileInputStream fStream = null;
		try {
			fStream = new FileInputStream(path);
			newOpts = new BitmapFactory.Options();

			newOpts.inJustDecodeBounds = false;

			// RGB_565 uses 2 bytes per pixel instead of 4, so a 1000x800 image needs about 1.6 MB
			// rather than 3.2 MB; the alpha channel is dropped.
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			newOpts.inPurgeable = true;
			newOpts.inInputShareable = true;
			bitmap = BitmapFactory.decodeStream(fStream, null, newOpts);
		}
		catch (OutOfMemoryError e) {
			System.gc();

	        // Make some time for the GC to do its stuff
	        try {
	           Thread.sleep(100);
	        } catch (InterruptedException ie) {
	           ie.printStackTrace();
	        }
	        
	        // The single retry decodes from the path with the same options; a second
	        // OutOfMemoryError is not caught here.
	        bitmap = BitmapFactory.decodeFile(path, newOpts);
	   }
	    catch (FileNotFoundException e) {
			// A missing or unreadable path leaves bitmap null, which is what the caller gets back.
			e.printStackTrace();
		}
		finally {
			try {
				if (fStream != null) {
					fStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	

	
	/**
	 * 是否为图像文件
	 * 
	 * @param path
	 * @return
	 */
	public static boolean isImage(String path) {
		// The suffix test is case-sensitive: "a.png" passes, while "a.PNG", "a.gif" and null do
		// not.
		return path != null && 
				(path.endsWith(".jpg") 
				|| path.endsWith(".jpeg") 
				|| path.endsWith(".png"));
	}
	
}
