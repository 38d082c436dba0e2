/*
 * Hosts the game screen. It creates a GamePanel as its content view, and each onStart loads the
 * saved GameState and GameSetting through IOManager, registers itself as the state's
 * GameStateUpdatable callback and hands the state to the panel. onPause pauses and saves, and
 * onStop clears the panel's state, so state lives in storage between start and stop cycles. The
 * options menu drives pause, resume, settings, instructions, ending the game and completing the
 * level. endGame is the callback that leaves for the score or market screen. Analytics records the
 * page view and the total play time.
 */
package com.evdenia.starxscape;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;

import com.evdenia.common.Dbg;

import java.util.Random;

public class GameActivity extends Activity implements GameStateUpdatable
{
	private GamePanel mGamePanel;
	private long mGameStartTime;
	
    private static Random sRandom = new Random();   
    private static final int REQUEST_LEVEL_COMPLETED = 1;  
    private static final int REQUEST_GAME_OVER	 = 2;  
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Dbg.logEnter(this, "onCreate");
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// uptimeMillis is taken at creation; onDestroy reports the elapsed time in whole seconds.
		mGameStartTime = SystemClock.uptimeMillis();
		
		mGamePanel = new GamePanel(this);
		setContentView(mGamePanel);
		
	    Analytics.trackPage("/GameActivity");
	}
	
	
	@Override
	protected void onDestroy()
	{
		Dbg.logEnter(this, "onDestroy");
		
        mGamePanel.shutdown();
        
	    long gamePlayTime = SystemClock.uptimeMillis() - mGameStartTime;
	    Analytics.trackEvent("Time", "playing.elapsed", "", (int)gamePlayTime/1000);
	    
		super.onDestroy();
	}
	
	
	@Override
	protected void onStart()
	{
		Dbg.logEnter(this, "onStart");
		super.onStart();
		
    	// With no saved state, the panel gets nothing to run.
    	GameState gameState = IOManager.loadGameState(this);
    	GameSetting gameSetting = IOManager.loadGameSetting(this);

    	if (gameState != null)
    	{
    		Dbg.logD(this, "Game setting=" + gameSetting);
    		gameState.setGameStateUpdatable(this);
    		gameState.setGameSetting(gameSetting);
    		mGamePanel.activateGameState(gameState);
    	}
	}
	
	
	@Override
	protected void onRestart()
	{
		Dbg.logEnter(this, "onRestart");
		super.onRestart();
    }	
	
	
	@Override
	protected void onStop()
	{
		Dbg.logEnter(this, "onStop");
		super.onStop();
        
        // Clearing here means the next onStart always reloads the state from storage.
        mGamePanel.clearGameState();
	}

	
	@Override
	protected void onResume()
	{
		Dbg.logEnter(this, "onResume");
		super.onResume();
		mGamePanel.resumeGame();
	}
	
	
	@Override
	protected void onPause()
	{
		Dbg.logEnter(this, "onPause");
		super.onPause();
		mGamePanel.pauseGame(false);
    	// Saving on every pause writes the state whenever the activity leaves the foreground,
    	// which onStart later reads back.
    	saveGameState();
	}
	
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
		Dbg.logEnter(this, "onCreateOptionsMenu");
		
		super.onCreateOptionsMenu(menu);

    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.game_menu, menu);
    	return true;
    }
    
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu)
    {
		Dbg.logEnter(this, "onPrepareOptionsMenu");
		super.onPrepareOptionsMenu(menu);
    	menu.findItem(R.id.game_menu_setting).setVisible(true);
    	menu.findItem(R.id.game_menu_instruction).setVisible(true);
		// Pause and resume are enabled opposite to each other, based on whether the panel is
		// currently paused.
		menu.findItem(R.id.game_menu_pause).setEnabled(!mGamePanel.isGamePaused());
		menu.findItem(R.id.game_menu_resume).setEnabled(mGamePanel.isGamePaused());
    	
    	menu.findItem(R.id.game_menu_complete_level).setVisible(true);
    	
    	menu.findItem(R.id.game_menu_end_game).setVisible(true);

    	menu.findItem(R.id.game_menu_test).setVisible(true);

    	return true;
    }    
    
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean displayed = false;
    	
        switch (item.getItemId())
        {
        	case R.id.game_menu_instruction:
        		Intent instructionIntent = new Intent(this, InstructionHtmlActivity.class);
        		startActivity(instructionIntent);
        		displayed = true;
        		break;

        	case R.id.game_menu_setting:
        		Intent settingIntent = new Intent(this, SettingActivity.class);
        		startActivity(settingIntent);
        		displayed = true;
        		break;
        		
        	case R.id.game_menu_pause:
        		mGamePanel.pauseGame(true);
        		displayed = true;
        		break;
        		
        	case R.id.game_menu_resume:
        		mGamePanel.resumeGame();
        		displayed = true;
        		break;
        		
        	case R.id.game_menu_end_game:
            	{
            		GameState gameState = mGamePanel.getGameState();
            		// End-game and complete-level items act only when the panel holds a game
            		// state.
            		if (gameState != null)
            		{
            			gameState.gameOver1(3, true);
            		}
            	}
        		displayed = true;
        		break;
        		
        	case R.id.game_menu_complete_level:
            	{
            		GameState gameState = mGamePanel.getGameState();
            		if (gameState != null)
            		{
            			gameState.completeLevel();
            		}
            	}
	    		displayed = true;
        		break;
        		
        	case R.id.game_menu_test:
        		dbgTest();
	    		displayed = true;
        		break;
        }
        
        // Ids not handled above are passed to the framework.
        if (!displayed)
        {
        	displayed = super.onOptionsItemSelected(item);
        }
        
        return displayed;
    }

    
	@Override
	public void endGame()
	{
		// Saves before leaving. A full game goes to the score screen, otherwise to the market
		// screen, and finish closes this screen so back does not return to it.
		saveGameState();
		
        if (LevelProfile.isFullGame())
        {
        	Intent scoreIntent = new Intent(this, ScoreActivity.class);
        	startActivity(scoreIntent);
        }
        else
        {
        	Intent marketIntent = new Intent(this, MarketActivity.class);
        	startActivity(marketIntent);
        }
        
		finish();
	}


    @Override
    public void saveGameState()
    {
    	GameState gameState = mGamePanel.getGameState();
    	IOManager.saveGameState(this, gameState);
    }
	

    /**
     * The test menu item simply opens the market screen.
     */
    void dbgTest()
    {
    	Intent intent = new Intent(this, MarketActivity.class);           	
    	startActivity(intent); 
    }
}
