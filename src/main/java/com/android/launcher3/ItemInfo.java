/*
 * Common record of a home-screen item: its container, page, cell, span, order, title and owning
 * user, copied field by field and written into a favorites row by onAddToDatabase. Here getIntent
 * gives no intent, so a plain item stores a null intent.
 */
package com.android.launcher3;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.android.launcher3.compat.UserHandleCompat;
import com.android.launcher3.compat.UserManagerCompat;
import com.evrarel.dolauncher.model.BaseSearch;

/**
 * Something placed on the home screen: where it is, how large, and what it is.
 */
public class ItemInfo extends BaseSearch {
    public static final long NO_ID = -1;

    /**
     * NO_ID and the -1 screen and cells mark an item that is not yet saved or placed.
     */
    public long id = NO_ID;
    public int itemType;
    public long container = NO_ID;
    public long screenId = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public int minSpanX = 1;
    public int minSpanY = 1;
    public int rank = 0;
    public CharSequence title;
    public UserHandleCompat user;

    public ItemInfo() {
        // A new item belongs to the current user until set otherwise.
        user = UserHandleCompat.myUserHandle();
    }

    public ItemInfo(ItemInfo info) {
        // Copies every placement field, including the user, over the defaults from the field
        // initialisers.
        copyFrom(info);
    }

    public void copyFrom(ItemInfo info) {
        id = info.id;
        itemType = info.itemType;
        container = info.container;
        screenId = info.screenId;
        cellX = info.cellX;
        cellY = info.cellY;
        spanX = info.spanX;
        spanY = info.spanY;
        minSpanX = info.minSpanX;
        minSpanY = info.minSpanY;
        rank = info.rank;
        title = info.title;
        user = info.user;
    }

    public Intent getIntent() {
        return null;
    }

    /** Writes this item's fields into the values of its favorites row. */
    public void onAddToDatabase(Context context, ContentValues values) {
        values.put(LauncherSettings.Favorites.ITEM_TYPE, itemType);
        values.put(LauncherSettings.Favorites.CONTAINER, container);
        values.put(LauncherSettings.Favorites.SCREEN, screenId);
        values.put(LauncherSettings.Favorites.CELLX, cellX);
        values.put(LauncherSettings.Favorites.CELLY, cellY);
        values.put(LauncherSettings.Favorites.SPANX, spanX);
        values.put(LauncherSettings.Favorites.SPANY, spanY);
        values.put(LauncherSettings.Favorites.RANK, rank);
        // A null title is stored as null rather than as text.
        values.put(LauncherSettings.Favorites.TITLE, title == null ? null : title.toString());
        // The user is stored as its serial number from the user manager.
        values.put(LauncherSettings.Favorites.PROFILE_ID,
                UserManagerCompat.getInstance(context).getSerialNumberForUser(user));
        Intent intent = getIntent();
        // The intent is stored as a URI string, or as null when getIntent gives none.
        values.put(LauncherSettings.Favorites.INTENT, intent == null ? null : intent.toUri(0));
    }

    @Override
    public String toString() {
        // Lists the class name and the placement fields, except the min spans, rank and user.
        return getClass().getSimpleName() + "(id=" + id + " type=" + itemType + " container=" + container
                + " screen=" + screenId + " cell(" + cellX + "," + cellY + ") span(" + spanX + "," + spanY
                + ") title=" + title + ")";
    }
}
