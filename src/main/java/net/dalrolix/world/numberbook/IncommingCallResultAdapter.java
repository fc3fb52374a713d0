/*
 * Shows one row per Contact in a ListView, with the contact's name as its text. Count and items
 * come from the list handed to the constructor, and each row's id is simply its position.
 */
package net.dalrolix.world.numberbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class IncommingCallResultAdapter extends ArrayAdapter<Contact> {
    private List<Contact> mUsersList;
    private Context mContext;

    public IncommingCallResultAdapter(Context context, int resource, List<Contact> usersList) {
        super(context, resource, usersList);
        this.mContext = context;
        this.mUsersList = usersList;
    }

    @Override
    public int getCount() {
        // Reads the list held here, so changes made to that same list show on the next layout
        // pass.
        return mUsersList.size();
    }

    @Override
    public Contact getItem(int position) {
        return mUsersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so long lists
        // inflate one view per visible row each time they scroll.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_item_incoming_call_results, parent, false);
        TextView nameTv = (TextView) view.findViewById(R.id.contactName);
        nameTv.setText(mUsersList.get(position).name);

        return view;
    }
}
