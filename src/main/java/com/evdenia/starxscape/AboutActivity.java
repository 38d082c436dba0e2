/*
 * Shows the about screen and appends the installed package's version name to the version label's
 * layout text, then records a page view through Analytics.
 */
package com.evdenia.starxscape;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.evdenia.common.Dbg;

public class AboutActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about);
		
		TextView tv = (TextView)findViewById(R.id.about_version);
		
		String verStr = tv.getText().toString();
		// If the package lookup fails, the exception is logged and the label keeps its layout text
		// unchanged.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo("com.evdenia.starxscape", PackageManager.GET_META_DATA);
			verStr += " " + pi.versionName;
			tv.setText(verStr);
		} catch (Exception e) {
			Dbg.logE(this, "Failed to get PackageManager/PackageInfo", e);
		}
		
		Analytics.trackPage("/AboutActivity");
	}

}
