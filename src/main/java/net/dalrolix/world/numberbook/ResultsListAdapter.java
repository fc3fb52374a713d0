/*
 * Fills the result list: each row shows a contact's name in a bundled font, and a report icon
 * opens ReportNameActivity for that contact. Rows follow the view-holder pattern, so a row's views
 * are looked up once when it is inflated and reused each time it is recycled.
 */
package net.dalrolix.world.numberbook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ResultsListAdapter extends ArrayAdapter<Contact> {

    Context context;
    List<Contact> items;
    Typeface jsFlatTypeface;
    String mobile;

    public ResultsListAdapter(Context context, int resource, int textViewResourceId,
                              List<Contact> objects, String mobile) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
        // Loaded once per adapter and shared by every row, rather than once per row.
        jsFlatTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/jf_flat_regular.ttf");
        this.mobile = mobile;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row is inflated and searched; a recycled row carries its holder in its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_item_results, null);

            viewHolder = new ViewHolder();
            viewHolder.nameTextview= (TextView) convertView.findViewById(R.id.contactName);
            viewHolder.nameTextview.setTypeface(jsFlatTypeface);
            viewHolder.moreImageView = (ImageView) convertView.findViewById(R.id.report);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.nameTextview.setText(items.get(position).name);
        // Set again on every bind because a recycled row may now show another position; the
        // captured final position makes the click use this row's current contact.
        viewHolder.moreImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReportNameActivity.class);
                // The extra keys match the ones ReportNameActivity reads in onCreate.
                intent.putExtra("contact_name", items.get(position).name);
                intent.putExtra("contact_id", items.get(position).id);
                //pass current contact to the new activity
                context.startActivity(intent);
            }
        });
        return convertView;
    }

}
