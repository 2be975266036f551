package com.evrarel.dolauncher.sharephone.backup;

/**
 * The outcome of a DatabaseCopyTask, one method per result code.
 */
public interface CopyCallback {

    /** 4097: the database was copied out. */
    void onCopied();

    /** 4098: the database to copy out is missing, or the copy failed. */
    void onSourceMissing();

    /** 4099: a copy was put back as the live database. */
    void onRecovered();

    /** 4100 or 4102: nothing could be put back, or the action is unknown. */
    void onError();

    /** 4101, followed by onError. */
    void onUnknown();
}
