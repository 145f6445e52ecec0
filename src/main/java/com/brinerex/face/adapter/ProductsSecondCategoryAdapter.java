/*
 * Binds product rows from a cursor into list rows grouped by trademark, with a header above the
 * first row of each trademark and the product name as the row text. bindView decides header need
 * once per position by comparing the row with the previous row's trademark. It caches that
 * decision in mCellStates, which the constructor and changeCursor size to the cursor's row count.
 * It also picks one of three badge images from the guarantee and els flag columns, read as the
 * strings "0" and "1". newView inflates the shared row layout and keeps its child views in a
 * holder tag.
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
import com.brinerex.face.database.FaceDatabaseContract.Product;

public class ProductsSecondCategoryAdapter extends CursorAdapter {

	/** Define cell states. */
	private static final int STATE_UNKNOWN = 0;
	private static final int STATE_SECTIONED_CELL = 1;
	private static final int STATE_REGULAR_CELL = 2;
	/**
	 * One entry per cursor row, indexed by position: 0 means not yet computed, 1 means header, 2
	 * means no header.
	 */
	private int[] mCellStates = null;
	private String mBuffer;
	private Context cont;

	public ProductsSecondCategoryAdapter(Context context, Cursor cursor) {
		super(context, cursor, false);
		mCellStates = cursor == null ? null : new int[cursor.getCount()];
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		// Fresh zeroed states force every row to be re-evaluated against the new cursor.
		mCellStates = cursor == null ? null : new int[cursor.getCount()];
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final ProductsSecondViewHolder holder = (ProductsSecondViewHolder) view.getTag();
		boolean needSeparator = false;
		final int position = cursor.getPosition();	
		holder.titleBuffer = cursor.getString(ProductsSecondQuery.COLUMN_NAME_TRADEMARK);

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
				// With trademarks T1, T1, T2: position 1 reads T1 here and gets no header, while
				// position 2 reads T1, which differs from T2, so it gets one.
				mBuffer = cursor.getString(ProductsSecondQuery.COLUMN_NAME_TRADEMARK);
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

		/** Set data. */
		if(needSeparator){
			holder.separator.setText(holder.titleBuffer);
			holder.separator.setVisibility(View.VISIBLE);
		}else{
			
			holder.separator.setVisibility(View.GONE);
		}
		// The badge choice is checked in order. Both flags "0" hides all three badges; both "1"
		// shows only the combined badge; guarantee "1" alone shows the guarantee badge; els "1"
		// alone shows the els badge. Exactly one badge is visible whenever at least one flag is
		// "1".
		if(cursor.getString(ProductsSecondQuery.COLUMN_NAME_GUARANTEED).equals("0")&&cursor.getString(ProductsSecondQuery.COLUMN_NAME_ELS).equals("0")){
			holder.garantia.setVisibility(View.INVISIBLE);
			holder.els.setVisibility(View.INVISIBLE);
			holder.garantiaYEls.setVisibility(View.INVISIBLE);
		}
		else if(cursor.getString(ProductsSecondQuery.COLUMN_NAME_GUARANTEED).equals("1")&&cursor.getString(ProductsSecondQuery.COLUMN_NAME_ELS).equals("1")){
			holder.garantia.setVisibility(View.INVISIBLE);
			holder.els.setVisibility(View.INVISIBLE);
			holder.garantiaYEls.setVisibility(View.VISIBLE);
		}
		else if(cursor.getString(ProductsSecondQuery.COLUMN_NAME_GUARANTEED).equals("1")){
			holder.garantia.setVisibility(View.VISIBLE);
			holder.els.setVisibility(View.INVISIBLE);
			holder.garantiaYEls.setVisibility(View.INVISIBLE);
		}
		else{
			if(cursor.getString(ProductsSecondQuery.COLUMN_NAME_ELS).equals("1")){
				holder.garantia.setVisibility(View.INVISIBLE);
				holder.els.setVisibility(View.VISIBLE);
				holder.garantiaYEls.setVisibility(View.INVISIBLE);
			}
		}
		
		// The name is read by its index constant, so it depends on the projection order matching
		// the constants below.
		holder.titleView.setText(cursor.getString(ProductsSecondQuery.COLUMN_NAME_NAME));		
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		final LayoutInflater inflater = LayoutInflater.from(context);
		final View v = inflater.inflate(R.layout.list_row, parent, false);	

		final ProductsSecondViewHolder holder = new ProductsSecondViewHolder();

		holder.separator = (TextView)v.findViewById(R.id.header);
		holder.titleView = (TextView)v.findViewById(R.id.row);
		holder.garantia = (ImageView)v.findViewById(R.id.approval);
		holder.els = (ImageView)v.findViewById(R.id.els);
		holder.garantiaYEls = (ImageView)v.findViewById(R.id.approval_y_els);

		v.setTag(holder);
		return v;
	}
	
	/**
	 * Gives the cursor column positions that bindView reads by index, starting from _id at 0.
	 */
	private interface ProductsSecondQuery {
		String[] PROJECTION = {
				"_id",
				Product.COLUMN_NAME_NAME,
				Product.COLUMN_NAME_CATEGORY_TWO,
				Product.COLUMN_NAME_TRADEMARK,
				Product.COLUMN_NAME_ELS
		};

		int _ID = 0;
		int COLUMN_NAME_NAME= 1;
		int COLUMN_NAME_CATEGORY_TWO = 2;
		int COLUMN_NAME_TRADEMARK = 3;
		int COLUMN_NAME_GUARANTEED = 4;
		int COLUMN_NAME_ELS = 5;
	}

	private static class ProductsSecondViewHolder {

		public TextView separator;
		public TextView titleView;
		public ImageView garantia;
		public ImageView els;
		public ImageView garantiaYEls;
		public String titleBuffer;
	}
}
