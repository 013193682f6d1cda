package com.solronia.taxifare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    private MapsActivity activity;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(CalculationMethods.class, "mInstance", null);
        ReflectionHelpers.setStaticField(TripSingleton.class, "mInstance", null);
        activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsIdleWithTheMapReady() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.finish).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.estimateLinearLayout).getVisibility());
        // reset() clears the map without a guard, so it throws unless the map is ready.
        activity.reset();
    }
}
