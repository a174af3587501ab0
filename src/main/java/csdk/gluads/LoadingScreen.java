package csdk.gluads;

import android.app.Activity;
import android.app.ProgressDialog;

import csdk.gluads.util.Common;

import java.util.concurrent.Callable;

/**
 * A progress dialog over the activity while an ad is fetched; the user may cancel it with Back or a
 * touch outside. Call show and dismiss on the UI thread.
 */
public class LoadingScreen {
	private final Callable<Activity> mActivitySource;
	private ProgressDialog mDialog;

	public LoadingScreen(final Callable<Activity> activitySource) {
		mActivitySource = activitySource;
	}

	public void show() {
		// The dialog is built once, on the activity of the first show, and later shows reuse it.
		if (mDialog == null) {
			mDialog = new ProgressDialog(Common.call(mActivitySource));
			mDialog.setMessage("Loading...");
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(true);
		}
		mDialog.show();
	}

	public void dismiss() {
		if (mDialog != null) {
			// The dialog is kept after dismiss, so isInitialized stays true.
			mDialog.dismiss();
		}
	}

	/** True once show has run. */
	public boolean isInitialized() {
		return mDialog != null;
	}

	public boolean isShowing() {
		return mDialog != null && mDialog.isShowing();
	}
}
