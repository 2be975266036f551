/*
 * Runs the two overlay menus of the all apps board. The top option menu is inflated once in the
 * constructor. The sub-option menu is inflated again each time a sort or scroll-direction choice
 * is opened. Both are added full-screen to the DragLayer that parents the apps container, and each
 * is removed only after its disappear animation ends. Clicks on the top buttons either open a sub
 * menu or start batch shortcut creation, while sub-option clicks write 0 or 1 to the preference
 * chosen by subMenuType, hide the sub menu and refresh the container. A touch on an overlay, or
 * the back key, hides that overlay.
 */
package com.evrarel.dolauncher.allapps;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.launcher3.DragLayer;
import com.android.launcher3.ExtendedEditText;
import com.android.launcher3.Launcher;
import com.android.launcher3.allapps.AllAppWidgetsContainerView;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.shortcut.ShortcutHelper;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.dolauncher.view.AllAppsOptionContainer;
import com.evrarel.dolauncher.view.AllAppsSubContainer;
import com.evrarel.graphics.drawables.LollipopDrawablesCompat;

/**
 * This class is used to manage the behavior of AllApps menus.
 */
public class AllAppsMenuController implements View.OnClickListener, View.OnTouchListener, ExtendedEditText.OnBackKeyListener {
    /**
     * Full-screen overlay holding the top buttons. It is created once and re-added to the drag
     * layer by every showTopMenu call, so it must be detached before it is shown again;
     * showNavigationIfNeeded in AllAppsUtils checks this.
     */
    private AllAppsOptionContainer optionContainer;
    /**
     * Chooses which preference the sub menu edits and which refresh follows. It must be set before
     * createSubContainer so that the new container gets the right type, and it keeps the last type
     * after the menu closes.
     */
    private AllAppsSubContainer.SubMenuType subMenuType = AllAppsSubContainer.SubMenuType.none;
    /**
     * Replaced by a fresh inflation whenever a sub menu opens, so removeSubContainer and
     * hideSubMenu act only on the newest one.
     */
    private AllAppsSubContainer subContainer;
    private Button sortButton;
    private Button scrollDirectionButton;
    private Button createIconButton;
    /**
     * The first sub option writes 0, which is also the default that AllAppsUtils reads when
     * nothing is stored; the second sub option writes 1.
     */
    private View firstSubOption;
    private View secondSubOption;

    private Launcher launcher;
    private AllAppWidgetsContainerView appsContainer;

    /**
     * Set by switchToAllApps and switchToWidgets but not read in this class.
     */
    boolean widgetsMode;

    /**
     * Shared by both menus: while a disappear animation of either menu is running, hideTopMenu and
     * hideSubMenu ignore further touches or back presses.
     */
    private boolean animating = false;  // indicate animation status

    public AllAppsMenuController(Launcher l, AllAppWidgetsContainerView container) {
        launcher = l;
        appsContainer = container;
        // Inflated without a parent so that showTopMenu can later attach it to the DragLayer with
        // full-screen layout params.
        optionContainer = (AllAppsOptionContainer)LayoutInflater.from(l).inflate(R.layout.all_apps_board_top_menus, null);
        bindButtons(optionContainer);
        setListeners();
    }

    private void bindButtons(View view) {
        sortButton = (Button)view.findViewById(R.id.appSortBtn);
        createIconButton = (Button)view.findViewById(R.id.createIconBtn);
        scrollDirectionButton = (Button)view.findViewById(R.id.scrollDirectionBtn);

        LollipopDrawablesCompat.setBackground(sortButton, R.drawable.background_button_flat, null);
        LollipopDrawablesCompat.setBackground(createIconButton, R.drawable.background_button_flat, null);
        LollipopDrawablesCompat.setBackground(scrollDirectionButton, R.drawable.background_button_flat, null);

    }

    private void setListeners() {
        // A touch that no button consumes reaches the container itself, and onTouch closes the
        // menu.
        optionContainer.setOnTouchListener(this);
        optionContainer.setOnBackKeyListener(this);

        sortButton.setOnClickListener(this);
        createIconButton.setOnClickListener(this);
        scrollDirectionButton.setOnClickListener(this);
    }

    /**
     * Removal goes through the apps container's current parent; if that parent is no longer a
     * DragLayer, the overlay stays attached.
     */
    private void removeOptionContainer() {
        if (optionContainer != null &&
                appsContainer != null && appsContainer.getParent() != null
                && appsContainer.getParent() instanceof DragLayer) {
            ((DragLayer) appsContainer.getParent()).removeView(optionContainer);
        }
    }

    private void removeSubContainer() {
        if(subContainer != null
                && appsContainer != null && appsContainer.getParent() != null
                && appsContainer.getParent() instanceof DragLayer)
            ((DragLayer)appsContainer.getParent()).removeView(subContainer);
    }

    /**
     * Inflates a new sub menu and wires its two options. Callers must set subMenuType first,
     * because the type is handed to the container right here.
     */
    private void createSubContainer() {
        subContainer = (AllAppsSubContainer)LayoutInflater.from(launcher).inflate(R.layout.layout_sub_option_more, null);
        firstSubOption = subContainer.findViewById(R.id.firstSubOptLayout);
        secondSubOption = subContainer.findViewById(R.id.secondSubOptLayout);

        LollipopDrawablesCompat.setBackground(firstSubOption, R.drawable.background_button_flat, null);
        LollipopDrawablesCompat.setBackground(secondSubOption, R.drawable.background_button_flat, null);

        subContainer.setMenuType(subMenuType);

        subContainer.setOnBackKeyListener(this);
        setSubListeners();
    }

    private void setSubListeners() {
        subContainer.setOnTouchListener(this);
        firstSubOption.setOnClickListener(this);
        secondSubOption.setOnClickListener(this);
    }

    /**
     * Closes the sub menu and lets the container apply the changed setting.
     */
    private void applySubMenuChange() {
        // With type none neither branch runs and the sub menu stays open. Otherwise the fade-out
        // starts first, and then the container re-reads either the sort order or the scroll mode.
        if (subMenuType == AllAppsSubContainer.SubMenuType.app_sort) {
            hideSubMenu();
            if (appsContainer != null)
                appsContainer.refreshApps();
        } else if (subMenuType == AllAppsSubContainer.SubMenuType.scroll_direction) {
            hideSubMenu();
            if (appsContainer != null)
                appsContainer.refreshAppsMode();
        }
    }

    /**
     * Writes 1 to the preference that matches the current type. With type none nothing is written,
     * but the container is still notified.
     */
    private void setSubOptionOn() {
        if (subMenuType == AllAppsSubContainer.SubMenuType.app_sort) {
            LauncherUtils.setIntPref(launcher, "extra_sort_app_type", 1);
        } else if (subMenuType == AllAppsSubContainer.SubMenuType.scroll_direction) {
            LauncherUtils.setIntPref(launcher, "extra_scroll_direction_type", 1);
        }
        // Lets the visible sub menu show the new value before applySubMenuChange fades it out.
        if (subContainer != null)
            subContainer.onMenuTypeChanged(subMenuType);
    }

    private void setSubOptionOff() {
        if (subMenuType == AllAppsSubContainer.SubMenuType.app_sort) {
            LauncherUtils.setIntPref(launcher, "extra_sort_app_type", 0);
        } else if (subMenuType == AllAppsSubContainer.SubMenuType.scroll_direction) {
            LauncherUtils.setIntPref(launcher, "extra_scroll_direction_type", 0);
        }
        if (subContainer != null)
            subContainer.onMenuTypeChanged(subMenuType);
    }

    /**
     * The top menu fades first. If the "desktop_freeze_key" preference is true, only a tip toast
     * appears; otherwise batch shortcut creation starts.
     */
    private void onFreezeClicked() {
        hideTopMenu();

        if (launcher != null) {
            if (LauncherUtils.getBooleanPref(launcher, "desktop_freeze_key"))
                LauncherUtils.showToast(launcher, R.string.freeze_desktop_tip);
            else
                ShortcutHelper.startBatchCreate(launcher);
        }
    }

    /**
     * The top menu's disappear animation and the sub menu's appear animation run together. The top
     * overlay is removed only when its animation ends, so both overlays are attached for a short
     * time.
     */
    private void showAppSortMenu() {
        hideTopMenu();

        subMenuType = AllAppsSubContainer.SubMenuType.app_sort;
        createSubContainer();
        showSubMenu();
    }

    private void showScrollDirectionMenu() {
        hideTopMenu();

        subMenuType = AllAppsSubContainer.SubMenuType.scroll_direction;
        createSubContainer();
        showSubMenu();
    }

    /**
     * Adds the overlay full-screen, then pushes the menu content down by the status bar height
     * plus the search bar height. For example, 24 px plus 48 px gives a top margin of 72 px, which
     * places the menu just under the search bar.
     */
    public void showTopMenu() {
        if (launcher != null && optionContainer != null
                && appsContainer != null && appsContainer.getParent() != null
                && appsContainer.getParent() instanceof DragLayer) {
            DragLayer dragLayer = (DragLayer)appsContainer.getParent();
            dragLayer.addView(optionContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            View menuContainer = optionContainer.findViewById(R.id.all_apps_menus_content);

            // Set the top margin
            RelativeLayout.LayoutParams menuContainerLayoutParams = (RelativeLayout.LayoutParams)menuContainer.getLayoutParams();
            menuContainerLayoutParams.topMargin = DisplayUtils.getStatusBarHeight(launcher) + launcher.getResources().getDimensionPixelSize(R.dimen.all_apps_search_bar_height);
            menuContainer.setLayoutParams(menuContainerLayoutParams);

            menuContainer.startAnimation(AnimationUtils.loadAnimation(launcher, R.anim.custom_dialog_appear));
        }
    }

    /**
     * Removal is posted to the overlay's own message queue, so it runs on the UI thread after
     * delay milliseconds. Even a delay of 0 waits until the current callback has returned.
     */
    public void hideTopMenuDelayed(long delay) {
        if (optionContainer != null)
            optionContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeOptionContainer();
                }
            }, delay);
    }

    /**
     * Back key on a menu container closes that menu.
     */
    @Override
    public boolean onBackKey(View v) {
        // Returns true for any view, so the back key is consumed here even when v matches neither
        // container.
        if (v == optionContainer) {
            hideTopMenu();
        } else if (v == subContainer)
            hideSubMenu();

        return true;
    }

    /**
     * Works like showTopMenu for the sub menu and needs the container that createSubContainer has
     * just made.
     */
    public void showSubMenu() {
        if (launcher != null && subContainer != null
            && appsContainer != null && appsContainer.getParent() != null
            && appsContainer.getParent() instanceof DragLayer) {
            DragLayer dragLayer = (DragLayer)appsContainer.getParent();
            dragLayer.addView(subContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            View menuContainer = subContainer.findViewById(R.id.sub_option_content);

            // Set the top margin
            RelativeLayout.LayoutParams menuContainerLayoutParams = (RelativeLayout.LayoutParams)menuContainer.getLayoutParams();
            menuContainerLayoutParams.topMargin = DisplayUtils.getStatusBarHeight(launcher) + launcher.getResources().getDimensionPixelSize(R.dimen.all_apps_search_bar_height);
            menuContainer.setLayoutParams(menuContainerLayoutParams);

            menuContainer.startAnimation(AnimationUtils.loadAnimation(launcher, R.anim.custom_dialog_appear));
        }
    }

    public void hideSubMenuDelayed(long delay) {
        if(subContainer != null)
            subContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeSubContainer();
                }
            }, delay);
    }

    /**
     * 取消菜单
     */
    public void hideTopMenu() {
        // Nothing happens while an animation is running or when launcher is null. Otherwise the
        // overlay is detached only from onAnimationEnd, so it stays attached and touchable until
        // the fade completes.
        if (!animating && launcher != null) {
            Animation disappearAnim = AnimationUtils.loadAnimation(launcher, R.anim.custom_dialog_disappear);
            disappearAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    hideTopMenuDelayed(0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // If optionContainer is null the animation never starts, its listener never fires and
            // nothing is removed.
            if (optionContainer != null)
                optionContainer.findViewById(R.id.all_apps_menus_content).startAnimation(disappearAnim);
        }
    }

    public void hideSubMenu() {
        if (!animating && launcher != null) {
            Animation disappearAnim = AnimationUtils.loadAnimation(launcher, R.anim.custom_dialog_disappear);
            disappearAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    hideSubMenuDelayed(0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            if (subContainer != null)
                subContainer.findViewById(R.id.sub_option_content).startAnimation(disappearAnim);
        }
    }

    /**
     * Switch the container to the all apps view.
     */
    public void switchToAllApps() {
        // AllAppsNavigator calls this through the container's navigation controller and keeps its
        // own showingWidgets flag.
        if (appsContainer != null) {
            appsContainer.setWidgetMode(true);
            widgetsMode = false;
        }
    }

    /**
     * Switch the container to the widgets view.
     */
    public void switchToWidgets() {
        if (appsContainer != null) {
            appsContainer.setWidgetMode(false);
            widgetsMode = true;
        }
    }

    /**
     * Interface View.OnClickListener. Handling button clicking EVENTS.
     */
    @Override
    public void onClick(View v) {
        // Views are matched by identity. Sub options are compared against the latest inflated sub
        // menu, and each is handled by writing the preference first, then hiding the menu and
        // refreshing.
        if (v == sortButton) {
            showAppSortMenu();
        } else if (v == scrollDirectionButton) {
            showScrollDirectionMenu();
        } else if (v == createIconButton) {
            onFreezeClicked();
        } else if (v == firstSubOption) {
            setSubOptionOff();
            applySubMenuChange();
        } else if (v == secondSubOption) {
            setSubOptionOn();
            applySubMenuChange();
        }
    }

    /**
     * Interface View.OnTouchListener
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every motion event, including the first down event, starts hiding. Returning true
        // consumes the event, so views under the full-screen overlay never receive it.
        if (v == optionContainer) {
            hideTopMenu();
        } else if (v == subContainer) {
            hideSubMenu();
        }
        return true;
    }
}
