/*
 * Mutable record of a guest profile: a user id, account name, nickname, shared-app string and
 * integer edit mode, all private and reached through getters and setters.
 */
package com.evrarel.dolauncher.model;

public class GuestModel {

    private String userId;
    private String accountName;
    private String nickName;
    /**
     * Held as one string; this class neither parses nor checks its contents.
     */
    private String shareAppStr;
    private int editMode;

    /**
     * Leaves every string null and editMode 0; no equals or hashCode is defined, so two guests
     * with the same fields still differ under equals.
     */
    public GuestModel() {
    }

    public GuestModel(String userId, String accountName, String nickName, String shareAppStr, int editMode) {
        this.userId = userId;
        this.accountName = accountName;
        this.nickName = nickName;
        this.shareAppStr = shareAppStr;
        this.editMode = editMode;
    }

    public String getAccountName() {
        return accountName;
    }

    public int getEditMode() {
        return editMode;
    }

    public String getNickName() {
        return nickName;
    }

    public String getShareAppStr() {
        return shareAppStr;
    }

    public String getUserId() {
        return userId;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setShareAppStr(String shareAppStr) {
        this.shareAppStr = shareAppStr;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
