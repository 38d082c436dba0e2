/*
 * Collects a player name in one text field and returns it to the caller when Enter is pressed,
 * trimmed, as the "player" extra with RESULT_OK.
 */
package com.evdenia.starxscape;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class ScorePlayerActivity extends Activity
{
  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.scoreplayer);
    final EditText editText = (EditText)findViewById(R.id.scoreplayer_edittext);
    // Return the entered name once the Enter key is pressed.
    editText.setOnKeyListener(new View.OnKeyListener()
    {
      public boolean onKey(View view, int keyCode, KeyEvent event)
      {
        // Only the key-down event acts, so one press returns once; returning true consumes Enter
        // so no newline reaches the field.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
            (keyCode == KeyEvent.KEYCODE_ENTER))
        {
          // Blank input becomes an empty name and is returned as is.
          String name = editText.getText().toString().trim();
          Intent intent = new Intent();
          intent.putExtra("player", name);
          setResult(RESULT_OK, intent);
          finish();
          return true;
        }
        return false;
      }
    });
    Analytics.trackPage("/ScorePlayerActivity");
  }
}
