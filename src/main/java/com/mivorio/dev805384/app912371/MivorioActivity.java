package com.mivorio.dev805384.app912371;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen: applies the theme handed on by the launching screen, sets the content
 * view and shows Up in the action bar for screens below a top-level one.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    protected abstract void setContentView();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /**
     * Hook for loading ads once the screen has settled; subclasses reload their ad layout.
     */
    public void onDelayedAdLoad() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before the window is created by super.onCreate.
        int themeResourceId = getIntent().getIntExtra("ThemeResourceId", 0);
        if (themeResourceId != 0) {
            setTheme(themeResourceId);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    public void setToolbarTitle(String title) {
        setTitle(title);
    }

    /**
     * Tells whether a screen has a parent to go Up to: a screen listed among its own parent
     * class names (relative to the package) is a top-level screen and has none.
     */
    public static class ParentReachabilityChecker {
        public boolean isParentReachable(MivorioActivity activity, String navigationStyle) {
            String className = activity.getClass().getName();
            for (String parentClassName : activity.getParentClassNamesArray()) {
                if (className.equals(activity.getPackageName() + "." + parentClassName)) {
                    return false;
                }
            }
            return true;
        }
    }
}
