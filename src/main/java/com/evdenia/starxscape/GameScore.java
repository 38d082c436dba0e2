/*
 * Holds one high-score entry (score, level, name, timestamp) with JSON save and load. compareTo
 * orders higher scores first, so sorting an array puts the best entry at index 0.
 */
package com.evdenia.starxscape;

import org.json.JSONException;
import org.json.JSONObject;

class GameScore implements Comparable<GameScore>
{
	private int mScore;
	private int mLevel;
	private String mName;
	private long mTimestamp;

	
	public void set(int score, int level, String name, long timestamp)
	{
		mScore = score;
		mLevel = level;
		mName  = name;
		mTimestamp = timestamp;
	}	

	
	public JSONObject toJson() throws JSONException
	{
		JSONObject jsonObj = new JSONObject();
		
		jsonObj.put("mScore", mScore);	
		jsonObj.put("mLevel", mLevel);	
		jsonObj.put("mName", mName);
		jsonObj.put("mTimestamp", mTimestamp);
		
		return jsonObj;
	}

	
	public void fromJson(JSONObject jsonObj) throws JSONException
	{
		mScore = jsonObj.optInt("mScore", 0);
		mLevel = jsonObj.optInt("mLevel", 0);
		mName = jsonObj.optString("mName", "");
		mTimestamp = jsonObj.optLong("mTimestamp", 0);
	}

	
	public int getScore()
	{
		return mScore;
	}
	
	
	public int getLevel()
	{
		return mLevel;
	}
	
	
	public String getName()
	{
		return mName;
	}
	
	
	public long getTimestamp()
	{
		return mTimestamp;
	}
	
	
	@Override
	public int compareTo(GameScore b)
	{
		// Subtraction gives descending order: with this score 50 and b at 80 it returns 30, so
		// this entry sorts after b.
		return b.mScore - mScore;
	}
}
