/*
 * A fragment with no content and no message handling; its factory attaches an empty argument
 * bundle, and both base-class hooks are overridden as no-ops.
 */
package com.evrarel.dolauncher.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evrarel.frame.BaseFragment;

public class BlankFragment extends BaseFragment {

    public static BlankFragment newInstance() {
        Bundle args = new Bundle();

        BlankFragment fragment = new BlankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onMessage(int messageId, Message message) {

    }

    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }
}
