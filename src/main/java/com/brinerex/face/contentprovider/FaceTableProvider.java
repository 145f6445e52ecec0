package com.brinerex.face.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.brinerex.face.database.FaceOpenHelper;

/**
 * Read-only provider over one table of FaceOpenHelper's database. It answers queries with the
 * projection, selection, arguments and sort order it is given. The URI whose last segment is the
 * subclass's grouped path groups the rows by its columns; a URI ending in a number is the row with
 * that _id.
 */
public abstract class FaceTableProvider extends ContentProvider {

	private final String table;
	private final String groupedPath;
	private final String groupBy;
	private FaceOpenHelper helper;

	protected FaceTableProvider(String table, String groupedPath, String groupBy) {
		this.table = table;
		this.groupedPath = groupedPath;
		this.groupBy = groupBy;
	}

	@Override
	public boolean onCreate() {
		helper = new FaceOpenHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// A null entry stays a column (of NULLs), so every projection keeps its length.
		projection = projection == null ? null : projection.clone();
		for (int i = 0; projection != null && i < projection.length; i++)
			if (projection[i] == null)
				projection[i] = "NULL";
		String last = uri.getLastPathSegment();
		String rowsGroupedBy = null;
		if (last.equals(groupedPath)) {
			rowsGroupedBy = groupBy;
		} else if (last.matches("\\d+")) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { last });
		}
		Cursor cursor = helper.getReadableDatabase().query(table, projection, selection, selectionArgs, rowsGroupedBy, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
