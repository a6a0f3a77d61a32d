/*
 * Pins how StatFormatter.formatStat turns a statistic key and a raw figure into display text.
 */
package de.miviria.mymovement;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StatFormatterTest {

    @Test
    public void figuresAreRoundedAndUnitsAdded() {
        // Distances keep two decimals and round: 3.14159 becomes 3.14 and 3.146 becomes 3.15.
        assertEquals("3.14km", StatFormatter.formatStat("distance", 3.14159f));
        assertEquals("3.15km", StatFormatter.formatStat("distance", 3.146f));
        assertEquals("41m", StatFormatter.formatStat("maxHeight", 40.6f));
        // 3725 seconds splits as 3600 + 120 + 5, so it reads as 1 hour, 2 minutes and 5 seconds,
        // with hours and minutes padded to two digits.
        assertEquals("01h 02\u2032 05\"", StatFormatter.formatStat("duration", 3725));
        // The speed figure is scaled as well as rounded: 2.9 is shown as 10 km/h.
        assertEquals("10 km/h", StatFormatter.formatStat("avgSpeed", 2.9f));
        // A key with no known format gives an empty string.
        assertEquals("", StatFormatter.formatStat("points", 3));
    }
}
