package com.evrarel.frame;

/**
 * Hooks of a fragment that shows pages of items. Each fragment overrides the ones it needs.
 */
public interface MessageCallback {

    default void initData() {
    }

    default void initListener() {
    }

    default void onFragmentShow() {
    }

    default void onFragmentHide() {
    }

    default void onPageShown() {
    }

    default void onPageHidden() {
    }
}
