/*
 * Shows the instruction page for the current locale in a zoomable WebView, trying asset paths from
 * most to least specific. Each load error advances mPathIndex and loads the next path, and once
 * all three have failed, loading stops. A page view is sent to Analytics right after the first
 * load starts.
 */
package com.evdenia.starxscape;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdenia.common.Dbg;

public class InstructionHtmlActivity extends Activity {

	private WebView mWebview;
	
	private String[] mHelpPath;
	/**
	 * Index into mHelpPath of the path being loaded; it only ever increases.
	 */
	private int mPathIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebview = new WebView(this);
		final WebSettings setting = mWebview.getSettings();
		setting.setBuiltInZoomControls(true);
		setContentView(mWebview);
		
		Dbg.logD(this, " ## locale=" + LocaleUtil.getLocaleName(this) + ", lang=" + LocaleUtil.getLang(this) + ", country=" + LocaleUtil.getCountry(this));

		// For language en and country US this gives html-en-rUS, then html-en, then plain html.
		mHelpPath = LocaleUtil.getLocaleStrings(this, "file:///android_asset/help/html%1$s/instruction.html");
		for (String path : mHelpPath) {
			Dbg.logD(this, "## helpPath=" + path);
		}

		// On a load failure fall back to the next, less specific locale path.
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.d(Const.TAG, " ## Failed to load html file at path=" + mHelpPath[mPathIndex] + " mPathIndex=" + mPathIndex + ".  Try next path.");
				mPathIndex++;
				if (mPathIndex < mHelpPath.length) {
					mWebview.loadUrl(mHelpPath[mPathIndex]);
				}
			}  
		});
		  
		mWebview.loadUrl(mHelpPath[mPathIndex]);
		Analytics.trackPage("/InstructionHtmlActivity");
	}
	
}
