/*
 * A ListView subclass that adds nothing; it only forwards the single-Context constructor to
 * ListView.
 */
package com.game.stickman.survival.z.d;

import android.content.Context;
import android.widget.ListView;

public class SurvivalListView extends ListView {

	public SurvivalListView(Context context) {
		super(context);
	}

}
