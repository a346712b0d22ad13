/*
 * Stand-in for the AppC Cloud ad SDK, which no registry serves. It holds only the members the app
 * calls, shows no ad and talks to no server: the interstitial-then-finish call just finishes the
 * activity.
 */
package net.app_c.cloud.sdk;

import android.app.Activity;

public class AppCCloud {
	public final Ad Ad;

	public AppCCloud(Activity activity) {
		Ad = new Ad(activity);
	}

	public AppCCloud start() {
		return this;
	}

	public void finish() {
	}

	public static class Ad {
		private final Activity activity;

		Ad(Activity activity) {
			this.activity = activity;
		}

		public void callRecInterstitialFinish() {
			activity.finish();
		}
	}
}
