package de.brareza.app.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.brareza.app.R;
import de.brareza.app.models.navigation.LottoMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lists the navigation drawer rows in the order of their keys, each as its label with its icon.
 */
public class MainMenuAdapter extends BaseAdapter {

    /**
     * HOME_ITEM rows are fixed entries that open a screen; the USER_ITEM row is the log-in or
     * profile entry, whose label and screen follow the log-in state.
     */
    public enum ItemType {
        HOME_ITEM,
        USER_ITEM
    }

    private final LayoutInflater inflater;
    private final List<LottoMenuItem> items;

    public MainMenuAdapter(Context context, Map<Integer, LottoMenuItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>(new TreeMap<>(items).values());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public LottoMenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The first row of the given type, or null.
     */
    public LottoMenuItem getItemOfType(ItemType type) {
        for (LottoMenuItem item : items) {
            if (item.getType() == type) {
                return item;
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.drawer_list_item, parent, false));
        LottoMenuItem item = getItem(position);
        row.setText(item.getName());
        row.setCompoundDrawablesWithIntrinsicBounds(item.getIconId(), 0, 0, 0);
        return row;
    }
}
