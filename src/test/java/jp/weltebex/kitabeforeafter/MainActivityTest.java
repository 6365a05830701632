/*
 * Drives MainActivity in Robolectric through its stored settings, menu, quit button, gallery and
 * camera picks, recreation while another app is in front, touch gestures and orientation. The pick
 * and shoot helpers play the outside app: they click a button, take the intent it started for a
 * result, optionally fill the target with a blank PNG, and answer that intent through the
 * activity's shadow, so each click must come before the matching getNextStartedActivityForResult.
 * Images are checked only by bitmap size and drawable identity.
 */
package jp.weltebex.kitabeforeafter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithMainScreenAndStoredSettings() throws Exception {
		// Resize setting 4 is stored before launch, and the application object is expected to
		// carry it in g_prmResize.
		Launch.storePrefs(4, 0, 0);
		Activity a = Launch.start();
		assertTrue(a instanceof MainActivity);
		ApplicationCls app = (ApplicationCls)a.getApplication();
		assertEquals(4, app.g_prmResize);
		assertEquals("Version. 1 ( 1.0)", app.g_prmVer);
		assertTrue(a.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		for (int id : new int[] { R.id.IDBT_PICSEL0, R.id.IDBT_PICSEL1, R.id.IDBT_CAMERA, R.id.IDBT_SETTING, R.id.IDBT_QUIT }) {
			assertTrue(a.findViewById(id) instanceof Button);
		}
		assertTrue(a.findViewById(R.id.IDIMG_PIC0) instanceof MatrixImageView);
		assertTrue(a.findViewById(R.id.IDIMG_PIC1) instanceof MatrixImageView);
	}

	@Test
	public void optionsMenuHasSettings() throws Exception {
		Activity a = Launch.start();
		RoboMenu menu = new RoboMenu(a);
		assertTrue(a.onCreateOptionsMenu(menu));
		assertEquals("設定", menu.findItem(R.id.menu_settings).getTitle().toString());
	}

	@Test
	public void quitFinishes() throws Exception {
		Activity a = Launch.start();
		a.findViewById(R.id.IDBT_QUIT).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void galleryPicksIntoEachSlotAtTheSetSize() throws Exception {
		// Resize 0 keeps a picked image at its own size, so the 40x20 picture comes back as 40x20.
		Launch.storePrefs(0, 1, 0);
		Activity a = Launch.start();
		Uri left = galleryImage(a, 40, 20);
		Uri right = galleryImage(a, 30, 60);

		pick(a, R.id.IDBT_PICSEL0, Activity.RESULT_OK, left);
		assertSize(a, R.id.IDIMG_PIC0, 40, 20);
		// After a pick the button label becomes the image's file path, the same one
		// XCom.getPathFromURI reads from the content row.
		assertEquals(XCom.getPathFromURI(a, left), text(a, R.id.IDBT_PICSEL0));
		assertTrue(new File(text(a, R.id.IDBT_PICSEL0)).exists());

		((ApplicationCls)a.getApplication()).g_prmResize = 2;
		// The resize field was set to 2 just above without a restart, so the pick must read it at
		// pick time; the 30x60 picture is expected at 10x20, a third of each side.
		pick(a, R.id.IDBT_PICSEL1, Activity.RESULT_OK, right);
		assertSize(a, R.id.IDIMG_PIC1, 10, 20);
		assertEquals(XCom.getPathFromURI(a, right), text(a, R.id.IDBT_PICSEL1));
		// Filling the right slot leaves the left one as it was.
		assertSize(a, R.id.IDIMG_PIC0, 40, 20);

		Drawable d0 = image(a, R.id.IDIMG_PIC0).getDrawable();
		Drawable d1 = image(a, R.id.IDIMG_PIC1).getDrawable();
		// A canceled pick with no data must leave both slots holding the very same drawables,
		// which assertSame checks by identity.
		pick(a, R.id.IDBT_PICSEL0, Activity.RESULT_CANCELED, null);
		assertSame(d0, image(a, R.id.IDIMG_PIC0).getDrawable());
		assertSame(d1, image(a, R.id.IDIMG_PIC1).getDrawable());
	}

	@Test
	public void cameraPhotoGoesLeftFirstThenRight() throws Exception {
		// The in-memory provider takes the MediaStore authority so the row the camera button
		// inserts, with its file path, can be opened for writing.
		Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
		Launch.storePrefs(0, 1, 0);
		Activity a = Launch.start();

		shoot(a, Activity.RESULT_OK, 16, 8);
		assertSize(a, R.id.IDIMG_PIC0, 16, 8);
		// The photo's path is expected to end in a name of eight digits, an underscore, six digits
		// and .jpg.
		assertTrue(text(a, R.id.IDBT_PICSEL0).matches(".*/\\d{8}_\\d{6}\\.jpg"));
		// The first photo fills only the left slot; the second, below, goes right and leaves the
		// left at 16x8.
		assertNull(image(a, R.id.IDIMG_PIC1).getDrawable());

		shoot(a, Activity.RESULT_OK, 12, 24);
		assertSize(a, R.id.IDIMG_PIC1, 12, 24);
		assertSize(a, R.id.IDIMG_PIC0, 16, 8);

		Drawable d0 = image(a, R.id.IDIMG_PIC0).getDrawable();
		Drawable d1 = image(a, R.id.IDIMG_PIC1).getDrawable();
		// A canceled shot writes nothing and must change neither slot.
		shoot(a, Activity.RESULT_CANCELED, 4, 4);
		assertSame(d0, image(a, R.id.IDIMG_PIC0).getDrawable());
		assertSame(d1, image(a, R.id.IDIMG_PIC1).getDrawable());
	}

	@Test
	public void choiceSurvivesRecreationWhileGalleryOrCameraIsInFront() throws Exception {
		Launch.storePrefs(0, 1, 0);
		// Built through the controller rather than Launch.start because recreate needs the
		// controller.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Activity a = c.get();
		Uri left = galleryImage(a, 40, 20);
		a.findViewById(R.id.IDBT_PICSEL0).performClick();
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// recreate destroys this activity and builds a new one, and the result reaches only the
		// new instance, so the left slot fills only if the pending choice was kept across
		// recreation.
		a = c.recreate().get();
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(left));
		assertSize(a, R.id.IDIMG_PIC0, 40, 20);

		Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
		a.findViewById(R.id.IDBT_CAMERA).performClick();
		started = shadowOf(a).getNextStartedActivityForResult();
		// The photo is written before recreation, as a camera would while this app is in the
		// background; the answer carries no data, so the new instance must find the file from the
		// output Uri chosen before recreation.
		write(a, (Uri)started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 12, 24);
		a = c.recreate().get();
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
		// It lands in the right slot because the gallery pick already filled the left one.
		assertSize(a, R.id.IDIMG_PIC1, 12, 24);
	}

	@Test
	public void unreadableImageLeavesSlotsAndToasts() throws Exception {
		Activity a = Launch.start();
		// A file Uri, so the path is taken straight from it and the load fails on a missing file.
		pick(a, R.id.IDBT_PICSEL1, Activity.RESULT_OK, Uri.fromFile(new File("/nonexistent/missing.png")));
		assertNull(image(a, R.id.IDIMG_PIC0).getDrawable());
		assertNull(image(a, R.id.IDIMG_PIC1).getDrawable());
		// The right button keeps its first label instead of showing a path.
		assertEquals("アフター選択", text(a, R.id.IDBT_PICSEL1));
		// shownToastCount counts every toast since the test began, so four pins the whole number
		// of messages this failed load shows, the last naming FileNotFoundException.
		assertEquals(4, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("FileNotFoundException"));
	}

	@Test
	public void pinchZoomsAndOneFingerMoves() throws Exception {
		// Pinch setting 1 puts the image views in MATRIX scale type, so MatrixImageView handles
		// the touches.
		Activity a = startWithImage(1);
		ImageView v = image(a, R.id.IDIMG_PIC0);
		assertEquals(ImageView.ScaleType.MATRIX, v.getScaleType());

		touch(v, MotionEvent.ACTION_DOWN, 100, 100);
		// The second finger goes down at (300,100) as pointer index 1, so the pinch starts with a
		// span of 200.
		touch(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 300, 100);
		// x runs 80, 20, -40, -100 while the second finger runs 320, 380, 440, 500, so the span
		// grows 240, 360, 480, 600, three times the first 200; the test asks only for a scale
		// above 2.
		for (int x = 80; x >= -100; x -= 60) {
			touch(v, MotionEvent.ACTION_MOVE, x, 100, 400 - x, 100);
		}
		// Index 1 lifts, so MatrixImageView keeps finger 0 at (-100,100) as its base point and the
		// zoom ends without a jump.
		touch(v, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -100, 100, 500, 100);
		touch(v, MotionEvent.ACTION_UP, -100, 100);
		float[] zoomed = values(v);
		assertTrue(zoomed[Matrix.MSCALE_X] > 2);

		drag(v);
		float[] moved = values(v);
		assertEquals(zoomed[Matrix.MSCALE_X], moved[Matrix.MSCALE_X], 0.001f);
		// The drag goes from (100,100) to (130,90), adding +30 in x and -10 in y on top of the
		// zoom while the scale stays put.
		assertEquals(zoomed[Matrix.MTRANS_X] + 30, moved[Matrix.MTRANS_X], 0.001f);
		assertEquals(zoomed[Matrix.MTRANS_Y] - 10, moved[Matrix.MTRANS_Y], 0.001f);
	}

	@Test
	public void pinchOffFitsCenterAndIgnoresTouch() throws Exception {
		// Pinch setting 0 leaves both views in FIT_CENTER, where MatrixImageView passes touches to
		// ImageView and the matrix must not move.
		Activity a = startWithImage(0);
		ImageView v = image(a, R.id.IDIMG_PIC0);
		assertEquals(ImageView.ScaleType.FIT_CENTER, v.getScaleType());
		assertEquals(ImageView.ScaleType.FIT_CENTER, image(a, R.id.IDIMG_PIC1).getScaleType());
		float[] before = values(v);
		drag(v);
		assertEquals(before[Matrix.MTRANS_X], values(v)[Matrix.MTRANS_X], 0.001f);
	}

	@Test
	public void rotationSetting() throws Exception {
		// On a landscape screen, revol 0 to 3 should give unspecified, landscape, portrait and
		// landscape.
		RuntimeEnvironment.setQualifiers("land");
		int[] expected = { ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
			ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE };
		for (int nRevol = 0; nRevol < expected.length; nRevol++) {
			Launch.storePrefs(0, nRevol, 0);
			assertEquals(expected[nRevol], Launch.start().getRequestedOrientation());
		}
		// On a portrait screen revol 1 gives portrait, so setting 1 follows the orientation the
		// screen has at launch rather than a fixed one.
		RuntimeEnvironment.setQualifiers("port");
		Launch.storePrefs(0, 1, 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Launch.start().getRequestedOrientation());
	}

	//***** ギャラリーにある画像（Robolectric の MediaStore に置く）
	static Uri galleryImage(Activity a, int nWidth, int nHeight) throws Exception {
		// Inserts a row with only a display name and MIME type into the external images table,
		// then writes the PNG through the Uri the insert returns.
		ContentResolver cr = a.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(Media.DISPLAY_NAME, "img" + nWidth + "x" + nHeight + ".png");
		values.put(Media.MIME_TYPE, "image/png");
		Uri uri = cr.insert(Media.EXTERNAL_CONTENT_URI, values);
		write(a, uri, nWidth, nHeight);
		return uri;
	}

	static void write(Activity a, Uri uri, int nWidth, int nHeight) throws Exception {
		try (OutputStream out = a.getContentResolver().openOutputStream(uri)) {
			// A blank bitmap is enough because the tests compare only width and height; PNG is
			// lossless, so the quality of 100 is ignored.
			Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	//***** ボタンを押し、ギャラリーの答えを返す
	static void pick(Activity a, int nButton, int nResult, Uri uri) {
		// The click makes the activity start its gallery intent, which is then answered with the
		// given result; a null Uri sends no data Intent at all, as a cancel does.
		a.findViewById(nButton).performClick();
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
		assertEquals("image/*", started.intent.getType());
		shadowOf(a).receiveResult(started.intent, nResult, (uri == null) ? null : new Intent().setData(uri));
	}

	//***** カメラボタンを押し、カメラとして EXTRA_OUTPUT に書いて答える
	private static void shoot(Activity a, int nResult, int nWidth, int nHeight) throws Exception {
		// The photo goes to the EXTRA_OUTPUT Uri only on RESULT_OK, and the answer carries no
		// data, since the activity must read the file it asked the camera to fill.
		a.findViewById(R.id.IDBT_CAMERA).performClick();
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		if (nResult == Activity.RESULT_OK) {
			write(a, (Uri)started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), nWidth, nHeight);
		}
		shadowOf(a).receiveResult(started.intent, nResult, null);
	}

	private static Activity startWithImage(int nPinch) throws Exception {
		// Revol 1 plus the given pinch setting, then a 40x40 picture is picked into the left slot.
		Launch.storePrefs(0, 1, nPinch);
		Activity a = Launch.start();
		pick(a, R.id.IDBT_PICSEL0, Activity.RESULT_OK, galleryImage(a, 40, 40));
		return a;
	}

	//***** 1本指で右へ30、上へ10
	private static void drag(ImageView v) {
		touch(v, MotionEvent.ACTION_DOWN, 100, 100);
		touch(v, MotionEvent.ACTION_MOVE, 130, 90);
		touch(v, MotionEvent.ACTION_UP, 130, 90);
	}

	private static void touch(ImageView v, int nAction, float... xy) {
		// Coordinates come as x,y pairs, one pair per pointer; pointer ids equal their indexes,
		// which the pointer down and up actions above rely on when they put index 1 in the action.
		int nCount = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[nCount];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[nCount];
		for (int i = 0; i < nCount; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[i * 2];
			coords[i].y = xy[i * 2 + 1];
		}
		long now = SystemClock.uptimeMillis();
		// dispatchTouchEvent sends the event down the normal view path, so listeners and
		// onTouchEvent see it as a real touch.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, nAction, nCount, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static float[] values(ImageView v) {
		float[] values = new float[9];
		// The nine values come in row order and are read with the Matrix.MSCALE_X and
		// Matrix.MTRANS_X style indexes.
		v.getImageMatrix().getValues(values);
		return values;
	}

	private static ImageView image(Activity a, int id) {
		return (ImageView)a.findViewById(id);
	}

	private static String text(Activity a, int id) {
		return ((Button)a.findViewById(id)).getText().toString();
	}

	private static void assertSize(Activity a, int id, int nWidth, int nHeight) {
		// The cast expects a BitmapDrawable; an empty slot fails here with a NullPointerException
		// rather than a size mismatch.
		Bitmap bmp = ((BitmapDrawable)image(a, id).getDrawable()).getBitmap();
		assertEquals(nWidth, bmp.getWidth());
		assertEquals(nHeight, bmp.getHeight());
	}
}
