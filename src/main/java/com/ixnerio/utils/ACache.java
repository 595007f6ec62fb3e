/*
 * Stores strings on disk in a folder named ACache under the app cache dir, one file per key. get
 * returns one shared instance per folder. Because put and getAsString lock on that instance, all
 * reads and writes through it run one at a time within the process.
 */
package com.ixnerio.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * String cache kept as one file per key under the app's cache dir ("ACache").
 */
public class ACache {

	/**
	 * Maps each folder's absolute path to its instance. The map is static, so an instance lives as
	 * long as the process.
	 */
	private static final Map<String, ACache> mInstances = new HashMap<String, ACache>();

	private final File mCacheDir;

	private ACache(File cacheDir) {
		mCacheDir = cacheDir;
	}

	public static synchronized ACache get(Context ctx) {
		// Every Context of the same app resolves to the same folder, so every caller shares one
		// instance.
		File dir = new File(ctx.getCacheDir(), "ACache");
		ACache cache = mInstances.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(dir);
			mInstances.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	private File file(String key) {
		// Names the file after the key's hashCode: "a" has hashCode 97 and is stored in file "97",
		// and a negative hash gives a name like "-5".
		return new File(mCacheDir, String.valueOf(key.hashCode()));
	}

	public synchronized void put(String key, String value) {
		// Creates the folder on the first put. Without it, opening the file fails, the IOException
		// is only printed, and the value is lost.
		if (!mCacheDir.exists()) {
			mCacheDir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file(key));
			// Replaces any earlier value for the key. A null value throws NullPointerException,
			// which the catch does not handle.
			out.write(value.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * @return the stored string, or null when there is none
	 */
	public synchronized String getAsString(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			// Sizes the buffer to the file. The loop repeats because read may return fewer bytes
			// than asked, and it stops at the end of the stream.
			byte[] data = new byte[(int) f.length()];
			int off = 0;
			int n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
			// Uses off rather than data.length, so a file that shrank during the read yields only
			// the bytes actually read.
			return new String(data, 0, off, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Closes quietly: null is skipped and a failure to close is only printed.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
