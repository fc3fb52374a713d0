/*
 * Feeds a RecyclerView from Realm query results of blocked numbers, binding each position's stored
 * number and name into list_item_blocked rows.
 */
package net.evdavex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.realm.RealmResults;

import net.dalrolix.world.numberbook.R;
import net.evdavex.models.BlokedNumbers;

/**
 * One row a blocked number: the number and its name.
 */
public class BlockedAdapter extends RecyclerView.Adapter<BlockedAdapter.ViewHolder> {
    private final Context context;
    /**
     * Read on every count and bind, so rows show the results' contents at that moment.
     */
    private final RealmResults<BlokedNumbers> numbers;

    public BlockedAdapter(Context context, RealmResults<BlokedNumbers> numbers) {
        this.context = context;
        this.numbers = numbers;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the row the parent's layout
        // params and leaves attaching it to the RecyclerView.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_blocked, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.number.setText(numbers.get(position).getNumber());
        holder.name.setText(numbers.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return numbers.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView number;
        final TextView name;

        /**
         * Looks up the two text views once per row; later binds reuse them.
         */
        ViewHolder(View row) {
            super(row);
            number = (TextView) row.findViewById(R.id.blocked_number);
            name = (TextView) row.findViewById(R.id.blocked_name);
        }
    }
}
