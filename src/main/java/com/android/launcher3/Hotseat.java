package com.android.launcher3;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;

/**
 * The row of icons below the pages; its middle cell holds the all-apps button. An item's screen id in the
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

    /** Sets the cells for the current grid: 5 from 4 columns up, else 3; the middle one opens the drawer. */
    public void setup(Launcher launcher) {
        this.launcher = launcher;
        int columns = ScreenLayoutHelper.getInstance().loadCurrentGrid(launcher).x;
        int cells = columns >= 4 ? 5 : 3;
        layout.setGridSize(new Point(cells, 1), launcher);
        View button = launcher.getLayoutInflater().inflate(R.layout.all_apps_button, layout, false);
        button.setOnClickListener(launcher);
        layout.addViewToCellLayout(button, -1, button.getId(), new CellLayout.LayoutParams(cells / 2, 0, 1, 1), true);
    }

    /** Empties the hotseat and takes the current grid again; the model binds the items anew. */
    public void resetLayout() {
        layout.removeAllViews();
        setup(launcher);
    }
}
