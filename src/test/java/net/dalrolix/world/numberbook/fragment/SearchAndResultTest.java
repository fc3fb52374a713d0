/*
 * Exercises MainActivity's search flow and the fragment shown in content_frame. Typing a number
 * and clicking search sends a request to the stub server, and a hit swaps in ResultFragment with
 * the number and names as arguments. Every test gets a fresh reset, a running stub and a new
 * activity. tearDown stops the stub even when a test replaces the activity or points the server
 * elsewhere. The last test builds the activity from result extras to cover dialling, the
 * permission request, and blocking with undo through the Realm store.
 */
package net.dalrolix.world.numberbook.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmResults;

import net.dalrolix.world.numberbook.BlockedActivity;
import net.dalrolix.world.numberbook.MainActivity;
import net.dalrolix.world.numberbook.R;
import net.dalrolix.world.numberbook.TestSupport;
import net.evdavex.models.BlokedNumbers;
import net.evdavex.rest.request.CashingSqlitOpenHelper;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class SearchAndResultTest {
    private WebServiceStub webService;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        webService = TestSupport.startWebService();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        webService.stop();
    }

    /**
     * The fragment currently in content_frame; tests check its type to tell which screen is up.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void search(String number) {
        ((EditText) activity.findViewById(R.id.search_number)).setText(number);
        activity.findViewById(R.id.search_btn).performClick();
    }

    @Test
    public void foundNumberOpensTheResultScreenAndIsCached() throws Exception {
        // The leading 0 is dropped: the mobile argument is the nine digits that follow it.
        search("0512345678");
        TestSupport.waitFor(() -> shown() instanceof ResultFragment);
        Bundle arguments = shown().getArguments();
        assertEquals("512345678", arguments.getString("mobile"));
        assertEquals("Ahmed Saleh", arguments.getString("name"));
        // The server knows three names for this number, and the JSON argument and the list adapter
        // must agree on that count.
        assertEquals(3, new JSONArray(arguments.getString("names")).length());
        assertEquals(3, ((ListView) activity.findViewById(R.id.names)).getAdapter().getCount());

        CashingSqlitOpenHelper cache = CashingSqlitOpenHelper.getInsttance(activity);
        // Caching happens off the UI path, so this polls until all three rows are stored; before
        // the number has a row, getNumberNamesList gives null.
        TestSupport.waitFor(() -> cache.getNumberNamesList("512345678") != null && cache.getNumberNamesList("512345678").size() == 3);
        assertEquals("Abu Fahad", cache.getNumberNamesList("512345678").get(1).name);

        // Back pops the result screen, and idling runs the fragment transaction before the check.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof SearchFragment);
    }

    @Test
    public void rejectedNumberGetsAnErrorAndNoRequest() throws Exception {
        // Five digits fail the number check; the sleep and idle give any request started by
        // mistake time to surface as a toast before asserting that none came.
        search("12345");
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.enter_right_number), ((EditText) activity.findViewById(R.id.search_number)).getError());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(shown() instanceof SearchFragment);
    }

    @Test
    public void unknownNumberShowsTheServiceMessageAndNoAnswerTheErrorText() throws Exception {
        // For this number the server's reply carries a message that the app shows as the toast
        // text.
        search("0533333333");
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No names are known for this number", ShadowToast.getTextOfLatestToast());
        // Cleared so the next wait stops only on a new toast.
        ShadowToast.reset();

        // The number that succeeds in the first test, now with nothing listening: an error toast
        // appears and the search screen stays.
        TestSupport.noWebService();
        search("0512345678");
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.error_during_send_request), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof SearchFragment);
    }

    @Test
    public void resultScreenDialsAndBlocksThenUndoes() {
        Intent intent = new Intent(activity, MainActivity.class).putExtra("name", "Ahmed Saleh")
                .putExtra("names", "[{\"id\":\"1\",\"name\":\"Ahmed Saleh\"}]").putExtra("mobile", "966512345678");
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Drains activities started during setup, so the next getNextStartedActivity sees only
        // what the call button starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }

        // Without CALL_PHONE the first click only requests the permission and starts nothing;
        // after the grant, the same click starts ACTION_DIAL with a plus before the
        // country-prefixed number.
        activity.findViewById(R.id.action_calls).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.action_calls).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+966512345678", dial.getDataString());

        TextView blockText = (TextView) activity.findViewById(R.id.block_name);
        // Blocking stores one Realm row that BlockedActivity lists with number and name, and the
        // label text switches.
        activity.findViewById(R.id.action_block).performClick();
        assertEquals("تراجع", blockText.getText().toString());
        // The adapter is driven by hand, creating and binding row 0 without any layout pass.
        RecyclerView blocked = (RecyclerView) Robolectric.buildActivity(BlockedActivity.class).setup().get().findViewById(R.id.blocked_rv);
        assertEquals(1, blocked.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = blocked.getAdapter().createViewHolder(blocked, 0);
        blocked.getAdapter().bindViewHolder(row, 0);
        assertEquals("+966512345678", ((TextView) row.itemView.findViewById(R.id.blocked_number)).getText().toString());
        assertEquals("Ahmed Saleh", ((TextView) row.itemView.findViewById(R.id.blocked_name)).getText().toString());

        // Clicking the same label undoes the block: the row is deleted and the first label
        // returns.
        blockText.performClick();
        assertEquals("حظر", blockText.getText().toString());
        RealmResults<BlokedNumbers> left = Realm.getDefaultInstance().where(BlokedNumbers.class).findAll();
        assertTrue(left.isEmpty());

        // With an empty names list the block still stores the name taken from the name extra.
        activity = Robolectric.buildActivity(MainActivity.class, intent.putExtra("names", "[]")).setup().get();
        activity.findViewById(R.id.action_block).performClick();
        assertEquals("Ahmed Saleh", Realm.getDefaultInstance().where(BlokedNumbers.class).findAll().get(0).getName());
    }
}
