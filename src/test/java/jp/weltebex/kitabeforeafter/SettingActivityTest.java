/*
 * Opens SettingActivity the way the main screen does, by clicking its settings button and building
 * the activity from the intent that click started. The main activity and that intent are kept so a
 * test can hand the settings result back and see whether main finishes. Dialog checks find the
 * latest AlertDialog by its title and press its buttons.
 */
package jp.weltebex.kitabeforeafter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private Activity m_main;
	private Intent m_started;

	//***** メイン画面の設定ボタンから開く
	private Activity open() throws Exception {
		m_main = Launch.start();
		m_main.findViewById(R.id.IDBT_SETTING).performClick();
		m_started = shadowOf(m_main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), m_started.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, m_started).setup().get();
	}

	private static AlertDialog clickForDialog(Activity s, int nButton, String sTitle) {
		s.findViewById(nButton).performClick();
		AlertDialog dlg = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals(sTitle, shadowOf(dlg).getTitle().toString());
		return dlg;
	}

	private static void press(AlertDialog dlg, int nWhich) {
		dlg.getButton(nWhich).performClick();
		// AlertDialog delivers button clicks through a posted message, so the main looper is run
		// until idle before the listener's effects are checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int position(Activity s, int id) {
		return ((Spinner)s.findViewById(id)).getSelectedItemPosition();
	}

	@Test
	public void opensWithStoredValues() throws Exception {
		Launch.storePrefs(4, 3, 7);
		Activity s = open();
		assertEquals(4, position(s, R.id.IDSPN_SET_RESIZE));
		assertEquals(3, position(s, R.id.IDSPN_SET_REVOL));
		// Stored pinch 7 has no spinner entry, and the test expects position 0 for it, while
		// resize 4 and revol 3 show as stored.
		assertEquals(0, position(s, R.id.IDSPN_SET_PINCH));
		assertEquals("Version. 1 ( 1.0)", ((TextView)s.findViewById(R.id.IDST_SET_ABOUT2)).getText().toString());
		assertTrue(((TextView)s.findViewById(R.id.IDST_SET_MSG)).getText().toString().contains("指で拡大・縮小・移動操作"));
	}

	@Test
	public void okSavesAndMainStays() throws Exception {
		Activity s = open();
		((Spinner)s.findViewById(R.id.IDSPN_SET_RESIZE)).setSelection(1);
		((Spinner)s.findViewById(R.id.IDSPN_SET_REVOL)).setSelection(2);
		((Spinner)s.findViewById(R.id.IDSPN_SET_PINCH)).setSelection(1);
		AlertDialog dlg = clickForDialog(s, R.id.IDBT_SET_RETURN, "設定保存");
		// The settings are read before any dialog button is pressed, so saving must already happen
		// when the confirm dialog opens.
		SharedPreferences pref = s.getSharedPreferences("myPref", Context.MODE_PRIVATE);
		assertEquals(1, pref.getInt("resize", -1));
		assertEquals(2, pref.getInt("revol", -1));
		assertEquals(1, pref.getInt("pinch", -1));

		press(dlg, DialogInterface.BUTTON_POSITIVE);
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
		// The canceled result is handed to main by hand; main must keep running.
		shadowOf(m_main).receiveResult(m_started, Activity.RESULT_CANCELED, null);
		assertFalse(m_main.isFinishing());

		Activity next = Launch.start();
		// A fresh launch reads the saved values: revol 2 gives portrait and pinch 1 gives MATRIX.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, next.getRequestedOrientation());
		assertEquals(ImageView.ScaleType.MATRIX, ((ImageView)next.findViewById(R.id.IDIMG_PIC0)).getScaleType());
	}

	@Test
	public void homepageOpensSiteAndEndsBothOnYesOnly() throws Exception {
		Activity s = open();
		press(clickForDialog(s, R.id.IDBT_SET_UPDATE, "ホームページへ接続"), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(s.isFinishing());
		// Declining leaves settings open and starts nothing.
		assertNull(shadowOf(s).getNextStartedActivity());

		press(clickForDialog(s, R.id.IDBT_SET_UPDATE, "ホームページへ接続"), DialogInterface.BUTTON_POSITIVE);
		Intent view = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(((SettingActivity)s).SITE_URL, view.getDataString());
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		// The RESULT_OK that follows opening the site makes main finish too.
		shadowOf(m_main).receiveResult(m_started, Activity.RESULT_OK, null);
		assertTrue(m_main.isFinishing());
	}
}
