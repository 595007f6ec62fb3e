/*
 * Wraps one MediaRecorder that records the microphone as AMR narrowband to a given path. start
 * replaces any running recorder, and stop ends and frees it. A null recorder means idle, so stop,
 * release and getAmplitude then do nothing or return 0.
 */
package com.ixnerio.utils;

import android.media.MediaRecorder;

import java.io.File;

/**
 * Records the microphone to an AMR file.
 */
public class SoundRecorder {

	private MediaRecorder mRecorder = null;

	public void start(String path) {
		if (mRecorder != null) {
			release();
		}
		File parent = new File(path).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		mRecorder = new MediaRecorder();
		try {
			// Source, format, encoder and file are set in this order before prepare; any failure
			// frees the recorder and leaves it idle.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(path);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			LogUtils.e("SoundRecorder start failed: " + e);
			release();
		}
	}

	public void stop() {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// thrown when nothing was recorded
			LogUtils.e("SoundRecorder stop failed: " + e);
		}
		release();
	}

	public void release() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * The peak since the last call, scaled from 0-32767 down to about 0-8.
	 */
	public double getAmplitude() {
		if (mRecorder == null) {
			return 0;
		}
		return mRecorder.getMaxAmplitude() / 4096.0;
	}
}
