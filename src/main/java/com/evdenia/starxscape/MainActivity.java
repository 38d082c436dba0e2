/*
 * Sets up the game's main menu screen: on creation it starts analytics, runs a license check when
 * the app type is 0, builds sprite and background resources, wires each menu button to launch its
 * activity, fills in the version text and preloads sound effects into the shared audio manager.
 * The license callback does not touch the view itself; it stores its text in mLicenseMsg and pings
 * a Handler, which writes that text into the message view. onStart enables the continue button
 * only when a saved game state loads and reports an existing game. onDestroy shuts down the
 * checker and audio manager and reports the session length in seconds.
 */
package com.evdenia.starxscape;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.evdenia.common.Dbg;

/**
 * Implements the Eula callback interface, but both callbacks below only record an analytics event.
 */
public class MainActivity extends Activity implements Eula.OnEulaAgreedTo {

    /**
     * Public key handed to the LicenseChecker to verify signed license responses.
     */
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY"; 
    // placeholder salt, replace with your own random bytes
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    
    private Button mButtonMainNewGame;
    private Button mButtonMainContinueGame;
    private Button mButtonMainHighScores;
    private Button mButtonMainInstruction;
    private Button mButtonMainSetting;
    private Button mButtonMainMarket;
    
    /**
     * Uptime at onCreate; onDestroy subtracts it to report how long this screen lived.
     */
    private long mMainStartTime;
    
    // ---------------------- license check
    private LicenseChecker mChecker;
    private LicenseCheckerCallback mLicenseCheckerCallback;
    private String mLicenseMsg = "";
    private TextView mLicenseMessageText;
    /**
     * Created with the activity on the main thread, so handleMessage runs there. It ignores the
     * message and shows whatever mLicenseMsg holds at delivery, so the last write wins.
     */
    private Handler mLicenseRefresh = new Handler () {
    	public void handleMessage(Message msg) {
    		mLicenseMessageText.setText(mLicenseMsg);
    	}
    };
    
    /**
     * Called when the activity is first created. 
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Set before any logging so the calls below use this tag and debug setting.
    	Dbg.sTag = "starxscape";
    	Dbg.sDebug = false;
    	
    	Dbg.logEnter(this, "onCreate ####################### ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        mMainStartTime = SystemClock.uptimeMillis();
        Analytics.start(this);

       	Dbg.logD(this, "EULA disabled");
        
        // text view showing license check result
        mLicenseMessageText = (TextView)findViewById(R.id.main_text_license_message);
        
        // ---- license check ------------------
        if (LevelProfile.sAppType == 0) {
	    	final String deviceId = "star" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + "Xscape";
	    	mLicenseCheckerCallback = new MyLicenseCheckerCallback();       	
	    	mChecker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(), deviceId)),
	                BASE64_PUBLIC_KEY);  
	    	// The check runs asynchronously; its outcome arrives later in
	    	// MyLicenseCheckerCallback.
	    	mChecker.checkAccess(mLicenseCheckerCallback);
        }
        
        // prepare sprite and background resources
        SpriteUtil.buildSprites(this);
        // Sprites and background ids are prepared before any button can start a game.
        BgImages.initResourceIds(this);
        
        // listen to buttons
        mButtonMainNewGame = (Button) findViewById(R.id.main_button_new_game);
        mButtonMainNewGame.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
        mButtonMainNewGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// prepare new game and launch game activity
            	GameState gameState = GameState.createGameState();
            	// A fresh state is started and then saved before the game activity opens. The
            	// Intent carries no extras, so the new game reaches it only through what IOManager
            	// saved.
            	gameState.startGame();
            	
            	IOManager.saveGameState(MainActivity.this, gameState);
            	MainActivity.this.startActivity(new Intent(MainActivity.this, GameActivity.class));
            }
        });
            
        mButtonMainContinueGame = (Button) findViewById(R.id.main_button_continue_game);
        mButtonMainContinueGame.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
        mButtonMainContinueGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// continue previous game
            	MainActivity.this.startActivity(new Intent(MainActivity.this, GameActivity.class));
            }
        });

        mButtonMainHighScores = (Button) findViewById(R.id.main_button_high_scores);
        mButtonMainHighScores.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
        // High scores are only usable in the full game.
        mButtonMainHighScores.setEnabled(LevelProfile.isFullGame());
        mButtonMainHighScores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// show high score
            	MainActivity.this.startActivity(new Intent(MainActivity.this, ScoreActivity.class));
            }
        });
        // Outside the full game the button is also removed from its parent. The cast requires that
        // parent to be a LinearLayout.
        if (!LevelProfile.isFullGame()) {
        	// remove high score button when not the full game
        	LinearLayout ll = (LinearLayout)mButtonMainHighScores.getParent();
        	if (ll != null) {
        		ll.removeView(mButtonMainHighScores);
        	}
        }

        mButtonMainInstruction = (Button) findViewById(R.id.main_button_instruction);
        mButtonMainInstruction.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
        mButtonMainInstruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// show instruction activity
            	MainActivity.this.startActivity(new Intent(MainActivity.this, InstructionHtmlActivity.class));
            }
        });
                
        mButtonMainSetting = (Button) findViewById(R.id.main_button_setting);
        mButtonMainSetting.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
        mButtonMainSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// show setting activity
            	MainActivity.this.startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });
        
        mButtonMainMarket = (Button) findViewById(R.id.main_button_market);
        mButtonMainMarket.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
        // Hidden in the full game; the removal further down takes it out of the layout entirely
        // when a parent exists.
        mButtonMainMarket.setVisibility(LevelProfile.isFullGame() ? View.INVISIBLE : View.VISIBLE);
        mButtonMainMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// start intent to Android Market
            	Intent intent = new Intent(Intent.ACTION_VIEW);
            	intent.setData(Uri.parse(Const.MARKET_PRODUCT_URI));
            	// startActivity throws when no installed app can handle the URI. The exception's
            	// message is then shown in a dialog instead of crashing.
            	try {
            		MainActivity.this.startActivity(intent);
            	} catch (Exception e) {
            		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            		builder.setTitle(R.string.market_error_title);
            		builder.setPositiveButton(R.string.market_error_ok, new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
            				// no action
            			}
            		});                 		
            		builder.setMessage(e.getMessage());
            		builder.create().show();
            	}        	
            }
        });
        if (LevelProfile.isFullGame()) {
        	// remove market button for the full game
        	LinearLayout ll = (LinearLayout)mButtonMainMarket.getParent();
        	if (ll != null) {
        		ll.removeView(mButtonMainMarket);
        	}
        }
        
        // update version number and copyright text
        TextView appVersionCopyrightText = (TextView)findViewById(R.id.main_text_copyright_version);
        String appVersionCopyright = getString(R.string.app_name);
		try {
			final PackageManager pm = getPackageManager();
			final PackageInfo pi = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			
			appVersionCopyright += " " + pi.versionName;
		} catch (Exception e) {
			Dbg.logE(this, "Failed to get PackageManager/PackageInfo", e);
		}
        appVersionCopyright += " " + getString(R.string.about_copyright);
        appVersionCopyrightText.setText(appVersionCopyright);
        
        // initialize audio manager and preload sound of effects
        int maxStreams = 4;
        if (maxStreams < 1) {
        	maxStreams = 1;
        }
        // The default manager must exist before loadSound is called through getDefaultMgr;
        // onDestroy releases it.
        AudioMgr.initDefaultMgr(this, maxStreams);
        // Effects are preloaded here so later playback does not wait on loading.
        AudioMgr.getDefaultMgr().loadSound(R.raw.block_pushed);
        AudioMgr.getDefaultMgr().loadSound(R.raw.block_collapsed);
        AudioMgr.getDefaultMgr().loadSound(R.raw.electricity1);
        AudioMgr.getDefaultMgr().loadSound(R.raw.electricity2);
        AudioMgr.getDefaultMgr().loadSound(R.raw.block_collapsed);
        AudioMgr.getDefaultMgr().loadSound(R.raw.level_end_bell);
        AudioMgr.getDefaultMgr().loadSound(R.raw.game_over);
        AudioMgr.getDefaultMgr().loadSound(R.raw.evil_releasing);
        AudioMgr.getDefaultMgr().loadSound(R.raw.power_row_drop);
        AudioMgr.getDefaultMgr().loadSound(R.raw.power_stone_drop);
        AudioMgr.getDefaultMgr().loadSound(R.raw.power_color_touch);
        AudioMgr.getDefaultMgr().loadSound(R.raw.power_blue_bomb);
        AudioMgr.getDefaultMgr().loadSound(R.raw.power_flame);
        AudioMgr.getDefaultMgr().loadSound(R.raw.power_raise_bar);
        AudioMgr.getDefaultMgr().loadSound(R.raw.evil_row_grow);
        AudioMgr.getDefaultMgr().loadSound(R.raw.evil_stone_rain);
        AudioMgr.getDefaultMgr().loadSound(R.raw.evil_stone_touch);
        AudioMgr.getDefaultMgr().loadSound(R.raw.evil_blue_fizzle);
        AudioMgr.getDefaultMgr().loadSound(R.raw.evil_flame_fizzle);
        AudioMgr.getDefaultMgr().loadSound(R.raw.evil_lower_bar);
        
        Analytics.trackPage("/MainActivity");
    }
    
    @Override
    protected void onDestroy() {
    	Dbg.logEnter(this, "onDestroy");
    	super.onDestroy();
    	// mChecker is only created when the app type was 0 at startup, hence the null check.
    	if (mChecker != null) {
    		mChecker.onDestroy();
    	}
    	AudioMgr.releaseDefaultMgr();
    	
    	// Elapsed uptime is cast to int, then divided by 1000 into whole seconds; for example,
    	// 125400 ms becomes 125.
    	Analytics.trackEvent("Time", "app.elapsed", "", (int)(SystemClock.uptimeMillis() - mMainStartTime) / 1000);
    	Analytics.stop();
    }

    @Override
    protected void onStart() {
    	Dbg.logEnter(this, "onStart");
    	super.onStart();
    	
    	// turn on/off continue button depends on is there any old games in progress
    	GameState gameState = null;
    	// Any failure while loading is treated the same as having no saved game, so the continue
    	// button ends up disabled.
    	try {
    		gameState = IOManager.loadGameState(this);
    	} catch (Exception e) {    		
    		Dbg.logD(this, "Failed to load game state.");
    	}

    	// Enabled only if a state loaded and it reports a game in progress.
    	if (gameState != null && gameState.hasExistingGame()) {
    		Dbg.logD(this, "old game found.  " + gameState);
    		mButtonMainContinueGame.setEnabled(true);
    	}
    	else {
    		Dbg.logD(this, "no old game in process.  " + gameState);
    		mButtonMainContinueGame.setEnabled(false);
    	}
    }

    @Override
    protected void onRestart() {
    	Dbg.logEnter(this, "onRestart");
    	super.onRestart();
    }

    @Override
    protected void onStop() {
    	Dbg.logEnter(this, "onStop");
    	super.onStop();
    }

    @Override
    protected void onResume() {
    	Dbg.logEnter(this, "onResume");
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	Dbg.logEnter(this, "onPause");
    	super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	// Inflate the menu items for use in the action bar
    	MenuInflater menuInflater = getMenuInflater();
    	menuInflater.inflate(R.menu.main_menu, menu);
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// About is handled here; any other item falls through to the superclass result.
    	boolean rtn = true;
    	switch (item.getItemId()) {
    	case R.id.main_menu_about:
    		// display about dialog box
    		startActivity(new Intent(this, AboutActivity.class));
    		break;
    	default:
    		rtn = super.onOptionsItemSelected(item);
    		break;
    	}
    	return rtn;
    }
    
    @Override
    public void onEulaAgreedTo() {
    	Analytics.trackEvent("App", "EULA", "agreed", 0);
    }
    
    @Override
    public void onEulaRefused() {
    	Analytics.trackEvent("App", "EULA", "refused", 0);
    }
    
    /**
     * Stores the text first, then posts to the Handler so the view update happens on the main
     * thread.
     */
    private void displayLicenseFailure(String msg) {
    	mLicenseMsg = msg;
    	mLicenseRefresh.sendEmptyMessage(0);  // refresh message text
    }
    
    /**
     * Each callback returns early if the activity is finishing, leaving the app type and message
     * untouched.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
    	
    	@Override
    	public void allow() {
    		if (isFinishing()) {
    			// Don't update UI if Activity is finishing.
    			return;
    		}
    		
    		Dbg.logD(this, "License check ok.");
    		// A successful check clears any failure text previously shown.
    		mLicenseMsg = "";
    		mLicenseRefresh.sendEmptyMessage(0);
    	}
    	
    	@Override
    	public void dontAllow() {
    		if (isFinishing()) {
    			// Don't update UI if Activity is finishing.
    			return;
    		}
    		
    		Dbg.logD(this, "License failed.");
    		// A denied license switches the app type to 2 before showing the not-licensed message.
    		LevelProfile.setAppType(2);
    		displayLicenseFailure(getString(R.string.license_app_not_licensed));
    	}
    	
    	@Override
    	public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode) {
    		if (isFinishing()) {
    			// Don't update UI if Activity is finishing.
    			return;
    		}

    		// MISSING_PERMISSION is only logged, so the app type and the message text stay as they
    		// were.
    		if (errorCode == LicenseCheckerCallback.ApplicationErrorCode.MISSING_PERMISSION) {
    			// ignore same error for android testing
    			Dbg.logD(this, "License check failure.  ErrorCode:" + errorCode + "  Ignore MISSING_PERMISSION error for testing app.");
    		}
    		else {
        		// Every other error code is treated like a denial: the app type is set to 2 and
        		// the error is shown.
        		LevelProfile.setAppType(2);
    			Dbg.logD(this, "License check failure.  ErrorCode:" + errorCode);
    			// The resource string is a format template; the error code's string form is
    			// substituted into it.
    			String msg = String.format(MainActivity.this.getString(R.string.license_application_error), errorCode);
    			displayLicenseFailure(msg);
    		}
    	}
    }
}
