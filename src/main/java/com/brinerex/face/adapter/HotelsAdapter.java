/*
 * Binds hotel rows from a cursor into list rows grouped by province, with a header above the first
 * row of each province. bindView decides for each position whether a header is needed by comparing
 * the row's province with the previous row's province. It caches that answer in mCellStates, so
 * later binds of the same position skip the cursor walk. The constructor and changeCursor size
 * this cache to the cursor's row count. newView inflates the shared list_row layout and keeps its
 * child views in a holder tag that bindView reads.
 */
package com.brinerex.face.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerex.face.R;
import com.brinerex.face.database.FaceDatabaseContract.Hotel;

public class HotelsAdapter extends CursorAdapter {

	/** Define cell states. */
	private static final int STATE_UNKNOWN = 0;
	private static final int STATE_SECTIONED_CELL = 1;
	private static final int STATE_REGULAR_CELL = 2;
	/**
	 * One entry per cursor row, indexed by cursor position; 0 means not yet computed. It is sized
	 * from the cursor's count, so it only matches the cursor it was created with.
	 */
	private int[] mCellStates = null;
	private String mBuffer;
	/**
	 * Name of an aggregate column that grouped queries may include; bindView looks it up by name
	 * because queries without grouping lack it.
	 */
	public static final String COLUMN_COUNT = "count(1)";

	public HotelsAdapter(Context context, Cursor cursor) {
		super(context, cursor, false);
		mCellStates = cursor == null ? null : new int[cursor.getCount()];
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		// A new cursor gets a fresh zeroed array, so every header decision is recomputed against
		// the new rows; a null cursor leaves the array null.
		mCellStates = cursor == null ? null : new int[cursor.getCount()];
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {	
		final PlacesViewHolder holder = (PlacesViewHolder) view.getTag();
		boolean needSeparator = false;
		final int position = cursor.getPosition();	
		holder.titleBuffer = cursor.getString(PlacesQuery.COLUMN_NAME_PROVINCIA);

		/**
		 * Walks through mCellStates, which indicates if listed item has a
		 * separator or not.
		 */
		switch (mCellStates[position]) {
		case STATE_UNKNOWN:
			/**
			 * The first listed item always receives a separator.
			 */
			if(position == 0){
				needSeparator = true;
			}
			/**
			 * Define state for the remaining list items and set their separator
			 * accordingly.
			 */
			else{
				/**
				 * Read data from last cell.
				 */
				cursor.moveToPosition(position - 1);
				// For provinces A, A, B at positions 0, 1, 2: position 1 reads A here and gets no
				// header, while position 2 reads A, finds it differs from B, and gets one.
				mBuffer = cursor.getString(PlacesQuery.COLUMN_NAME_PROVINCIA);
				/**
				 * If titles differ then we have reached a new section.
				 */
				if(!mBuffer.equals(holder.titleBuffer)){
					needSeparator = true;
				}

				/** Place pointer back to original position. */
				cursor.moveToPosition(position);
			}

			/** Update state. */
			mCellStates[position] = needSeparator ? STATE_SECTIONED_CELL : STATE_REGULAR_CELL;
			break;
			/** Title section. */
		case STATE_SECTIONED_CELL:
			needSeparator = true;
			break;
			/** Regular cell. */
		case STATE_REGULAR_CELL:
			needSeparator = false;
			break;
		}

		// The header text is filled for every row, including rows where the header is then hidden.
		holder.separator.setText(holder.titleBuffer);

		/** Set data. */
		if(needSeparator){
			holder.separator.setText(holder.titleBuffer);	
			holder.separator.setVisibility(View.VISIBLE);
		}else{
			holder.separator.setVisibility(View.GONE);
		}
		
		holder.titleView.setText(cursor.getString(PlacesQuery.COLUMN_NAME_NAME));
		holder.garantia.setVisibility(View.INVISIBLE);
		holder.els.setVisibility(View.INVISIBLE);
		holder.garantiaYEls.setVisibility(View.INVISIBLE);
		
		// getColumnIndex returns -1 when the cursor has no count(1) column, and the row then
		// counts as 1. The count view is hidden just below, so the number is kept in the view but
		// not displayed.
		if(cursor.getColumnIndex(COLUMN_COUNT)!=-1){
			holder.cuenta.setText(cursor.getString(cursor.getColumnIndex(COLUMN_COUNT)));
		}
		else{
			holder.cuenta.setText("1");
		}
		holder.cuenta.setVisibility(View.INVISIBLE);

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		final LayoutInflater inflater = LayoutInflater.from(context);
		final View v = inflater.inflate(R.layout.list_row, parent, false);	

		final PlacesViewHolder holder = new PlacesViewHolder();
		holder.separator = (TextView)v.findViewById(R.id.header);
		holder.titleView = (TextView)v.findViewById(R.id.row);
		holder.garantia = (ImageView)v.findViewById(R.id.approval);
		holder.els = (ImageView)v.findViewById(R.id.els);
		holder.garantiaYEls = (ImageView)v.findViewById(R.id.approval_y_els);
		holder.cuenta=(TextView)v.findViewById(R.id.count);

		v.setTag(holder);
		return v;
	}
	
	/**
	 * The index constants below follow this order; the count column is read by name rather than by
	 * a constant.
	 */
	private interface PlacesQuery {
		String[] PROJECTION = {
				"_id",
				Hotel.COLUMN_NAME_NAME,
				Hotel.COLUMN_NAME_PROVINCIA,
				COLUMN_COUNT
		};

		int _ID = 0;
		int COLUMN_NAME_NAME = 1;
		int COLUMN_NAME_PROVINCIA = 2;
	}

	private static class PlacesViewHolder {

		public TextView separator;
		public TextView titleView;
		public ImageView garantia;
		public ImageView els;
		public ImageView garantiaYEls;
		public TextView cuenta;
		public String titleBuffer;
	}
}
