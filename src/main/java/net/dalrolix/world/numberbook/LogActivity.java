/*
 * Builds the log screen from the lookup cache: every stored number, highest row id first, becomes
 * a two-line row with the number above its first cached name.
 */
package net.dalrolix.world.numberbook;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.evdavex.rest.request.CashingSqlitOpenHelper;

/**
 * Lists the numbers in the lookup cache, each with its first cached name.
 */
public class LogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        CashingSqlitOpenHelper helper = CashingSqlitOpenHelper.getInsttance(this);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        // getNumbers yields only numbers present in the numbers table, so getNumberNamesList
        // returns a list here, empty when no names are stored, not null.
        for (String number : helper.getNumbers()) {
            List<Contact> names = helper.getNumberNamesList(number);
            Map<String, String> row = new HashMap<String, String>();
            row.put("number", number);
            row.put("name", names.isEmpty() ? "" : names.get(0).name);
            rows.add(row);
        }
        ListView logList = (ListView) findViewById(R.id.log_list);
        // SimpleAdapter copies each row map's "number" and "name" values into text1 and text2 of
        // the platform's two-line item.
        logList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"number", "name"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
