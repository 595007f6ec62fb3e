package com.ixnerio.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file by URL into saveDir/fileName on a worker thread. The data goes to a ".tmp"
 * file first, renamed when complete, so the final name only ever holds a whole file. The
 * listener is called on the main thread. threadCount is accepted but one thread does the work.
 */
public class DownloadUtil {

	public interface OnDownloadListener {
		void downloadStart(int fileSize);

		void downloadProgress(int downloadedSize);

		void downloadEnd();

		/** Called instead of downloadEnd when the download fails; a paused one reports neither. */
		void downloadFailed();
	}

	private final String mSaveDir;
	private final String mFileName;
	private final String mUrl;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private OnDownloadListener mListener;
	private volatile boolean mPaused;

	public DownloadUtil(int threadCount, String saveDir, String fileName, String url, Context context) {
		mSaveDir = saveDir;
		mFileName = fileName;
		mUrl = url;
	}

	public void setOnDownloadListener(OnDownloadListener listener) {
		mListener = listener;
	}

	public void start() {
		mPaused = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}).start();
	}

	/** Stops the running download; the partial file is deleted and no end is reported. */
	public void pause() {
		mPaused = true;
	}

	private void download() {
		File dir = new File(mSaveDir);
		dir.mkdirs();
		File tmp = new File(dir, mFileName + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtils.e("DownloadUtil: HTTP " + conn.getResponseCode() + " for " + mUrl);
				fail();
				return;
			}
			final int fileSize = conn.getContentLength();
			post(new Runnable() {
				public void run() {
					mListener.downloadStart(fileSize);
				}
			});
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int total = 0;
			int n;
			while (!mPaused && (n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				total += n;
				final int done = total;
				post(new Runnable() {
					public void run() {
						mListener.downloadProgress(done);
					}
				});
			}
			out.close();
			out = null;
			if (mPaused || !tmp.renameTo(new File(dir, mFileName))) {
				tmp.delete();
				fail();
				return;
			}
			post(new Runnable() {
				public void run() {
					mListener.downloadEnd();
				}
			});
		} catch (Exception e) {
			LogUtils.e("DownloadUtil: " + e + " for " + mUrl);
			tmp.delete();
			fail();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void fail() {
		post(new Runnable() {
			public void run() {
				mListener.downloadFailed();
			}
		});
	}

	private void post(Runnable r) {
		if (mListener != null && !mPaused) {
			mMainHandler.post(r);
		}
	}
}
