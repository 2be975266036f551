/*
 * Base fragment that builds its view once and reuses it when it is recreated, optionally wraps it
 * in a PageStateHelper, and wires the options menu to the host activity's ActionBarHelper.
 * onCreate must run before onCreateView, because it captures the activity, the action-bar host and
 * the page-state helper that the view and menu code use. Loading dialogs can be shown directly on
 * the UI thread, or posted from anywhere through a main-looper handler that holds the fragment
 * weakly. Subclasses build their content in onCreateContentView and receive messages sent through
 * the send methods in onMessage.
 */
package com.evrarel.frame;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.crypto.HashUtils;
import com.evrarel.frame.util.AppUtils;
import com.evrarel.widget.LoadingDialog;

import java.lang.ref.WeakReference;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	// 100 hides, 101 shows and 102 shows a cancelable loading dialog
	public static class WeakFragmentHandler extends Handler {
		/**
		 * Weak so that queued messages don't keep a dead fragment alive; once it is collected,
		 * messages are silently dropped.
		 */
		WeakReference<BaseFragment> fragmentRef;

		public WeakFragmentHandler(final BaseFragment fragment) {
			// Bound to the main looper so that dialog calls run on the UI thread whichever thread
			// posts.
			super(Looper.getMainLooper());

			fragmentRef = new WeakReference<BaseFragment>(fragment);
		}

		public WeakReference<BaseFragment> getFragmentRef() {
			return fragmentRef;
		}

		@Override
		public void handleMessage(final Message msg) {
			final int what = msg.what;

			switch (what) {
			case 100:
				if (fragmentRef.get() != null) {
					fragmentRef.get().hideLoading();
				}
				break;
			case 101:
				if (fragmentRef.get() != null) {
					fragmentRef.get().showLoading();
				}
				break;
			case 102:
				if (fragmentRef.get() != null) {
					fragmentRef.get().showCancelableLoading();
				}
			}

		}
	}

	private WeakFragmentHandler fragmentHandler;
    /**
     * True from onResume until onPause.
     */
    private boolean resumed;

    /**
     * Null or empty input gives "" without calling HashUtils; otherwise the hash result is
     * upper-cased.
     */
    public static String toUpperOrEmpty(final String s) {
        return (!TextUtils.isEmpty(s)) ? HashUtils.hash(s).toUpperCase() : "";
    }

    public AppCompatActivity activity;

	public ActionBarHost actionBarHost;

	private ActionBarHelper actionBarHelper;

    private LoadingDialog loadingDialog;
    public PageStateHelper pageStateHelper;

	public void configureMenu(final Menu menu,
			final MenuInflater menuInflater) {
		if (actionBarHelper != null) {
			actionBarHelper.configureMenu(activity, menu);
		}
	}

	public View contentView;

    /**
     * Only valid after onCreateContentView has assigned contentView.
     */
    public View findView(int resId) {
        return contentView.findViewById(resId);
    }

	@Override
	public Context getContext() {
		// Returns the application context, not the activity, and needs the activity captured in
		// onCreate.
		return activity.getApplicationContext();
	}
	@Override
	public LayoutInflater getLayoutInflater(final Bundle savedInstanceState) {
		return getActivity().getLayoutInflater();
	}

    public boolean isOptionsMenuEnabled() {
        return true;
    }

    public boolean isCacheEnabled() {
        return true;
    }

    public void postShowLoading() {
        // The handler is recreated when it is absent or its fragment reference has been cleared.
        if(fragmentHandler == null || fragmentHandler.getFragmentRef().get() == null) {
            fragmentHandler = new WeakFragmentHandler(this);
        }
        fragmentHandler.sendEmptyMessage(101);
    }

    public void postHideLoading() {
        if(fragmentHandler == null || fragmentHandler.getFragmentRef().get() == null) {
            fragmentHandler = new WeakFragmentHandler(this);
        }
        // The hide runs 1000 ms later and dismisses whichever dialog is current at that moment,
        // including one shown by a postShowLoading in between.
        fragmentHandler.sendEmptyMessageDelayed(100, 1000);
    }

    public void showCancelableLoading() {
        // A dialog that is already showing is dismissed first, so only one dialog is tracked in
        // loadingDialog at a time.
        if(loadingDialog != null) {
            if(loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
        loadingDialog = AppUtils.createLoadingDialog(getActivity(), null, null);
        // The boolean passed to show is the only difference from showLoading.
        loadingDialog.show(true);
    }


    public void showLoading() {
        if(loadingDialog != null) {
            if(loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
        loadingDialog = AppUtils.createLoadingDialog(getActivity(), null, null);
        loadingDialog.show(false);
    }

    public void hideLoading() {
        AppUtils.dismissLoadingDialog(loadingDialog);
    }

    @Override
	public void onClick(View v) {
	}


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A value already assigned to the public activity field is kept.
		if (activity == null) {
			activity = (AppCompatActivity) getActivity();
		}

		if(activity instanceof ActionBarHost){
			actionBarHost = (ActionBarHost) activity;
			actionBarHelper = actionBarHost.getActionBarHelper();
		}

        // With the default isPlainLayout of true, no helper is created.
        if(pageStateHelper == null && !isPlainLayout()) {
            pageStateHelper = new PageStateHelper(activity, isCacheEnabled());
            pageStateHelper.init();
        }

    }


	public abstract void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	public void onCreateOptionsMenu(final Menu menu,
			final MenuInflater menuInflater) {
		// Clearing first means each call rebuilds the menu from configureMenu alone, so items
		// don't pile up across invalidations.
		if (menu != null) {
			menu.clear();
		}
		configureMenu(menu, menuInflater);
	}

	@Override
	public View onCreateView(final LayoutInflater layoutInflater,
			final ViewGroup viewGroup, final Bundle bundle) {
		setHasOptionsMenu(isOptionsMenuEnabled());

        View view;
        // On a second call, for example when returning from the back stack, the existing views are
        // reused and onCreateContentView is not called again.
        if(!isPlainLayout()) {
            // A view can have only one parent, so the root is detached from its old container
            // before it is returned again.
            if(pageStateHelper != null && pageStateHelper.getRootParent() != null) {
                pageStateHelper.getRootParent().removeView(pageStateHelper.getRootView());
            }
            if(contentView != null) {
                view = pageStateHelper.getRootView();
            } else {
                // onCreateContentView must assign contentView, because it is added to the helper's
                // container on the next line.
                onCreateContentView(layoutInflater, viewGroup, bundle);
                pageStateHelper.getContentContainer().addView(contentView);
                view = pageStateHelper.getRootView();
            }
        } else {
            // A plain content view is detached from its previous parent for the same reason.
            if(contentView != null && contentView.getParent() != null) {
                ((ViewGroup)contentView.getParent()).removeView(contentView);
            }
            if(contentView != null) {
                view = contentView;
            } else {
                onCreateContentView(layoutInflater, viewGroup, bundle);
                view = contentView;
            }
        }

        return view;
	}

	public abstract void onMessage(int what, Message msg);

    @Override
    public void onPause() {
        super.onPause();

        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;
        // This triggers onCreateOptionsMenu, which clears and reconfigures the menu.
        activity.invalidateOptionsMenu();
        // Assumes the activity implements ActionBarHost, since actionBarHost is set only in that
        // case.
        actionBarHost.onFragmentResume();
    }

	public boolean isPlainLayout() {
		return true;
	}

    public final void sendDelayed(final int what, Message msg,
                                     long delay) {
        // Overwrites any what already set on msg.
        msg.what = what;
        handler.sendMessageDelayed(msg, delay);
    }

    public final void sendEmptyDelayed(int what, long delay) {
        sendDelayed(what, new Message(), delay);
    }

    public final void sendEmptyMessage(final int what) {
        sendMessage(what, new Message());
    }

    public final void sendMessage(final int what,
                                     final Message msg) {
        sendDelayed(what, msg, 0L);
    }

    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * fragment and forwards every message to onMessage.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            onMessage(msg.what, msg);
        }
    };

}
