/*
 * Robolectric tests for the About screen's feedback, rate and close actions, the result screen
 * with its settings menu, the blocked-numbers screen, and Number.calculateDuration, whose day
 * count is checked in several default time zones. Each test first calls TestSupport.reset.
 */
package net.dalrolix.world.numberbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutAndResultTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void aboutScreenSendsFeedbackRatesAndCloses() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version line is the label, the version name, then the code in spaced parentheses,
        // here "1.0 ( 1 )".
        assertEquals(activity.getString(R.string.about_verion_num) + " 1.0 ( 1 )", ((TextView) activity.findViewById(R.id.versionCodeTv)).getText().toString());

        activity.findViewById(R.id.feedBackContainer).performClick();
        // The started activity is a chooser; the e-mail intent sits in its EXTRA_INTENT, with
        // version code 1 in the subject.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:" + activity.getString(R.string.feedback_email), email.getDataString());
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains("(1)"));
        // A down, move, up touch sequence on the feedback text has to start exactly one chooser,
        // which the following null check confirms.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            activity.findViewById(R.id.feedBackTv).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.rateTv).performClick();
        // With no app registered for the market URI, the first tap falls back to the store's web
        // page.
        assertEquals("https://play.google.com/store/apps/details?id=net.dalrolix.world.oldone", shadowOf(activity).getNextStartedActivity().getDataString());
        Uri market = Uri.parse("market://details?id=net.dalrolix.world.oldone");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.app";
        store.activityInfo.name = "store.app.Details";
        // Registering a resolver for the market intent makes resolveActivity succeed, so the
        // second tap keeps the market URI.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), store);
        activity.findViewById(R.id.rateTv).performClick();
        assertEquals(market, shadowOf(activity).getNextStartedActivity().getData());

        // Tapping the title finishes the screen.
        activity.findViewById(R.id.title).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultActivityOpensAndItsMenuOpensSettingsAndBlockedNumbersOpens() {
        // The extras carry a nine-digit number, a name and a two-entry names array; the list
        // should show both entries in order.
        Intent intent = new Intent().setClassName("net.dalrolix.world.oldone", ResultActivity.class.getName())
                .putExtra("mobile", "512345678").putExtra("name", "Ahmed Saleh").putExtra("names", "[{\"id\":\"1\",\"name\":\"Ahmed Saleh\"},{\"id\":\"2\",\"name\":\"Abu Fahad\"}]");
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        assertEquals("512345678", ((TextView) activity.findViewById(R.id.mobileTextView)).getText().toString());
        assertEquals("here", ShadowToast.getTextOfLatestToast());
        ListView names = (ListView) activity.findViewById(R.id.names);
        assertEquals(2, names.getAdapter().getCount());
        assertEquals("Abu Fahad", ((TextView) names.getAdapter().getView(1, null, names).findViewById(R.id.contactName)).getText().toString());
        // The settings menu item opens a dialog containing the deactivate checkbox.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.checkBox1) != null);

        // The blocked-numbers screen has to start without finishing itself.
        BlockedNumbers blockedNumbers = Robolectric.buildActivity(BlockedNumbers.class).setup().get();
        assertFalse(blockedNumbers.isFinishing());
    }

    @Test
    public void calculateDurationCountsWholeDaysInAnyTimeZone() {
        // The default zone is saved and restored in finally, since setDefault changes it for the
        // whole JVM.
        TimeZone zone = TimeZone.getDefault();
        try {
            for (String id : new String[]{"UTC", "Asia/Riyadh", "America/Los_Angeles"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                // The format is created after setDefault so dates are written in the zone under
                // test.
                SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                // The extra minute keeps each gap just past whole days: one minute back counts as
                // 0, one day and a minute as 1, and 365 days and a minute as 365. A date one day
                // ahead and unparseable text both give -1.
                long now = System.currentTimeMillis(), day = 24L * 60 * 60 * 1000, minute = 60 * 1000;
                assertEquals(id, 0, Number.calculateDuration(format.format(new Date(now - minute))));
                assertEquals(id, 1, Number.calculateDuration(format.format(new Date(now - day - minute))));
                assertEquals(id, 365, Number.calculateDuration(format.format(new Date(now - 365 * day - minute))));
                assertEquals(id, -1, Number.calculateDuration(format.format(new Date(now + day))));
            }
            assertEquals(-1, Number.calculateDuration("yesterday"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
