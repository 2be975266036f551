package com.evrarel.lock.pattern;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrarel.common.R;

/**
 * The pattern board's views: the whole layout, its header line and its pattern view, bound from
 * a board layout (best_pattern_board or best_pattern_board_land).
 */
public class PatternBoard {

    private final Context context;
    private View boardLayout;
    private TextView headerText;
    private LockPatternView patternView;

    /**
     * wholeLayout is the board, or null when the board is bound later by attachTo. isLand tells
     * that the board comes from the landscape layout.
     */
    public PatternBoard(Context context, View wholeLayout, boolean isLand) {
        this.context = context;
        if (wholeLayout != null) {
            attachTo(wholeLayout);
        }
    }

    /** Binds the board views found under root. */
    public void attachTo(View root) {
        boardLayout = root.findViewById(R.id.lock_board_whole_layout);
        headerText = (TextView) root.findViewById(R.id.lock_board_header);
        patternView = (LockPatternView) root.findViewById(R.id.lock_board_patternview);
    }

    /** 0 records a new pattern: the stroke is drawn; any other mode unlocks. */
    public void setBoardMode(int mode) {
        patternView.setInChooseMode(mode == 0);
    }

    public View getBoardLayout() {
        return boardLayout;
    }

    public LockPatternView getPatternView() {
        return patternView;
    }

    public void setHeaderText(CharSequence text) {
        headerText.setText(text);
    }

    public void setHeaderTextRes(int resId) {
        setHeaderText(context.getText(resId));
    }
}
