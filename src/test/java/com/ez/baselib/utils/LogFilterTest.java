/*
 * Unit tests of LogFilter's two predicates, where true means that the line is dropped from the
 * log.
 */
package com.ez.baselib.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LogFilterTest {

    @Test
    public void rtcFilterDropsEventCodesOnlyAtTheEndOfALine() {
        // Only event code 34 at the very end of a line is dropped: trailing words or code 35 keep
        // the line.
        assertTrue(LogFilter.rtcFilter("I/bav: Msg eventCode = 34"));
        assertFalse(LogFilter.rtcFilter("I/bav: Msg eventCode = 34 handled"));
        assertFalse(LogFilter.rtcFilter("I/bav: Msg eventCode = 35"));
    }

    @Test
    public void rtcFilterDropsKnownNoiseAnywhereAndEmptyLines() {
        // Known noise is dropped wherever it sits in a line, as are empty and null lines; an
        // unrelated line is kept.
        assertTrue(LogFilter.rtcFilter("x MessageHandle eventType:0, EventCode:25 y"));
        assertTrue(LogFilter.rtcFilter("12:00 (BAV-I)<UpdateKeepAlive> ok"));
        assertTrue(LogFilter.rtcFilter("onMsg----msg type is: 3"));
        assertTrue(LogFilter.rtcFilter(""));
        assertTrue(LogFilter.rtcFilter(null));
        assertFalse(LogFilter.rtcFilter("ERTC-LogFile: start()"));
    }

    @Test
    public void tagFilterDropsOtherLibrariesTags() {
        // The padding after the tag is part of the match: the same tag directly followed by the
        // colon is kept.
        assertTrue(LogFilter.tagFilter("D/EzmSDK  : x"));
        assertTrue(LogFilter.tagFilter("D/Glide   : x"));
        assertFalse(LogFilter.tagFilter("D/Glide: x"));
    }
}
