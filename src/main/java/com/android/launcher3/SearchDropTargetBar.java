/*
 * Swaps the search bar for a bar of drop targets while a drag runs. setup finds the child views,
 * makes the Launcher the search bar's click listener, and registers this view and the three button
 * targets with the DragController, whose drag start and end calls then flip the two bars'
 * visibility.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evrarel.anolelauncher.R;

/**
 * The bar at the top of the home screen: the search bar, which gives way to the delete,
 * uninstall and info targets while an item is dragged.
 */
public class SearchDropTargetBar extends FrameLayout implements DragController.DragListener {
    private View searchBar;
    private View dropTargetBar;

    public SearchDropTargetBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs the layout already inflated, since both bars and all three targets are found by id
     * among this view's children.
     */
    public void setup(Launcher launcher, DragController dragController) {
        searchBar = findViewById(R.id.search_bar);
        dropTargetBar = findViewById(R.id.drop_target_bar);
        searchBar.setOnClickListener(launcher);
        dragController.addDragListener(this);
        setupTarget(launcher, dragController, R.id.delete_target_text, R.color.delete_target_hover);
        setupTarget(launcher, dragController, R.id.uninstall_target_text, R.color.uninstall_target_hover);
        setupTarget(launcher, dragController, R.id.info_target_text, R.color.info_target_hover);
    }

    private void setupTarget(Launcher launcher, DragController dragController, int id, int hoverColor) {
        ButtonDropTarget target = (ButtonDropTarget) findViewById(id);
        target.setup(launcher, hoverColor);
        dragController.addDragListener(target);
        dragController.addDropTarget(target);
    }

    public View getSearchBar() {
        return searchBar;
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        // INVISIBLE keeps the search bar's space in the layout while the targets show; at drag end
        // the target bar becomes GONE instead.
        searchBar.setVisibility(INVISIBLE);
        dropTargetBar.setVisibility(VISIBLE);
    }

    @Override
    public void onDragEnd() {
        dropTargetBar.setVisibility(GONE);
        searchBar.setVisibility(VISIBLE);
    }
}
