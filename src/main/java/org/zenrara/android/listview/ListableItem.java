package org.zenrara.android.listview;

import android.content.Context;
import android.view.View;

/**
 * Every object that you want to display in a ListView instance you will have to
 * implement this interface.
 *
 */
public interface ListableItem extends Comparable<ListableItem> {

    /**
     * <p>
     *   Returns a new instance of a class that implements the ListRowHolder interface.
     *   The implementor is allowed to hold references to all the view controls that
     *   will be attributed to the object that implements this interface.
     * </p>
     * <p>
     *   The parameter is a reference to the row view that
     *   stands for your object.
     * </p>
     * @param view
     * @return ListRowHolder
     */
    public ListRowHolder getListViewRowHolder(View view);

    /**
     * <p>
     *   This is the method is where you give the values that will be used by the
     *   adapter when populating the view controls that were declared in your
     *   ListRowHolder implementor. The Object parameter is the ListRowHolder that
     *   you declared when the getListViewRowHolder method was called by the adapter.
     * <p/>
     * <p>
     *   The isFirstRow and isLastRow indicates if the current item is the first or last in
     *   the list
     *
     * @param context
     * @param rowHolder
     * @param isFirstRow
     * @param isLastRow
     * @param positionInList
     */
    public void populateListViewRow(Context context, Object rowHolder, boolean isFirstRow,
                                    boolean isLastRow, int positionInList);

}
