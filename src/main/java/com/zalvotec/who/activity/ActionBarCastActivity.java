/*
 * Base activity that, when sliding is enabled, wraps the window content in a swipe-to-close
 * sliding panel. It also lays content out behind the system bars, reports resume and pause to the
 * Umeng analytics agent, and offers toolbar and title helpers. onCreate rearranges the window
 * before super.onCreate. Subclasses then set their layout and must call initToolbar before using
 * any toolbar or title helper. Swiping the content fully open triggers onBackPressed with a
 * slide-out animation, and onPanelSlide fades the panel background as the content moves.
 */
package com.zalvotec.who.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalvotec.common.widget.WBSlidingPanelLayout;
import com.zalvotec.who.R;

import java.lang.reflect.Field;

public class ActionBarCastActivity extends AppCompatActivity implements SlidingPaneLayout.PanelSlideListener {
    private static final String TAG = "ActionBarCastActivity";
    private Toolbar toolbar;
    private TextView titleView;
    private SlidingPaneLayout slidingPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both steps run before super.onCreate, so a subclass's isSlidingEnabled override runs
        // before that subclass's own onCreate body and cannot rely on fields set there.
        setupStatusBar();
        setupSlidingPanel();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This pairs with the call in onPause so the analytics agent sees each visible period of
        // the activity.
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back reaches the default handling only when the framework fragment back stack is empty;
        // otherwise the top fragment is popped and a swiped-open panel is closed again.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            if (slidingPanel != null && slidingPanel.isOpen()) {
                slidingPanel.closePane();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The custom title view is updated only when initToolbar found one; the framework title is
        // set either way.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }

    /**
     * The title helpers need initToolbar to have found a wb_toolbar_title view. Otherwise
     * titleView is null and these calls throw NullPointerException.
     */
    public void setTitleClickListener(View.OnClickListener clickListener) {
        titleView.setOnClickListener(clickListener);

    }

    public void setTitleColorRes(int colorRes) {
        titleView.setTextColor(getResources().getColor(colorRes));
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * The toolbar helpers require initToolbar to have run first, since toolbar stays null until
     * then.
     */
    public void setNavigationIconRes(int resId) {
        toolbar.setNavigationIcon(resId);
    }

    public void setNavigationIcon(@Nullable Drawable icon) {
        toolbar.setNavigationIcon(icon);
    }

    /**
     * This routes the toolbar's navigation tap to the given activity's onBackPressed, so fragment
     * popping and panel closing apply to that button as well.
     */
    public void bindBackNavigation(final Activity activity) {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    public void setNavigationClickListener(View.OnClickListener listener) {
        toolbar.setNavigationOnClickListener(listener);
    }

    public void setToolbarColor(int color) {
        toolbar.setBackgroundColor(color);
    }

    public void setToolbarVisible(boolean visible) {
        // This hides or shows the toolbar's parent view, so the whole container holding the
        // toolbar goes with it.
        if (visible) {
            ((View) toolbar.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) toolbar.getParent()).setVisibility(View.GONE);
        }
    }

    public void invalidateToolbar() {
        toolbar.invalidate();
    }

    /**
     * Call this after setContentView. A layout without a view with id toolbar makes it throw
     * IllegalStateException.
     */
    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar == null) {
            throw new IllegalStateException("Layout is required to include a Toolbar with id " +
                    "'toolbar'");
        }
        setSupportActionBar(toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.wb_toolbar_title);
        // With a custom title view present, the action bar's built-in title is hidden so the text
        // is not drawn twice, and setTitle writes into the custom view instead.
        if (titleView != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    protected Menu getToolbarMenu() {
        return toolbar.getMenu();
    }

    protected boolean isSlidingEnabled() {
        // return false in child class if don't need interaction
        return true;
    }

    private void setupSlidingPanel() {
        if (isSlidingEnabled()) {
            slidingPanel = new WBSlidingPanelLayout(this);
            try {
                // zero a private SlidingPaneLayout field through reflection
                Field field = SlidingPaneLayout.class.getDeclaredField("mOverhangSize");
                field.setAccessible(true);
                field.set(slidingPanel, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            slidingPanel.setPanelSlideListener(this);
            // A transparent fade colour keeps the content untinted while it slides. What shows
            // behind the content is the panel's own background colour, which onPanelSlide fades.
            slidingPanel.setSliderFadeColor(getResources().getColor(android.R.color.transparent));
            slidingPanel.setBackgroundColor(getResources().getColor(R.color.bg_slide_panel));
            // add fake empty view to the left
            View emptyView = new View(this);
            emptyView.setLayoutParams(new android.view.ViewGroup.LayoutParams(android
                    .view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams
                    .MATCH_PARENT));
            // Index 0 is the pane revealed as the content slides away; the real content becomes
            // index 1 below.
            slidingPanel.addView(emptyView, 0);
            // This moves the window's original root child into the sliding panel. The child is
            // detached from the decor view, the panel takes its place, and the child is added back
            // as the sliding pane. A white background is set on it first so the panel colour does
            // not show through transparent layouts.
            ViewGroup decor = (ViewGroup) getWindow().getDecorView();
            ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
            decorChild.setBackgroundColor(getResources().getColor(android.R.color.white));
            decor.removeView(decorChild);
            decor.addView(slidingPanel);
            slidingPanel.addView(decorChild, 1);
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Background alpha falls as the content slides: offset 0 gives 255, 0.5 gives 127 after
        // truncation, and 1 gives 0. mutate() keeps this alpha change from spreading to other
        // drawables sharing the same state.
        int alpha = (int) ((1F - slideOffset) * 255);
        slidingPanel.getBackground().mutate().setAlpha(alpha);
    }

    @Override
    public void onPanelOpened(View panel) {
        // A full swipe counts as going back. The exit animation is then replaced with
        // slide_out_right, with no enter animation.
        onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void onPanelClosed(View panel) {

    }

    protected void toggleSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);
        // This shows the keyboard if it is hidden and hides it if it is shown, passing no show
        // flags.
        imm.toggleSoftInput(0, InputMethodManager
                .HIDE_NOT_ALWAYS);
    }

    protected void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // Without a focused view there is no window token, so nothing is hidden.
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    protected void setupStatusBar() {
        // From API 19, content is laid out behind the status and navigation bars. From API 21, the
        // translucent status flag is cleared and the window paints the status bar opaque black.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.parseColor("#FF000000"));
            }
        }
    }
}
