/*
 * Plays short sounds through one SoundPool on the music stream, looked up by sound ids the caller
 * picks, and keeps an optional shared default instance. A sound is loaded once under an id and
 * then played at the device's current music volume. initDefaultMgr creates the default instance
 * and releaseDefaultMgr frees its pool, so getDefaultMgr returns null before init and after
 * release.
 */
package com.evdenia.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

public class AudioMgr
{
	private static AudioMgr sAudioMgr;
	
	private Context mAppContext;
	private SoundPool mSoundPool;
	private AudioManager  mAudioManager;
	/**
	 * Maps the caller's sound id to the sample id that SoundPool.load returns; loading again under
	 * the same id replaces the entry.
	 */
	private Map<Integer, Integer> mSoundPoolMap = new HashMap<Integer, Integer>();

	public AudioMgr(Context appContext, int maxStreams)
	{
		mAppContext = appContext;		
		mSoundPool = new SoundPool(
				maxStreams, AudioManager.STREAM_MUSIC, 0);
		mAudioManager = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
	}

	public static void initDefaultMgr(Context appContext, int maxStreams)
	{
		sAudioMgr = new AudioMgr(appContext, maxStreams);
	}

	public static void releaseDefaultMgr()
	{
		if (sAudioMgr != null)
		{
			sAudioMgr.mSoundPool.release();
			sAudioMgr = null;
		}
	}
	
	public static AudioMgr getDefaultMgr()
	{
		return sAudioMgr;
	}
	
	public void loadSound(int soundResourceId)
	{
		// The resource id doubles as the lookup id.
		loadSound(soundResourceId, soundResourceId);
	}
	
	public void loadSound(int soundId, int soundResourceId) 
	{
		mSoundPoolMap.put(soundId, mSoundPool.load(mAppContext, soundResourceId, 1));
	}

	public int playSound(int soundId, int priority, int loop)
	{
		// Volume is current over max of the music stream, e.g. 6 of 15 gives 0.4 for both
		// channels.
		float streamVolume = mAudioManager.getStreamVolume(
				AudioManager.STREAM_MUSIC);
		streamVolume = streamVolume 
			/ mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// An id never loaded makes get return null, and unboxing it throws NullPointerException;
		// the returned stream id is what stopSound takes.
		int streamId = 
			mSoundPool.play(mSoundPoolMap.get(soundId), 
				streamVolume, streamVolume, priority, loop, 1.0f);
		return streamId;
	}

	public void stopSound(int streamId)
	{
		mSoundPool.stop(streamId);
	}
}
