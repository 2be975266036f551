/*
 * Runs a shared-phone mode in which guest profiles, stored through GuestDao, each have a list of
 * allowed apps that is stored as JSON and cached per userId in the singleton's map. The current
 * guest is resolved from the "current_guest_id" preference and the guests' numeric user ids.
 * Opening the mode sets preference flags, flushes and reloads the launcher model, and turns the
 * chosen apps into ContentValues rows: the hotseat is filled first, then desktop pages. These rows
 * are inserted through the content resolver, and then an open intent is broadcast. getOpStatus
 * reads the same preferences, the map and the stored JSON to report whether the mode is on and
 * where its app list comes from.
 */
package com.evrarel.dolauncher.sharephone;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;

import com.android.launcher3.AppInfo;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherRuntime;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.compat.UserHandleCompat;
import com.android.launcher3.compat.UserManagerCompat;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.app.LauncherApplication;
import com.evrarel.dolauncher.common.event.SwitchGuestEvent;
import com.evrarel.dolauncher.dao.GuestDao;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.lscreen.LScreenManager;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;
import com.evrarel.dolauncher.model.AppInfoModel;
import com.evrarel.dolauncher.model.GuestModel;
import com.evrarel.dolauncher.model.ShareModel;
import com.evrarel.dolauncher.notification.NotificationCenter;
import com.evrarel.dolauncher.util.DefaultLauncherUtil;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.frame.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePhoneHelper {

    private static final String logTag = SharePhoneHelper.class.getSimpleName();
    /**
     * Cache of allowed apps keyed by guest userId, filled by loadShareApps and cleared per guest
     * by deleteGuests; reach it through getShareAppMap, which may replace it.
     */
    public HashMap<String,ArrayList<ShareModel>> shareAppMap;

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class, so
     * creation is lazy and happens only once.
     */
    private static class SingletonHolder{
        private static SharePhoneHelper instance = new SharePhoneHelper();
    }
    
    private SharePhoneHelper() {

    }

    /**
     * Allocates a new map when the field is null or empty, so a reference taken while the map is
     * empty can be replaced by the next call; put entries through a fresh call rather than a saved
     * reference.
     */
    public HashMap<String, ArrayList<ShareModel>> getShareAppMap() {
        if (shareAppMap == null || shareAppMap.size() <= 0) {
            shareAppMap = new HashMap<>();
        }
        return shareAppMap;
    }

    public static SharePhoneHelper getInstance() {
        return SingletonHolder.instance;
    }
    
    /**
     * close means the mode is off; the other three say whether the allowed list came from the
     * in-memory map, from a guest's stored JSON, or from the one-key preference snapshot.
     */
    public enum OpStatus {
        close(100),openFromMemory(101),openFromLocal(102), openFromOneKey(103);

        OpStatus(int i) {
            value = i;
        }

        private int value;
    }

    /**
     * Splits the screen width, minus 10dp of padding on each side, into five equal columns and
     * rounds down; e.g. 1080px at density 3 gives (1080 - 60) / 5 = 204.
     */
    public static int getPrivateIconColumnWidth(Context context) {
        int padding = DisplayUtils.dpToPx(context,10.0f);
        int screenWidth = LauncherUtils.getScreenWidth(context);
        int columnWidth = (int) Math.floor((screenWidth - padding * 2) / 5.0f);
        return columnWidth;
    }

    /**
     * Takes the screen height, subtracts the action bar, status bar, pager and list margins, the
     * bottom margin, five minimum-height icon rows and the bottom inset, and returns a fifth of
     * what is left, rounded down. For example, 2000 - 400 - 50 - 1000 - 100 = 450 gives 90. A
     * short screen can make the result negative.
     */
    public static int getPrivateIconRowCount(Context context) {
        int iconLayoutMinHeight = context.getResources().getDimensionPixelSize(R.dimen.private_icon_layout_min_height);
        int actionBar = context.getResources().getDimensionPixelSize(android.support.design.R.dimen.abc_action_bar_default_height_material);
        int statusBarHeight = DisplayUtils.getStatusBarHeight(context);
        int pagerMarginTop = context.getResources().getDimensionPixelSize(R.dimen.private_apps_pager_margin_top);
        int marginTop = context.getResources().getDimensionPixelSize(R.dimen.private_apps_recycleView_margin_top);
        int marginBottom = context.getResources().getDimensionPixelSize(R.dimen.private_icon_bottom_margin);

        int screenHeight = LauncherApplication.getInstance().getScreenInfo().getScreenHeight();

        int navibar = DisplayUtils.getBottomInset(context);

        int residueSpace = (screenHeight - (actionBar + statusBarHeight + pagerMarginTop + marginTop) - marginBottom - iconLayoutMinHeight * 5 - navibar);
        return (int) Math.floor(residueSpace / (5 * 1.0f));
    }

    /**
     * Starts from 0, so a list holding only the default guest "-1" yields 0; ids "-1","1","3"
     * yield 3. A non-numeric userId makes parseInt throw NumberFormatException.
     */
    private static int getMaxUserId(ArrayList<GuestModel> list) {
        int size = list.size();
        int maxId = 0, tempId;
        for (int i = 0; i < size; i++) {
            tempId = Integer.parseInt(list.get(i).getUserId());
            if (tempId >= maxId) {
                maxId = tempId;
                DebugLog.debug(logTag, ">>>fetchMaxUserID from db =", maxId);
            }
        }
        return maxId;
    }

    /**
     * Returns the first guest whose userId matches, or guests.get(0) when there is no match or
     * userId is empty; an empty list therefore throws IndexOutOfBoundsException.
     */
    public static GuestModel findGuestByUserId(ArrayList<GuestModel> guests, String userId) {
        if (!TextUtils.isEmpty(userId)) {
            int pos = 0;
            boolean isFound = false;
            for (int i = 0; i < guests.size(); i++) {
                if (userId.equals(guests.get(i).getUserId())) {
                    pos = i;
                    isFound = true;
                    break;
                }
            }
            return isFound ? guests.get(pos) : guests.get(0);
        } else {
            return guests.get(0);
        }
    }


    /**
     * On whenever getOpStatus reports any status other than close, so it costs the same preference
     * and database reads.
     */
    public static boolean isSharePhoneOpen(Context context) {
        OpStatus opStatus = getOpStatus(context);
        return opStatus == OpStatus.openFromLocal || opStatus == OpStatus.openFromMemory || opStatus == OpStatus.openFromOneKey;
    }

    /**
     * True for the China locale, for any locale whose country is CN, or for any locale whose
     * language is zh, such as zh_TW.
     */
    public static boolean isChineseLocale() {
        Locale locale = Locale.getDefault();
        if (locale.equals(Locale.CHINA) || locale.getCountry().equalsIgnoreCase("CN") || locale.getLanguage().equals("zh")) {
            return true;
        }
        return false;
    }

    /**
     * Returns -1 for an empty id, an empty or null list, or no match; otherwise returns the index
     * of the first guest whose userId equals the id.
     */
    public static int indexOfUserId(ArrayList<GuestModel> guests, String userId) {
        if (!TextUtils.isEmpty(userId) && !LauncherUtils.isEmpty(guests)) {
            final int size = guests.size();
            for (int i = 0; i < size; i++) {
                if (!TextUtils.isEmpty(userId) && userId.equals(guests.get(i).getUserId())) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * With no "current_guest_id" preference it returns the first guest. With the preference set it
     * does not look the stored id up: it returns the guest with the highest numeric userId, and
     * the later entry wins ties. An empty list throws IllegalArgumentException.
     */
    public static GuestModel getCurrentGuest(Context context, ArrayList<GuestModel> guests) {
        if (!LauncherUtils.isEmpty(guests)) {
            GuestModel model =null;
            String id = LauncherUtils.getStringPref(context, "current_guest_id");
            if (TextUtils.isEmpty(id)) {
                model = guests.get(0);
            } else {
                int pos = 0, tempId, maxId = -1;
                for (int i = 0, s = guests.size(); i < s; i++) {
                    tempId = Integer.parseInt(guests.get(i).getUserId());
                    if (tempId >= maxId) {
                        maxId = tempId;
                        pos = i;
                    }
                }
                model = guests.get(pos);
            }
            return model;
        } else {
            throw new IllegalArgumentException("SharePhoneActivity : you have error delete operation!");
        }
    }

    /**
     * A nearest userId is the nearest userId to a id, like id is 3 and String list:
     * 1,2,5,7, 2 is the nearest id,but now illegal.
     */
    public static GuestModel getGuestNearestUserId(Context context, String id) {
        // The result comes from the "current_guest_id" preference and GuestDao, not from a passed
        // list. With the preference empty, the first guest is returned. Otherwise an exact match
        // on id wins. Failing that, the guest with the smallest userId that is not below id is
        // chosen: for ids 1,2,5,7 and id 3 that is 5, and for id 9 no candidate qualifies, so pos
        // stays 0 and the first guest is returned. The <= test lets a later equal distance
        // override an earlier one. A non-numeric id throws NumberFormatException.
        GuestModel guestModel =null;
        ArrayList<GuestModel> guests = GuestDao.queryAllGuests();
        if (!LauncherUtils.isEmpty(guests)) {
            String currentGuestId = LauncherUtils.getStringPref(context, "current_guest_id");
            if (TextUtils.isEmpty(currentGuestId)) {
                guestModel = guests.get(0);
            } else {
                int pos = indexOfUserId(guests,id);
                if (pos!=-1) {
                    guestModel = guests.get(pos);
                } else {
                    pos = 0;
                    int ID = Integer.parseInt(id);
                    int MIN_NUM = Integer.MAX_VALUE;
                    int size = guests.size();
                    for (int i =0;i<size;i++) {
                        int value = Integer.parseInt(guests.get(i).getUserId());
                        int dif = Math.abs(value - ID);
                        if (value - ID >=0 && dif <= MIN_NUM) {
                            MIN_NUM = dif;
                            pos = i;
                        }
                    }
                    guestModel = guests.get(pos);
                }
            }
        } else {
            throw new IllegalArgumentException("SharePhoneActivity : you have error delete operation!");
        }
        return guestModel;
    }

    /**
     * Deletes each listed guest from the database and from the share map, then returns a fresh
     * query of all guests; an empty or null list deletes nothing.
     */
    public static ArrayList<GuestModel> deleteGuests(ArrayList<String> userIds) {
        ArrayList<GuestModel> cloneGuests;
        if (LauncherUtils.isEmpty(userIds)) {
            cloneGuests = GuestDao.queryAllGuests();
        } else {
            for (String id : userIds) {
                // Skips "-1", the userId getOrCreateGuests gives the first guest when the table is
                // empty.
                if (!String.valueOf(-1).equals(id)) {
                    GuestDao.deleteGuest(id);
                    if (SharePhoneHelper.getInstance().getShareAppMap().containsKey(id)) {
                        SharePhoneHelper.getInstance().getShareAppMap().remove(id);
                    }
                }
            }
            cloneGuests = GuestDao.queryAllGuests();
        }
        return cloneGuests;
    }

    /**
     * Expects a JSON array of objects with packageName, className and flag. Missing keys become ""
     * or 0 through optString and optInt. Empty input gives an empty list, never null.
     */
    public static ArrayList<ShareModel> parseShareModels(String json) {
        ArrayList<ShareModel> shareModels = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(json);
                int count = jsonArray.length();
                for (int i =0;i<count;i++) {
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    String pkgName = object.optString("packageName");
                    String clsName = object.optString("className");
                    int flag = object.optInt("flag");
                    ShareModel share = new ShareModel(pkgName,clsName,flag);
                    shareModels.add(share);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return shareModels;
    }

    /**
     * Inverse of parseShareModels. It returns null for an empty or null list, which
     * parseShareModels reads back as an empty list.
     */
    public static String serializeShareModels(ArrayList<ShareModel> models) {
        String json = null;
        if (!LauncherUtils.isEmpty(models)) {
            int size = models.size();
            JSONArray array = new JSONArray();
            try {
                for (int i=0;i<size;i++) {
                    JSONObject object = new JSONObject();
                    object.put("packageName",models.get(i).getPackageName());
                    object.put("className", models.get(i).getClassName());
                    object.put("flag", models.get(i).getFlag());
                    array.put(object);
                }
                json = array.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * A model matches only when both its package and class names are non-empty and equal the app's
     * component; null entries are skipped. Returns -1 for a null app, an empty list or no match.
     */
    public static int indexOfShareModel(AppInfo app, ArrayList<ShareModel> shareModels) {
        if (!LauncherUtils.isEmpty(shareModels) && app !=null) {
            int size = shareModels.size();
            for (int i=0 ; i< size;i++) {
                ShareModel item = shareModels.get(i);
                if (item!=null&& !TextUtils.isEmpty(item.getClassName()) && !TextUtils.isEmpty(item.getPackageName())
                            && !TextUtils.isEmpty(item.getClassName())
                            && item.getPackageName().equals(app.componentName.getPackageName())
                            && item.getClassName().equals(app.componentName.getClassName())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Matches on package name only, so the first of several activities from one package is
     * returned; an empty pkgName always gives -1.
     */
    public static int indexOfPackage(String pkgName, ArrayList<ShareModel> list) {
        if (!LauncherUtils.isEmpty(list)) {
            final int size = list.size();
            for (int i=0 ;i< size; i++) {
                if (!TextUtils.isEmpty(pkgName) && pkgName.equals(list.get(i).getPackageName())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Builds one AppInfoModel per app in the launcher model's full app list, flagged as allowed
     * when the guest's cached list in the share map contains its component. When the guest has no
     * entry, the cached list is empty and every app is unflagged. It needs a live Launcher from
     * LauncherApplication.
     */
    public static ArrayList<AppInfoModel> getShareableApps(String userId /*for share app memeory data*/, boolean isPinyinSort) {
        Launcher launcher = LauncherApplication.getInstance().getLauncher();
        String launcherPkg = launcher.getPackageName();
        ArrayList<AppInfo> appInfos = launcher.getModel().getAllApps();
        ArrayList<String> defaultLauncherPgsList = DefaultLauncherUtil.getHomeLauncherPackages(launcher);
        HashMap<String, ArrayList<ShareModel>> map = SharePhoneHelper.getInstance().getShareAppMap();
        ArrayList<ShareModel> allowedApps = new ArrayList<ShareModel>();
        if (map.containsKey(userId) && !LauncherUtils.isEmpty(map.get(userId))) {
            allowedApps = map.get(userId);
        }

        ArrayList<AppInfoModel> shareApps = new ArrayList<>();
        if (!LauncherUtils.isEmpty(appInfos)) {
            int count = appInfos.size();
            for (int i = 0; i < count; i++) {
                AppInfo info = appInfos.get(i);
                // filter some apps below.
                if (launcherPkg.equals(info.componentName.getPackageName())
                        || "com.google.android.launcher".equals(info.componentName.getPackageName())
                        || (!LauncherUtils.isEmpty(defaultLauncherPgsList)
                        && defaultLauncherPgsList.contains(info.componentName.getPackageName()))) {
                    continue;
                }

                // Apps left out are the ones from this launcher's own package, from a fixed
                // launcher package name and from any package that handles the home intent, so a
                // guest cannot be given another home screen.
                AppInfoModel infoModel = new AppInfoModel(info);
                infoModel.setAllowed(SharePhoneHelper.indexOfShareModel(info, allowedApps) != -1);

                // The pinyin key is computed only when sorting needs it and the model has none
                // yet. Characters other than digits, ASCII letters and CJK unified ideographs are
                // stripped, e.g. "QQ 音乐!" becomes "QQ音乐". An empty segment is stored as null.
                if (isPinyinSort && TextUtils.isEmpty(infoModel.getPyTitle())) {
                    String segment = LauncherUtils.getSegmentText(String.valueOf(infoModel.title));
                    if (!TextUtils.isEmpty(segment)) {
                        segment = segment.replaceAll("[^0-9a-zA-Z\\u4e00-\\u9fa5]", "").trim();
                    } else {
                        segment = null;
                    }
                    infoModel.pyTitle = segment;
                }
                shareApps.add(infoModel);
            }
        }
        return shareApps;
    }

    /**
     * Locks the same SharePhoneHelper.class monitor that the static synchronized overload uses;
     * the lock is reentrant, so the nested call does not block.
     */
    public static ArrayList<GuestModel> getOrCreateGuests(boolean onlyNeedGuests, Context context) {
        synchronized (SharePhoneHelper.class) {
            return getOrCreateGuests(onlyNeedGuests,context,null);
        }
    }

    /**
     * When guests already exist and only they are wanted, they are returned untouched. Otherwise
     * the call adds one guest and returns a fresh query. An empty table gets the default guest
     * with userId -1, named by R.string.guest. A non-empty table gets a user numbered one past the
     * highest id, named from R.string.user. iconParentPath is stored as the nick name.
     */
    public static synchronized ArrayList<GuestModel> getOrCreateGuests(boolean onlyNeedGuests, Context context, String iconParentPath) {
        String user = context.getString(R.string.user);
        String guest = context.getString(R.string.guest);
        ArrayList<GuestModel> guests = GuestDao.queryAllGuests();
        if (!LauncherUtils.isEmpty(guests)) {
            if (onlyNeedGuests) {
                return guests;
            }
            // For existing ids -1 and 2, getMaxUserId gives 2, so the new guest gets userId "3"
            // and the name is the user string followed by 3.
            int id = getMaxUserId(guests);
            id += 1;
            GuestModel guestModel = new GuestModel();
            String name = String.valueOf(user + id);
            String userId = String.valueOf(id);
            guestModel.setAccountName(name);
            guestModel.setUserId(userId);
            guestModel.setNickName(iconParentPath);
            // hasGuest prevents a duplicate row if the computed id is already present.
            if (!GuestDao.hasGuest(userId)) {
                GuestDao.insertGuest(guestModel);
            }
        } else {
            GuestModel guestModel = new GuestModel();
            guestModel.setAccountName(guest);
            guestModel.setUserId(String.valueOf(-1));
            guestModel.setNickName(iconParentPath);
            GuestDao.insertGuest(guestModel);
        }
        guests = GuestDao.queryAllGuests();
        return guests;
    }

    /**
     * Uses the same numbering as getOrCreateGuests but writes nothing. It returns the guest string
     * when no guests exist, and otherwise the user string plus the highest id plus one.
     */
    public static String getNewUserName(Context context) {
        String user = context.getString(R.string.user);
        String guest = context.getString(R.string.guest);
        ArrayList<GuestModel> guestModels = GuestDao.queryAllGuests();
        String name = guest;
        if (!LauncherUtils.isEmpty(guestModels)) {
            int id = getMaxUserId(guestModels);
            id += 1;
            name = String.valueOf(user + id);
        }
        return name;
    }

    /**
     * Opens the mode with the chosen apps. It clears the one-key snapshot and sets
     * "share_phone_key", flushes and reloads the launcher model, lays the apps out and inserts the
     * rows, then finishes the activity and posts the open broadcast on the handler.
     */
    public static synchronized void openSharePhone(Activity activity, ArrayList<AppInfoModel> models, Handler handler) {
        // Removing the snapshot keeps getOpStatus from reporting openFromOneKey, so it falls
        // through to the share map or the stored JSON.
        if (LauncherUtils.hasPref(activity, "share_phone_one_key_open")) {
            LauncherUtils.removePref(activity, "share_phone_one_key_open");
        }
        // open share phone
        if (!LauncherUtils.hasPref(activity,"share_phone_key")) {
            LauncherUtils.setBooleanPref(activity,"share_phone_key",true);
        }

        boolean isNotInShared = isNotInSharedPackages(activity,models);

        // Pending model changes are written and the model reloaded before new rows are added
        // through the content resolver.
        LauncherModel.flushPendingChanges(activity);
        LauncherModel.reloadAll(activity);
        // insert the apps into the launcher database
        int size = models.size();
        ArrayList<ContentValues> cvList = new ArrayList<>();
        Launcher launcher = LauncherApplication.getInstance().getLauncher();
        Point point = ScreenLayoutHelper.getInstance().loadCurrentGrid(launcher);
        final int perPage = point.x * point.y;
        final int maxHotSeatSize = ScreenLayoutHelper.getHotseatSize(launcher);
        // The first maxHotSeatSize apps go to the hotseat and the rest go to desktop pages
        // starting at screen 1. Each hotseat app advances the screen state by 1, and each desktop
        // app advances it by the page number it lands on.
        if (size <= maxHotSeatSize) {
            for (int i = 0; i < size; i++) {
                AppInfoModel info = models.get(i);
                addAppToHotseat(activity, cvList, maxHotSeatSize, i, info);
                LauncherRuntime.getInstance().getScreenState().advance(1);
            }
        } else {
            for (int i = 0; i < size; i++) {
                AppInfoModel info = models.get(i);
                if (i < maxHotSeatSize) {
                    addAppToHotseat(activity, cvList, maxHotSeatSize, i, info);
                    LauncherRuntime.getInstance().getScreenState().advance(1);
                    continue;
                }
                int screen = addAppToScreen(activity, cvList, point, perPage, maxHotSeatSize, i, info);
                LauncherRuntime.getInstance().getScreenState().advance(screen);
            }
        }
        saveDataInLauncherDB(activity,cvList,maxHotSeatSize);
        finishAndBroadcastOpen(activity, handler, isNotInShared);
    }

    private static void finishAndBroadcastOpen(final Activity activity, Handler handler, boolean empty) {
        ScreenLayoutHelper.getInstance().setBackupSaved(true);
        if (LScreenManager.getInstance()!=null) {
            LScreenManager.getInstance().resetLockPage();
        }
        activity.finish();
        // The broadcast is sent 500 ms after the activity is told to finish, and only if the
        // application instance still exists.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LauncherApplication.getInstance()!=null) {
                    LauncherApplication.getInstance().sendBroadcast(new Intent("com.evrarel.dolauncher.sharephone.open"));
                }
            }
        }, 500);
    }

    /**
     * Inserts each row into the Favorites content URI one at a time, in list order, and logs its
     * placement; rows already inserted stay if a later insert fails.
     */
    private static void saveDataInLauncherDB(Context activity,ArrayList<ContentValues> cvList, int maxHotSeatSize) {
        ContentResolver contentResolver = activity.getApplicationContext().getContentResolver();
        for (ContentValues cv : cvList) {
            contentResolver.insert(LauncherSettings.Favorites.CONTENT_URI, cv);
            DebugLog.info(logTag, ":::saveDataInLauncherDB>>>" + cv.get("screen")
                    + ",cellX = " + cv.get("cellX")
                    + ",cellY =" + cv.get("cellY")
                    + ",container =" + cv.get("container")
                    + ",max_hotSeat_num =" + maxHotSeatSize
                    + "，title =" + cv.get("title"));
        }
    }

    /**
     * Fills a single-cell row for the hotseat container that uses the app's title and its intent
     * URI, a new item id from LauncherRuntime and the serial number of the current user profile.
     * Both screen and cellX hold the adjusted rank.
     */
    private static void addAppToHotseat(Context activity, ArrayList<ContentValues> cvList, int maxHotSeatSize, int pos, ItemInfo app) {
        int rank = pos;
        ContentValues cv = new ContentValues();
        cv.put("itemType", 0);
        cv.put("container", -101);
        // leave the middle hotseat cell free
        if (pos >= maxHotSeatSize / 2) {
            // Positions from half the hotseat size onward shift right by one. With a size of 5,
            // positions 0,1,2,3 get ranks 0,1,3,4, leaving cell 2 empty.
            rank += 1;
        }
        cv.put("screen", rank);
        cv.put("cellX", rank);
        cv.put("cellY", 0);
        cv.put("spanX", 1);
        cv.put("spanY", 1);
        cv.put("rank", 0);
        cv.put("profileId",
                UserManagerCompat.getInstance(activity).getSerialNumberForUser(UserHandleCompat.myUserHandle()));
        cv.put("title", app.title.toString());
        cv.put("options", 0);
        cv.put("intent", app.getIntent().toUri(0));
        // Ids come from LauncherRuntime, so they track the runtime's id counter rather than
        // database auto-increment.
        cv.put("_id", LauncherRuntime.getInstance().newItemId());
        cvList.add(cv);
    }

    /**
     * Places the app by its index after the hotseat apps. The column is the index modulo point.x,
     * the row comes from ScreenLayoutHelper.computeRow, and the page is the index divided by
     * point.x * point.y, plus one. Returns that page so the caller can advance the screen state.
     */
    private static int addAppToScreen(Context activity, ArrayList<ContentValues> cvList, Point point, int perPage, int maxHotSeatSize, int pos, ItemInfo app) {
        pos = pos - maxHotSeatSize;
        // With 5 hotseat cells and a 4 x 5 grid, list index 7 becomes 2 and lands on screen 1,
        // column 2; index 25 becomes 20 and lands on screen 2, column 0.
        int screen = (int) Math.floor((pos * 1.0f / perPage) + 1);
        int x = pos % (point.x);
        int y = ScreenLayoutHelper.computeRow(pos, point.x, point.y);

        ContentValues cv = new ContentValues();
        cv.put("itemType", 0);
        cv.put("container", -100);
        cv.put("screen", screen);
        cv.put("cellX", x);
        cv.put("cellY", y);
        cv.put("spanX", 1);
        cv.put("spanY", 1);
        cv.put("rank", 0);
        cv.put("profileId",
                UserManagerCompat.getInstance(activity).getSerialNumberForUser(UserHandleCompat.myUserHandle()));
        cv.put("title", app.title.toString());
        cv.put("options", 0);
        cv.put("intent", app.getIntent().toUri(0));
        cv.put("_id", LauncherRuntime.getInstance().newItemId());
        cvList.add(cv);

        return screen;
    }

    /**
     * Posts the guest under the given key through NotificationCenter; whoever listens under that
     * key performs the switch.
     */
    public static void postSwitchGuestEvent(String key, GuestModel guest) {
        SwitchGuestEvent event = new SwitchGuestEvent();
        event.switchToGuest = guest;
        NotificationCenter.getInstance().post(key, event);
    }

    /**
     * True unless some model's launch component belongs to a browser package from
     * DefaultLauncherUtil. An empty model list or an empty browser list also gives true, and
     * models without an intent or component are ignored.
     */
    private static boolean isNotInSharedPackages(Activity activity, ArrayList<AppInfoModel> models) {
        ArrayList<String> protectedPackages = DefaultLauncherUtil.getBrowserPackages(activity);
        if (LauncherUtils.isEmpty(models)) {
            return true;
        }
        if (LauncherUtils.isEmpty(protectedPackages)) {
            return true;
        }

        for (int i=0,size = models.size();i<size;i++) {
            if (models.get(i) !=null
                    && models.get(i).getIntent() !=null
                    && models.get(i).getIntent().getComponent()!=null) {
                if (protectedPackages.contains(models.get(i).getIntent().getComponent().getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Saves the allowed list as JSON under "share_phone_one_key_open" and computes whether that
     * list is free of browser packages. The needUpdate argument is the result only when both lists
     * are non-empty and no browser is found.
     */
    private static boolean updateOneKeyState(Context context, ArrayList<String> protectedPackages, boolean needUpdate, ArrayList<ShareModel> allowedApps) {
        boolean isNotInShared = needUpdate;
        String json = serializeShareModels(allowedApps);
        // The preference is written only when absent, so an earlier snapshot is kept until
        // openSharePhone removes it.
        if (!LauncherUtils.hasPref(context,"share_phone_one_key_open")) {
            LauncherUtils.setStringPref(context,"share_phone_one_key_open",json);
        }
        if (!LauncherUtils.isEmpty(allowedApps) && !LauncherUtils.isEmpty(protectedPackages)) {
            // set the state.
            for (int i=0,size = allowedApps.size(); i<size;i++) {
                String string = allowedApps.get(i).getPackageName();
                if (allowedApps.get(i)!=null) {
                    if (protectedPackages.contains(string)) {
                        isNotInShared = false;
                        break;
                    }
                }
            }
        } else {
            isNotInShared = true;
        }
        return isNotInShared;
    }

    /**
     * Rebuilds share map entries from every guest's stored JSON, keyed by userId. Guests whose
     * JSON is empty or parses to nothing get no entry, and existing entries for the same userId
     * are overwritten.
     */
    public static void loadShareApps(){
        ArrayList<GuestModel> guests = GuestDao.queryAllGuests();
        if (!LauncherUtils.isEmpty(guests)) {
            for (GuestModel item : guests) {
                if (!TextUtils.isEmpty(item.getShareAppStr())) {
                    ArrayList<ShareModel> sharedApps = parseShareModels(item.getShareAppStr());
                    if (!LauncherUtils.isEmpty(sharedApps)) {
                        getInstance().getShareAppMap().put(item.getUserId(), sharedApps);
                    }
                }
            }
        }
    }

    /**
     * Opens the mode for apps handed in directly. Items whose intent lacks a component, package or
     * class are not recorded in the one-key snapshot, yet every item is still laid out on the
     * hotseat or desktop as in openSharePhone. Null context or an empty list returns without any
     * change.
     */
    public static synchronized void openSharePhoneWithApps(Context context, ArrayList<ItemInfo> hiddenApps) {
        if (context == null || LauncherUtils.isEmpty(hiddenApps)) {
            return;
        }

        if (!LauncherUtils.hasPref(context, "share_phone_key")){
            LauncherUtils.setBooleanPref(context,"share_phone_key",true);
        }

        ArrayList<String> browsers = DefaultLauncherUtil.getBrowserPackages(context);
        ArrayList<ShareModel> shareApps = new ArrayList<>();
        //record share apps for one key show.
        for (int i = 0,size = hiddenApps.size();i<size; i++) {
            ItemInfo itemInfo = hiddenApps.get(i);
            if (itemInfo != null && itemInfo.getIntent() != null
                    && itemInfo.getIntent().getComponent() != null
                    && !TextUtils.isEmpty(itemInfo.getIntent().getComponent().getPackageName())
                    && !TextUtils.isEmpty(itemInfo.getIntent().getComponent().getClassName())) {
                ShareModel share = new ShareModel();
                share.setClassName(itemInfo.getIntent().getComponent().getClassName());
                share.setPackageName(itemInfo.getIntent().getComponent().getPackageName());
                shareApps.add(share);
            }
        }
        // Storing the snapshot makes getOpStatus report openFromOneKey while "share_phone_key" is
        // set.
        updateOneKeyState(context,browsers,true,shareApps);

        LauncherModel.flushPendingChanges(context);
        LauncherModel.reloadAll(context);

        //show hiddenApps
        int size = hiddenApps.size();
        ArrayList<ContentValues> cvList = new ArrayList<>();
        Launcher launcher = LauncherApplication.getInstance().getLauncher();
        Point point = ScreenLayoutHelper.getInstance().loadCurrentGrid(launcher);
        final int perPage = point.x * point.y;
        final int maxHotSeatSize = ScreenLayoutHelper.getHotseatSize(launcher);
        if (size <= maxHotSeatSize) {
            for (int i = 0; i < size; i++) {
                ItemInfo info = hiddenApps.get(i);
                addAppToHotseat(context, cvList, maxHotSeatSize, i, info);
                LauncherRuntime.getInstance().getScreenState().advance(1);
            }
        } else {
            for (int i = 0; i < size; i++) {
                ItemInfo info = hiddenApps.get(i);
                if (i < maxHotSeatSize) {
                    addAppToHotseat(context, cvList, maxHotSeatSize, i, info);
                    LauncherRuntime.getInstance().getScreenState().advance(1);
                    continue;
                }
                int tScreen = addAppToScreen(context, cvList, point, perPage, maxHotSeatSize, i, info);
                LauncherRuntime.getInstance().getScreenState().advance(tScreen);
            }
        }
        saveDataInLauncherDB(context,cvList,maxHotSeatSize);
        ScreenLayoutHelper.getInstance().setBackupSaved(true);
        if (LScreenManager.getInstance()!=null) {
            // This path hides the lock page, whereas openSharePhone resets it, and it broadcasts
            // at once without finishing any activity.
            LScreenManager.getInstance().setLockPageStatus(LScreenManager.LockPageStatus.lockHide);
        }
        context.sendBroadcast(new Intent("com.evrarel.dolauncher.sharephone.open"));
    }

    /**
     * Returns close unless "share_phone_key" exists and a current guest id can be found. After
     * that the checks go in order: the one-key snapshot gives openFromOneKey, a non-empty share
     * map entry gives openFromMemory, and non-empty stored JSON for the guest gives openFromLocal.
     * An unknown guest or empty JSON gives close.
     */
    public static OpStatus getOpStatus(Context context){
        boolean shareKey = LauncherUtils.hasPref(context, "share_phone_key");
        String currentId = LauncherUtils.getStringPref(context, "current_guest_id");
        OpStatus opStatus = OpStatus.close;

        // Without a stored current id, the first guest from the database stands in as the current
        // one; no guests leaves the id empty, which later yields close.
        if (TextUtils.isEmpty(currentId)) {
            ArrayList<GuestModel> guests = GuestDao.queryAllGuests();
            if (!LauncherUtils.isEmpty(guests)) {
                currentId = guests.get(0).getUserId();
            }
        }

        HashMap<String,ArrayList<ShareModel>> sharedApps = getInstance().getShareAppMap();
        if (!shareKey) {
            opStatus = OpStatus.close;
        } else {
            if (TextUtils.isEmpty(currentId)) {
                opStatus = OpStatus.close;
            } else {
                if (LauncherUtils.hasPref(context,"share_phone_one_key_open")) {
                    opStatus = OpStatus.openFromOneKey;
                } else if (sharedApps.containsKey(currentId) && !LauncherUtils.isEmpty(sharedApps.get(currentId))) {
                    opStatus = OpStatus.openFromMemory;
                } else {
                    GuestModel guestModel = GuestDao.queryGuestByUserId(currentId);
                    if (guestModel != null ) {
                        String json = guestModel.getShareAppStr();
                        ArrayList<ShareModel> models = parseShareModels(json);
                        if (LauncherUtils.isEmpty(models)) {
                            opStatus = OpStatus.close;
                        } else {
                            opStatus = OpStatus.openFromLocal;
                        }
                    } else {
                        opStatus = OpStatus.close;
                    }
                }
            }
        }
        return opStatus;
    }

}
