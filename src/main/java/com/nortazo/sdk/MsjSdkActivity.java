/*
 * Opens the AppConnect offer list when created and closes itself the first time it resumes after a
 * pause. While it is open, the static isShow flag stays set so that MsjSdkService hides its
 * floating button.
 */
package com.nortazo.sdk;

import android.ad.AppConnect;
import android.app.Activity;
import android.os.Bundle;

public class MsjSdkActivity extends Activity
{
	
	private boolean isResume=false;
	
	public static boolean isShow = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConnect.getInstance(this).showAppOffers(this);
		isResume = false;
		isShow = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// isResume is true only after onPause has run, so the first onResume after onCreate does
		// not close the activity.
		if(isResume){
			finish();
			isShow = false;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isResume = true;
	}

}
