/*
 * Shows the activity_blocked_numbers layout and does nothing more.
 */
package net.dalrolix.world.numberbook;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BlockedNumbers extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_numbers);
    }
}
