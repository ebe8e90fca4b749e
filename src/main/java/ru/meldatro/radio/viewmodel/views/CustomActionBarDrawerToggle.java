package ru.meldatro.radio.viewmodel.views;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import ru.meldatro.radio.Constants;
import ru.meldatro.radio.model.analytics.BaseAnalytics;

/**
 * Drawer toggle that reports each opening of the drawer, telling a swipe from the toolbar button.
 */
public class CustomActionBarDrawerToggle extends ActionBarDrawerToggle {

    private final Activity mActivity;
    /**
     * Set when the user drags the drawer; the toolbar button opens it without dragging.
     */
    private boolean mDragged;

    public CustomActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                       int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        mActivity = activity;
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        super.onDrawerStateChanged(newState);
        // Opened and closed are dispatched before the drawer settles to idle.
        if (newState == DrawerLayout.STATE_DRAGGING) {
            mDragged = true;
        } else if (newState == DrawerLayout.STATE_IDLE) {
            mDragged = false;
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        BaseAnalytics.sendEvent(mActivity, mDragged ? Constants.MENU_SWIPE : Constants.MENU_BUTTON);
    }
}
