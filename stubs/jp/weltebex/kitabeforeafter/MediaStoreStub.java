/*
 * Keeps rows in a list with ids from 1 and opens the file named by a row's DATA value; unlike
 * MediaStore, query ignores selection and sort, getType gives null and update changes nothing.
 */
package jp.weltebex.kitabeforeafter;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's MediaStore, for the camera tests only: Robolectric's own refuses a
 * row that holds DATA, which MainActivity.getPhotoUri writes. Rows stay in memory; a row's file
 * is the one its DATA column names.
 */
public class MediaStoreStub extends ContentProvider {

	private final List<ContentValues>	m_rows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		m_rows.add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, m_rows.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		ContentValues row = getRow(uri);
		MatrixCursor cursor = new MatrixCursor(projection);
		Object[] values = new Object[projection.length];
		for (int i = 0; i < projection.length; i++) {
			values[i] = row.get(projection[i]);
		}
		cursor.addRow(values);
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(getRow(uri).getAsString(MediaStore.MediaColumns.DATA));
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		m_rows.set((int)ContentUris.parseId(uri) - 1, null);
		return 1;
	}

	private ContentValues getRow(Uri uri) {
		return m_rows.get((int)ContentUris.parseId(uri) - 1);
	}
}
