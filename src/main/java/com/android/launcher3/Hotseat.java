package com.android.launcher3;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;

/**
 * The row of icons below the pages; its middle cell is kept free. An item's screen id in the
 * hotseat is its cell.
 */
public class Hotseat extends FrameLayout {
    private CellLayout layout;
    private Launcher launcher;

    public Hotseat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        layout = (CellLayout) findViewById(R.id.hotseat_layout);
    }

    public CellLayout getLayout() {
        return layout;
    }

    /** Sets the cells for the current grid: 5 from 4 columns up, else 3. */
    public void setup(Launcher launcher) {
        this.launcher = launcher;
        int columns = ScreenLayoutHelper.getInstance().loadCurrentGrid(launcher).x;
        layout.setGridSize(new Point(columns >= 4 ? 5 : 3, 1), launcher);
    }

    /** Empties the hotseat and takes the current grid again; the model binds the items anew. */
    public void resetLayout() {
        layout.removeAllViews();
        setup(launcher);
    }
}
