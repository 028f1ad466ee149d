/*
 * Shows a floating button in a system-alert window drawn above other apps, sized and placed by the
 * static whichBtn value. It polls once a second and shows the button only while this app's package
 * owns the top task and AppConnect reports ads enabled. Each onStart rebuilds the view and the
 * window, replacing any earlier view, then starts the poll if no message 0 is queued. Tapping the
 * button opens MsjSdkActivity in a new task, and while that activity's isShow flag is set the poll
 * hides the button. onDestroy removes the window and ends the poll.
 */
package com.nortazo.sdk;

import android.ad.AppConnect;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.IOException;

public class MsjSdkService extends Service {

	/**
	 * Static, so a later onStart can remove the view that an earlier start added, using the static
	 * wm.
	 */
	private static RelativeLayout view;


	private static WindowManager wm;
	private static LayoutParams wmParams;
	private ActivityManager mActivityManager = null;

	private Button recoBtn;

	/**
	 * 0 gives a tall 30x90 dp button on the left edge, and 1 gives a wide 90x30 dp button at the
	 * bottom right; MsjSdkUtils.setMsjSdk sets it before the service starts.
	 */
	public static int whichBtn;
	
	private float density;
	private int screenHeight;

	@Override
	public void onCreate() {
		super.onCreate();
		mActivityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Removes the previous overlay first, so repeated starts do not stack windows.
		if(view != null){
			wm.removeView(view);
		}
		System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		initView();
		initWindow();
		// Keeps repeated onStart calls from starting a second one-second polling chain.
		if (!handler.hasMessages(0)) {
			handler.sendEmptyMessage(0);
		}
	}

	private void initView() {
		density = getResources().getDisplayMetrics().density;
		// Full display height minus 25 dp; for example, 1920 px at density 3 gives 1920 - 75 =
		// 1845.
		screenHeight = getResources().getDisplayMetrics().heightPixels
				- (int) (25 * density);
		RelativeLayout.LayoutParams viewLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		view = new RelativeLayout(this);
		view.setLayoutParams(viewLp);
		
		ViewGroup.LayoutParams recoBtnLp = null;
		if (whichBtn == 0)
			recoBtnLp = new ViewGroup.LayoutParams((int) (30 * density),
					(int) (90 * density));
		else {
			recoBtnLp = new ViewGroup.LayoutParams((int) (90 * density),
					(int) (30 * density));
		}

		recoBtn = new Button(this);
		setRecoBtnBitmap(false);
		recoBtn.setLayoutParams(recoBtnLp);
		recoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MsjSdkService.this,
						MsjSdkActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		recoBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setRecoBtnBitmap(true);
					break;
				case MotionEvent.ACTION_UP:
					setRecoBtnBitmap(false);
					break;
				}
				// Returning false lets the click listener still receive the tap after the bitmap
				// swap.
				return false;
			}
		});

		view.addView(recoBtn);
	}

	private void initWindow() {
		wm = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		wmParams = new LayoutParams();
		// The flags let touches outside the button pass to whatever lies beneath and keep key
		// focus off this window.
		wmParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		 wmParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                  | LayoutParams.FLAG_NOT_FOCUSABLE;
		if (whichBtn == 0) {
			wmParams.gravity = Gravity.LEFT | Gravity.TOP;
			wmParams.x = 0;
			// Centres the 90 dp-tall button vertically; with screenHeight 1845 and density 3,
			// (int)(922 - 135.0) = 787.
			wmParams.y = (int) (screenHeight / 2 - 45 * density);
		} else {
			wmParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		}

		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;
		wmParams.format = PixelFormat.RGBA_8888;
		wm.addView(view, wmParams);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// wm is non-null once initWindow has run, so this only removes a view that was added.
		if (wm != null) {
			System.out.println("\u01ff\ufffd\u01bd\ufffd\ufffd\ufffd");
			wm.removeView(view);
			view = null;
		}
		// Ends the polling chain that handleMessage keeps rescheduling.
		handler.removeMessages(0);
		super.onDestroy();
	}
	
	/**
	 * pressed true shows the pressed (_s) asset and false shows the normal (_n) one, matching
	 * ACTION_DOWN and ACTION_UP.
	 */
	private void setRecoBtnBitmap(boolean pressed) {
		Bitmap bmp = null;
		switch (whichBtn) {
		case 0:
			if (pressed)
				bmp = getRecoBtnBitmap("reco_left_s.png");
			else
				bmp = getRecoBtnBitmap("reco_left_n.png");
			break;
		case 1:
			if (pressed)
				bmp = getRecoBtnBitmap("reco_bottom_s.png");
			else
				bmp = getRecoBtnBitmap("reco_bottom_n.png");
			break;
		// Any other whichBtn leaves bmp null, so the background becomes a BitmapDrawable with no
		// bitmap.
		default:
			break;
		}
		recoBtn.setBackgroundDrawable(new BitmapDrawable(bmp));
	}

	private Bitmap getRecoBtnBitmap(String name) {
		BufferedInputStream bis = null;

		try {
			// If the asset fails to open, bis stays null and is still passed to decodeStream.
			bis = new BufferedInputStream(getAssets().open(name));
		} catch (IOException e) {
			e.printStackTrace();
		}

		Bitmap bmp = BitmapFactory.decodeStream(bis);
		try {
			if (bis != null)
				bis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}
	
	public void showBtn(){
		if(view != null){
			view.setVisibility(View.VISIBLE);
		}
	}

	public void hideBtn(){
		if(view != null){
			view.setVisibility(View.GONE);
		}else{
			System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		}
	}
	
	public boolean isRunning() {
		// Reads only the single most recent task and compares the package of its top activity with
		// this app's.
		RunningTaskInfo info = mActivityManager.getRunningTasks(1).get(0);

		String topPackage = info.topActivity.getPackageName();

		return topPackage.equals(getApplicationContext().getPackageName());
	}
	
	public Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Reschedules first, so the loop keeps running every second whatever the checks below
			// decide.
			handler.sendEmptyMessageDelayed(0, 1000);
			if(isRunning()){
				System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				if(AppConnect.getInstance(getApplicationContext()).isShowAd()){
					showBtn();
				}else {
					hideBtn();
				}
			}else {
				System.out.println("\ufffd\ufffd\ufffd\u06bd\ufffd\ufffd\ufffd\ufffd\ufffd");
				hideBtn();
			}
			// Checked last, so an open offer screen overrides the visibility set above.
			if(MsjSdkActivity.isShow){
				System.out.println("\ufffd\ufffd\u00fd\ufffd\ufffd\ufffd");
				hideBtn();
			}
		}
	};
}
