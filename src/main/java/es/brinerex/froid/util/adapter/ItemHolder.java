/*
 * Wraps one list row view and looks up its child views by id, reusing a child that has already
 * been found.
 */
package es.brinerex.froid.util.adapter;

import android.view.View;

public class ItemHolder {

    private final View row;

    public ItemHolder(View row) {
        this.row = row;
    }

    /**
     * A non-null elementView is returned as is, so a cached child skips the findViewById search on
     * the row.
     */
    public final View getElementView(View elementView, int idResource) {
        return elementView == null ?
                row.findViewById(idResource) : elementView;
    }

    public final View getRow() {
        return row;
    }
}
