package com.evrarel.dolauncher.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.AppInfo;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.ShortcutInfo;
import com.evrarel.anolelauncher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The hidden apps of the left screen, one cell each, then one more cell that opens the picker of
 * apps to hide. While a drag runs, the cell at the drag position stays empty.
 */
public class HideAppsAdapter extends BaseAdapter {

    private ArrayList<ItemInfo> items;
    private final Launcher launcher;
    private int dragPosition = -101;

    public HideAppsAdapter(ArrayList<ItemInfo> items, Launcher launcher) {
        this.items = items;
        this.launcher = launcher;
    }

    public void setData(ArrayList<ItemInfo> items) {
        this.items = items;
    }

    /**
     * -101, or any index outside the grid, leaves every cell shown.
     */
    public void setDragPosition(int dragPosition) {
        this.dragPosition = dragPosition;
    }

    /**
     * The app at index, or null for the picker cell and any other index outside the list.
     */
    public static ItemInfo getItemAt(List<ItemInfo> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    @Override
    public int getCount() {
        return (items == null ? 0 : items.size()) + 1;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(items, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(launcher).inflate(R.layout.item_hide_app, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.hideAppIcon);
        TextView title = (TextView) convertView.findViewById(R.id.hideAppTitle);
        ItemInfo info = getItemAt(items, position);
        if (info == null) {
            icon.setImageResource(R.drawable.ripple_background_hide);
            title.setText(R.string.hide_app_add);
        } else {
            Bitmap bitmap = null;
            if (info instanceof AppInfo) {
                bitmap = ((AppInfo) info).iconBitmap;
            } else if (info instanceof ShortcutInfo) {
                bitmap = ((ShortcutInfo) info).iconBitmap;
            }
            icon.setImageBitmap(bitmap);
            title.setText(info.title);
        }
        convertView.setVisibility(position == dragPosition ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }
}
