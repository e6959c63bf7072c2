/*
 * Checks that ErrorCode.fromInt maps 0x190 and 0x148 to their named codes and gives null for
 * 0x147, which no code has.
 */
package com.epson.epsonscansdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ErrorCodeTest {
    @Test
    public void fromIntGivesTheCodeOfTheTableAndNullInAGap() {
        assertEquals(ErrorCode.kEPSErrorAutoFeedingModeTimeoutError, ErrorCode.fromInt(0x190));
        assertEquals(ErrorCode.kEPSErrorPESensorError, ErrorCode.fromInt(0x148));
        assertNull(ErrorCode.fromInt(0x147));
    }
}
