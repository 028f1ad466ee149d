/*
 * Static entry points for the SDK. setMsjSdk stores the context, asks AppConnect for an update
 * check, sets the button style and starts MsjSdkService, and setScr later reuses the stored
 * context to show a screen ad. Both paths cast that context to Activity, so it must be one.
 */
package com.nortazo.sdk;

import android.ad.AppConnect;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class MsjSdkUtils {

	public static Context mContext;

	public static void setMsjSdk(final Context context, int which) {
		mContext = context;
		MsjSdkUtils.initUpdateInterface(context);
		// Must be set before startService, because onStart reads whichBtn when it builds the view.
		MsjSdkService.whichBtn = which;
		startService(mContext);
	}

	/**
	 * 查询版本更新，有可用更新时显示升级对话框
	 * 
	 * @param context
	 *            上下文参数
	 */
	private static void initUpdateInterface(final Context context) {
		AppConnect.getInstance(context).update(context,
				new AppConnect.IUpdateListener() {

					// 版本升级查询结束后回调通知
					@Override
					public void onUpdateReturned(int status) {
						switch (status) {
						case 0: // 有可用的更新
							AppConnect.getInstance(context).showUpdateDialog(
									(Activity)context);
							break;
						}
					}
				});
	}

	/**
	 * 开启服务
	 * 
	 * @param context
	 */
	public static void startService(Context context) {
		context.startService(new Intent(context, MsjSdkService.class));
	}

	/**
	 * 开屏
	 */
	public static void setScr() {
		// mContext is set only by setMsjSdk, so that method must run first.
		if (AppConnect.getInstance(mContext).isScrAdEnable()) {
			AppConnect.getInstance(mContext).getScrAd(
					(Activity) mContext, null);
		}
	}
}
