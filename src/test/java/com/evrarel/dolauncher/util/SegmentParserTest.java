package com.evrarel.dolauncher.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;

public class SegmentParserTest {

    @Test
    public void splitsChineseAndLatinRuns() {
        ArrayList<SegmentParser.Segment> segments = SegmentParser.getInstance().parse("QQ微信 HD");
        assertEquals(4, segments.size());
        assertEquals(SegmentParser.LATIN, segments.get(0).type);
        assertEquals("QQ", segments.get(0).original);
        assertEquals(SegmentParser.PINYIN, segments.get(1).type);
        assertEquals("微", segments.get(1).original);
        assertEquals("wei", segments.get(1).converted);
        assertEquals("xin", segments.get(2).converted);
        assertEquals(" HD", segments.get(3).original);
    }
}
