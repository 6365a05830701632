/*
 * Gives tests two entry points: start resolves the package's launch intent, loads that activity
 * class by name and runs it through Robolectric's create, start, resume and visible steps via
 * setup; storePrefs is called before start so the new activity reads those settings.
 */
package jp.weltebex.kitabeforeafter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity.
 */
public class Launch {

	public static Activity start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	//***** SettingActivity が保存するのと同じ形で設定を置く
	public static void storePrefs(int nResize, int nRevol, int nPinch) {
		// commit writes synchronously, so the values are in place before the next start.
		RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE).edit()
			.putInt("resize", nResize).putInt("revol", nRevol).putInt("pinch", nPinch).commit();
	}
}
