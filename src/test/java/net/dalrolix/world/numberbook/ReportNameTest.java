/*
 * Drives the wrong-name report screen under Robolectric: from the report button on a result row,
 * through the field checks, to the web service's answers. Each test resets shared state, fills the
 * two text fields and clicks send through the shared helper. It then idles the main looper until
 * the background request has reported back, and only then checks toasts, the message view or
 * whether the activity finishes. The server address comes from a system property, so one test can
 * point later sends at a different server between clicks.
 */
package net.dalrolix.world.numberbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

import net.evdavex.rest.request.PostTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class ReportNameTest {

    /**
     * Clears the statics and the server property left by earlier tests, so one test's server or
     * cached singletons cannot leak into the next.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Opens the report screen directly with the extras a row click would supply; the contact id is
     * a parameter so a test can send an empty one.
     */
    private ReportNameActivity open(String contactId) {
        Intent intent = new Intent().setClassName("net.dalrolix.world.oldone", ReportNameActivity.class.getName())
                .putExtra("contact_name", "Ahmed Saleh").putExtra("contact_id", contactId);
        return Robolectric.buildActivity(ReportNameActivity.class, intent).setup().get();
    }

    /**
     * editText2 holds the suggested name and editText1 the message, matching the errors that
     * fieldChecksShowErrorsAndSendNothing asserts for each.
     */
    private void send(ReportNameActivity activity, String name, String message) {
        ((EditText) activity.findViewById(R.id.editText2)).setText(name);
        ((EditText) activity.findViewById(R.id.editText1)).setText(message);
        activity.findViewById(R.id.SendBtn).performClick();
    }

    @Test
    public void reportFromAResultRowReachesTheWebService() throws Exception {
        // Started before the activity sends, because the request address is read from the property
        // this call sets.
        WebServiceStub webService = TestSupport.startWebService();
        Intent result = new Intent().setClassName("net.dalrolix.world.oldone", MainActivity.class.getName()).putExtra("name", "Ahmed Saleh")
                .putExtra("names", "[{\"id\":\"512345678-1\",\"name\":\"Ahmed Saleh\"}]").putExtra("mobile", "966512345678");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, result).setup().get();
        ListView names = (ListView) main.findViewById(R.id.names);
        // Creates the first row's view straight from the adapter and clicks its report control;
        // the row is never attached to the list.
        names.getAdapter().getView(0, null, names).findViewById(R.id.report).performClick();
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(ReportNameActivity.class.getName(), report.getComponent().getClassName());

        // The intent started by the row click is fed back in unchanged, so the report carries the
        // extras MainActivity put on it; the id from the names JSON reaches the server as
        // contact_id_ei.
        ReportNameActivity activity = Robolectric.buildActivity(ReportNameActivity.class, report).setup().get();
        send(activity, "Ahmed Ali", "His name is Ahmed Ali, not 0512345678.");
        // A successful send finishes the activity, so waiting on that keeps the looper running
        // until the background reply arrives.
        TestSupport.waitFor(activity::isFinishing);
        // Stopped before the assertions, so a failing assertion cannot leave it listening.
        webService.stop();
        assertEquals(activity.getString(R.string.send_report_successfull), ShadowToast.getTextOfLatestToast());
        Map<String, String> received = webService.reports.get(0);
        assertEquals("512345678-1", received.get("contact_id_ei"));
        assertEquals("Ahmed Saleh", received.get("contact_name_lk"));
        assertEquals("Ahmed Ali", received.get("name_lf"));
        assertEquals("His name is Ahmed Ali, not 0512345678.", received.get("user_message_dg"));
    }

    @Test
    public void fieldChecksShowErrorsAndSendNothing() {
        ReportNameActivity activity = open("1");
        EditText name = (EditText) activity.findViewById(R.id.editText2);
        EditText message = (EditText) activity.findViewById(R.id.editText1);
        // Empty name and empty message both fail in the same click; the errors are cleared after
        // each round so the next round's asserts see only fresh errors.
        send(activity, "", "");
        assertEquals(activity.getString(R.string.enter_right_name), name.getError());
        assertEquals(activity.getString(R.string.enter_report_msg), message.getError());
        name.setError(null);
        message.setError(null);

        // A one-letter name is still rejected, while any non-empty message passes.
        send(activity, "A", "His real name");
        assertEquals(activity.getString(R.string.enter_right_name), name.getError());
        assertNull(message.getError());
        name.setError(null);

        // A message of spaces counts as empty even though the name is now accepted.
        send(activity, "Ahmed Ali", "   ");
        assertNull(name.getError());
        assertEquals(activity.getString(R.string.enter_report_msg), message.getError());
        // No dialog after all three rounds shows that none of them got as far as sending.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusalNonJsonAndNoAnswerAreShownAndCancelCloses() throws Exception {
        WebServiceStub webService = TestSupport.startWebService();
        // With an empty contact id the server refuses the report; its text appears in appmsg and
        // the screen stays open.
        ReportNameActivity activity = open("");
        TextView appmsg = (TextView) activity.findViewById(R.id.appmsg);
        send(activity, "Ahmed Ali", "His real name");
        TestSupport.waitFor(() -> appmsg.getVisibility() == View.VISIBLE);
        webService.stop();
        assertEquals("Missing field contact_id_ei", appmsg.getText().toString());
        assertFalse(activity.isFinishing());

        // Loopback server on a free port that answers every path with a body that is not JSON; the
        // length 6 is the byte count of that body.
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("<html>".getBytes());
            exchange.close();
        });
        page.start();
        System.setProperty(PostTask.SERVER_PROPERTY, "http://127.0.0.1:" + page.getAddress().getPort());
        // The next wait looks for appmsg becoming visible, so the old message is hidden through
        // the focus handler before resending.
        activity.onFocusChange(appmsg, true);
        send(activity, "Ahmed Ali", "His real name");
        TestSupport.waitFor(() -> appmsg.getVisibility() == View.VISIBLE);
        page.stop(0);
        assertEquals(activity.getString(R.string.unexepected_response), appmsg.getText().toString());

        // With nothing listening, the failure is shown as a toast rather than in appmsg.
        TestSupport.noWebService();
        send(activity, "Ahmed Ali", "His real name");
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.error_during_send_request), ShadowToast.getTextOfLatestToast());

        // Cancel finishes the screen even after failed sends.
        activity.findViewById(R.id.CancelBtn).performClick();
        assertTrue(activity.isFinishing());
    }
}
