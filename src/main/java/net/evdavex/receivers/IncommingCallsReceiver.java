/*
 * Responds to phone-state broadcasts by registering, once per process, a call-state listener that
 * is held in a static field. While the phone rings, the listener ends calls from numbers in the
 * Realm block list. For any other number it takes names from the SQLite cache or from the web
 * service, then posts a notification and starts ResultsService with the names as JSON. When the
 * phone leaves the ringing state, that result is cancelled. The listener is an inner class, so it
 * reads ctx, pref, filteredNumber and resultsService from the receiver instance that created it.
 */
package net.evdavex.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import io.realm.Realm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.evdavex.rest.request.CashingSqlitOpenHelper;
import net.evdavex.rest.request.PostResponseCallback;
import net.evdavex.rest.request.ResultsService;
import net.evdavex.rest.request.SearchCase;
import net.evdavex.rest.request.SearchRequest;
import net.evdavex.utils.Utils;
import net.dalrolix.world.numberbook.Contact;
import net.dalrolix.world.numberbook.MainActivity;
import net.evdavex.models.BlokedNumbers;
import net.dalrolix.world.oldone.R;

import org.json.JSONObject;

public class IncommingCallsReceiver extends BroadcastReceiver {
    /**
     * Only the starting value is 1; sendNotification overwrites this static with an id derived
     * from each number before every notify.
     */
    public static int NOTIFICATION_ID = 1;

    private NotificationManager mNotificationManager;
    Context ctx;

    Bundle bundle;

    /**
     * Static because each broadcast may reach a new receiver instance, so the state seen last must
     * outlive the instance.
     */
    private static String lastState = "";
    private final String TAG = getClass().getSimpleName();

    ResultsService resultsService;
    Toast toast;

    List<Contact> usersList;
    private Realm realm;
    Realm mRealm;
    /**
     * Shared by the listener and the background threads started in the save methods, each of which
     * reassigns it.
     */
    static CashingSqlitOpenHelper mHelper;
    private static String name;
    String filteredNumber;

    SharedPreferences pref;
    boolean firstCall = true;

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null state skips the duplicate check and still goes on to register the listener.
        String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        Log.i(TAG, "received state:" + stateStr);
        if (stateStr != null) {
            // A repeated broadcast for the same state, for example a second RINGING, returns here,
            // so setup runs once per state change.
            if (stateStr.equals(lastState)) {
                return;
            } else {
                lastState = stateStr;
            }
        }

        Log.i(TAG, "executing new receiver for state: " + stateStr);
        ctx = context;

        pref = ctx.getSharedPreferences("numberBook",
                Context.MODE_PRIVATE);

        if (pref != null) {
            // The same flag is read again in the listener, because the listener keeps running
            // after this method returns.
            boolean deactivate = pref.getBoolean("deactivate_whos_call", false);
            if (deactivate)
                return;
        }


        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The listener is static, so only the first broadcast in the process registers it;
            // later broadcasts stop here.
            if (PhoneListener == null) {
                PhoneListener = new MyPhoneStateListener();
                telephony.listen(PhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            Log.e("Phone Receive Error", " " + e);
        }

    }




    /**
     * The query sends the filteredNumber field, while the argument is used only in the
     * notification title, the mobile extra and the service intent. On success: false the server
     * message is logged, and any parse error is printed and dropped.
     */
    private void GetRsultsNamesFromWS(final String incomingNumber) {

        SearchRequest searchRequest = new SearchRequest(ctx, SearchCase.INCOMMINCG_CALL);
        searchRequest.searchNumber(filteredNumber,
                new PostResponseCallback() {
                    @Override
                    public void onDataPosted(String response) {

                        try {
                            JSONObject resp_object = new JSONObject(response);
                            boolean isSucess = resp_object.getBoolean("success");

                            if (isSucess) {
                                try {
                                    // The results array, as text, is both parsed into contacts and
                                    // passed unchanged to ResultsService.
                                    String json_string = resp_object.getJSONArray("results").toString();
                                    Log.d("usersList", json_string);
                                    usersList = new ArrayList<Contact>();
                                    usersList = Contact.PareseToUsersList(json_string);
                                    String name = resp_object.getString("name");
                                    // Caches the server's names on a background thread, using the
                                    // same flag value 1 as the cache-hit path.
                                    saveToDataBase(ctx, filteredNumber, usersList, 1);
                                    // Unlike the cache path, this title shows the number without
                                    // the 966 prefix; the mobile extra carries the prefix.
                                    sendNotification(name + "(" + incomingNumber + ")", name, resp_object.getString("results"), "966" + incomingNumber);

                                    resultsService = new ResultsService();
                                    Intent in = new Intent(ctx, ResultsService.class);
                                    in.putExtra("mobile_number", incomingNumber);
                                    in.putExtra("contacts_results", json_string);
                                    resultsService.start(ctx, in);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Log.d(TAG, "success: false " + " message: " + resp_object.getString("message"));
                            }
                        } catch (Exception ec) {
                            ec.printStackTrace();
                        }
                    }

                    @Override
                    public void onExceptionThrown() {

                    }
                });

    }

    /**
     * PhoneStateListener
     */
    private class MyPhoneStateListener extends PhoneStateListener {

        /**
         * ringing and answerd record whether this call rang and was taken off hook, judged against
         * the IDLE state.
         */
        private boolean ringing;
        public boolean receivedListener = false;
        private boolean answerd;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            if (ctx == null) {
                return;
            }

            // pref is the one loaded by the onReceive call that created this listener.
            if (pref.getBoolean("deactivate_whos_call", false)) {
                return;
            }

            if (state == TelephonyManager.CALL_STATE_RINGING) {
                ringing = true;
                Log.d(TAG, "onCallStateChanged: " + state + " incomming number: " + incomingNumber + " received listener: " + receivedListener);
                Log.d(TAG, "executing search number");
                receivedListener = true;

                // A null result means no lookup and no block check.
                filteredNumber = MainActivity.filterMobile(incomingNumber);

                // A number stored by the block action ("+966" form) is ended and gets no lookup.
                Realm.init(ctx);
                mRealm = Realm.getDefaultInstance();
                if (filteredNumber != null && !mRealm.where(BlokedNumbers.class).equalTo("number", "+966" + filteredNumber).findAll().isEmpty()) {
                    disconnectCall();
                    return;
                }

                if (filteredNumber == null)
                    return;

                mHelper = CashingSqlitOpenHelper.getInsttance(ctx);
                // A null list means the number is not cached and goes to the web service. An empty
                // list also goes to the web service, but with the raw number. A non-empty list is
                // shown straight from the cache.
                usersList = mHelper.getNumberNamesList(filteredNumber);

                // Without network only cached names are shown; a number that needs the web service
                // is ignored.
                if ((usersList == null || usersList.isEmpty()) && !Utils.isNetworkAvailable(ctx))
                    return;

                if (usersList == null) {
                    GetRsultsNamesFromWS(filteredNumber);
                } else {
                    // Records the number again with flag 1, as saveToDataBase does after a web
                    // lookup.
                    mHelper.AddNumber(filteredNumber, 1);
                    if (usersList.size() > 0) {
                        // The first cached contact's name is used for the title and for the
                        // notification's name extra.
                        name = usersList.get(0).name;
                        // Gson gives the same JSON shape that the web path passes as
                        // contacts_results.
                        String contacts = new Gson().toJson(usersList);
                        sendNotification(name + "(966" + incomingNumber + ")", name, contacts, "966" + incomingNumber);

                        if (contacts != null && incomingNumber != null) {
                            resultsService = new ResultsService();
                            Intent in = new Intent(ctx, ResultsService.class);
                            in.putExtra("mobile_number", incomingNumber);
                            in.putExtra("contacts_results", contacts);
                            resultsService.start(ctx, in);
                        }

                    } else {
                        GetRsultsNamesFromWS(incomingNumber);

                    }

                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                answerd = true;
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                if (!answerd) {
                    if (ringing) {
                    }
                }
            }
            // Once the call is answered or ends, the names overlay is removed.
            if (state != TelephonyManager.CALL_STATE_RINGING) {
                receivedListener = false;

                if (resultsService != null)
                    resultsService.cancelResult(ctx);
            }
        }

    }

    /**
     * Static, so one listener stays registered for the life of the process, whichever receiver
     * instance is handling the current broadcast.
     */
    static MyPhoneStateListener PhoneListener;

    /**
     * Reaches the hidden ITelephony interface by reflection. It gets the phone service binder
     * through ServiceManager.getService, turns it into an ITelephony object with the stub's
     * asInterface, and invokes endCall on it.
     */
    public void disconnectCall() {
        try {

            String serviceManagerName = "android.os.ServiceManager";
            String serviceManagerNativeName = "android.os.ServiceManagerNative";
            String telephonyName = "com.android.internal.telephony.ITelephony";
            Class<?> telephonyClass;
            Class<?> telephonyStubClass;
            Class<?> serviceManagerClass;
            Class<?> serviceManagerNativeClass;
            Method telephonyEndCall;
            Object telephonyObject;
            Object serviceManagerObject;

            telephonyClass = Class.forName(telephonyName);
            // The first nested class of ITelephony is taken to be its Stub, which provides
            // asInterface.
            telephonyStubClass = telephonyClass.getClasses()[0];
            serviceManagerClass = Class.forName(serviceManagerName);
            serviceManagerNativeClass = Class.forName(serviceManagerNativeName);

            Method getService = serviceManagerClass.getMethod("getService", String.class);
            Method tempInterfaceMethod = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);
            Binder tmpBinder = new Binder();
            tmpBinder.attachInterface(null, "fake");

            serviceManagerObject = tempInterfaceMethod.invoke(null, tmpBinder);
            IBinder retbinder = (IBinder) getService.invoke(serviceManagerObject, "phone");
            Method serviceMethod = telephonyStubClass.getMethod("asInterface", IBinder.class);
            telephonyObject = serviceMethod.invoke(null, retbinder);
            telephonyEndCall = telephonyClass.getMethod("endCall");
            // endCall takes no arguments and ends the call that is active or ringing.
            telephonyEndCall.invoke(telephonyObject);

        } catch (Exception e) {
            // Any reflection failure is printed and dropped, so the call keeps ringing.
            e.printStackTrace();
        }
    }

    /**
     * The title is shown; name, names (a JSON list of contacts) and mobile go to MainActivity as
     * extras when the notification is tapped.
     */
    private void sendNotification(String title, String name, String names, String mobile) {

        mNotificationManager = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent2 = new Intent(ctx, MainActivity.class);
        intent2.putExtra("name", name);
        intent2.putExtra("names", names);
        intent2.putExtra("mobile", mobile);


        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Build the back stack for the activity opened from the notification.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        stackBuilder.addNextIntentWithParentStack(intent2);

        // The id is the mobile string after its first four characters. For example, "966512345678"
        // gives "12345678", which becomes id 12345678. If the rest does not parse as an int, the
        // mobile string's hash is the id, so each number still gets its own notification.
        try {
            String id = mobile.substring(4);
            NOTIFICATION_ID = Integer.parseInt(id);
        } catch (Exception z) {
            NOTIFICATION_ID = mobile.hashCode();
        }


        // Using the id as the request code gives each number its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier one, and FLAG_ONE_SHOT lets it
        // fire only once.
        PendingIntent contentIntent =
                stackBuilder.getPendingIntent(NOTIFICATION_ID,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);

        // A second call from the same number reuses the id, so its notification replaces the
        // earlier one.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

    }


    /**
     * The writes run on a new thread so the caller, here the network callback, is not blocked.
     * AddNumber returns the row id that links the names list to its number. A null list throws at
     * the log call before any thread starts.
     */
    public static void saveToDataBase(final Context ctx, final String mNumber, final List<Contact> namesList, final int callSearchFlag) {
        Log.d("status", "saved " + namesList.size());

        new Thread(new Runnable() {
            @Override
            public void run() {

                mHelper = CashingSqlitOpenHelper.getInsttance(ctx);
                int num_id = mHelper.AddNumber(mNumber, callSearchFlag);
                mHelper.AddNumberNamesList(namesList, num_id, mNumber);
            }
        }).start();

    }

    /**
     * Performs the same steps as saveToDataBase: it logs the count and then adds the number and
     * its names on a new thread.
     */
    public static void SaveToDataBase(final Context ctx, final String mNumber, final List<Contact> namesList, final int callSearchFlag) {
        Log.d("status", "saved " + namesList.size());

        new Thread(new Runnable() {
            @Override
            public void run() {

                mHelper = CashingSqlitOpenHelper.getInsttance(ctx);
                int num_id = mHelper.AddNumber(mNumber, callSearchFlag);
                mHelper.AddNumberNamesList(namesList, num_id, mNumber);
            }
        }).start();
    }

}
