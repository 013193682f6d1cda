/*
 * Drives the fare scheme form the way a user does: it opens CalculationListActivity from the main
 * screen's menu, types into its fields and presses its buttons. It then reads what landed in
 * default shared preferences under "method" plus the slot number. Reading back also goes through a
 * fresh CalculationMethods load, so the tests check both the stored JSON and how it parses again.
 */
package com.solronia.taxifare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FareSchemeTest {

    /**
     * Robolectric starts each test with empty preferences but keeps static fields, so the cached
     * CalculationMethods is dropped and the next getInstance reads this test's preferences.
     */
    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(CalculationMethods.class, "mInstance", null);
    }

    /** Opens the scheme form from the main screen's menu item, as a user does. */
    private static CalculationListActivity open(int menuItem) {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        MapsActivityTest.menu(maps, menuItem);
        // Robolectric only records the started intent, so the form is built from that intent and
        // keeps the slot extra the menu item put on it.
        Intent intent = shadowOf(maps).getNextStartedActivity();
        return Robolectric.buildActivity(CalculationListActivity.class, intent).setup().get();
    }

    private static String text(CalculationListActivity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private static void type(CalculationListActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * An empty string means the slot was never written.
     */
    private static String stored(int slot) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("method" + slot, "");
    }

    @Test
    public void okStoresAValidSchemeThatANewLoadReadsBack() {
        // calculator2 opens slot 1; an empty slot shows the uber method checked and a rate of 1.0.
        CalculationListActivity form = open(R.id.calculator2);
        assertEquals(1, form.getIntent().getIntExtra("method", -1));
        assertTrue(form.uber.isChecked());
        assertEquals("1.0", text(form, R.id.rate));

        type(form, R.id.baseFare, "2.5");
        // With no name the OK press is refused: the form stays open, the name hint turns red and
        // slot 1 is still unwritten.
        form.findViewById(R.id.ok).performClick();
        assertFalse(form.isFinishing());
        assertEquals(Color.RED, form.name.getCurrentHintTextColor());
        assertEquals("", stored(1));

        type(form, R.id.name, "Night");
        form.findViewById(R.id.unitMile).performClick();
        type(form, R.id.currency, "EGP");
        form.findViewById(R.id.ok).performClick();
        assertTrue(form.isFinishing());
        assertTrue(stored(1).contains("\"name\":\"Night\""));

        // Dropping the cache forces a parse of the stored JSON, so the asserts below check the
        // round trip, including 2.5 coming back as the float base fare.
        ReflectionHelpers.setStaticField(CalculationMethods.class, "mInstance", null);
        CalculationMethod loaded = CalculationMethods.getInstance().methods[1];
        assertEquals("Night", loaded.name);
        assertEquals("mile", loaded.unit);
        assertEquals(2.5f, loaded.baseFare, 0);
        assertEquals("EGP", loaded.currency);
    }

    @Test
    public void careemShowsTheWaitingSpeedAndUberHidesIt() {
        // Slot 2 gets a careem scheme with a waiting speed of 12, and calculator3 opens that slot.
        TripMeteringTest.scheme(2, "careem", "km", 1, 2, 3, 12);
        CalculationListActivity form = open(R.id.calculator3);
        assertEquals(View.VISIBLE, form.maxWaitingSpeedLayout.getVisibility());
        assertEquals("12.0", text(form, R.id.maxWaitingSpeed));
        assertEquals(form.getString(R.string.costWaitingMinute), text(form, R.id.costPerMinuteTextView));

        // Switching the method radio buttons hides and shows the waiting speed row and swaps the
        // per-minute label, in both directions.
        form.findViewById(R.id.uber).performClick();
        assertEquals(View.GONE, form.maxWaitingSpeedLayout.getVisibility());
        assertEquals(form.getString(R.string.costPerMinute), text(form, R.id.costPerMinuteTextView));
        form.findViewById(R.id.careem).performClick();
        assertEquals(View.VISIBLE, form.maxWaitingSpeedLayout.getVisibility());
    }

    @Test
    public void resetStoresTheDefaultsAndCancelStoresNothing() {
        TripMeteringTest.scheme(0, "careem", "mile", 1, 2, 3, 12);
        CalculationListActivity form = open(R.id.calculator1);
        type(form, R.id.name, "Changed");
        // Cancel closes the form without saving the typed name, so the stored JSON still holds
        // careem0.
        form.findViewById(R.id.cancel).performClick();
        assertTrue(form.isFinishing());
        assertTrue(stored(0).contains("\"name\":\"careem0\""));

        form = open(R.id.calculator1);
        // Reset clears the form to uber with an empty name and also writes the defaults at once:
        // the reload below finds uber, km and rate 1 with no OK press.
        form.findViewById(R.id.reset).performClick();
        assertTrue(form.uber.isChecked());
        assertEquals("", text(form, R.id.name));
        ReflectionHelpers.setStaticField(CalculationMethods.class, "mInstance", null);
        CalculationMethod loaded = CalculationMethods.getInstance().methods[0];
        assertEquals("uber", loaded.method);
        assertEquals("km", loaded.unit);
        assertEquals(1, loaded.rate, 0);
    }
}
