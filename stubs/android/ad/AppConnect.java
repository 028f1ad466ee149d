package android.ad;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the ad network's client library, which no registry serves. It fetches nothing: what
 * the network would decide are the plain fields below, and what it would show is a short Toast.
 */
public class AppConnect {

	/** The update status that update reports; 0 means an update is available. */
	public static int updateStatus = -1;
	public static boolean showAd = true;
	public static boolean scrAdEnable = true;

	public static AppConnect getInstance(Context context) {
		return new AppConnect();
	}

	public interface IUpdateListener {
		void onUpdateReturned(int status);
	}

	public void update(Context context, IUpdateListener listener) {
		listener.onUpdateReturned(updateStatus);
	}

	public void showUpdateDialog(Activity activity) {
		Toast.makeText(activity, "Update dialog", Toast.LENGTH_SHORT).show();
	}

	public boolean isScrAdEnable() {
		return scrAdEnable;
	}

	public void getScrAd(Activity activity, Object listener) {
		Toast.makeText(activity, "Splash ad", Toast.LENGTH_SHORT).show();
	}

	public boolean isShowAd() {
		return showAd;
	}

	public void showAppOffers(Context context) {
		Toast.makeText(context, "App offers", Toast.LENGTH_SHORT).show();
	}
}
