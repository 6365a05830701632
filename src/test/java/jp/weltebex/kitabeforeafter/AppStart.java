/*
 * Launches the app through Launch.start and walks the window's view tree depth first, printing
 * each button's text and each image view's class, resource entry name and scale type; other views
 * print nothing, and only view groups are descended into.
 */
package jp.weltebex.kitabeforeafter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric and prints what the main screen shows: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		print(Launch.start().getWindow().getDecorView());
	}

	private static void print(View v) {
		if (v instanceof Button) {
			System.out.println("Button: " + ((Button)v).getText());
		} else if (v instanceof ImageView) {
			// An image view with no id would make getResourceEntryName throw
			// Resources.NotFoundException.
			System.out.println(v.getClass().getSimpleName() + ": " + v.getResources().getResourceEntryName(v.getId())
				+ " " + ((ImageView)v).getScaleType());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
				print(((ViewGroup)v).getChildAt(i));
			}
		}
	}
}
