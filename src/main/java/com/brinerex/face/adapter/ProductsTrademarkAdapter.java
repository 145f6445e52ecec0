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

/**
 * Adaptador de productos/marca
 */
public class ProductsTrademarkAdapter extends CursorAdapter {
	
	// auxiliar para obtener el contexto
	private Context cont;
	
	// posicion del elemento seleccionado
	private int mSelectedPosition;
	
	// identificadores para los tipos de fila
	private static final int STATE_UNKNOWN = 0;
    private static final int STATE_SECTIONED_CELL = 1;
    private static final int STATE_REGULAR_CELL = 2;

    private String mBuffer;
    private int[] mCellStates;
	
	//**************************************************************
	// Titulo: ProductsTradeMarkAdapter(Context context, Cursor cursor)
	// Funcionalidad: Constructor de la clase
	// Variables:
	//		context: contexto de la actividad llamadora
	//		cursor: cursor que contiene los productos
	//**************************************************************
	public ProductsTrademarkAdapter(Context context, Cursor cursor) {

		super(context, cursor, false);
		
		// One state per cursor row, indexed by cursor position. A new int array starts all zero,
		// which is STATE_UNKNOWN, so every row is worked out on its first bind.
		mCellStates = cursor == null ? null : new int[cursor.getCount()];
	}
	
	//**************************************************************
	// Titulo: setSelectedPosition(int selPos)
	// Funcionalidad: Indica que fila esta seleccionada
	// Variables:
	//		selPos: posicion seleccionada
	//**************************************************************
	public void setSelectedPosition(int selPos) {
		
		mSelectedPosition = selPos;

		this.notifyDataSetChanged();
	}
	
	//**************************************************************
	// Titulo: changeCursor(Cursor cursor)
	// Funcionalidad: Cambia el cursor que muestra el listview
	// Variables:
	//		cursor: nuevo cursor
	//**************************************************************
	@Override
	public void changeCursor(Cursor cursor) {
		
		super.changeCursor(cursor);
		
		// Rebuilt after the cursor is swapped, so states worked out for the old rows never apply
		// to the new ones. The size follows the new row count.
		mCellStates = cursor == null ? null : new int[cursor.getCount()];
	}
	
	//**************************************************************
	// Titulo: bindView(View view, Context context, Cursor cursor)
	// Funcionalidad: Rellena el view con el cursor
	// Variables:
	//		view: view que muestra los datos
	//		context: contexto de la actividad llamadora
	//		cursor: cursor que contiene los productos
	//**************************************************************
	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// obtiene el viewholder de la vista
		ProductsCategoryViewHolder holder = (ProductsCategoryViewHolder) view.getTag();
		
		boolean sectioned = false;	
		
		final int position = cursor.getPosition();

		// obtiene la categoria actual
		holder.titleBuffer = cursor.getString(ProductsQuery.COLUMN_NAME_TRADEMARK);

        // Caches whether a row opens a new trademark group, so rebinding while scrolling does not
        // move the cursor again. Example for trademarks A, A, B: sectioned, regular, sectioned.
        switch (mCellStates[position]) {
        
            case STATE_SECTIONED_CELL:
                sectioned = true;
                break;

            case STATE_REGULAR_CELL:
                sectioned = false;
                break;

            default:
            	
                // The first row has no previous row to compare with, so it always opens a group.
                if (position == 0) {
                    sectioned = true;
                } else {
                	
                    // obtiene la categoria del item anterior
                	cursor.moveToPosition(position-1);
                	
                	// This is read with the cursor on the previous row. The cursor is moved back
                	// before the flags and name below are read, or they would come from that row.
                	mBuffer = cursor
                            .getString(ProductsQuery.COLUMN_NAME_TRADEMARK);
                	
                	// si es una categoria nueva la muestra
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
		
        // si tiene que mostrar la marca la muestra
		if (sectioned) {
			
			holder.separator.setText(holder.titleBuffer);
			holder.separator.setVisibility(View.VISIBLE);
			
		}
		else {
			// GONE rather than INVISIBLE, so rows inside a group take no space for the header.
			holder.separator.setVisibility(View.GONE);
		}
		
		// Muestra garantía de origen o esta en els, ninguno o ambos
		if(cursor.getString(ProductsQuery.COLUMN_NAME_GUARANTEED).equals("0") && cursor.getString(ProductsQuery.COLUMN_NAME_ELS).equals("0")){
			// INVISIBLE keeps the icon slots' space, so titles line up across rows.
			holder.garantia.setVisibility(View.INVISIBLE);
			holder.els.setVisibility(View.INVISIBLE);
			holder.garantiaYEls.setVisibility(View.INVISIBLE);
		}
		else if(cursor.getString(ProductsQuery.COLUMN_NAME_GUARANTEED).equals("1") && cursor.getString(ProductsQuery.COLUMN_NAME_ELS).equals("1")){
			// With both flags set, only the combined icon shows, never the two separate ones.
			holder.garantia.setVisibility(View.INVISIBLE);
			holder.els.setVisibility(View.INVISIBLE);
			holder.garantiaYEls.setVisibility(View.VISIBLE);
		}
		else if(cursor.getString(ProductsQuery.COLUMN_NAME_GUARANTEED).equals("1")){
			holder.garantia.setVisibility(View.VISIBLE);
			holder.els.setVisibility(View.INVISIBLE);
			holder.garantiaYEls.setVisibility(View.INVISIBLE);
		}
		else if(cursor.getString(ProductsQuery.COLUMN_NAME_ELS).equals("1")){
			holder.garantia.setVisibility(View.INVISIBLE);
			holder.els.setVisibility(View.VISIBLE);
			holder.garantiaYEls.setVisibility(View.INVISIBLE);
		}
		
		holder.titleView.setText(cursor.getString(ProductsQuery.COLUMN_NAME_NAME));
		
	}
	
	//**************************************************************
	// Titulo: newView(Context context, Cursor cursor, ViewGroup parent)
	// Funcionalidad: Inicializa el view con el cursor
	// Variables:
	//		context: contexto de la actividad llamadora
	//		cursor: cursor
	//		parent: contenedor del view
	//**************************************************************
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		// obtiene el objeto para crear el objeto del listview
		final LayoutInflater inflater = LayoutInflater.from(context);
		// obtiene el view que contendrá el item
		View v = inflater.inflate(R.layout.list_row, parent, false);
		
		// Views are looked up once here and cached on the view's tag. bindView casts that tag, so
		// it only accepts views made by this method.
		ProductsCategoryViewHolder holder = new ProductsCategoryViewHolder();

		holder.separator = (TextView) v.findViewById(R.id.header);
		holder.titleView = (TextView) v.findViewById(R.id.row);
		holder.garantia = (ImageView) v.findViewById(R.id.approval);
		holder.els = (ImageView) v.findViewById(R.id.els);
		holder.garantiaYEls = (ImageView) v.findViewById(R.id.approval_y_els);

		v.setTag(holder);
		
		return v;
	}
	
	private static class ProductsCategoryViewHolder {

		public TextView separator;
		public TextView titleView;
		public ImageView garantia;
		public ImageView els;
		public ImageView garantiaYEls;
		/**
		 * The current row's trademark, kept for comparison with the previous row.
		 */
		public String titleBuffer;
		
	}
	
	private interface ProductsQuery {
		String[] PROJECTION = { "_id", Product.COLUMN_NAME_TRADEMARK, Product.COLUMN_NAME_NAME, Product.COLUMN_NAME_GUARANTEED, Product.COLUMN_NAME_ELS };
		
		int _ID = 0;
		int COLUMN_NAME_TRADEMARK = 1;
		int COLUMN_NAME_NAME = 2;
		int COLUMN_NAME_GUARANTEED = 3;
		int COLUMN_NAME_ELS = 4;
	}

}
