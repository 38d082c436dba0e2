/*
 * Keeps a fixed table of ten GameScore entries sorted best first. init fills every slot with a
 * placeholder of score -1, so any score of 0 or more can qualify. Every slot must be filled by
 * init or fromJson before qualified, addScore or toJson run, since they read each entry.
 */
package com.evdenia.starxscape;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GameScores
{
	GameScore[] mScores = new GameScore[MAX_SCORES];
    
	
	public static final int MAX_SCORES = 10;

	
	void init()
	{
    	for (int i = 0; i < MAX_SCORES; ++i)
    	{
    		mScores[i] = new GameScore();
    		mScores[i].set(-1, -1, "", 0);
    	}
	}
	
	
	public JSONObject toJson() throws JSONException
	{
		JSONObject jsonObj = new JSONObject();
		
        JSONArray arrayScores = new JSONArray();

		for (int i = 0; i < mScores.length; ++i)
		{
			arrayScores.put(mScores[i].toJson());
		}
		
		jsonObj.put("mScores", arrayScores);

		return jsonObj;
	}
	
	
	public void fromJson(JSONObject jsonObj) throws JSONException
	{
		JSONArray arrayScores = jsonObj.optJSONArray("mScores");
		// A shorter stored array leaves the remaining slots as they were.
		for (int i = 0; i < arrayScores.length() && i < mScores.length; ++i)
		{
			mScores[i] = new GameScore();
			mScores[i].fromJson(arrayScores.getJSONObject(i));
		}
	}
	
	
	/**
	 * A score qualifies only if it is strictly greater than some entry, so tying the lowest score
	 * is not enough.
	 */
	boolean qualified(int score)
	{
		boolean qualified = false;
		
		for (int i = 0; i < MAX_SCORES; ++i)
		{
			if (mScores[i].getScore() < score)
			{
				qualified = true;
				break;
			}
		}
		
		return qualified;
	}
	
	
	/**
	 * Lets callers tell whether an entry with this exact timestamp is already recorded.
	 */
	boolean timestampExists(long timestamp)
	{
		boolean exists = false;
		
		for (int i = 0; i < MAX_SCORES; ++i)
		{
			if (mScores[i].getTimestamp() == timestamp)
			{
				exists = true;
				break;
			}
		}
		
		return exists;
	}
	
	
	void addScore(int score, int level, String name, long timestamp)
	{
		if (qualified(score))
		{
			// The last slot is the lowest because the table is kept in descending order; the new
			// entry replaces it and the sort moves it into place.
			mScores[MAX_SCORES-1].set(score, level, name, timestamp);
			Arrays.sort(mScores);
		}
	}
}
