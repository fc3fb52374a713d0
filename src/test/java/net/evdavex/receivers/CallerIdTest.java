/*
 * Covers the incoming-call path. IncommingCallsReceiver gets a ringing broadcast and looks the
 * number up in the cache or the stub server. It posts a notification that opens MainActivity and
 * starts ResultsService, which shows the names in a window overlay. Other tests cover blocking,
 * the deactivate preference, overlay position from preferences, the cache keeping one row per
 * number, and how PhonecallReceiver turns a run of state broadcasts into call events. Each test
 * resets shared statics first, because the receiver's listener and last state are static and
 * outlive a broadcast.
 */
package net.evdavex.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.dalrolix.world.numberbook.Contact;
import net.dalrolix.world.numberbook.MainActivity;
import net.dalrolix.world.numberbook.R;
import net.dalrolix.world.numberbook.TestSupport;
import net.evdavex.models.BlokedNumbers;
import net.evdavex.rest.request.CashingSqlitOpenHelper;
import net.evdavex.rest.request.ResultsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class CallerIdTest {
    private Application app;
    /**
     * Set by the overridden disconnectCall, so a test can see that the receiver ended the call
     * without any real telephony.
     */
    private boolean disconnected;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Delivers a ringing broadcast to a receiver whose disconnectCall only records the call.
     */
    private void ring(String number) {
        Intent broadcast = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        new IncommingCallsReceiver() {
            @Override
            public void disconnectCall() {
                disconnected = true;
            }
        }.onReceive(app, broadcast);
        // Set after onReceive, so a phone-state listener the receiver registered sees the change
        // to ringing.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Views added to the window manager, which here are the overlays ResultsService shows.
     */
    private List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void ringingCallGetsNotificationAndOverlayFromTheWebService() throws Exception {
        WebServiceStub webService = TestSupport.startWebService();
        ring("0512345678");
        TestSupport.waitFor(() -> !notifications().isEmpty());
        webService.stop();
        Notification notification = notifications().get(0);
        // The title puts the first name before the number in parentheses, with the leading 0
        // dropped; the notification's intent carries the number with a country prefix in place of
        // the 0, plus all three names.
        assertEquals("Ahmed Saleh(512345678)", shadowOf(notification).getContentTitle().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("966512345678", opens.getStringExtra("mobile"));
        assertEquals(3, Contact.PareseToUsersList(opens.getStringExtra("names")).size());

        // The receiver only asks for the service to start; the test builds it from that same
        // intent and sends one start command.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ResultsService.class, service).create().startCommand(0, 1);
        View overlay = overlays().get(0);
        // No result_num_position is set in this test, and the overlay is placed at the top.
        assertEquals(Gravity.TOP, ((WindowManager.LayoutParams) overlay.getLayoutParams()).gravity);
        assertEquals("512345678", ((TextView) overlay.findViewById(R.id.overlay_number)).getText().toString());
        ListView names = (ListView) overlay.findViewById(R.id.overlay_names);
        assertEquals(3, names.getAdapter().getCount());
        assertEquals("Abu Fahad", ((Contact) names.getAdapter().getItem(1)).name);
        // Clicking the overlay removes it; moving the call state to idle afterwards stops the
        // service.
        overlay.performClick();
        assertTrue(overlays().isEmpty());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        assertEquals(ResultsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        CashingSqlitOpenHelper cache = CashingSqlitOpenHelper.getInsttance(app);
        // The lookup result is written to the cache in the background, so the test waits until all
        // three names are there.
        TestSupport.waitFor(() -> cache.getNumberNamesList("512345678") != null && cache.getNumberNamesList("512345678").size() == 3);
    }

    @Test
    public void cachedNumberIsShownWithoutTheWebService() throws Exception {
        // Nothing listens, so any name shown must come from the cache.
        TestSupport.noWebService();
        // Saved under the form without the leading 0 and written in the background, hence the
        // wait; the ring then uses the leading-0 form, which must map to the same key.
        IncommingCallsReceiver.saveToDataBase(app, "551234567", Contact.PareseToUsersList("[{\"id\":\"7\",\"name\":\"Sara Ali\"}]"), 2);
        CashingSqlitOpenHelper cache = CashingSqlitOpenHelper.getInsttance(app);
        TestSupport.waitFor(() -> cache.getNumberNamesList("551234567") != null && !cache.getNumberNamesList("551234567").isEmpty());
        ring("0551234567");
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(notifications().get(0)).getContentTitle().toString().startsWith("Sara Ali("));
        // The names reach the service as JSON in the contacts_results extra.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("Sara Ali", Contact.PareseToUsersList(service.getStringExtra("contacts_results")).get(0).name);
    }

    @Test
    public void blockedNumberIsEndedWithoutLookupAndDeactivatedCallerIdDoesNothing() throws Exception {
        WebServiceStub webService = TestSupport.startWebService();
        Realm realm = Realm.getDefaultInstance();
        // Stored in the plus form; ringing with exactly that form disconnects at once, before any
        // lookup.
        realm.createObject(BlokedNumbers.class).setNumber("+966512345678");
        ring("+966512345678");
        assertTrue(disconnected);
        // The sleep and idle give a lookup time to post something; no notification and no started
        // service must follow.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertTrue(notifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedService());

        // A second reset drops the blocked row and the statics before the deactivated case.
        TestSupport.reset();
        app.getSharedPreferences("numberBook", Context.MODE_PRIVATE).edit().putBoolean("deactivate_whos_call", true).commit();
        disconnected = false;
        ring("0551234567");
        // With the preference set, the receiver leaves PhoneListener null, so no listener is
        // registered.
        assertNull(IncommingCallsReceiver.PhoneListener);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        webService.stop();
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void overlayTakesTheSavedPositionAndCancelRemovesIt() {
        // The intent is built directly with the number and one name, skipping the receiver.
        Intent intent = new Intent(app, ResultsService.class).putExtra("mobile_number", "551234567")
                .putExtra("contacts_results", "[{\"id\":\"7\",\"name\":\"Sara Ali\"}]");
        // Position 2 places the overlay at CENTER and 3 at BOTTOM; a second start command replaces
        // the overlay instead of adding another.
        app.getSharedPreferences("numberBook", Context.MODE_PRIVATE).edit().putInt("result_num_position", 2).commit();
        ServiceController<ResultsService> controller = Robolectric.buildService(ResultsService.class, intent).create().startCommand(0, 1);
        assertEquals(Gravity.CENTER, ((WindowManager.LayoutParams) overlays().get(0).getLayoutParams()).gravity);
        app.getSharedPreferences("numberBook", Context.MODE_PRIVATE).edit().putInt("result_num_position", 3).commit();
        controller.startCommand(0, 2);
        assertEquals(1, overlays().size());
        assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) overlays().get(0).getLayoutParams()).gravity);

        // cancelResult on a fresh instance stops the service through the app context; the running
        // instance's overlay goes only when that instance is destroyed.
        new ResultsService().cancelResult(app);
        assertEquals(ResultsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void cacheKeepsOneRowANumberAndReplacesItsNames() {
        CashingSqlitOpenHelper cache = CashingSqlitOpenHelper.getInsttance(app);
        assertNull(cache.getNumberNamesList("512345678"));
        int id = cache.AddNumber("512345678", 2);
        assertEquals(id, cache.AddNumber("512345678", 1));
        assertNotEquals(id, cache.AddNumber("551234567", 1));
        assertTrue(cache.getNumberNamesList("512345678").isEmpty());
        cache.AddNumberNamesList(Contact.PareseToUsersList("[{\"id\":\"1\",\"name\":\"A\"},{\"id\":\"2\",\"name\":\"B\"}]"), id, "512345678");
        cache.AddNumberNamesList(Contact.PareseToUsersList("[{\"id\":\"3\",\"name\":\"C\"}]"), id, "512345678");
        List<Contact> names = cache.getNumberNamesList("512345678");
        assertEquals(1, names.size());
        assertEquals("3", names.get(0).id);
        assertEquals("C", names.get(0).name);
    }

    /**
     * Static so that recorders, one created per broadcast, all append to the same list; the test
     * that uses it clears it first.
     */
    static final List<String> events = new ArrayList<>();

    /**
     * Records each callback as a short string, so a test can compare the whole sequence at once.
     */
    public static class EventRecorder extends PhonecallReceiver {
        @Override
        protected void onIncomingCallReceived(Context ctx, String number, Date start) {
            events.add("received " + number);
        }

        @Override
        protected void onIncomingCallAnswered(Context ctx, String number, Date start) {
            events.add("answered " + number);
        }

        @Override
        protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
            events.add("incoming ended " + number);
        }

        @Override
        protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
            events.add("outgoing started " + number);
        }

        @Override
        protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
            events.add("outgoing ended " + number);
        }

        @Override
        protected void onMissedCall(Context ctx, String number, Date start) {
            events.add("missed " + number);
        }
    }

    /**
     * A new recorder handles every broadcast, so call state carried between broadcasts must be
     * held in static state.
     */
    private void broadcast(String state, String number) {
        new EventRecorder().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    @Test
    public void callBroadcastsBecomeCallEvents() {
        events.clear();
        // Ringing then idle gives a missed call; ringing, offhook, idle gives answered then ended;
        // an outgoing-call broadcast followed by offhook and idle gives outgoing started and
        // ended, with offhook adding no event of its own.
        broadcast(TelephonyManager.EXTRA_STATE_RINGING, "0511");
        broadcast(TelephonyManager.EXTRA_STATE_IDLE, "0511");
        broadcast(TelephonyManager.EXTRA_STATE_RINGING, "0522");
        broadcast(TelephonyManager.EXTRA_STATE_OFFHOOK, "0522");
        broadcast(TelephonyManager.EXTRA_STATE_IDLE, "0522");
        new EventRecorder().onReceive(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "0533"));
        broadcast(TelephonyManager.EXTRA_STATE_OFFHOOK, "0533");
        broadcast(TelephonyManager.EXTRA_STATE_IDLE, "0533");
        assertEquals(Arrays.asList("received 0511", "missed 0511", "received 0522", "answered 0522", "incoming ended 0522",
                "outgoing started 0533", "outgoing ended 0533"), events);
    }
}
