package org.zenrara.android.listview;

/**
 * Every ListableItem implementor needs to implement a row holder
 * that will be parametrised in the getListViewRowHolder and
 * populateListViewRow methods.
 *
 */
public interface ListRowHolder {
}
