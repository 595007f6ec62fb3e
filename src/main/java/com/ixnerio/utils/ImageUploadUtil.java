package com.ixnerio.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.ixnerio.contant.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Camera and gallery pictures made ready for upload: scaled down to the screen size and saved as
 * JPEG.
 */
public class ImageUploadUtil {

	public static final String CAMERA_SAVEDIR = Constants.DEFAULT_PATH + "/camera";

	private static final int JPEG_QUALITY = 80;

	public static String createImageName() {
		return System.currentTimeMillis() + ".jpg";
	}

	/** Makes the directory; the camera creates the file itself. */
	public static File createImageFile(String dir, String name) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return new File(folder, name);
	}

	public static Intent intentImageCapture(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	public static Intent intentChooseImg() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	/**
	 * Rewrites the camera's photo in place: scaled to the screen, turned upright from its EXIF
	 * orientation, saved as JPEG. A missing or unreadable file is left as it is.
	 */
	public static void paizhaocreateImagefile(Activity activity, File file) {
		if (file == null || !file.exists()) {
			return;
		}
		DisplayMetrics metric = activity.getResources().getDisplayMetrics();
		Uri uri = Uri.fromFile(file);
		Bitmap bitmap = decodeScaled(activity, uri, metric.widthPixels, metric.heightPixels);
		if (bitmap == null) {
			return;
		}
		bitmap = rotate(bitmap, exifDegrees(file.getPath()));
		save(bitmap, file);
		bitmap.recycle();
	}

	/**
	 * Copies the picked picture (a content: or file: Uri, or a bare path) into a new JPEG under
	 * CAMERA_SAVEDIR, scaled down to at most about screenW x screenH.
	 * 
	 * @return the new file, or null when the picture cannot be read or saved
	 */
	public static File createimagefile(Activity activity, Uri uri, int screenW, int screenH) {
		Bitmap bitmap = decodeScaled(activity, uri, screenW, screenH);
		if (bitmap == null) {
			return null;
		}
		String path = uri.getScheme() == null || "file".equals(uri.getScheme()) ? uri.getPath() : null;
		if (path != null) {
			bitmap = rotate(bitmap, exifDegrees(path));
		}
		File file = createImageFile(CAMERA_SAVEDIR, createImageName());
		boolean ok = save(bitmap, file);
		bitmap.recycle();
		return ok ? file : null;
	}

	private static InputStream open(Activity activity, Uri uri) throws IOException {
		if (uri.getScheme() == null) {
			return new FileInputStream(uri.getPath());
		}
		return activity.getContentResolver().openInputStream(uri);
	}

	private static Bitmap decodeScaled(Activity activity, Uri uri, int maxW, int maxH) {
		InputStream in = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			in = open(activity, uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			// the long side against the long side, so a landscape photo is not cut down twice
			int longSide = Math.max(opts.outWidth, opts.outHeight);
			int shortSide = Math.min(opts.outWidth, opts.outHeight);
			int maxLong = Math.max(Math.max(maxW, maxH), 1);
			int maxShort = Math.max(Math.min(maxW, maxH), 1);
			int sample = 1;
			while (longSide / (sample * 2) >= maxLong || shortSide / (sample * 2) >= maxShort) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			in = open(activity, uri);
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (Exception e) {
			LogUtils.e("ImageUploadUtil decode failed: " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static int exifDegrees(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	private static Bitmap rotate(Bitmap bitmap, int degrees) {
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	private static boolean save(Bitmap bitmap, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		} catch (IOException e) {
			LogUtils.e("ImageUploadUtil save failed: " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
