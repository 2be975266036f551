package com.evrarel.dolauncher.sharephone.backup;

/**
 * Turns DatabaseCopyTask results into hooks that callers override as needed: every result calls
 * onSuccess or onFailure, then the hook of its direction (backup = copying out, restore = putting
 * back).
 */
public class SharePhoneCallback implements CopyCallback {

    @Override
    public void onCopied() {
        onSuccess();
        onBackupSuccess();
    }

    @Override
    public void onSourceMissing() {
        onFailure();
        onBackupFailed();
    }

    @Override
    public void onRecovered() {
        onSuccess();
        onRestoreSuccess();
    }

    @Override
    public void onError() {
        onFailure();
        onRestoreFailed();
    }

    @Override
    public void onUnknown() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onBackupSuccess() {
    }

    public void onBackupFailed() {
    }

    public void onRestoreSuccess() {
    }

    public void onRestoreFailed() {
    }
}
