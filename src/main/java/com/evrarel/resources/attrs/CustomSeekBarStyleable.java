package com.evrarel.resources.attrs;

import com.evrarel.anolelauncher.R;

/**
 * The attributes of view/CustomSeekBar (res/values/attrs.xml), in the order it reads them:
 * height, line width, text offset, progress colour, line colour, text colour, text size.
 */
public final class CustomSeekBarStyleable {

    public static final int[] CustomSeekBar = R.styleable.CustomSeekBar;

    private CustomSeekBarStyleable() {
    }
}
