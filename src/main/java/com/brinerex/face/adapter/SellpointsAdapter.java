/*
 * Shows sell points as list rows grouped by province. Each row shows its name, parsed as HTML, and
 * a province header appears only on the first row of each run of equal provinces. newView caches
 * the row's child views in a holder on the view's tag, and bindView reads that holder back.
 * bindView settles each row's header once and keeps the answer in mCellStates, which changeCursor
 * rebuilds for the new rows.
 */
package com.brinerex.face.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerex.face.R;
import com.brinerex.face.database.FaceDatabaseContract.SellPoint;

public class SellpointsAdapter extends CursorAdapter {
	
	private String mBuffer;

	/**
	 * One entry per cursor row, starting at STATE_UNKNOWN because a new int array is zero-filled;
	 * each row's header decision is stored the first time it is bound, so later binds skip the
	 * look-back.
	 */
	private int[] mCellStates;

	private static final int STATE_UNKNOWN = 0;
    private static final int STATE_SECTIONED_CELL = 1;
    private static final int STATE_REGULAR_CELL = 2;
	
	/**
	 * Matches the aggregate entry in SellQuery.PROJECTION; bindView looks it up by name because a
	 * given cursor may not contain it.
	 */
	public static final String COLUMN_COUNT = "count(1)";
	
	/**
	 * The false argument turns off automatic requery; the cache is sized to the cursor's row
	 * count, or left null when there is no cursor.
	 */
	public SellpointsAdapter(Context context, Cursor cursor) {

		super(context, cursor, false);

		mCellStates = cursor == null ? null : new int[cursor.getCount()];

	}
	
	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		mCellStates = cursor == null ? null : new int[cursor.getCount()];
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// obtiene el viewholder de la vista
		SellViewHolder holder = (SellViewHolder) view.getTag();
		
		boolean sectioned = false;	
		
		final int position = cursor.getPosition();

		// obtiene la provincia actual
		holder.titleBuffer = cursor.getString(SellQuery.COLUMN_NAME_PROVINCIA);
		
        // Example: provinces A, A, B give position 0 a header, position 1 none (same as row 0) and
        // position 2 a header. Equal provinces must sit next to each other in the cursor, or a
        // province gets a new header each time it reappears.
        switch (mCellStates[position]) {
        
            case STATE_SECTIONED_CELL:
                sectioned = true;
                break;

            case STATE_REGULAR_CELL:
                sectioned = false;
                break;

            default:
            	
                if (position == 0) {
                    sectioned = true;
                } else {
                	
                    // obtiene la provincia del item anterior
                	cursor.moveToPosition(position-1);
                	
                	// The cursor now sits one row back; the move back to position that follows is
                	// what makes the name and count reads below come from the current row.
                	mBuffer = cursor
                            .getString(SellQuery.COLUMN_NAME_PROVINCIA);
                	
                	// si es una provincia nueva la muestra
                    if (!mBuffer.equals(holder.titleBuffer)) {
                        sectioned = true;
                    }
                    
                    // Ahora vuelve a la fila con la que estamos tratando
                    cursor.moveToPosition(position);
                }

                mCellStates[position] = sectioned ? STATE_SECTIONED_CELL
                        : STATE_REGULAR_CELL;
                break;
        }
		
        // si tiene que mostrar la provincia la muestra
		holder.separator.setText(holder.titleBuffer);
		if (sectioned) {
			
			holder.separator.setText(holder.titleBuffer);
			holder.separator.setVisibility(View.VISIBLE);
			
		}
		else {
			holder.separator.setVisibility(View.GONE);
		}
		
		// The name is parsed as HTML, so tags and entities in it show as styling instead of
		// literal text.
		holder.titleView.setText(Html.fromHtml(cursor.getString(SellQuery.COLUMN_NAME_NAME)), TextView.BufferType.SPANNABLE);
		
		holder.garantia.setVisibility(View.INVISIBLE);
		holder.els.setVisibility(View.INVISIBLE);
		holder.garantiaYEls.setVisibility(View.INVISIBLE);
		
		// Cursors without the count column fall back to the text 1.
		if(cursor.getColumnIndex(COLUMN_COUNT) != -1)
			holder.cuenta.setText(cursor.getString(cursor.getColumnIndex(COLUMN_COUNT)));
		else
			holder.cuenta.setText("1");
		
		// The count is filled in but kept invisible, so it does not change what the row shows.
		holder.cuenta.setVisibility(View.INVISIBLE);
		
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		// obtiene el objeto para crear el objeto del listview
		final LayoutInflater inflater = LayoutInflater.from(context);
		// obtiene el view que contendrá el item
		View v = inflater.inflate(R.layout.list_row, parent, false);
		
		SellViewHolder holder = new SellViewHolder();

		holder.separator = (TextView) v.findViewById(R.id.header);
		holder.titleView = (TextView) v.findViewById(R.id.row);
		holder.garantia = (ImageView) v.findViewById(R.id.approval);
		holder.els = (ImageView) v.findViewById(R.id.els);
		holder.garantiaYEls = (ImageView) v.findViewById(R.id.approval_y_els);
		holder.cuenta = (TextView) v.findViewById(R.id.count);

		v.setTag(holder);
		
		return v;
	}
	
	private static class SellViewHolder {
		
		public TextView separator;
		public TextView titleView;
		public ImageView garantia;
		public ImageView els;
		public ImageView garantiaYEls;
		public TextView cuenta;
		public String titleBuffer;

	}
	
	/**
	 * Indexes follow PROJECTION order (_id 0, name 1, province 2); the fourth entry, the count,
	 * has no index constant and is found by name.
	 */
	private interface SellQuery {
		String[] PROJECTION = { "_id", SellPoint.COLUMN_NAME_NAME, SellPoint.COLUMN_NAME_PROVINCIA, "count(1)" };
		
		int _ID = 0;
		int COLUMN_NAME_NAME = 1;
		int COLUMN_NAME_PROVINCIA = 2;
	}
	
}
