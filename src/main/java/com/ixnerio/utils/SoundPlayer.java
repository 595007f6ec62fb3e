/*
 * Plays one audio file at a time through a single MediaPlayer, which is reset and reused while it
 * is playing and otherwise released and recreated. When playback finishes the player is stopped
 * but kept until releasePlayer frees it.
 */
package com.ixnerio.utils;

import android.media.MediaPlayer;

import java.io.IOException;

public class SoundPlayer   {

	private MediaPlayer mPlayer = null;	
	
	public boolean startPlay(String paramPath) {
		
		boolean flag=false;
		
		if (!FileTools.isFileExist(paramPath)) {
			LogUtils.e("paramPath file is not exist!");
			return flag;
		}
		
		// Reset returns a playing player to its idle state, so setDataSource can accept the new
		// path.
		if (mPlayer!=null && mPlayer.isPlaying()) {
			LogUtils.e("mPlayer reset!");
			mPlayer.reset();	
			
		}
		else {
			LogUtils.e("mPlayer create!");
			if (mPlayer != null) {
				mPlayer.release();
			}
			mPlayer = new MediaPlayer();
		}
		
		try {
			mPlayer.setDataSource(paramPath);
			mPlayer.prepare();
			mPlayer.start();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlay();					
				}
			});
			
			flag=true;
		} catch (IOException e) {
			LogUtils.e("prepare() failed");
		}
		
		
		return flag;
	}
	
	public void releasePlayer() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	public void stopPlay() {
		if (mPlayer != null) {
			mPlayer.stop();
		}	
		
	}

}
