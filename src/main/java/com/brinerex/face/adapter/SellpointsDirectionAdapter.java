/*
 * Shows sell point rows that display each point's address, or its name when the address column
 * holds the word null. Only the first row carries a header, built from province and name; every
 * later row hides it. newView caches the row's child views in a holder on the view's tag for
 * bindView. mCellStates is rebuilt by the constructor and by changeCursor and keeps, per position,
 * whether the header is shown.
 */
package com.brinerex.face.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerex.face.R;
import com.brinerex.face.database.FaceDatabaseContract.SellPoint;

public class SellpointsDirectionAdapter extends CursorAdapter {
	
	private String mBuffer;

	/**
	 * Per-position header flags, zero (STATE_UNKNOWN) until a row is first bound; sized from the
	 * cursor's row count.
	 */
	private int[] mCellStates;

	private static final int STATE_UNKNOWN = 0;
    private static final int STATE_SECTIONED_CELL = 1;
    private static final int STATE_REGULAR_CELL = 2;
	
	
	public SellpointsDirectionAdapter(Context context, Cursor cursor) {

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
		
		// Joins two columns, so province P and name N give "P - N"; a null column value is
		// concatenated as the text null.
		holder.titleBuffer = cursor.getString(SellQuery.COLUMN_NAME_PROVINCIA)+" - "+cursor.getString(SellQuery.COLUMN_NAME_NAME);
		
        switch (mCellStates[position]) {
        
            case STATE_SECTIONED_CELL:
                sectioned = true;
                break;

            case STATE_REGULAR_CELL:
                sectioned = false;
                break;

            // There is no look-back here: position 0 gets the header and any other position does
            // not, so the cache only records that result.
            default:
            	
                // solo la primera fila muestra la cabecera
                if (position == 0) {
                    sectioned = true;
                } else {

                	sectioned = false;
                }

                mCellStates[position] = sectioned ? STATE_SECTIONED_CELL
                        : STATE_REGULAR_CELL;
                break;
        }
		
        // si tiene que mostrar la cabecera la muestra
		holder.separator.setText(holder.titleBuffer);
		if (sectioned) {
			
			holder.separator.setText(holder.titleBuffer);
			holder.separator.setVisibility(View.VISIBLE);
			
		}
		else {
			holder.separator.setVisibility(View.GONE);
		}
		
		// Compares against the literal words null and NULL, case-sensitive, so only those two
		// spellings fall back to the name; an empty address is shown as an empty row.
		if(!"null".equals(cursor.getString(SellQuery.COLUMN_NAME_DIRECCION)) && !"NULL".equals(cursor.getString(SellQuery.COLUMN_NAME_DIRECCION))){
			
			holder.titleView.setText(cursor.getString(SellQuery.COLUMN_NAME_DIRECCION));
			
		}
		else{

			holder.titleView.setText(cursor.getString(SellQuery.COLUMN_NAME_NAME));

		}

		
		holder.garantia.setVisibility(View.INVISIBLE);
		holder.els.setVisibility(View.INVISIBLE);
		holder.garantiaYEls.setVisibility(View.INVISIBLE);
		
		// The count is fixed at one and hidden, and the three images above are hidden on every row
		// of this adapter.
		holder.cuenta.setText("1");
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
	 * Indexes follow PROJECTION order: _id 0, name 1, province 2, address 3; changing the
	 * projection means changing these together.
	 */
	private interface SellQuery {
		String[] PROJECTION = { "_id", SellPoint.COLUMN_NAME_NAME, SellPoint.COLUMN_NAME_PROVINCIA, SellPoint.COLUMN_NAME_DIRECCION };
		
		int _ID = 0;
		int COLUMN_NAME_NAME = 1;
		int COLUMN_NAME_PROVINCIA = 2;
		int COLUMN_NAME_DIRECCION = 3;
	}
	
}
