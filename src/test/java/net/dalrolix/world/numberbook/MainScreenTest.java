/*
 * Robolectric tests of the main screen: launch state, the drawer and its menu rows, the settings
 * dialog's stored preferences, launch extras that open a result, MainActivity.filterMobile, and
 * the log screen built from the lookup cache. A fresh MainActivity is built after
 * TestSupport.reset before every test.
 */
package net.dalrolix.world.numberbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable.IconState;
import com.balysv.materialmenu.MaterialMenuView;
import com.google.android.gms.ads.AdView;

import java.util.Map;

import net.dalrolix.world.numberbook.fragment.ResultFragment;
import net.dalrolix.world.numberbook.fragment.SearchFragment;
import net.evdavex.rest.request.CashingSqlitOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The fragment currently filling content_frame, where the search and result screens swap.
     */
    private Object shownFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so the empty loop drains launches from
     * earlier steps; after the click only the tap's own intent remains, or null when the row
     * starts no activity.
     */
    private Intent tapMenuRow(int row) {
        ShadowActivity shadow = shadowOf(activity);
        while (shadow.getNextStartedActivity() != null) {
        }
        ListView menu = (ListView) activity.findViewById(R.id.menu_list);
        menu.performItemClick(null, row, row);
        return shadow.getNextStartedActivity();
    }

    /**
     * Advances the main looper in 100 frames of 16 ms, 1.6 s of virtual time, calling
     * computeScroll each frame so the drawer's slide reaches its end.
     */
    private void settle(DrawerLayout drawer) {
        for (int step = 0; step < 100; step++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    @Test
    public void opensWithActionBarSearchBannerAndRequests() {
        // Launch should set the title, fill the menu with five rows, show the search fragment and
        // put the ad view first in rel_layout.
        assertEquals(activity.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(5, ((ListView) activity.findViewById(R.id.menu_list)).getAdapter().getCount());
        assertTrue(shownFragment() instanceof SearchFragment);
        assertTrue(((LinearLayout) activity.findViewById(R.id.rel_layout)).getChildAt(0) instanceof AdView);
        java.util.List<String> started = new java.util.ArrayList<>();
        // Every started action is collected because several launches may be queued; the
        // overlay-permission settings screen has to be among them.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(next.getAction());
        }
        assertTrue(started.contains(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
        // The runtime permission request has to match MainActivity.requiredPermissions exactly and
        // in order.
        assertArrayEquals(MainActivity.requiredPermissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void menuIconOpensTheDrawerAndShowsTheX() {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        MaterialMenuView icon = (MaterialMenuView) activity.findViewById(R.id.action_bar_menu);
        // The icon is the burger while closed; after a tap and settling, the drawer is open with
        // the X icon, and a second tap reverses both.
        assertEquals(IconState.BURGER, icon.getState());
        activity.findViewById(R.id.menu_contaier).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals(IconState.X, icon.getState());
        activity.findViewById(R.id.menu_contaier).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals(IconState.BURGER, icon.getState());
    }

    @Test
    public void menuRowsOpenSearchLogBlockedSettingsAndShare() {
        // Row 0 keeps the search fragment and starts nothing; rows 1 and 2 start the log and
        // blocked screens; row 3 opens the settings dialog with its position group; row 4 starts a
        // share chooser.
        assertNull(tapMenuRow(0));
        assertTrue(shownFragment() instanceof SearchFragment);
        assertEquals(LogActivity.class.getName(), tapMenuRow(1).getComponent().getClassName());
        assertEquals(BlockedActivity.class.getName(), tapMenuRow(2).getComponent().getClassName());
        assertNull(tapMenuRow(3));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.positions_radio_group) != null);
        Intent chooser = tapMenuRow(4);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.share_text)));
    }

    @Test
    public void settingsDialogSavesPositionAndDeactivateFlag() {
        SharedPreferences pref = activity.getSharedPreferences("numberBook", Context.MODE_PRIVATE);
        MainActivity.openSettingDialog(activity);
        // Saving untouched defaults stores position 1 and leaves the deactivate key absent.
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        assertEquals(1, pref.getInt("result_num_position", 0));
        assertFalse(pref.contains("deactivate_whos_call"));

        MainActivity.openSettingDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bottomRadioBtn).performClick();
        dialog.findViewById(R.id.checkBox1).performClick();
        // Checking the deactivate box hides the position choices; saving closes the dialog and
        // stores bottom as 3 and the flag as true.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.positions_radio_group).getVisibility());
        dialog.findViewById(R.id.save).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(3, pref.getInt("result_num_position", 0));
        assertTrue(pref.getBoolean("deactivate_whos_call", false));

        MainActivity.openSettingDialog(activity);
        dialog = ShadowDialog.getLatestDialog();
        // Reopening restores both saved choices into the dialog.
        assertTrue(((CheckBox) dialog.findViewById(R.id.checkBox1)).isChecked());
        assertEquals(R.id.bottomRadioBtn, ((android.widget.RadioGroup) dialog.findViewById(R.id.positions_radio_group)).getCheckedRadioButtonId());
        dialog.findViewById(R.id.checkBox1).performClick();
        // Unchecking shows the location prompt again, and saving then removes the key instead of
        // storing false.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.choose_location_txt).getVisibility());
        dialog.findViewById(R.id.save).performClick();
        assertFalse(pref.contains("deactivate_whos_call"));
    }

    @Test
    public void notificationExtrasShowTheResultAndBackReturnsToSearch() {
        // A launch intent with name, names and mobile extras should open the result fragment
        // directly; the twelve-digit "966512345678" is shown as "512345678".
        Intent intent = new Intent(activity, MainActivity.class).putExtra("name", "Ahmed Saleh")
                .putExtra("names", "[{\"id\":\"1\",\"name\":\"Ahmed Saleh\"}]").putExtra("mobile", "966512345678");
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(shownFragment() instanceof ResultFragment);
        assertEquals("512345678", ((TextView) activity.findViewById(R.id.mobileTextView)).getText().toString());
        // Back from that result returns to the search fragment rather than closing the activity;
        // idling the looper lets the fragment change run.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shownFragment() instanceof SearchFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void filterMobileKeepsTheNineDigitLocalForm() {
        // Accepted forms are bare nine digits, a leading 0, a 966, +966 or 00966 prefix, and
        // spaces or dashes inside; all reduce to "512345678".
        for (String accepted : new String[]{"512345678", "0512345678", "966512345678", "+966512345678", "00966512345678", "051 234-5678"}) {
            assertEquals(accepted, "512345678", MainActivity.filterMobile(accepted));
        }
        // Rejected are null, empty, eight digits, a 0-prefixed number whose digits start with 4,
        // ten digits, another country code, and a letter among the digits.
        for (String rejected : new String[]{null, "", "51234567", "0412345678", "5123456789", "+971512345678", "05123x5678"}) {
            assertNull(rejected, MainActivity.filterMobile(rejected));
        }
    }

    @Test
    public void logListsCachedNumbersWithTheirFirstName() {
        // The intent from menu row 1 builds the log screen; with an empty cache it has no rows.
        ListView empty = (ListView) Robolectric.buildActivity(LogActivity.class, tapMenuRow(1)).setup().get().findViewById(R.id.log_list);
        assertEquals(0, empty.getAdapter().getCount());

        CashingSqlitOpenHelper helper = CashingSqlitOpenHelper.getInsttance(activity);
        // One number is cached with flag 1 and two names, then a second with flag 2 and no names,
        // so the second gets the higher id.
        int id = helper.AddNumber("512345678", 1);
        helper.AddNumberNamesList(Contact.PareseToUsersList("[{\"id\":\"1\",\"name\":\"Ahmed Saleh\"},{\"id\":\"2\",\"name\":\"Abu Fahad\"}]"), id, "512345678");
        helper.AddNumber("551234567", 2);
        ListView log = (ListView) Robolectric.buildActivity(LogActivity.class, tapMenuRow(1)).setup().get().findViewById(R.id.log_list);
        assertEquals(2, log.getAdapter().getCount());
        // getNumbers orders by id descending, so index 1 is the first-cached number with its first
        // name and index 0 is the later one with an empty name.
        Map<?, ?> first = (Map<?, ?>) log.getAdapter().getItem(1);
        assertEquals("512345678", first.get("number"));
        assertEquals("Ahmed Saleh", first.get("name"));
        assertEquals("", ((Map<?, ?>) log.getAdapter().getItem(0)).get("name"));
    }
}
