/*
 * Shows each title string in the menu_title view of a list_item_menu row; the main screen's menu
 * lists five of them.
 */
package net.evdavex.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import net.dalrolix.world.numberbook.R;

/**
 * Side-menu rows, a title each, in the menu's own row layout.
 */
public class MenuListAdapter extends ArrayAdapter<String> {

    public MenuListAdapter(Context context, int resource, int textViewResourceId, String[] titles) {
        super(context, R.layout.list_item_menu, R.id.menu_title, titles);
    }
}
