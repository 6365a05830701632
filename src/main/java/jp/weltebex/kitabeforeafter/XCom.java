package jp.weltebex.kitabeforeafter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

/**
 * Helpers shared by the screens.
 */
public class XCom {

	//***** URIから画像ファイルのパスを取得
	public static String getPathFromURI(Context context, Uri uri) {
		// A file Uri holds the path itself. A content Uri names a MediaStore row, whose DATA
		// column holds the path.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] proj	= { MediaStore.Images.Media.DATA };
		Cursor cursor	= context.getContentResolver().query(uri, proj, null, null, null);
		try {
			cursor.moveToFirst();
			return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		} finally {
			cursor.close();
		}
	}

	//***** トースト表示
	public static void showToast(Context context, String sMsg) {
		Toast.makeText(context, sMsg, Toast.LENGTH_LONG).show();
	}
}
