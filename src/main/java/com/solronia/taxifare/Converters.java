/*
 * Converts between epoch-millisecond timestamps and Date objects, passing null through unchanged
 * in both directions.
 */
package com.solronia.taxifare;

import java.util.Date;

public class Converters {
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
