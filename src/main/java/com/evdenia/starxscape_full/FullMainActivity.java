/*
 * Starts the shared game activity as app type 0, set before the base onCreate runs, with no
 * license check.
 */
package com.evdenia.starxscape_full;

import android.os.Bundle;

import com.evdenia.starxscape.LevelProfile;
import com.evdenia.starxscape.MainActivity;

public class FullMainActivity extends MainActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LevelProfile.setAppType(0);
        super.onCreate(savedInstanceState);
    }
}
