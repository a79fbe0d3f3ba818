package com.dorvetec.ohbike.ohbikewebview;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.dorvetec.ohbike.model.AppState2;

/**
 * The system web view the H5 page runs in (API 29 and up). It lies over the map and takes a touch
 * only where the page has registered an HTML node (rectStore); any other touch is refused so it
 * falls through to the map under it. Same filter as CrossWalkWebView.
 */
public class SharingOSWebView extends WebView {

    public RectStore rectStore;
    float regionTopHeight = 140;
    float regionBottomHeight = 1050;

    public boolean isOpenCheckElements = true;

    public SharingOSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (rectStore != null && isOpenCheckElements) {
            boolean touchedNode = false;
            try {
                // Touch coordinates are scaled to page units (the width and height ratios
                // topbarheight stores) before they are tested against the node rectangles.
                for (RectF rect : rectStore.getRects().values()) {
                    if (rect.contains(event.getX() * AppState2.mapSettings.touchScaleX, event.getY() * AppState2.mapSettings.touchScaleY)) {
                        touchedNode = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (touchedNode) {
                return super.dispatchTouchEvent(event);
            }
            return false;
        }
        return false;
    }

    public void setTopBarSize(int top, int bottom) {
        this.regionTopHeight = top;
        this.regionBottomHeight = bottom;
    }
}
