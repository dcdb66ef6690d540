/*
 * Binds RSSItem entries to list rows that show the publication date as dd/MM/yyyy in the default
 * locale, followed by the title. The adapter keeps its own values list next to ArrayAdapter's
 * storage: addAll fills both, getCount comes from the superclass, and getItem and getView read
 * values.
 */
package com.ralmetor.app.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.ralmetor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import org.zenrara.syndication.model.RSSItem;

public class RSSAdapter extends ArrayAdapter<RSSItem> {
    private ArrayList<RSSItem> values;
    private Context context;
    private int layout;

    public RSSAdapter(Context context, ArrayList<RSSItem> values, int layout) {
        // The superclass starts empty with layout as its row resource, so rows appear only once
        // addAll has run.
        super(context, layout);
        this.context = context;
        this.values = values;
        this.layout = layout;
    }

    @Override
    public void addAll(Collection<? extends RSSItem> collection) {
        // Both lists are replaced with the new collection, not appended to.
        super.clear();
        super.addAll(collection);
        values.clear();
        values.addAll(collection);
    }

    @Override
    public RSSItem getItem(int position) {
        return values.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent, so layout parameters on the row's root element are not
            // applied.
            convertView = inflater.inflate(layout, null);
            ViewHolder holder = new ViewHolder();
            holder.date = convertView.findViewById(R.id.social_item_date_text);
            holder.title = convertView.findViewById(R.id.social_item_entry_text);
            convertView.setTag(holder);
        }

        RSSItem object = values.get(position);

        ViewHolder holder = (ViewHolder) convertView.getTag();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        // getPubDate must be non-null, since format would throw otherwise.
        holder.date.setText(sdf.format(object.getPubDate()));
        holder.title.setText(object.getTitle());
        return convertView;
    }

    protected class ViewHolder {
        public TextView date;
        public TextView title;
    }
}
