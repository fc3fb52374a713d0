/*
 * Caches a results row's name text and more icon, so findViewById runs once per row.
 */
package net.dalrolix.world.numberbook;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a ResultsListAdapter row, kept in its tag.
 */
class ViewHolder {
    TextView nameTextview;
    ImageView moreImageView;
}
