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
import com.brinerex.face.database.FaceDatabaseContract.Asociation;

/**
 * Lists rows grouped by the "comunidad" column and shows a header on the first row of each group.
 * Only adjacent rows are compared, so the cursor must be sorted by that column for each group to
 * appear once.
 */
public class AssociationAdapter extends CursorAdapter {

	/** Define cell states. */
	private static final int STATE_UNKNOWN = 0;
	private static final int STATE_SECTIONED_CELL = 1;
	private static final int STATE_REGULAR_CELL = 2;
	/**
	 * One entry per cursor row, and 0 means not yet computed. The array is rebuilt whenever the
	 * cursor changes, because the cached states refer to row positions of the old cursor.
	 */
	private int[] mCellStates = null;
	private final Context context;
	private String mBuffer;

	public AssociationAdapter(Context context, Cursor cursor) {
		// No automatic requery: a content change reaches the list as a new cursor, so the cell
		// states always match the cursor's rows.
		super(context, cursor,false);
		this.context = context;
		mCellStates = cursor == null ? null : new int[cursor.getCount()];
	}
	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		mCellStates = cursor == null ? null : new int[cursor.getCount()];
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final AsociationsViewHolder holder = (AsociationsViewHolder) view.getTag();
		boolean needSeparator = false;
		// This position also indexes mCellStates, which is sized to the cursor row count.
		final int position = cursor.getPosition();
		holder.titleBuffer = cursor.getString(AsociationsQuery.COLUMN_NAME_COMUNITY);

		/**
		 * Walks through mCellStates, which indicates if listed item has a
		 * separator or not.
		 */
		switch (mCellStates[position])
		{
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
				// Example: for communities A, A, B, row 1 compares A with A and stays a regular
				// row, while row 2 compares B with A and gets a header. The cursor is moved back
				// afterwards because the remaining reads must come from the current row.
				mBuffer = cursor.getString(AsociationsQuery.COLUMN_NAME_COMUNITY);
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
			// Caching the state means later rebinds of this row skip the lookup of the previous
			// row.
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

		/** Set data. */
		if(needSeparator){
			holder.separator.setText(holder.titleBuffer);
			holder.separator.setVisibility(View.VISIBLE);
		}else{
			holder.separator.setVisibility(View.GONE);
		}
		holder.titleView.setText(cursor.getString(AsociationsQuery.COLUMN_NAME_NAME));
		// All badge images stay hidden in this list, because the list_row layout is shared with
		// lists that use them.
		holder.garantia.setVisibility(View.INVISIBLE);
		holder.els.setVisibility(View.INVISIBLE);
		holder.garantiaYEls.setVisibility(View.INVISIBLE);	
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		final LayoutInflater inflater = LayoutInflater.from(context);
		final View v = inflater.inflate(R.layout.list_row, parent, false);	


		final AsociationsViewHolder holder = new AsociationsViewHolder();

		holder.separator = (TextView)v.findViewById(R.id.header);
		holder.titleView = (TextView)v.findViewById(R.id.row);
		holder.garantia = (ImageView)v.findViewById(R.id.approval);
		holder.els = (ImageView)v.findViewById(R.id.els);
		holder.garantiaYEls = (ImageView)v.findViewById(R.id.approval_y_els);


		v.setTag(holder);
		return v;
		
	}

	/**
	 * These indices must match the column order of the cursor passed to the adapter.
	 */
	private interface AsociationsQuery {
		String[] PROJECTION = {
				"_id",
				Asociation.COLUMN_NAME_NAME,
				Asociation.COLUMN_NAME_COMUNITY,
				Asociation.COLUMN_NAME_CITY
		};

		int _ID = 0;
		int COLUMN_NAME_NAME = 1;
		int COLUMN_NAME_COMUNITY = 2;
		int COLUMN_NAME_CITY = 3;
	}

	/**
	 * Created once in newView and kept as the view tag, so bindView does not call findViewById
	 * again. titleBuffer holds the group title of the row being bound.
	 */
	private static class AsociationsViewHolder {

		public TextView separator;
		public TextView titleView;
		public ImageView garantia;
		public ImageView els;
		public ImageView garantiaYEls;
		public String titleBuffer;
	}
}
