package com.evrarel.dolauncher.model;

import android.content.Context;

import com.android.launcher3.AppInfo;
import com.android.launcher3.b.f;
import com.android.launcher3.b.o;
import com.android.launcher3.w;

public class AppInfoModel extends AppInfo {

    /**
     * Starts false in both constructors. The copy constructor does not carry it over, even from
     * another AppInfoModel.
     */
    private boolean mAllowed;

    public AppInfoModel(Context context, f iconCache, o labelCache, w user) {
        super(context, iconCache, labelCache, user);
    }

    public AppInfoModel(AppInfo other) {
        super(other);
    }

    public boolean isAllowed() {
        return mAllowed;
    }

    public void setAllowed(boolean allowed) {
        this.mAllowed = allowed;
    }
}
