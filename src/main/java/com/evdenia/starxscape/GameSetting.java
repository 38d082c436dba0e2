/*
 * Holds user preferences: sound, which side the controls sit on, the background mode and image
 * index, and how many times the instructions were shown. Field defaults match the fromJson
 * defaults, so missing keys behave like new settings. trackSettings reports each preference except
 * the instruction count as an analytics event, and sends the image index as a name via BgImages.
 */
package com.evdenia.starxscape;

import org.json.JSONException;
import org.json.JSONObject;

class GameSetting
{
	/**
	 * Allowed values for mBackgroundDisplay.
	 */
	public static final int BG_NONE = 0;
	public static final int BG_SHUFFLE = 1;
	public static final int BG_SELECT = 2;

	private boolean mSoundOn = true;
	private boolean mControlsOnRight = true;
	private int mBackgroundDisplay = BG_SHUFFLE;
	private int mBackgroundImageIndex = 0;
	private int mInstructionShownCount = 0;
	
	public GameSetting()
	{
	}
	
	public JSONObject toJson() throws JSONException
	{
		JSONObject jsonObj = new JSONObject();
		
		jsonObj.put("mSoundOn", mSoundOn);
		jsonObj.put("mControlsOnRight", mControlsOnRight);
		jsonObj.put("mBackgroundDisplay", mBackgroundDisplay);
		jsonObj.put("mBackgroundImageIndex", mBackgroundImageIndex);
		jsonObj.put("mInstructionShownCount", mInstructionShownCount);
	
		return jsonObj;
	}	
	
	
	public void fromJson(JSONObject jsonObj) throws JSONException
	{
		mSoundOn = jsonObj.optBoolean("mSoundOn", true);	
		mControlsOnRight = jsonObj.optBoolean("mControlsOnRight", true);	
		mBackgroundDisplay = jsonObj.optInt("mBackgroundDisplay", BG_SHUFFLE);	
		mBackgroundImageIndex = jsonObj.optInt("mBackgroundImageIndex", 0);	
		mInstructionShownCount = jsonObj.optInt("mInstructionShownCount", 0);	
	}

	
	public void trackSettings()
	{
		Analytics.trackEvent("Setting", "soundOn", String.valueOf(getSoundOn()), 0);
		Analytics.trackEvent("Setting", "controlsOnRightOn", String.valueOf(getControlsOnRight()), 0);
		Analytics.trackEvent("Setting", "backgroundDisplay", String.valueOf(getBackgroundDisplay()), 0);
		Analytics.trackEvent("Setting", "backgroundImageIndex", BgImages.getImageName(getBackgroundImageIndex()), 0);
	}
	
	
	public boolean getSoundOn()
	{
		return mSoundOn;
	}
	
	public void setSoundOn(boolean value)
	{
		mSoundOn = value;
	}
	
	public int getInstructionShownCount()
	{
		return mInstructionShownCount;
	}
	
	public void setInstructionShownCount(int value)
	{
		mInstructionShownCount = value;
	}
	
	/**
	 * Adds one to the count; this count is saved in JSON but not sent by trackSettings.
	 */
	public void incInstructionShownCount()
	{
		mInstructionShownCount++;
	}
	
	public boolean getControlsOnRight()
	{
		return mControlsOnRight;
	}
	
	public void setControlsOnRight(boolean value)
	{
		mControlsOnRight = value;
	}

	public int getBackgroundDisplay()
	{
		return mBackgroundDisplay;
	}
	
	public void setBackgroundDisplay(int value)
	{
		mBackgroundDisplay = value;
	}
	
	public int getBackgroundImageIndex()
	{
		return mBackgroundImageIndex;
	}
	
	public void setBackgroundImageIndex(int value)
	{
		mBackgroundImageIndex = value;
	}
}
