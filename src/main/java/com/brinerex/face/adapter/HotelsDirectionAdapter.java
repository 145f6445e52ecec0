/*
 * Binds hotel locations from a cursor into list rows with a single header at the top, built from
 * the province and name of the first row. Each row shows its address, or its name when the address
 * column holds the text "null" or "NULL". Header decisions are cached per cursor position in
 * mCellStates, which the constructor and changeCursor size to the cursor's row count. newView
 * inflates the shared row layout and stores its child views in a holder tag for bindView.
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

public class HotelsDirectionAdapter extends CursorAdapter {

	/** Define cell states. */
	private static final int STATE_UNKNOWN = 0;
	private static final int STATE_SECTIONED_CELL = 1;
	private static final int STATE_REGULAR_CELL = 2;
	/**
	 * Indexed by cursor position; here a state only records whether the position is 0, so it never
	 * depends on neighbouring rows.
	 */
	private int[] mCellStates = null;
	private String mBuffer;

	public HotelsDirectionAdapter(Context context, Cursor cursor) {
		super(context, cursor, false);
		mCellStates = cursor == null ? null : new int[cursor.getCount()];
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		// Replacing the cursor resets every cached state to unknown, so each row is re-evaluated
		// when it is next bound.
		mCellStates = cursor == null ? null : new int[cursor.getCount()];
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final PlacesViewHolder holder = (PlacesViewHolder) view.getTag();
		boolean needSeparator = false;
		final int position = cursor.getPosition();
		// For province X and name Y this gives "X - Y"; it is built for every row but shown only
		// on the first.
		holder.titleBuffer = cursor.getString(PlacesQuery.COLUMN_NAME_PROVINCIA)+" - "+cursor.getString(PlacesQuery.COLUMN_NAME_NAME);

		/**
		 * Walks through mCellStates, which indicates if listed item has a
		 * separator or not.
		 */
		switch (mCellStates[position])
		{
		case STATE_UNKNOWN:
			/**
			 * Only the first listed item receives a separator.
			 */
			if(position == 0){
				needSeparator = true;
			}
			else{
				needSeparator=false;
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

		holder.separator.setText(holder.titleBuffer);

		/** Set data. */
		if(needSeparator){
			holder.separator.setText(holder.titleBuffer);
			holder.separator.setVisibility(View.VISIBLE);
		}else{
			holder.separator.setVisibility(View.GONE);
		}
		
		// Compares against the literal strings only; a column value that comes back as Java null
		// matches neither check and is passed to setText as it is.
		if(!"null".equals(cursor.getString(PlacesQuery.COLUMN_NAME_DIRECCION))&&!"NULL".equals(cursor.getString(PlacesQuery.COLUMN_NAME_DIRECCION))){
	       holder.titleView.setText(cursor.getString(PlacesQuery.COLUMN_NAME_DIRECCION));
	    }
	    else{
	       holder.titleView.setText(cursor.getString(PlacesQuery.COLUMN_NAME_NAME));
	    }
		
		holder.garantia.setVisibility(View.INVISIBLE);
		holder.els.setVisibility(View.INVISIBLE);
		holder.garantiaYEls.setVisibility(View.INVISIBLE);
		
		// The count view gets a fixed value of 1 and is then hidden, so no count is displayed.
		holder.cuenta.setText("1");		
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
	 * The index constants below follow this order, so a change to the projection means changing
	 * them together.
	 */
	private interface PlacesQuery {
		String[] PROJECTION = {
				"_id",
				Hotel.COLUMN_NAME_NAME,
				Hotel.COLUMN_NAME_PROVINCIA,
				Hotel.COLUMN_NAME_DIRECCION
		};

		int _ID = 0;
		int COLUMN_NAME_NAME = 1;
		int COLUMN_NAME_PROVINCIA = 2;
		int COLUMN_NAME_DIRECCION = 3;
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
