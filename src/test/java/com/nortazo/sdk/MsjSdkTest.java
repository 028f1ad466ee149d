/*
 * Drives MsjSdkUtils, MsjSdkService and MsjSdkActivity against the AppConnect stub. The stub's
 * static fields stand in for the ad network's answers, and its toasts show what it would display.
 * Service tests read the floating button from the views that Robolectric's window manager keeps.
 * They advance the main looper to run the service's repeated visibility check.
 */
package com.nortazo.sdk;

import static android.view.WindowManager.LayoutParams.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.ad.AppConnect;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MsjSdkTest {

	/**
	 * Pixel colours at (1,1) tell the button's normal image (blue) from its pressed image
	 * (orange).
	 */
	private static final int BLUE = 0xFF1565C0, ORANGE = 0xFFE65100;

	private Activity activity;
	private ServiceController<MsjSdkService> service;

	/**
	 * AppConnect's fields and MsjSdkActivity.isShow are static and outlive each test, so every
	 * test starts from the same values. The stub makes update report -1, which is not 0 and so
	 * shows no update dialog.
	 */
	@Before
	public void setUp() {
		AppConnect.updateStatus = -1;
		AppConnect.showAd = true;
		AppConnect.scrAdEnable = true;
		MsjSdkActivity.isShow = false;
		activity = Robolectric.buildActivity(Activity.class).create().get();
		// The service shows its button only while this package's activity is on top of the task
		// list.
		setTopPackage(activity.getPackageName());
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	/** Calls setMsjSdk, then starts the service from the intent it sent, as the host would. */
	private void start(int which) {
		MsjSdkUtils.setMsjSdk(activity, which);
		Intent sent = shadowOf(activity).getNextStartedService();
		// The service is created only once, so later calls deliver a second start command to the
		// same instance and its one overlay.
		if (service == null) {
			service = Robolectric.buildService(MsjSdkService.class, sent).create();
		}
		service.startCommand(0, 1);
	}

	private void setTopPackage(String name) {
		RunningTaskInfo info = new RunningTaskInfo();
		info.topActivity = new ComponentName(name, name + ".Top");
		shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(info));
	}

	/**
	 * Reads the views the service added through the application context's window manager, not the
	 * activity's.
	 */
	private List<View> windows() {
		return ((ShadowWindowManagerImpl) Shadow.extract(activity.getApplicationContext()
				.getSystemService(WindowManager.class))).getViews();
	}

	private View button() {
		return ((ViewGroup) windows().get(0)).getChildAt(0);
	}

	private Bitmap image(View button) {
		return ((BitmapDrawable) button.getBackground()).getBitmap();
	}

	private void tick() {
		// Each second of looper time gives the service's posted visibility check a chance to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void setupShowsUpdateDialogOnlyForStatusZeroAndStartsService() {
		AppConnect.updateStatus = 1;
		// With status 1 no toast appears, but the placement is still stored and the service intent
		// is still sent.
		MsjSdkUtils.setMsjSdk(activity, 1);
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(1, MsjSdkService.whichBtn);
		assertEquals(MsjSdkService.class.getName(), shadowOf(activity)
				.getNextStartedService().getComponent().getClassName());

		AppConnect.updateStatus = 0;
		MsjSdkUtils.setMsjSdk(activity, 0);
		assertEquals("Update dialog", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void splashAdOnlyWhenEnabled() {
		MsjSdkUtils.setMsjSdk(activity, 0);
		AppConnect.scrAdEnable = false;
		MsjSdkUtils.setScr();
		assertEquals(0, ShadowToast.shownToastCount());
		AppConnect.scrAdEnable = true;
		MsjSdkUtils.setScr();
		assertEquals("Splash ad", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buttonFollowsWhichBtnAndEachStartKeepsOneOverlay() {
		start(0);
		assertEquals(1, windows().size());
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) windows().get(0).getLayoutParams();
		assertEquals(TYPE_SYSTEM_ALERT, lp.type);
		// The hardware-acceleration flag is masked out because the window manager may add it on
		// its own.
		assertEquals(FLAG_NOT_TOUCH_MODAL | FLAG_NOT_FOCUSABLE, lp.flags & ~FLAG_HARDWARE_ACCELERATED);
		assertEquals(PixelFormat.RGBA_8888, lp.format);
		assertEquals(WRAP_CONTENT, lp.width);
		assertEquals(WRAP_CONTENT, lp.height);
		assertEquals(Gravity.LEFT | Gravity.TOP, lp.gravity);
		assertEquals(0, lp.x);
		// The overlay is expected to be centred vertically in the display height minus 25, less
		// half the 90-px button. For an 800-px display that gives 775 / 2 - 45 = 342.
		int screenHeight = activity.getResources().getDisplayMetrics().heightPixels - 25;
		assertEquals(screenHeight / 2 - 45, lp.y);
		assertEquals(30, button().getLayoutParams().width);
		assertEquals(90, button().getLayoutParams().height);
		// The bitmap is twice the view's width, 60 for a 30-px view and 180 for a 90-px one.
		assertEquals(60, image(button()).getWidth());
		assertEquals(BLUE, image(button()).getPixel(1, 1));

		// Placement 1 moves the button to the bottom right and turns it sideways. The restart
		// replaces the overlay, so the window count stays at 1.
		start(1);
		assertEquals(1, windows().size());
		lp = (WindowManager.LayoutParams) windows().get(0).getLayoutParams();
		assertEquals(Gravity.RIGHT | Gravity.BOTTOM, lp.gravity);
		assertEquals(90, button().getLayoutParams().width);
		assertEquals(30, button().getLayoutParams().height);
		assertEquals(180, image(button()).getWidth());
		assertEquals(BLUE, image(button()).getPixel(1, 1));
	}

	@Test
	public void destroyRemovesOverlayAndALaterStartAddsOne() {
		start(0);
		service.destroy();
		assertEquals(0, windows().size());
		// Dropping the controller makes start build and create a new service after the old one was
		// destroyed.
		service = null;
		start(0);
		assertEquals(1, windows().size());
	}

	@Test
	public void pressShowsPressedImageAndClickOpensOffers() {
		start(0);
		View button = button();
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(ORANGE, image(button).getPixel(1, 1));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(BLUE, image(button).getPixel(1, 1));
		// The click runs only after the touch-up, once the main looper has run what was posted to
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(MsjSdkActivity.class.getName(), started.getComponent().getClassName());
		// The offers screen is started from outside an activity, so Android requires the new-task
		// flag.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void buttonShowsOnlyForOwnPackageWithAdsAndNoOffersScreen() {
		start(0);
		View overlay = windows().get(0);
		tick();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		AppConnect.showAd = false;
		tick();
		assertEquals(View.GONE, overlay.getVisibility());
		AppConnect.showAd = true;
		// An open offers screen hides the button even though ads are allowed.
		MsjSdkActivity.isShow = true;
		tick();
		assertEquals(View.GONE, overlay.getVisibility());
		MsjSdkActivity.isShow = false;
		tick();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// Another app on top hides the button on the next check.
		setTopPackage("com.other.app");
		tick();
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void offersScreenClosesOnResumeAfterPause() {
		// setup runs create, start and resume, which opens the offers and sets isShow.
		ActivityController<MsjSdkActivity> offers = Robolectric.buildActivity(MsjSdkActivity.class).setup();
		assertEquals("App offers", ShadowToast.getTextOfLatestToast());
		assertTrue(MsjSdkActivity.isShow);
		assertFalse(offers.get().isFinishing());
		// The first resume after a pause finishes the screen and clears isShow, so returning from
		// the offers closes it.
		offers.pause().resume();
		assertTrue(offers.get().isFinishing());
		assertFalse(MsjSdkActivity.isShow);
	}
}
