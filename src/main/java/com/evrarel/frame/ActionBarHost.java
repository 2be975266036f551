package com.evrarel.frame;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.evrarel.common.R;

/**
 * Base of the app's screens. The content comes from createContentView(); a Toolbar with the id
 * toolbar, when the content has one, becomes the action bar; fragments are shown in the view
 * with the id fragment_container.
 */
public abstract class ActionBarHost extends AppCompatActivity {

    protected Toolbar toolbar;

    private ActionBarHelper actionBarHelper;
    private CharSequence defaultTitle;

    public abstract View createContentView();

    /**
     * A copy of source that can be handed on; source is recycled when recycleSource is true.
     */
    public static Bitmap prepareBitmap(Bitmap source, boolean recycleSource) {
        Bitmap copy = source.copy(Bitmap.Config.ARGB_8888, false);
        if (recycleSource) {
            source.recycle();
        }
        return copy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createContentView());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        defaultTitle = getTitle();
        actionBarHelper = new ActionBarHelper();
    }

    /**
     * Installs the toolbar, once, as the action bar; its navigation button goes back.
     */
    public void setupActionBar() {
        if (toolbar == null || getSupportActionBar() != null) {
            return;
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Called by each BaseFragment as it resumes: the bar is in place before its menu is built.
     */
    public void onFragmentResume() {
        setupActionBar();
    }

    /**
     * Undoes what a fragment changed on the bar: a plain title and no custom view.
     */
    public void resetActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    /** Back to the title the activity started with. */
    public void resetTitle() {
        setTitle(defaultTitle);
    }

    public ActionBarHelper getActionBarHelper() {
        return actionBarHelper;
    }

    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
