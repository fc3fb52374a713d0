/*
 * Runs as a started service that manages one overlay window over other apps. Each start replaces
 * the previous overlay, builds the number and names views from the intent extras and adds the view
 * through WindowManager. Tapping the overlay or a name, or stopping the service, removes it.
 */
package net.evdavex.rest.request;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import net.dalrolix.world.numberbook.Contact;
import net.dalrolix.world.numberbook.IncommingCallResultAdapter;
import net.dalrolix.world.numberbook.R;

/**
 * Shows the caller's names ("contacts_results", JSON array text) and number ("mobile_number") over
 * the call in an overlay window at the top, center or bottom ("result_num_position" 1, 2, 3 in the
 * "numberBook" preferences; top when none is saved). A tap removes it.
 */
public class ResultsService extends Service {
    /**
     * The overlay currently attached, or null; removeOverlay and onStartCommand keep it in step
     * with the window manager.
     */
    private View overlay;

    public void start(Context ctx, Intent intent) {
        ctx.startService(intent);
    }

    public void cancelResult(Context ctx) {
        ctx.stopService(new Intent(ctx, ResultsService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first keeps repeated starts from stacking windows; each new call's overlay
        // replaces the old one.
        removeOverlay();
        // Inflated with no parent, since the window manager supplies the layout params.
        overlay = LayoutInflater.from(this).inflate(R.layout.result_overlay, null);
        ((TextView) overlay.findViewById(R.id.overlay_number)).setText(intent.getStringExtra("mobile_number"));
        ListView names = (ListView) overlay.findViewById(R.id.overlay_names);
        names.setAdapter(new IncommingCallResultAdapter(this, R.layout.list_item_incoming_call_results,
                Contact.PareseToUsersList(intent.getStringExtra("contacts_results"))));
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeOverlay();
                stopSelf();
            }
        });
        names.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                removeOverlay();
                stopSelf();
            }
        });

        // From API 26 overlays need TYPE_APPLICATION_OVERLAY and older systems take TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input to the app behind.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        int position = getSharedPreferences("numberBook", MODE_PRIVATE).getInt("result_num_position", 1);
        // Any value other than 2 or 3, including the default 1, places the overlay at the top.
        params.gravity = position == 2 ? Gravity.CENTER : position == 3 ? Gravity.BOTTOM : Gravity.TOP;
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(overlay, params);
        // The service is not restarted after its process is killed, so no overlay reappears then.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        removeOverlay();
        super.onDestroy();
    }

    private void removeOverlay() {
        if (overlay != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlay);
            overlay = null;
        }
    }
}
