/*
 * Checks under Robolectric that creating MainActivity shows the three-row list and starts
 * MsjSdkService with placement 0. It also checks that the splash-ad toast from the AppConnect stub
 * appears.
 */
package com.game.stickman.survival;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.game.stickman.survival.z.d.SurvivalListView;
import com.nortazo.sdk.MsjSdkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsListAndSetsSdkGoing() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// setContentView was given the list directly, so it is the only child of the content frame
		// and the cast holds.
		SurvivalListView list = (SurvivalListView) content.getChildAt(0);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Run", ((TextView) list.getChildAt(0)).getText().toString());
		// setMsjSdk does not start the service itself; it sends an intent, and Robolectric records
		// it as the activity's next started service.
		assertEquals(MsjSdkService.class.getName(), shadowOf(activity)
				.getNextStartedService().getComponent().getClassName());
		// whichBtn is static, so the value MainActivity passed stays readable without a service
		// instance.
		assertEquals(0, MsjSdkService.whichBtn);
		assertEquals("Splash ad", ShadowToast.getTextOfLatestToast());
	}
}
