package com.evdenia.starxscape;

import android.os.Bundle;

public class LiteMainActivity extends MainActivity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the base setup already sees the lite limits.
		LevelProfile.setAppType(LevelProfile.APP_TYPE_LITE);
		super.onCreate(savedInstanceState);
	}
}
