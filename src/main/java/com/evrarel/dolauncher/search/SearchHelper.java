/*
 * Static helpers for the launcher's search: finding the web-search card, opening a store search,
 * choosing a browser and launching a URL or keyword search. prepareBrowserForSearch stores the
 * browser chosen by findPreferredBrowser through ScreenLayoutHelper.setTitle. openSearchUrl reads
 * that value back through getTitle to pin its VIEW intent to that package, so the prepare call
 * must come first for the pin to apply. openSearchUrl also records each new query in the search
 * history before it launches.
 */
package com.evrarel.dolauncher.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.launcher3.AppInfo;
import com.evrarel.dolauncher.dao.SearchHistoryDao;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.layout.AppListHelper;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;
import com.evrarel.dolauncher.model.AppUseModel;
import com.evrarel.dolauncher.model.SearchCard;
import com.evrarel.dolauncher.model.SearchHistory;
import com.evrarel.dolauncher.sharephone.SharePhoneHelper;
import com.evrarel.dolauncher.util.DefaultLauncherUtil;
import com.evrarel.frame.util.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchHelper {

    /**
     * find web search card index
     * @param searchCards specify the search cards
     * @return  web search card index
     */
    public static int findWebSearchCardIndex(List<SearchCard> searchCards){
        // Stays -1 for a null or empty list or when no card has type 4098; otherwise the loop
        // stops at the first match, e.g. card types [1, 4098, 4098] give 1.
        int index = -1;
        if(!LauncherUtils.isEmpty(searchCards)){
            int size = searchCards.size();
            SearchCard searchCard;
            for(int i= 0;i<size;i++){
                searchCard = searchCards.get(i);
                // web search card type
                if(searchCard.cardType == 4098){
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * open google-play with search result
     * @param ctx   specified the context
     * @param searchText    specified the search keyword
     * @return  is opened the google-play
     */
    public static boolean openMarketSearch(Activity ctx, String searchText){
        // Stays false for an empty keyword or when startActivity throws, e.g. when no activity in
        // that package handles the intent.
        boolean isSuccess = false;
        if(!TextUtils.isEmpty(searchText)){
            try {
                // appendQueryParameter percent-encodes the keyword, so spaces or ampersands in it
                // cannot break the query string.
                Uri marketUri = Uri.parse("market://search").buildUpon().appendQueryParameter("q",
                        searchText).build();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Restricting the intent to the store package means only that app can answer it;
                // if the package is absent, startActivity throws and false is returned.
                intent.setPackage("com.android.vending");
                intent.setData(marketUri);

                ctx.startActivity(intent);
                isSuccess = true;
            }catch (Exception e1){
            }
        }
        return isSuccess;
    }
    /**
     * judge the vending app is missing.
     *
     * @return true if the vending is missing
     */
    public static boolean isVendingMissing(Context ctx) {
        // Starts as true, so a null or empty launcher app list counts as missing; otherwise the
        // result is whether the store package appears among the launcher apps.
        boolean isMark = true;
        ArrayList<AppInfo> apps = AppListHelper.getLauncherApps(ctx);
        if (!LauncherUtils.isEmpty(apps)) {
            int indexVending = com.evrarel.dolauncher.util.LauncherUtils.indexOfPackage("com.android.vending", apps);
            isMark = indexVending == -1;
        }

        return isMark;
    }

    /**
     * 寻找最优的浏览器
     * @param ctx   上下文
     * @return  最优的浏览器包名
     */
    public static String findPreferredBrowser(Context ctx){
        // Stays null when either the browser list or the launcher app list is empty, or when no
        // browser package is also a launcher app.
        String browserPackage = null;

        ArrayList<String> browserApps = DefaultLauncherUtil.getBrowserPackages(ctx);
        ArrayList<AppInfo> launcherApps = AppListHelper.getLauncherApps(ctx);
        ArrayList<AppUseModel> usageRecords = AppUsageTracker.getInstance().loadUsageRecords(ctx);
        if (!LauncherUtils.isEmpty(browserApps) && !LauncherUtils.isEmpty(launcherApps)) {
            // Keeps the browser packages that also appear among launcher apps, in browser-list
            // order and without duplicates; e.g. browsers [a, b, a, c] with launcher apps holding
            // a and c give [a, c].
            ArrayList<String> whiteUseApps = new ArrayList<>();
            String packageName;
            int count = browserApps.size();
            for (int i = 0; i < count; i++) {
                int index = com.evrarel.dolauncher.util.LauncherUtils.indexOfPackage(browserApps.get(i), launcherApps);
                if (index != -1) {
                    packageName = browserApps.get(i);
                    if (!whiteUseApps.contains(packageName)) {
                        whiteUseApps.add(packageName);
                    }
                }
            }

            if (!LauncherUtils.isEmpty(whiteUseApps)) {
                count = whiteUseApps.size();

                // The first candidate, in that order, that has a usage record wins, so a browser
                // that has been used beats an unused one listed earlier.
                for (int i = 0; i < count; i++) {
                    //先尝试找到首次位置
                    if (AppListHelper.indexOfLaunchPackage(usageRecords, whiteUseApps.get(i)) != -1) {
                        browserPackage = whiteUseApps.get(i);
                        break;
                    }
                }

                // With no usage record for any candidate, the first candidate is the fallback,
                // e.g. [a, c] with no records gives a.
                if(TextUtils.isEmpty(browserPackage)){
                    browserPackage = whiteUseApps.get(0);
                }
            }
        }

        return browserPackage;
    }

    /**
     * 搜索url
     * @param ctx   根上下文
     * @param searchUrl specified the search url
     * @return  whether the url was opened
     */
    public static boolean openSearchUrl(Activity ctx, String searchUrl){
        boolean isSuucess = false;
        // An empty text or a null activity skips everything and returns false.
        if(!(TextUtils.isEmpty(searchUrl) || ctx == null)){
            String strUrl;
            try {
                // Input that starts with one of these schemes, in any case, or with a bare "://",
                // is opened unchanged; anything else is treated as a keyword and sent to a search
                // engine.
                Pattern pattern = Pattern.compile("^((https|http|ftp|rtsp|mms)?://)", Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(searchUrl);
                if (matcher.find()) {
                    strUrl = searchUrl;
                } else {
                    // LauncherUtils.sharePhoneEnabled picks the engine: a Google search URL when
                    // false, a Baidu one when true; Uri.encode escapes the keyword so it fits in
                    // the query.
                    if(!LauncherUtils.sharePhoneEnabled) {
                        strUrl = "https://www.google.com/?gws_rd=cr#q=" + Uri.encode(searchUrl);
                    }else{

                        strUrl = "https://www.baidu.com/s?wd=" + Uri.encode(searchUrl);
                    }
                }
            }catch(Exception e){
                // The catch builds the same keyword URL, so strUrl is always assigned before it is
                // parsed below.
                if(!LauncherUtils.sharePhoneEnabled) {
                    strUrl = "https://www.google.com/?gws_rd=cr#q=" + Uri.encode(searchUrl);
                }else{
                    strUrl = "https://www.baidu.com/s?wd=" + Uri.encode(searchUrl);
                }
            }

            // The raw input, not the built URL, is stored, and only when isContentAbsent returns
            // true for it.
            if(SearchHistoryDao.isContentAbsent(searchUrl)){
                SearchHistoryDao.insertSearchHistory(new SearchHistory(searchUrl,
                        System.currentTimeMillis(), 0));
            }

            Uri uri = Uri.parse(strUrl) ;
            DebugLog.info("DropTarget", "->searchText =", strUrl, ", uri = ", uri.toString());

            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The package stored by prepareBrowserForSearch pins the intent to that browser;
                // when it is empty, the system resolves any handler for the URL.
                String pkgName = ScreenLayoutHelper.getInstance().getTitle();
                if(!TextUtils.isEmpty(pkgName)){
                    intent.setPackage(pkgName);
                }

                // A launch failure lands in the catch below and leaves the result false.
                ctx.startActivityForResult(intent, 1179673);

                isSuucess = true;

            }catch(Exception e){

                DebugLog.info("DropTarget", ": connect to the spec url occur exception!");
            }
        }
        return isSuucess;
    }

    /**
     * 为搜索准备浏览器
     * @param ctx 上下文
     * @return 是否发起搜索
     */
    public static boolean prepareBrowserForSearch(Context ctx){
        // Stores the chosen browser, or null, for openSearchUrl. Returns true when share-phone
        // mode is open or no browser was found. SearchModeManager tests the same two conditions to
        // turn off the keyboard search action.
        final boolean sharePhoneOpen = SharePhoneHelper.isSharePhoneOpen(ctx);
        String searchKey = findPreferredBrowser(ctx);
        ScreenLayoutHelper.getInstance().setTitle(searchKey);

        return sharePhoneOpen || TextUtils.isEmpty(searchKey);
    }
}
