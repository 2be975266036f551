/*
 * Shows a 247dp-square drop-down list of guests next to a manage icon. A plain tap on a row
 * reports that guest through OnGuestActionListener and closes the popup. A long press switches to
 * select mode, where taps toggle a guest's user id in a selection list and the manage icon, now
 * showing ic_pop_delete, submits the selected ids with the group id; in normal mode the icon
 * reports onManageClicked instead. The inner adapter reads the same guest list and selection
 * state, so notifyDataSetChanged after each change redraws the markers and backgrounds.
 */
package com.evrarel.dolauncher.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.model.GuestModel;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.graphics.drawables.LollipopDrawablesCompat;

import java.util.ArrayList;

public class GuestPopupWindow extends PopupWindow
        implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private Context context;
    private ListView listView;
    /**
     * Replaced by the constructor's list, which is kept by reference; the adapter reads it
     * directly.
     */
    private ArrayList<GuestModel> guests = new ArrayList<GuestModel>();
    private GuestAdapter adapter;
    private ImageView manageIcon;
    protected View divider;
    public boolean selectMode = false;
    /**
     * User ids chosen in select mode. The string "-1" is never added, and this same list is what
     * onGuestsSubmitted receives.
     */
    private ArrayList<String> selectedUserIds = new ArrayList<String>();
    private String groupId;

    private OnGuestActionListener listener;

    /**
     * Focusable plus outside-touchable lets a tap outside close the popup. The transparent
     * background drawable gives the window a background while keeping the layout's own look.
     */
    public GuestPopupWindow(Context context, ArrayList<GuestModel> guests, String groupId) {
        this.context = context;
        this.guests = guests;
        this.groupId = groupId;
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.ui_drop_down_guests, null);
        listView = (ListView) contentView.findViewById(R.id.popGuestListView);
        manageIcon = (ImageView) contentView.findViewById(R.id.manageGuestIcon);
        divider = contentView.findViewById(R.id.popDivider);
        manageIcon.setOnClickListener(this);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new GuestAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(DisplayUtils.dpToPx(this.context, 247));
        // 设置弹出窗体的高
        this.setHeight(DisplayUtils.dpToPx(this.context, 247));
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();

        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);

        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }

    /**
     * Returns null when LauncherUtils.isEmpty reports the list empty; otherwise an out-of-range
     * index throws from ArrayList.get.
     */
    public GuestModel getGuest(int index) {
        return LauncherUtils.isEmpty(guests) ? null : guests.get(index);
    }

    public void setListener(OnGuestActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only swaps the icon image; callers must refresh the list themselves.
     */
    void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (this.manageIcon != null) {
            this.manageIcon.setImageResource(selectMode ? R.drawable.ic_pop_delete :
                    R.drawable.ic_pop_add_guest);
        }
    }

    public boolean isSelected(GuestModel model) {
        if (LauncherUtils.isEmpty(this.selectedUserIds)) return false;

        return this.selectedUserIds.contains(model.getUserId());
    }

    /**
     * With no listener set, tapping the icon does nothing, not even dismiss. In select mode an
     * empty selection shows the select_null toast and keeps the popup open.
     */
    @Override
    public void onClick(View view) {
        if (view == manageIcon) {
            if (listener != null) {
                if (!selectMode) {
                    listener.onManageClicked();
                    dismiss();
                } else {
                    if (LauncherUtils.isEmpty(this.selectedUserIds)) {
                        LauncherUtils.showToast(context, R.string.select_null);
                    } else {
                        listener.onGuestsSubmitted(selectedUserIds, groupId);
                        dismiss();
                    }
                }
            }
        }
    }

    /**
     * In select mode a tap toggles the row's user id: "-1" can be removed if present but is never
     * added. Outside select mode the listener gets the row index and model, and the popup closes
     * even when no listener is set.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        GuestModel model = getGuest(index);
        if (model != null) {
            if (selectMode) {
                if (isSelected(model)) {
                    this.selectedUserIds.remove(model.getUserId());
                } else if (!String.valueOf(-1).equals(model.getUserId())) {
                    this.selectedUserIds.add(model.getUserId());
                }

                if (this.adapter != null) this.adapter.notifyDataSetChanged();
            } else {
                if (this.listener != null) {
                    this.listener.onGuestSelected(index, model);
                }
                dismiss();
            }
        }
    }

    /**
     * The first long press enters select mode, preselects the pressed guest unless its id is "-1",
     * and then notifies the listener. Returning true consumes the press. Once already in select
     * mode it returns false and leaves the long press unconsumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long l) {
        GuestModel model = getGuest(index);

        if (model != null) {
            if (!selectMode) {
                setSelectMode(true);

                if (!this.selectedUserIds.contains(model.getUserId()) && !String.valueOf(-1).equals(model.getUserId())) {
                    this.selectedUserIds.add(model.getUserId());
                }
                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }

                if (this.listener != null) {
                    this.listener.onGuestLongPressed(index, model);
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public class GuestAdapter extends BaseAdapter {

        public GuestModel getGuestModel(int index) {
            return !LauncherUtils.isEmpty(guests) ? guests.get(index):null;
        }
        @Override
        public int getCount() {
            return !LauncherUtils.isEmpty(guests) ? guests.size(): 0;
        }

        @Override
        public Object getItem(int i) {
            return getGuestModel(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id.
            return !LauncherUtils.isEmpty(guests) ? i: 0;
        }

        /**
         * Recycles rows through ViewHolder tags, and labels each row with the nickname, or the
         * account name when the nickname is empty. In select mode a selected row gets the select
         * icon and the pop_long_click_bg color, an unselected row the not-selected icon, and the
         * "-1" row no icon. Every other branch resets the ripple background, which clears a
         * selection color left on a recycled row.
         */
        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            View rv = view;
            if (view == null) {
                rv = LayoutInflater.from(context).inflate(R.layout.item_drop_listview, null);
                holder = new ViewHolder();
                holder.layout = (LinearLayout) rv.findViewById(R.id.itemGuestLayout);
                holder.nameView = (TextView) rv.findViewById(R.id.itemGuestNameTV);
                holder.opIcon = (ImageView) rv.findViewById(R.id.itemOpIcon);
                rv.setTag(holder);
            } else {
                holder = (ViewHolder) rv.getTag();
            }

            GuestModel model = getGuestModel(index);
            if (model != null) {
                holder.nameView.setText(TextUtils.isEmpty(model.getNickName()) ? model.getAccountName() : model.getNickName());

                if (selectMode) {
                    if (!LauncherUtils.isEmpty(selectedUserIds) && selectedUserIds.contains(model.getUserId())) {
                        holder.opIcon.setVisibility(View.VISIBLE);
                        holder.opIcon.setImageResource(R.drawable.ic_pop_select);
                        holder.layout.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.pop_long_click_bg, null));
                    } else if (!String.valueOf(-1).equals(model.getUserId())) {//排除-1
                        holder.opIcon.setVisibility(View.VISIBLE);
                        holder.opIcon.setImageResource(R.drawable.ic_pop_not_select);
                        LollipopDrawablesCompat.setBackground(holder.layout, R.drawable.ripple_background_demo, null, true);
                    } else {
                        holder.opIcon.setVisibility(View.INVISIBLE);
                        LollipopDrawablesCompat.setBackground(holder.layout, R.drawable.ripple_background_demo, null, true);
                    }

                } else {
                    holder.opIcon.setVisibility(View.INVISIBLE);
                    LollipopDrawablesCompat.setBackground(holder.layout, R.drawable.ripple_background_demo, null, true);
                }
            }
            return rv;
        }
    }

    /**
     * An ImageView anchor shifts the popup 2dp left and 10dp down, and a FrameLayout anchor 30dp
     * left and 10dp down. Other anchor types are not passed to super.showAsDropDown, though the
     * flags below are still applied.
     */
    @Override
    public void showAsDropDown(View anchor) {
        if (anchor instanceof ImageView) {
            super.showAsDropDown(anchor, -DisplayUtils.dpToPx(context, 2), DisplayUtils.dpToPx(context, 10));
        } else if (anchor instanceof FrameLayout) {
            super.showAsDropDown(anchor, -DisplayUtils.dpToPx(context, 30), DisplayUtils.dpToPx(context, 10));
        }

        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
    }

    static final class ViewHolder {
        LinearLayout layout;
        TextView nameView;
        ImageView opIcon;
    }

    /**
     * onGuestsSubmitted receives the live selection list, not a copy.
     */
    public static interface OnGuestActionListener {
        void onGuestSelected(int index, GuestModel model);
        void onGuestLongPressed(int index, GuestModel model);
        void onGuestsSubmitted(ArrayList<String> unfriendlyIds, String groupId);
        void onManageClicked();
    }
}
