/*
 * Loads sound resources into a SoundPool and plays them by caller-chosen id at the device's music
 * volume; a static default instance is created by initDefaultMgr and freed by releaseDefaultMgr.
 */
package com.evdenia.starxscape;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

public class AudioMgr {

	private static AudioMgr sAudioMgr;
	
	private Context mAppContext;
	private SoundPool mSoundPool;	
	private AudioManager mAudioManager;
	/**
	 * Maps each caller sound id to the sample id that SoundPool.load returned.
	 */
	private Map<Integer, Integer> mSoundPoolMap = new HashMap<Integer, Integer>();

	
	public static void initDefaultMgr(Context appContext, int maxChannelStreams) {
		sAudioMgr = new AudioMgr(appContext, maxChannelStreams);		
	}
	
	public static void releaseDefaultMgr() {
		if (sAudioMgr != null) {
			sAudioMgr.mSoundPool.release();
			sAudioMgr = null;		
		}
	}
	
	public static AudioMgr getDefaultMgr() {
		return sAudioMgr;
	}
	
    public AudioMgr(Context appContext, int maxChannelStreams) {
    	mAppContext = appContext;
        mSoundPool = new SoundPool(maxChannelStreams, AudioManager.STREAM_MUSIC, 0);
        mAudioManager = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
    }

	public void loadSound(int resId) {
		// The resource id doubles as the sound id.
		loadSound(resId, resId);
	}
    
	public void loadSound(int soundId, int resId) {
		mSoundPoolMap.put(soundId, mSoundPool.load(mAppContext, resId, 1));
	}
	
    public int playSound(int soundId, int priority, int loop) {
    	
    	// Getting the user sound settings
        float volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volume is the music stream's level as a fraction of its maximum, so level 9 of 15 plays
        // at 0.6 on both channels. An id that was never loaded makes get return null, and unboxing
        // it throws NullPointerException.
        volume = volume / maxVolume;
        
        return mSoundPool.play(mSoundPoolMap.get(soundId), volume, volume, priority, loop, 1f);
    }
    
    public void stopSound(int streamId) {
        mSoundPool.stop(streamId);
    }
    
}
