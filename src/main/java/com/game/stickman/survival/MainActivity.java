/*
 * Builds the launch screen as a list of three fixed labels, then calls MsjSdkUtils with button
 * placement 0 and asks for a splash ad; MainActivityTest expects both calls on every create.
 */
package com.game.stickman.survival;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.game.stickman.survival.z.d.SurvivalListView;
import com.nortazo.sdk.MsjSdkUtils;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurvivalListView list = new SurvivalListView(this);
		list.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, new String[] { "Run",
						"Jump", "Survive" }));
		setContentView(list);
		MsjSdkUtils.setMsjSdk(this, 0);
		MsjSdkUtils.setScr();
	}
}
