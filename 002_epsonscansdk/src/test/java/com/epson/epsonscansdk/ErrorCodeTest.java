/*
 * Checks that ErrorCode.fromInt gives kEPSErrorPaperEmpty for 302 and null for 306, which no code
 * has.
 */
package com.epson.epsonscansdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ErrorCodeTest {
    @Test
    public void fromIntGivesTheCodeOfTheTableAndNullInAGap() {
        assertEquals(ErrorCode.kEPSErrorPaperEmpty, ErrorCode.fromInt(302));
        assertNull(ErrorCode.fromInt(306));
    }
}
