/*
 * Runs the shared game activity as app type 3 and gates it on a license check through a bound
 * remote service. onCreate binds the service. When it connects, executeArm is called with AID, the
 * result is stored in armResponse, and the binding is released. Any result other than 1, or a bind
 * or call failure (stored as 0), shows dialog 0. Its message is picked from armResponse and its OK
 * button finishes the activity.
 */
package com.evdenia.starxscape_arm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.evdenia.common.Dbg;
import com.evdenia.common.R;
import com.evdenia.starxscape.LevelProfile;
import com.evdenia.starxscape.MainActivity;
import com.skt.arm.aidl.IArmService;

public class ArmMainActivity extends MainActivity 
{
	private String AID = "YOUR_ARM_AID";
	private IArmService armService;
	private ArmServiceConnection armConnection;
	/**
	 * Starts at 1 so the game keeps running while the bind and check are still pending.
	 */
	private int armResponse = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    LevelProfile.setAppType(3);
		super.onCreate(savedInstanceState);
		if(!runService()) {
			armResponse = 0;
			showDialog(0);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		// Runs only when focus is gained; with any result other than 1 the activity closes.
		if (hasFocus && armResponse != 1) {
			finish();
		}
	}

	private boolean runService() 
	{
		Dbg.logD(this, "ARM runService");
		
		try {
			
			// If a connection already exists, this returns false and the code below unbinds it.
			if (armConnection == null) {
				
				armConnection = new ArmServiceConnection();
				
				Intent i = new Intent(IArmService.class.getName());
				
				if (bindService(i, armConnection, Context.BIND_AUTO_CREATE)) {
					Dbg.logD(this, "ARM bind service ok.");
					return true;
				}
			}
		} catch (Exception e) {
			Dbg.logD(this, "ARM bind service failed.");
			e.printStackTrace();
		}
		
		// Reached on a failed bind or an exception; clearing armConnection lets a later call bind
		// again.
		releaseService();
		
		return false;
	}
	
	private void releaseService() 
	{
		Dbg.logD(this, "ARM releaseService");
		
		if (armConnection != null) {
			unbindService(armConnection);
			armConnection = null;
			armService = null;
		}
	}
	
	class ArmServiceConnection implements ServiceConnection 
	{
        @Override
        public void onServiceConnected(
        ComponentName name, 
        IBinder boundService) 
        {
        	// Keeps a proxy that an earlier connection has already set.
        	if (armService == null) {
        		armService = IArmService.Stub.asInterface(boundService);
        	}
        	
        	try {
            	// The returned code replaces the initial 1 and is what the dialog and the focus
            	// check read.
            	armResponse = armService.executeArm(AID);
            	if (armResponse != 1) {
            		showDialog(0);
            	}
        	} catch (Exception e) {
        		e.printStackTrace();
        		releaseService();
        		// 0 selects the arm_err_arm message in getARMMessage.
        		armResponse = 0;
        		showDialog(0);
        		return;
        	}
        	
        	// Unbinding also clears armService, so each check gets a fresh proxy.
        	releaseService();
       }
       
        @Override
        public void onServiceDisconnected(ComponentName name) 
        {
        	armService = null;
        }
    }

	/**
	 * The framework builds dialog 0 once and caches it, so its text reflects armResponse when it
	 * is first shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
        return new AlertDialog.Builder(this)
        .setTitle(R.string.classarm_license_check)
        .setMessage(getARMMessage(armResponse))
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        })
        .create();
        
	}
	
	private String getARMMessage(int result){
		String msg = "";

		switch(result){
		case 0x00000000: msg = getString(R.string.arm_err_arm);	break;
		case 0x00000001: msg = getString(R.string.arm_err_01);	break;
		case 0xF0000004: msg = getString(R.string.arm_err_04); break;
		case 0xF0000008: msg = getString(R.string.arm_err_08); break;
		case 0xF0000009: msg = getString(R.string.arm_err_09); break;
		case 0xF000000a: msg = getString(R.string.arm_err_0a); break;
		case 0xF000000c: msg = getString(R.string.arm_err_0c); break;
		case 0xF000000d: msg = getString(R.string.arm_err_0d); break;
		case 0xF000000e: msg = getString(R.string.arm_err_0e); break;
		case 0xF0000011: msg = getString(R.string.arm_err_11); break;
		case 0xF0000012: msg = getString(R.string.arm_err_12); break;
		case 0xF0000013: msg = getString(R.string.arm_err_13); break;
		case 0xF0000014: msg = getString(R.string.arm_err_14); break;
		// Unlisted codes are formatted into the unknown-error text as an Integer and logged as an
		// error.
		default: 
			msg = getString(R.string.arm_err_unknown);
			msg = String.format(msg, Integer.valueOf(result));
			Dbg.logE(msg);
			break;
		}

		return msg;
	}
}
