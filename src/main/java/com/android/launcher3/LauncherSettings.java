/*
 * Holds the names shared by the launcher's content provider and its database: the authority, two
 * tables with their columns and content URIs, the codes stored in the container, itemType and
 * iconType columns, and the SQL that creates each table. Each CONTENT_URI is built from AUTHORITY
 * and the table name, so changing either changes every URI built from them. The column-name
 * constants and the CREATE_SQL strings must name the same columns, because a constant with no
 * matching column in the SQL refers to nothing in a newly created table.
 */
package com.android.launcher3;

import android.net.Uri;

/**
 * The launcher database's tables, columns and values.
 */
public class LauncherSettings {
    public static final String AUTHORITY = "com.evrarel.anolelauncher.settings";

    public static final class Favorites {
        public static final String TABLE_NAME = "favorites";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        public static final String _ID = "_id";
        public static final String TITLE = "title";
        public static final String INTENT = "intent";
        public static final String CONTAINER = "container";
        public static final String SCREEN = "screen";
        public static final String CELLX = "cellX";
        public static final String CELLY = "cellY";
        public static final String SPANX = "spanX";
        public static final String SPANY = "spanY";
        public static final String ITEM_TYPE = "itemType";
        public static final String ICON_TYPE = "iconType";
        public static final String ICON = "icon";
        public static final String ICON_PACKAGE = "iconPackage";
        public static final String ICON_RESOURCE = "iconResource";
        public static final String URI = "uri";
        public static final String DISPLAY_MODE = "displayMode";
        public static final String PROFILE_ID = "profileId";
        public static final String RANK = "rank";
        public static final String OPTIONS = "options";
        public static final String RESTORED = "restored";
        public static final String MODIFIED = "modified";
        public static final String APPWIDGET_PROVIDER = "appWidgetProvider";
        public static final String APPWIDGET_ID = "appWidgetId";
        public static final String IS_SHORTCUT = "isShortcut";

        /**
         * The container column holds one of these two codes for items placed directly on a screen
         * or in the hotseat; Workspace.onDrop stores a folder's id there instead for an item
         * dropped into a folder.
         */
        public static final int CONTAINER_DESKTOP = -100;
        public static final int CONTAINER_HOTSEAT = -101;

        public static final int ITEM_TYPE_APPLICATION = 0;
        public static final int ITEM_TYPE_SHORTCUT = 1;
        public static final int ITEM_TYPE_FOLDER = 2;
        public static final int ITEM_TYPE_APPWIDGET = 4;
        public static final int ITEM_TYPE_CUSTOM_APPWIDGET = 5;

        /**
         * iconType tells how the icon column is to be read: ShortcutInfo writes ICON_TYPE_BITMAP
         * together with PNG bytes in icon.
         */
        public static final int ICON_TYPE_RESOURCE = 0;
        public static final int ICON_TYPE_BITMAP = 1;

        /**
         * Rows inserted without appWidgetId get -1, and rows without modified, restored, rank or
         * options get 0, from the column defaults; profileId also defaults to 0 but, unlike those,
         * may be null.
         */
        static final String CREATE_SQL = "CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT, "
                + "container INTEGER, screen INTEGER, cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER, "
                + "itemType INTEGER, appWidgetId INTEGER NOT NULL DEFAULT -1, isShortcut INTEGER, "
                + "iconType INTEGER, iconPackage TEXT, iconResource TEXT, icon BLOB, uri TEXT, "
                + "displayMode INTEGER, appWidgetProvider TEXT, modified INTEGER NOT NULL DEFAULT 0, "
                + "restored INTEGER NOT NULL DEFAULT 0, profileId INTEGER DEFAULT 0, rank INTEGER NOT NULL DEFAULT 0, "
                + "options INTEGER NOT NULL DEFAULT 0)";
    }

    public static final class WorkspaceScreens {
        public static final String TABLE_NAME = "workspaceScreens";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        public static final String _ID = "_id";
        public static final String SCREEN_RANK = "screenRank";
        public static final String MODIFIED = "modified";

        static final String CREATE_SQL = "CREATE TABLE workspaceScreens (_id INTEGER PRIMARY KEY, "
                + "screenRank INTEGER, modified INTEGER NOT NULL DEFAULT 0)";
    }
}
