/*
 * Static helpers for Base64 number text, system-bar colouring, long error toasts and a
 * connectivity check.
 */
package net.evdavex.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import net.dalrolix.world.numberbook.R;

public class Utils {

    /**
     * The number as Base64 text.
     */
    public static String encodeMobileNumber(String mobileNumber) {
        // getBytes uses the platform default charset; NO_WRAP leaves out line breaks, so nine
        // digits give twelve characters with no padding.
        return Base64.encodeToString(mobileNumber.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Colours the status and navigation bars from API 21, as the main screen does.
     */
    public static void changeStatusBar(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Translucent status has to be cleared and bar-background drawing enabled, or
            // setStatusBarColor shows no effect; below API 21 nothing changes.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.statusBar));
            window.setNavigationBarColor(activity.getResources().getColor(R.color.statusBar));
        }
    }

    public static void showErrorMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
