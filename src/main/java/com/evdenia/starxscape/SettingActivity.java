/*
 * Edits the game settings and saves them through IOManager after every change rather than on exit.
 * onCreate loads a GameSetting, sets each control from it and attaches listeners that write the
 * new value back and save. The three background radio buttons pick the display mode, and
 * updateSelectedBgControls enables the image label and button only in BG_SELECT mode. The select
 * button opens BgImageGridActivity, and onActivityResult stores the image index it returns.
 */
package com.evdenia.starxscape;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

public class SettingActivity extends Activity
{
  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.setting);

    mGameSetting = IOManager.loadGameSetting(this);

    CheckBox cbSound = (CheckBox)findViewById(R.id.setting_checkbox_sound);
    cbSound.setChecked(mGameSetting.getSoundOn());
    cbSound.setOnClickListener(new Button.OnClickListener()
    {
      public void onClick(View view)
      {
        mGameSetting.setSoundOn(((CheckBox)view).isChecked());
        IOManager.saveGameSetting(SettingActivity.this, mGameSetting);
      }
    });

    CheckBox cbControls = (CheckBox)findViewById(R.id.setting_checkbox_controls_on_right);
    cbControls.setChecked(mGameSetting.getControlsOnRight());
    cbControls.setOnClickListener(new Button.OnClickListener()
    {
      public void onClick(View view)
      {
        mGameSetting.setControlsOnRight(((CheckBox)view).isChecked());
        IOManager.saveGameSetting(SettingActivity.this, mGameSetting);
      }
    });

    // These listeners call updateSelectedBgControls, which uses mTextSelectedBg and
    // mButtonSelectBg; they run only on a click, after onCreate has assigned both fields below.
    RadioButton rbBgNone = (RadioButton)findViewById(R.id.setting_radio_background_none);
    rbBgNone.setOnClickListener(new Button.OnClickListener()
    {
      public void onClick(View view)
      {
        // The image controls are enabled only for a selected image.
        mGameSetting.setBackgroundDisplay(GameSetting.BG_NONE);
        updateSelectedBgControls();
        IOManager.saveGameSetting(SettingActivity.this, mGameSetting);
      }
    });
    
    RadioButton rbBgShuffle = (RadioButton)findViewById(R.id.setting_radio_background_shuffle);
    rbBgShuffle.setOnClickListener(new Button.OnClickListener()
    {
      public void onClick(View view)
      {
        mGameSetting.setBackgroundDisplay(GameSetting.BG_SHUFFLE);
        updateSelectedBgControls();
        IOManager.saveGameSetting(SettingActivity.this, mGameSetting);
      }
    });
    
    RadioButton rbBgSelect = (RadioButton)findViewById(R.id.setting_radio_background_select);
    rbBgSelect.setOnClickListener(new Button.OnClickListener()
    {
      public void onClick(View view)
      {
        mGameSetting.setBackgroundDisplay(GameSetting.BG_SELECT);
        updateSelectedBgControls();
        IOManager.saveGameSetting(SettingActivity.this, mGameSetting);
      }
    });
    
    // setChecked does not fire the click listeners, so restoring the saved mode saves nothing; a
    // value other than the three known modes leaves every radio button unchecked.
    switch (mGameSetting.getBackgroundDisplay())
    {
    case GameSetting.BG_NONE:
      rbBgNone.setChecked(true);
      break;
    case GameSetting.BG_SHUFFLE:
      rbBgShuffle.setChecked(true);
      break;
    case GameSetting.BG_SELECT:
      rbBgSelect.setChecked(true);
      break;
    }
    
    mTextSelectedBg = (TextView)findViewById(R.id.setting_text_selected_bg);
    mButtonSelectBg = (Button)findViewById(R.id.setting_button_select_bg);
    mButtonSelectBg.setOnClickListener(new Button.OnClickListener()
    {
      public void onClick(View view)
      {
        startActivityForResult(new Intent(SettingActivity.this, BgImageGridActivity.class), request_select_background_photo);
      }
    });
    // Called after both fields are set, so the label and button start in the state that matches
    // the loaded mode.
    updateSelectedBgControls();
    Analytics.trackPage("/SettingActivity");
  }
  
  private void updateSelectedBgControls()
  {
    mTextSelectedBg.setEnabled(mGameSetting.getBackgroundDisplay()==GameSetting.BG_SELECT);
    mButtonSelectBg.setEnabled(mGameSetting.getBackgroundDisplay()==GameSetting.BG_SELECT);
    // The label shows the stored image's name even when the controls are disabled, so switching
    // back to select mode shows the earlier choice.
    mTextSelectedBg.setText(BgImages.getImageName(mGameSetting.getBackgroundImageIndex()));
  }
  
  /**
   * Same value as in ScoreActivity; each activity receives only the results of requests it
   * started, so the two do not clash.
   */
  final private static int request_select_background_photo = 123;
  private GameSetting mGameSetting;
  private Button mButtonSelectBg;
  private TextView mTextSelectedBg;
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // A canceled grid leaves the stored index and the label unchanged.
    if (resultCode != RESULT_CANCELED && requestCode == request_select_background_photo)
    {
      // Falls back to index 0 if the extra is missing.
      int index = data.getIntExtra("image_index", 0);
      mGameSetting.setBackgroundImageIndex(index);
      updateSelectedBgControls();
      IOManager.saveGameSetting(this, mGameSetting);
    }
  }
}
