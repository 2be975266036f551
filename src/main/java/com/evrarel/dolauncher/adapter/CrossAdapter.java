/*
 * Shows a list of screen thumbnails and highlights the one at currentPosition. Clicking a
 * thumbnail makes it current and asks the WorkSpaceCallback to scroll the workspace to that item's
 * screen. The constructor and updateData turn the 1-based currentScreen into a 0-based list index,
 * so screen 3 highlights item 2. A click goes from CrossViewHolder.onClick to onCrossSelected,
 * then selectPosition, then setCurrentPosition, whose notifyDataSetChanged rebinds every row so
 * onBindViewHolder can move the highlight. updateData does not notify, so its caller has to
 * refresh the list afterwards.
 */
package com.evrarel.dolauncher.adapter;

import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.launcher3.Launcher;
import com.android.launcher3.Workspace;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.common.interfaces.WorkSpaceCallback;
import com.evrarel.dolauncher.model.CrossInfo;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.util.DisplayUtils;

import java.util.ArrayList;

public class CrossAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected boolean compact;

    private ArrayList<CrossInfo> items;
    private Launcher launcher;
    private int currentPosition;
    private WorkSpaceCallback callback;
    private Workspace workspace;
    /**
     * Cell size from the util LauncherUtils; only its x is read, as the width given to every
     * thumbnail.
     */
    private PointF thumbSize;
    private int rightSpacing;
    /**
     * Pixels taken off each thumbnail's computed height: the container_bounds_inset dimension plus
     * 1 dp, worked out once in the constructor.
     */
    private int insetPx = 0;

    public CrossAdapter(int currentScreen, boolean compact, ArrayList<CrossInfo> items, Launcher launcher, Workspace workspace, WorkSpaceCallback callback) {
        this.items = items;
        this.launcher = launcher;
        this.rightSpacing = DisplayUtils.dpToPx(launcher, 0);
        this.thumbSize = com.evrarel.dolauncher.util.LauncherUtils.getCellSize(launcher);
        this.currentPosition = currentScreen - 1;
        this.callback = callback;
        this.workspace = workspace;
        this.compact = compact;
        insetPx = this.launcher.getResources().getDimensionPixelSize(R.dimen.container_bounds_inset) + DisplayUtils.dpToPx(this.launcher, 1f);
    }

    /**
     * Ignores clicks on holders bound to no item; otherwise the selection goes through
     * selectPosition so the workspace scroll happens too.
     */
    private void onCrossSelected(CrossInfo item, int position) {
        if (item != null){
            selectPosition(position);
        }
    }

    public int getCurrentPosition(){
        return currentPosition;
    }

    /**
     * Returns null when LauncherUtils.isEmpty reports the list empty; otherwise position must be a
     * valid index or ArrayList.get throws.
     */
    public CrossInfo getItem(int position){
        CrossInfo item = null;
        if (LauncherUtils.isEmpty(items)){
            return item;
        }
        return  items.get(position);
    }

    public void updateData(int currentScreen, boolean compact,ArrayList<CrossInfo> items){
        this.currentPosition = currentScreen - 1;
        this.items = items;
        this.compact = compact;
    }

    /**
     * The highlight always updates. The workspace scroll (duration 300) to the item's screen index
     * runs only when both callback and workspace are set.
     */
    public void selectPosition(int position){
        setCurrentPosition(position);
        if (callback != null && workspace != null){
            // The scroll target is the CrossInfo's own position field rather than the list index,
            // read after setCurrentPosition so it belongs to the newly highlighted item.
            callback.scrollWorkSpaceAtPosition(getItem(currentPosition).position, 300);
        }
    }

    public void setCurrentPosition(int position){
        currentPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (LauncherUtils.isEmpty(items)){
            return 0;
        }
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CrossInfo item = getItem(position);
        if (item != null && holder instanceof CrossViewHolder){
            CrossViewHolder itemHolder = (CrossViewHolder) holder;
            itemHolder.bind(position, item);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemHolder.container.getLayoutParams();
            layoutParams.width = (int) thumbSize.x;
            int realHeight = layoutParams.width;
            // Keep the thumbnail at the screen's aspect ratio, minus the container inset
            float ratio = item.height * 1.0f / item.width;
            // Example: thumbSize.x 200 and an item 1080 wide and 1920 high give a ratio of about
            // 1.778 and 355.6 px; minus an insetPx of 9 that is 346.6, rounded to 347.
            realHeight = Math.round(ratio * realHeight - insetPx);

            layoutParams.height = realHeight;
            // Only the last thumbnail drops its right margin, so no spacing trails the final item.
            if (position == getItemCount() - 1){
                layoutParams.rightMargin = 0;
            }else {
                layoutParams.rightMargin = rightSpacing;
            }
            itemHolder.container.setLayoutParams(layoutParams);
            itemHolder.thumb.setImageBitmap(item.bitmap);
            // Each bind sets one of the two backgrounds explicitly, so a recycled holder never
            // keeps an old highlight.
            if (currentPosition == position){
                itemHolder.selectFrame.setBackgroundResource(R.drawable.ic_cross_bg_select);
            }else{
                itemHolder.selectFrame.setBackgroundResource(R.drawable.ic_cross_bg);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(launcher);
        View view = layoutInflater.inflate(R.layout.item_screen_thumb, parent,
                false);
        holder = new CrossViewHolder(view);
        return holder;
    }

    /**
     * Caches the thumbnail, selection frame and sizing container views; bind records the position
     * and item so a click can hand them to onCrossSelected.
     */
    public class CrossViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ImageView thumb;
        private RelativeLayout selectFrame;
        private FrameLayout container;
        private CrossInfo info;
        private int position;

        public CrossViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.iv_screen_thumb);
            selectFrame = (RelativeLayout) itemView.findViewById(R.id.switch_screen_layout);
            container = (FrameLayout) itemView.findViewById(R.id.switch_global_layout);
            itemView.setOnClickListener(this);
        }

        public void bind(int position, CrossInfo info){
            this.position = position;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            onCrossSelected(info, position);
        }
    }

}
