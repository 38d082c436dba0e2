/*
 * Shows one button that opens the product page with an ACTION_VIEW intent and then closes this
 * screen. If no app can handle the intent, a dialog shows the exception message, and its OK button
 * also closes the screen.
 */
package com.evdenia.starxscape;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MarketActivity extends Activity {

    private Button mButtonMarket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market);

        mButtonMarket = (Button) findViewById(R.id.market_button_market);
        mButtonMarket.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
        mButtonMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// start intent to Android Market
            	Intent intent = new Intent(Intent.ACTION_VIEW);
            	intent.setData(Uri.parse(Const.MARKET_PRODUCT_URI));
            	try {
            		MarketActivity.this.startActivity(intent);
            		// Reached only if startActivity did not throw, so on failure the screen stays
            		// open until the dialog is dismissed.
            		MarketActivity.this.finish();   
            	} catch (Exception e) {
            		AlertDialog.Builder builder = new AlertDialog.Builder(MarketActivity.this);
            		builder.setTitle(R.string.market_error_title);
            		builder.setPositiveButton(R.string.market_error_ok, new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
            				// Dismissing the error dialog closes this screen too, so every path
            				// leaves it.
            				MarketActivity.this.finish();
            			}
            		});                 		
            		builder.setMessage(e.getMessage());
            		builder.create().show();
            	}        	
            }
        });
        
        // Records a view of this screen once, when it is created.
        Analytics.trackPage("/MarketActivity");
	} 
}
