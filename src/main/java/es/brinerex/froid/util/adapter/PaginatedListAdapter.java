/*
 * Base ArrayAdapter for lists that grow page by page. It keeps its own reference to the list
 * passed in, answers count and items from that list, lets callers append a later page to it, and
 * gives subclasses an inflater for the item layout given as resource.
 */
package es.brinerex.froid.util.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import java.util.Collection;
import java.util.List;

public abstract class PaginatedListAdapter<C> extends ArrayAdapter<C> implements ListAdapter {

    protected List<C> listOfElements;
    protected Context context;
    protected int itemLayout;

    public PaginatedListAdapter(Context context, int resource, List<C> elements) {
        super(context, resource, elements);
        this.listOfElements = elements;
        this.context = context;
        this.itemLayout = resource;
    }

    @Override
    public final int getCount() {
        return listOfElements.size();
    }

    @Override
    public final C getItem(int position) {
        return listOfElements.get(position);
    }

    /**
     * This only appends to the shared list; it does not call notifyDataSetChanged.
     */
    public final void addNewElements(Collection<C> newListOfElements) {
        listOfElements.addAll(newListOfElements);
    }

    protected final View inflateNewLayout(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With attachToRoot false, the parent supplies layout params but the row is not added to
        // it; the list view adds the row itself.
        return inflater.inflate(itemLayout, parent, false);
    }

}
