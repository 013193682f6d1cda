/*
 * Exercises the main screen's menu-driven panels under Robolectric: fare estimates, the stored
 * email, the ad banner, and the about page, support mail and store links. Each test gets a freshly
 * built MapsActivity with both cached singletons cleared. Menu items are picked through the static
 * menu helper, which the other test classes reuse to reach their own screens. Outgoing intents are
 * read from Robolectric's record of started activities rather than launched.
 */
package com.solronia.taxifare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    private MapsActivity activity;

    @Before
    public void setUp() {
        // Static singletons outlive a test while preferences do not, so both are cleared before
        // the screen loads them.
        ReflectionHelpers.setStaticField(CalculationMethods.class, "mInstance", null);
        ReflectionHelpers.setStaticField(TripSingleton.class, "mInstance", null);
        activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        // Drains work the activity posted during setup, such as the ad load whose failure the ad
        // test reads from the log.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the options menu that the activity inflates itself. */
    static void menu(MapsActivity activity, int id) {
        // The PopupMenu only supplies a real Menu to inflate into; it is never shown, and its
        // anchor is just any view on the screen.
        PopupMenu popup = new PopupMenu(activity, activity.findViewById(R.id.start));
        activity.onCreateOptionsMenu(popup.getMenu());
        activity.onOptionsItemSelected(popup.getMenu().findItem(id));
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void startsIdleWithTheMapReady() {
        // A fresh screen shows Start only; Finish and the estimate panel stay hidden.
        assertEquals(View.VISIBLE, visibility(R.id.start));
        assertEquals(View.GONE, visibility(R.id.finish));
        assertEquals(View.GONE, visibility(R.id.estimateLinearLayout));
        // reset() clears the map without a guard, so it throws unless the map is ready.
        activity.reset();
    }

    @Test
    public void theAdBannerFailsQuietlyWithNoAdServer() {
        // With no ad server reachable, the banner's failure callback is the first log under the
        // "ads" tag, and the screen carries on with Start showing.
        assertTrue(ShadowLog.getLogsForTag("ads").get(0).msg.startsWith("onAdFailedToLoad"));
        assertEquals(View.VISIBLE, visibility(R.id.start));
    }

    @Test
    public void estimatePricesEachNamedSchemeFromDistanceAndMinutes() {
        // Slot 0 is uber in km: base 2, 1.5 per km, 0.3 per minute.
        TripMeteringTest.scheme(0, "uber", "km", 2, 1.5f, 0.3f, 0);
        menu(activity, R.id.estimate);
        assertEquals(View.VISIBLE, visibility(R.id.estimateLinearLayout));
        assertEquals(View.GONE, visibility(R.id.start));

        // A non-numeric distance is rejected: the panel stays open and no cost line appears.
        type(R.id.distanceEditText, "ten");
        type(R.id.durationEditText, "20");
        click(R.id.okButton);
        assertEquals(View.VISIBLE, visibility(R.id.estimateLinearLayout));
        assertEquals(View.GONE, visibility(R.id.cost0));

        type(R.id.distanceEditText, "10");
        click(R.id.okButton);
        assertEquals(View.GONE, visibility(R.id.estimateLinearLayout));
        assertEquals("10.0 KM", text(R.id.dist));
        assertEquals("00:20:00", text(R.id.duration));
        // Worked fare: 2 + 10 × 1.5 + 20 × 0.3 = 23.00, shown under the scheme's name; slot 1
        // holds no scheme, so cost1 stays hidden.
        assertEquals("uber0\n23.00 EGP", text(R.id.cost0));
        assertEquals(View.GONE, visibility(R.id.cost1));

        // Reset brings back Start and clears the cost lines.
        click(R.id.reset);
        assertEquals(View.VISIBLE, visibility(R.id.start));
        assertEquals(View.GONE, visibility(R.id.cost0));
    }

    @Test
    public void estimateConvertsMilesAndSplitsCareemByItsWaitingSpeed() {
        // 5 km in 20 minutes is 15 km/h: above 10 km/h, below 10 mph (about 16 km/h).
        TripMeteringTest.scheme(0, "uber", "mile", 0, 1, 0.5f, 0);
        TripMeteringTest.scheme(1, "careem", "km", 1, 2, 3, 10);
        TripMeteringTest.scheme(2, "careem", "mile", 1, 2, 3, 10);
        menu(activity, R.id.estimate);
        type(R.id.distanceEditText, "5");
        type(R.id.durationEditText, "20");
        click(R.id.okButton);

        // Worked fares for 5 km in 20 minutes: uber in miles is 5 × 0.621371 × 1 + 20 × 0.5 =
        // 13.11; careem in km counts it all as moving, 1 + 5 × 2 = 11.00; careem in miles counts
        // it all as waiting, 1 + 20 × 3 = 61.00.
        assertEquals("uber0\n13.11 EGP", text(R.id.cost0));
        assertEquals("careem1\n11.00 EGP", text(R.id.cost1));
        assertEquals("careem2\n61.00 EGP", text(R.id.cost2));

        // Cancel on the estimate panel also brings back Start and hides the costs.
        click(R.id.cancelButton);
        assertEquals(View.VISIBLE, visibility(R.id.start));
        assertEquals(View.GONE, visibility(R.id.cost0));
    }

    @Test
    public void emailIsStoredOnlyWhenValid() {
        menu(activity, R.id.email);
        assertEquals(View.VISIBLE, visibility(R.id.emailLinearLayout));
        // An address with nothing after the @ fails the check: the panel stays open and no email
        // is stored.
        type(R.id.emailEditText, "rider@");
        click(R.id.okEmailButton);
        assertEquals(View.VISIBLE, visibility(R.id.emailLinearLayout));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("email", ""));

        // A valid address closes the panel and is stored both in the "email" preference and on the
        // loaded CalculationMethods.
        type(R.id.emailEditText, "rider@taxifare.example");
        click(R.id.okEmailButton);
        assertEquals(View.GONE, visibility(R.id.emailLinearLayout));
        assertEquals("rider@taxifare.example",
                PreferenceManager.getDefaultSharedPreferences(activity).getString("email", ""));
        assertEquals("rider@taxifare.example", CalculationMethods.getInstance().email);

        // Reopening the panel fills in the stored address; cancel closes it.
        menu(activity, R.id.email);
        assertEquals("rider@taxifare.example", text(R.id.emailEditText));
        click(R.id.cancelEmailButton);
        assertEquals(View.GONE, visibility(R.id.emailLinearLayout));
    }

    @Test
    public void anEmailKeptOnlyInTheFirstSchemeIsCopiedUpOnLoad() {
        // Writes an email into scheme slot 0 only, leaving the "email" preference empty, then
        // drops the cache so the next load sees that scheme.
        CalculationMethod first = new CalculationMethod();
        first.email = "old@taxifare.example";
        first.save(0);
        ReflectionHelpers.setStaticField(CalculationMethods.class, "mInstance", null);

        // The load copies the scheme's email up to both the singleton and the "email" preference.
        assertEquals("old@taxifare.example", CalculationMethods.getInstance().email);
        assertEquals("old@taxifare.example",
                PreferenceManager.getDefaultSharedPreferences(activity).getString("email", ""));
    }

    @Test
    public void aboutOpensTheAboutPage() {
        menu(activity, R.id.about);
        // About starts a VIEW intent on the url string resource.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.url)), intent.getData());
    }

    @Test
    public void supportMailsOnlyWhenAnAppTakesIt() {
        menu(activity, R.id.support);
        // Robolectric resolves no mail app by default, so support starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@taxifare.example"));
        // Registering a handler for the mailto intent lets support start it, with the subject
        // naming the app version.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(mail, app("mail"));
        menu(activity, R.id.support);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(mail.getData(), intent.getData());
        assertEquals("Taxi fare support version 3.8", intent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void downloadOpensTheMarketOrElseTheWebPage() {
        menu(activity, R.id.download);
        // Without activity checks Robolectric records any started intent, so the first choice, a
        // market: link, is what starts.
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        // checkActivities(true) makes starting an intent with no resolving activity throw; the
        // market link then fails and the test expects the store's web page, which the registered
        // browser resolves.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.caoutch.transnet"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, app("browser"));
        menu(activity, R.id.download);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    /**
     * A minimal ResolveInfo naming a package and activity, enough for the shadow package manager
     * to report a handler.
     */
    private static ResolveInfo app(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = name;
        info.activityInfo.name = name;
        return info;
    }
}
