/*
 * Shows the high-score table, or first asks for a player name when the saved game has ended with a
 * score that qualifies and is not yet recorded. onCreate loads the game state and scores, then
 * either fills mTable at once or starts ScorePlayerActivity. In the second case, onActivityResult
 * adds the score under the returned name, saves the list and fills the table. Both paths draw
 * their rows through appendRow from the same mScores list.
 */
package com.evdenia.starxscape;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evdenia.common.Dbg;

public class ScoreActivity extends Activity
{
  private GameScores mGameScores;
  private GameState mGameState;
  
  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.score);

    mTable = (TableLayout)findViewById(R.id.score_table);
  
    mGameState = IOManager.loadGameState(this);
    mGameScores = IOManager.loadGameScores(this);
    // Check if we need to enter a player name.
    if (mGameState == null || mGameState.isGameOver() == false ||
        !mGameScores.qualified(mGameState.getScore()) ||
        mGameScores.timestampExists(mGameState.getTimestamp()))
    {
      for (GameScore gs: mGameScores.mScores)
      {
        // Entries with a negative score are not shown; the rest appear in the order mScores holds
        // them.
        if (gs.getScore() >= 0)
          appendRow(mTable, gs.getScore(), gs.getLevel(), gs.getName());
      }
    }
    else
    {
      // The table stays empty here. Rows are appended in onActivityResult once a name comes back.
      // A recreated screen gets the result of the entry it opened before.
      if (savedInstanceState == null)
        startActivityForResult(new Intent(this, ScorePlayerActivity.class), request_add_player_name);
    }
    Analytics.trackPage("/ScoreActivity");
  }
  
  /**
   * Adds one light-gray row with three cells in the order score, level, name; the numbers are
   * right-aligned and the name left-aligned.
   */
  private void appendRow(TableLayout table, int score, int level, String player)
  {
    TableRow row = new TableRow(this);

    int color = Color.LTGRAY;
    TextView tvScore = ViewUtil.createTextField(this, ""+score, Gravity.RIGHT, 4, 2, color);
    row.addView(tvScore, new TableRow.LayoutParams());
    TextView tvLevel = ViewUtil.createTextField(this, ""+level, Gravity.RIGHT, 4, 2, color);
    row.addView(tvLevel, new TableRow.LayoutParams());
    TextView tvPlayer = ViewUtil.createTextField(this, player, Gravity.LEFT, 4, 2, color);
    row.addView(tvPlayer, new TableRow.LayoutParams());

    table.addView(row, new TableLayout.LayoutParams());
  }
  
  final private static int request_add_player_name = 123;
  private TableLayout mTable;
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // A back press in the name screen arrives here as a cancel, so nothing is added or saved and
    // the table stays empty.
    if (resultCode == RESULT_CANCELED)
      Dbg.logD(this, "Player name input was canceled.");
    else if (requestCode == request_add_player_name)
    {
      String player = data.getStringExtra("player");
      // Storing the game's timestamp makes timestampExists true on the next visit, so onCreate
      // lists the scores instead of asking again. Saving before drawing means the rows shown match
      // what was written.
      mGameScores.addScore(mGameState.getScore(), mGameState.getLevel(), player, mGameState.getTimestamp());
      IOManager.saveGameScores(this, mGameScores);
      for (GameScore gs: mGameScores.mScores)
      {
        if (gs.getScore() >= 0)
          appendRow(mTable, gs.getScore(), gs.getLevel(), gs.getName());
      }
    }
  }
}
