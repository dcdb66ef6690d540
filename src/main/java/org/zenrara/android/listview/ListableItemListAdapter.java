package org.zenrara.android.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import br.com.ralmetor.R;

import java.util.Collection;
import java.util.List;

/**
 * Custom list adapter to be used together with the ListableItem.
 * The ListableItem should implement the behavior that the list
 * adapter needs to fill the objects attributes to the list
 * row views.
 *
 */
public class ListableItemListAdapter extends ArrayAdapter<ListableItem> {

    protected final Context context;
    protected final List<ListableItem> values;
    private final int rowLayout;

    /**
     * The list given here is the same one the ArrayAdapter base reads from, so add, addAll and
     * removeFromPosition change what it shows. None of them notify the list view, so callers
     * refresh it themselves.
     */
    public ListableItemListAdapter(Context context, List<ListableItem> values, int rowLayout) {
        super(context, rowLayout, values);
        this.rowLayout = rowLayout;
        this.context = context;
        this.values = values;
    }

    public void add(int index, ListableItem object) {
        values.add(index, object);
    }

    @Override
    public void addAll(Collection<? extends ListableItem> collection) {
        this.values.addAll(collection);
    }

    public void removeFromPosition(int position) {
        values.remove(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    /**
     * Here is where the whole thing works
     *
     * Every object that the user wants to present in the list needs to implement
     * a ListableItem interface. The ListableItem interface should return an ListRowHolder implementor
     * in the getListViewRowHolder(View view) method that needs to receive the row view of the
     * desired related object.
     *
     * To populate the rows with the passed in object, it is needed to implement the
     * method populateListViewRow, that will have a ListRowHolder reference, that was previously
     * declared by the ListableItem implementor.
     *
     * @param position
     * @param view
     * @param parent
     * @return rowView
     */
    private View getItemView(int position, View view, ViewGroup parent) {
        View rowView;

        ListableItem item = values.get(position);
        Object viewHolder;

        // Only a freshly inflated row asks the item for a holder. A recycled row keeps the holder
        // made by whichever item first used it, so every item in one adapter must accept the
        // others' holders.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false gives the row its layout params without
            // adding it; the list view adds it itself.
            rowView = inflater.inflate(rowLayout, parent, false);
            viewHolder = item.getListViewRowHolder(rowView);
            rowView.setTag(R.id.ROW_HOLDER_TAG, viewHolder);

        } else {
            rowView = view;
            viewHolder = view.getTag(R.id.ROW_HOLDER_TAG);
        }

        //check if the item is the first one of the list
        boolean isFirstRow = position == getFirstItemIndex();
        //check if the item is the last one of the list
        boolean isLastRow = position == getLastItemIndex();

        item.populateListViewRow(context, viewHolder, isFirstRow, isLastRow, position);
        return rowView;
    }

    private int getLastItemIndex() {
        return values.size() - 1;
    }

    private int getFirstItemIndex() {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }
}
