/*
 * Builds sort keys from a title in one left-to-right pass: parse asks pinyinOf for each character,
 * gathers characters with no reading into a buffer, and flushes that buffer as a segment before
 * each character that has a reading and once more at the end, so the segments keep the title's
 * order. One shared instance holds the output format, set once in the constructor.
 */
package com.evrarel.dolauncher.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits a title into segments for sorting: each Chinese character becomes a PINYIN segment with
 * its reading (the first one, lower case, no tone); each run of other characters stays one
 * LATIN segment.
 */
public class SegmentParser {
    public static final int LATIN = 1;
    public static final int PINYIN = 2;

    public static class Segment {
        public int type;
        public String original;
        public String converted;

        Segment(int type, String original, String converted) {
            this.type = type;
            this.original = original;
            this.converted = converted;
        }
    }

    /**
     * Every caller of getInstance uses this one instance and its format; the format itself is
     * never changed after construction.
     */
    private static final SegmentParser instance = new SegmentParser();
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private SegmentParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V makes the library write ü as v.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static SegmentParser getInstance() {
        return instance;
    }

    /**
     * Example: "ab", then a Chinese character, then "c" gives three segments: LATIN "ab", PINYIN
     * for the character, LATIN "c". Empty text gives an empty list. Each char is looked at alone,
     * so a surrogate pair becomes two Latin chars.
     */
    public ArrayList<Segment> parse(String text) {
        ArrayList<Segment> segments = new ArrayList<>();
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String reading = pinyinOf(c);
            if (reading == null) {
                latin.append(c);
                continue;
            }
            // The pending run is closed before the PINYIN segment is added; otherwise the Latin
            // text would land after it.
            if (latin.length() > 0) {
                segments.add(new Segment(LATIN, latin.toString(), latin.toString()));
                latin.setLength(0);
            }
            segments.add(new Segment(PINYIN, String.valueOf(c), reading));
        }
        // A run at the end of the title has no PINYIN segment after it to flush it, so it is added
        // here.
        if (latin.length() > 0) {
            segments.add(new Segment(LATIN, latin.toString(), latin.toString()));
        }
        return segments;
    }

    private String pinyinOf(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            // Null, meaning no Chinese reading, sends the character into the Latin run; a
            // character with several readings keeps only the first.
            return readings != null && readings.length > 0 ? readings[0] : null;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // A bad format combination is treated like a character with no reading, so parse goes
            // on.
            return null;
        }
    }
}
