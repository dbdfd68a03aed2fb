/*
 * Shows a fixed web page with JavaScript enabled and turns the Back key into an exit menu instead
 * of closing the screen. One choice disconnects the IM client and ends the app process. The other
 * logs out through LoginManager; on success it clears the saved user, logs out of the IM client,
 * opens the login screen and exits the process.
 */
package com.prinelia.agency.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.prinelia.agency.R;
import com.prinelia.agency.dialog.ActionSheetDialog;
import com.prinelia.agency.utils.BaseActivity;
import com.prinelia.agency.utils.EKZCore;
import com.prinelia.agency.utils.EKZData;
import com.prinelia.agency.utils.LoginManager;

import io.rong.imkit.RongIM;

public class NoStoreActivity extends BaseActivity{
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_store);
		webView = (WebView) findViewById(R.id.webView);
		Log.e("==NoStoreActivity==", "start");
		webView.getSettings().setJavaScriptEnabled(true);
		 webView.loadUrl("http://company.example/moble_gywm.html#slide-5");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ActionSheetDialog dialog = new ActionSheetDialog(this);
			dialog.addSheetItem("残忍离开", ActionSheetDialog.ActionSheetColor.RED, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					if (RongIM.getInstance() != null){
						RongIM.getInstance().disconnect();
					}
					try {
						// killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission
						// and throws SecurityException without it; in either case, the next line
						// or the catch ends this process.
						killThisPackageIfRunning(NoStoreActivity.this,"io.rong.imlib.ipc");
						android.os.Process.killProcess(android.os.Process.myPid());
					} catch (Exception e) {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
			});
			dialog.addSheetItem("切换账号", ActionSheetDialog.ActionSheetColor.BLUE, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					// Skips a second logout request while LoginManager already reports being
					// logged out.
					if (!LoginManager.isLogout) {
						LoginManager.getInstance(NoStoreActivity.this).logout(logoutListener);
					}
				}
			});
			dialog.show();
			// Consuming Back keeps the activity open while the sheet is shown.
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public static void killThisPackageIfRunning(final Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(ACTIVITY_SERVICE);
		activityManager.killBackgroundProcesses(packageName);
	}

	private LoginManager.LogoutListener logoutListener = new LoginManager.LogoutListener() {
		@Override
		public void success() {
			EKZCore.isLoginOut = true;
			EKZData.setUser("", "", NoStoreActivity.this);

			if (RongIM.getInstance() != null) {
				RongIM.getInstance().logout();
				RongIM.getInstance().disconnect();
			}

			Intent intent = new Intent(NoStoreActivity.this, LoginActivity.class);
			startActivity(intent);
			// Ends the whole process right after requesting the login screen, so in-memory state,
			// including the static EKZCore.isLoginOut set above, is lost.
			System.exit(0);

		}

		@Override
		public void logoutFalse() {
			// do nothing
		}
	};
}
