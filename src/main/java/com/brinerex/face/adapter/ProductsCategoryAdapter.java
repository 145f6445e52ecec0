/*
 * Binds product category pairs from a cursor into list rows grouped by first-level category. Each
 * row shows its second-level category, and a header with the first-level category appears wherever
 * that value changes from the previous row. Header decisions are computed once per position and
 * cached in mCellStates, which the constructor and changeCursor size to the cursor's row count.
 * newView inflates the shared row layout, hides its three badge images, and stores the child views
 * in a holder tag for bindView.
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

public class ProductsCategoryAdapter extends CursorAdapter {

	/** Define cell states. */
	private static final int STATE_UNKNOWN = 0;
	private static final int STATE_SECTIONED_CELL = 1;
	private static final int STATE_REGULAR_CELL = 2;
	private int[] mCellStates = null;
	private String mBuffer;
	private int mSelectedPosition;
	private Context cont;

	public ProductsCategoryAdapter(Context context, Cursor cursor) {
		super(context, cursor, false);
		mCellStates = cursor == null ? null : new int[cursor.getCount()];
	}

	/**
	 * Stores the position and calls notifyDataSetChanged, which makes the list rebind its visible
	 * rows.
	 */
	public void setSelectedPosition(int position) {
	    // Store the selected item and tell the data set to update
	    mSelectedPosition = position;
	    notifyDataSetChanged();
	  }
	
	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		// Replacing the cursor discards the cached header states; a null cursor leaves the array
		// null until a non-null cursor arrives.
		mCellStates = cursor == null ? null : new int[cursor.getCount()];
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final ProductsViewHolder holder = (ProductsViewHolder) view.getTag();
		boolean needSeparator = false;
		final int position = cursor.getPosition();	
		holder.titleBuffer = cursor.getString(ProductsQuery.COLUMN_NAME_CATEGORY_ONE);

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
				// For first-level categories Food, Food, Drink at positions 0 to 2: position 1
				// finds Food here and hides its header, while position 2 finds Food, which differs
				// from Drink, and shows one.
				mBuffer = cursor.getString(ProductsQuery.COLUMN_NAME_CATEGORY_ONE);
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
		// Only the second-level category goes into the row text; the first-level category appears
		// only in headers.
		holder.titleView.setText(cursor.getString(ProductsQuery.COLUMN_NAME_CATEGORY_TWO));		
		
	}

	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		final LayoutInflater inflater = LayoutInflater.from(context);
		final View v = inflater.inflate(R.layout.list_row, parent, false);	

		final ProductsViewHolder holder = new ProductsViewHolder();
		holder.separator = (TextView)v.findViewById(R.id.header);
		holder.titleView = (TextView)v.findViewById(R.id.row);
		holder.approval = (ImageView)v.findViewById(R.id.approval);
		holder.els = (ImageView)v.findViewById(R.id.els);
		holder.approvalYEls = (ImageView)v.findViewById(R.id.approval_y_els);
		// The badges are hidden once, when the row view is created; bindView never changes them,
		// so they stay hidden when the view is recycled.
		holder.approval.setVisibility(View.INVISIBLE);
		holder.els.setVisibility(View.INVISIBLE);
		holder.approvalYEls.setVisibility(View.INVISIBLE);

		v.setTag(holder);
		return v;
	}
	
	/**
	 * The index constants below must match this order, with the two category columns at 1 and 2.
	 */
	private interface ProductsQuery {
		String[] PROJECTION = {
				"_id",
				Product.COLUMN_NAME_CATEGORY_ONE,
				Product.COLUMN_NAME_CATEGORY_TWO
		};

		int _ID = 0;
		int COLUMN_NAME_CATEGORY_ONE = 1;
		int COLUMN_NAME_CATEGORY_TWO = 2;
		int COLUMN_NAME_CATEGORY = 3;
	}

	private static class ProductsViewHolder {

		public TextView separator;
		public TextView titleView;
		public ImageView approval;
		public ImageView els;
		public ImageView approvalYEls;
		public String titleBuffer;
	}
}
