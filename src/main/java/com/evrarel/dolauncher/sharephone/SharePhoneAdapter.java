/*
 * Shows one page of a shared app list as a grid of checkable cells, and toggles each app's allowed
 * flag on tap in one of three modes chosen by pageSort. Each adapter covers indices from
 * pageIndex*pageSize to the end of its page within the full appList, which all pages share, so
 * each cell tracks its position in the page and its absolute index together. A tap in share_phone
 * mode edits the ShareModel list stored under pageKey in SharePhoneHelper's map. In hide_app mode
 * it edits ScreenLayoutHelper's hidden-app list, and in batch mode it edits ScreenLayoutHelper's
 * app-info list. When one tap changes more than one cell, the PageNotifyCallBack is asked to
 * refresh them, instead of this adapter refreshing only itself.
 */
package com.evrarel.dolauncher.sharephone;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.IconCache;
import com.android.launcher3.compat.UserHandleCompat;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.app.LauncherApplication;
import com.evrarel.dolauncher.common.interfaces.PageNotifyCallBack;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;
import com.evrarel.dolauncher.model.AppInfoModel;
import com.evrarel.dolauncher.model.HideAppModel;
import com.evrarel.dolauncher.model.ShareModel;
import com.evrarel.frame.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 按页显示应用网格的适配器，支持分享、隐藏和批量选择
 */
public class SharePhoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = SharePhoneAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    private IconCache iconCache;
    private int pageIndex;
    private int pageSize;
    /**
     * Key into SharePhoneHelper's share map; the share_phone toggle reads and writes the list
     * stored under this key.
     */
    private String pageKey;
    private SortPageAdapter.PageSort pageSort;
    /**
     * Taken from SharePhoneHelper.getPrivateIconRowCount and applied as every cell's bottom margin
     * in onBindViewHolder.
     */
    private int cellBottomMargin;
    /**
     * Full list across every page, not just this one; the toggles change the allowed flags of its
     * entries in place.
     */
    private ArrayList<AppInfoModel> appList = new ArrayList<>();
    /**
     * Asked to refresh when one tap changes several cells, which may sit on other pages; when it
     * is null, those refreshes are skipped.
     */
    private PageNotifyCallBack pageNotifyCallBack;

    public SharePhoneAdapter(SortPageAdapter.PageSort pageSort, Context context, ArrayList<AppInfoModel> appList,String pageKey, int pageIndex, int pageSize, PageNotifyCallBack pageNotifyCallBack) {
        this.pageSort = pageSort;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // Looked up once here, so the launcher's model must already exist when the adapter is
        // built; onBindViewHolder still checks the cache for null.
        iconCache = LauncherApplication.getInstance().getLauncher().getModel().getIconCache();
        this.appList = appList;
        this.pageKey = pageKey;
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
        this.cellBottomMargin = SharePhoneHelper.getPrivateIconRowCount(this.context);
        this.pageNotifyCallBack = pageNotifyCallBack;

        DebugLog.info(TAG, ">>>SharePhone item cell bottom margin =" + cellBottomMargin);
    }

    /**
     * Holds one cell's views and remembers, through bind, which model and positions it shows, so
     * that a tap can act on them.
     */
    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private AppInfoModel model;  
        private FrameLayout itemFrame;
        private ImageView iconView;
        private TextView titleView;  
        private ImageView checkView;
        private int absoluteIndex;
        private int pagePosition;
        
        /**
         * With isItem false none of the views are looked up; onCreateViewHolder always passes
         * true.
         */
        public ItemHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem)
            {
                itemFrame = (FrameLayout) itemView.findViewById(R.id.shareFrameLayout);
                iconView = (ImageView) itemView.findViewById(R.id.shareGridAppIcon);
                titleView = (TextView) itemView.findViewById(R.id.shareGridAppName);
                checkView = (ImageView) itemView.findViewById(R.id.shareGridCheck);
                // The check mark is always shown in this grid; its image, not its visibility,
                // tells the state.
                checkView.setVisibility(View.VISIBLE);
                itemFrame.setOnClickListener(this);
            }
        }

        /**
         * pagePosition is the index within this page and is used for notifyItemChanged;
         * absoluteIndex is the index in appList. For example, page 2 with pageSize 10 and position
         * 3 gives absoluteIndex 23.
         */
        private void bind(int pagePosition, AppInfoModel model, int absoluteIndex) {
            this.model = model;
            this.pagePosition = pagePosition;
            this.absoluteIndex = absoluteIndex;
        }

        @Override
        public void onClick(View v) {
            // Holders with no bound model ignore taps; any pageSort other than the three checked
            // here does nothing.
            if (model != null) {
                if (pageSort == SortPageAdapter.PageSort.share_phone) {
                    toggleShareAppItem(model, appList, pageKey, pagePosition, absoluteIndex);
                } else if (pageSort == SortPageAdapter.PageSort.hide_app) {
                    toggleHideAppItem(model, appList, pagePosition, absoluteIndex);
                } else if (pageSort == SortPageAdapter.PageSort.batch) {
                    toggleAppItem(model, pagePosition);
                }
            }
        }
    }
    
    /**
     * Batch mode: adds the app to ScreenLayoutHelper's app-info list or removes it, matching by
     * package and class, then flips its flag and redraws only this cell.
     */
    private void toggleAppItem(AppInfoModel model, int pagePosition) {
        if (model == null || model.componentName == null) {
            return;
        }
        boolean isAllowed = model.isAllowed();
        String pkgName = model.componentName.getPackageName();
        String className = model.componentName.getClassName();

        ArrayList<AppInfoModel> screenLayoutAppInfos = ScreenLayoutHelper.getInstance().getAppInfos();
        if (isAllowed) {
            if (!LauncherUtils.isEmpty(screenLayoutAppInfos)) {
                // An element is removed when it is the very object that indexOfAppInfo reports for
                // this package and class; the index is looked up again on every pass, because each
                // removal shifts the list.
                for (Iterator<AppInfoModel> iterator = screenLayoutAppInfos.iterator(); iterator.hasNext(); )
                {
                    AppInfoModel eachModel = iterator.next();
                    if (eachModel == null) continue;
                    int hasIndex = com.evrarel.dolauncher.util.LauncherUtils.indexOfAppInfo(pkgName, className, screenLayoutAppInfos);
                    if (hasIndex != -1 && screenLayoutAppInfos.get(hasIndex) == eachModel) {
                        iterator.remove();
                    }
                }
            }
            model.setAllowed(false);
        } else {
            if (screenLayoutAppInfos == null) {
                // A null list is replaced by a new local one, so that the duplicate check and the
                // add can still run.
                screenLayoutAppInfos = new ArrayList<>();
            }
            int hasIndex = com.evrarel.dolauncher.util.LauncherUtils.indexOfAppInfo(pkgName, className, screenLayoutAppInfos);
            // Added only when no entry with this package and class is present, so repeated taps
            // don't add it twice.
            if (hasIndex == -1) {
                screenLayoutAppInfos.add(model);
            }
            model.setAllowed(true);
        }
        notifyItemChanged(pagePosition);
    }
    /**
     * 点击切换隐藏应用
     * @param model
     * @param appList
     * @param pagePosition
     */
    private void toggleHideAppItem(AppInfoModel model, ArrayList<AppInfoModel> appList, int pagePosition, int absoluteIndex) {
        if (model == null || model.componentName == null) {
            return;
        }
        // Matching below is by package name only, so every cell of an app with several launcher
        // activities flips together.
        boolean isAllowed = model.isAllowed();
        String pkgName = model.componentName.getPackageName();
        ArrayList<HideAppModel> hideAppList = ScreenLayoutHelper.getInstance().getHideApps();
        int opIndex1 = 0;int opIndex2 = 0;
        // Unhiding: every hidden entry of the package is dropped (counted in opIndex1), then the
        // flag is cleared on each list entry of that package (counted in opIndex2).
        if (isAllowed) {
            if (!LauncherUtils.isEmpty(hideAppList)) {
                for (Iterator<HideAppModel> iterator = hideAppList.iterator(); iterator.hasNext(); )
                {
                    HideAppModel eachModel = iterator.next();
                    if (eachModel != null && !TextUtils.isEmpty(eachModel.getPackageName())) {
                        if (eachModel.getPackageName().equals(pkgName)) {
                            iterator.remove();
                            opIndex1++;
                        }
                    }
                }
                if (!LauncherUtils.isEmpty(appList)) {
                    int listSize = appList.size();
                    for (int i = 0; i < listSize; i++) {
                        AppInfoModel eachAppInfoModel = appList.get(i);
                        if (eachAppInfoModel == null) continue;
                        if (eachAppInfoModel.componentName != null && !TextUtils.isEmpty(pkgName)) {
                            if (pkgName.equals(eachAppInfoModel.componentName.getPackageName())) {
                                eachAppInfoModel.setAllowed(false);
                                opIndex2++;
                            }
                        }
                    }
                }
            }
        } else {
            // Hiding: sets the flag on each entry of the package (opIndex1) and adds a
            // HideAppModel for each, unless an equal one is already listed (opIndex2).
            if (!LauncherUtils.isEmpty(appList)) {
                int listSize = appList.size();
                for (int i = 0; i < listSize; i++) {
                    AppInfoModel eachAppInfoModel = appList.get(i);
                    if (eachAppInfoModel == null) continue;
                    if (eachAppInfoModel.componentName != null && !TextUtils.isEmpty(pkgName)) {
                        if (pkgName.equals(eachAppInfoModel.componentName.getPackageName())) {
                            eachAppInfoModel.setAllowed(true);
                            opIndex1++;
                            
                            HideAppModel newHideAppModel = new HideAppModel(eachAppInfoModel.componentName.getPackageName(), 
                                    eachAppInfoModel.componentName.getClassName(), eachAppInfoModel.flags);
                            if (!hideAppList.contains(newHideAppModel)) {
                                hideAppList.add(newHideAppModel);
                                opIndex2++;
                            }
                        }
                    }
                }
            }
        }
        
        DebugLog.info(TAG, ",updateHideCheckAllowStatus opIndex1 =", opIndex1, ",opIndex2 =", opIndex2);
        // With one change or none, only the tapped cell differs. For example, an app with two
        // activities in the list gives opIndex1 = 2, so the callback refreshes cells that may lie
        // on other pages.
        if (Math.max(opIndex1, opIndex2) <= 1) {
            notifyItemChanged(pagePosition);
        } else {
            if (pageNotifyCallBack != null) {
                pageNotifyCallBack.notifyDifferentPageItem(appList, pagePosition, absoluteIndex);
            }
        }
    }
    
    /**
     * 切换选择应用
     * @param model
     * @param appList
     * @param pagePosition
     */
    private void toggleShareAppItem(AppInfoModel model, ArrayList<AppInfoModel> appList, String pageKey, int pagePosition, int absoluteIndex) {
        if (model == null || model.componentName == null) {
            return;
        }
        boolean isAllowed = model.isAllowed();
        String pkgName = model.componentName.getPackageName();

        // A page key not yet in the map gets a new list, which the put after the branches stores,
        // so the map holds an entry for this key after any tap.
        HashMap<String, ArrayList<ShareModel>> shareAppListMap = SharePhoneHelper.getInstance().getShareAppMap();
        ArrayList<ShareModel> shareAppList = null;
        if (shareAppListMap.containsKey(pageKey)) {
            shareAppList = shareAppListMap.get(pageKey);
        } else {
            shareAppList = new ArrayList<ShareModel>();
        }
        int opIndex1 = 0;int opIndex2 = 0;
        // Unsharing mirrors the hide toggle: the package's ShareModels are removed, then the flag
        // is cleared on each of its entries.
        if (isAllowed) {
            if (!LauncherUtils.isEmpty(shareAppList)) {
                for (Iterator<ShareModel> iterator = shareAppList.iterator(); iterator.hasNext(); )
                {
                    ShareModel eachModel = iterator.next();
                    if (eachModel != null && !TextUtils.isEmpty(eachModel.getPackageName())) {
                        if (eachModel.getPackageName().equals(pkgName)) {
                            iterator.remove();
                            opIndex1++;
                        }
                    }
                }
                if (!LauncherUtils.isEmpty(appList)) {
                    int listSize = appList.size();
                    for (int i = 0; i < listSize; i++) {
                        AppInfoModel eachAppInfoModel = appList.get(i);
                        if (eachAppInfoModel == null) continue;
                        if (eachAppInfoModel.componentName != null && !TextUtils.isEmpty(pkgName)) {
                            if (pkgName.equals(eachAppInfoModel.componentName.getPackageName())) {
                                eachAppInfoModel.setAllowed(false);
                                opIndex2++;
                            }
                        }
                    }
                }
            }
        } else {
            // Sharing sets the flag on each entry of the package and adds a ShareModel for each,
            // unless an equal one is already listed.
            if (!LauncherUtils.isEmpty(appList)) {
                int listSize = appList.size();
                for (int i = 0; i < listSize; i++) {
                    AppInfoModel eachAppInfoModel = appList.get(i);
                    if (eachAppInfoModel == null) continue;
                    if (eachAppInfoModel.componentName != null && !TextUtils.isEmpty(pkgName)) {
                        if (pkgName.equals(eachAppInfoModel.componentName.getPackageName())) {
                            eachAppInfoModel.setAllowed(true);
                            opIndex1++;
                            
                            ShareModel newShareAppModel = new ShareModel(eachAppInfoModel.componentName.getPackageName(), 
                                    eachAppInfoModel.componentName.getClassName(), eachAppInfoModel.flags);
                            if (!shareAppList.contains(newShareAppModel)) {
                                shareAppList.add(newShareAppModel);
                                opIndex2++;
                            }
                        }
                    }
                }
            }
        }
        shareAppListMap.put(pageKey, shareAppList);

        DebugLog.info(TAG, ",updateShareCheckAllowStatus opIndex1 =", opIndex1, ",opIndex2 =", opIndex2);
        // Same rule as the hide toggle: more than one change hands the refresh to the callback,
        // together with the full list and both positions.
        if (Math.max(opIndex1, opIndex2) <= 1) {
            notifyItemChanged(pagePosition);
        } else {
            if (pageNotifyCallBack != null) {
                pageNotifyCallBack.notifyDifferentPageItem(appList, pagePosition, absoluteIndex);
            }
        }
    }

    /**
     * 根据position获得应用
     * @param position
     * @return
     */
    public AppInfoModel getItem(int position) {
        // position is an absolute index into appList, as onBindViewHolder passes it, not a
        // position within the page.
        return !LauncherUtils.isEmpty(appList) ? appList.get(position) : null;
    }

    //当前页的条目数，最后一页可能不满一页
    @Override
    public int getItemCount() {
        // Full pages return pageSize and the last page returns the remainder. For example, with 23
        // apps and pageSize 10, page 0 gives 10 because 23 > 10, and page 2 gives 23 - 20 = 3
        // because 23 is not above 30.
        return !LauncherUtils.isEmpty(appList) ? (appList.size() > ((pageIndex + 1) * pageSize) ? pageSize : (appList.size() - pageIndex * pageSize)) : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are absolute indices, so they stay distinct across pages.
        return !LauncherUtils.isEmpty(appList) ?  (pageIndex * pageSize + position)  : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
            int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        // Converted to an absolute index because getItem reads from the list shared by all pages.
        int absoluteIndex = pageIndex * pageSize + position;
        AppInfoModel model = getItem(absoluteIndex);
        if (model != null) {
            itemHolder.bind(position, model, absoluteIndex);
            //添加底部空隙
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemHolder.itemFrame.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.bottomMargin = cellBottomMargin;
            }
            itemHolder.itemFrame.setLayoutParams(layoutParams);
            
            itemHolder.titleView.setText(model.title);
            // Without an intent or a cache, the icon view keeps whatever image it showed last.
            if (iconCache != null && model.getIntent() != null) {
                Bitmap bitmap = iconCache.getIcon(model.getIntent(), UserHandleCompat.myUserHandle());
                itemHolder.iconView.setImageBitmap(bitmap);
            }
            // The image follows the allowed flag that the toggles set, so a notifyItemChanged is
            // enough to show a change.
            itemHolder.checkView.setImageResource(model.isAllowed() ? R.drawable.ic_select_sp : R.drawable.ic_not_select_sp);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        View view = null;
        // Every cell uses the same layout; viewType is ignored.
        view =  inflater.inflate(R.layout.item_privacy_app_grid, parent, false);
        return new ItemHolder(view, true);
    }
    
}
