package com.dorvetec.ohbike.wxapi;

/** Told by WXEntryActivity.isNavigationBarExist when the window's bottom inset changes. */
public interface NavigationListener {
    void onInsetsChanged(boolean hasNavigation, int height);
}
