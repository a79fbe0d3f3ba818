/*
 * Filters touches for the XWalk web view, like SharingOSWebView: a touch reaches the page only
 * when its point, scaled by the page ratios in AppState2.mapSettings, falls inside one of the
 * rectangles in rectStore. Any other touch returns false. As a lifecycle observer, the view is
 * shown again on its owner's resume and destroyed on its owner's destroy.
 */
package com.dorvetec.ohbike.ohbikewebview;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.dorvetec.ohbike.model.AppState2;

import org.xwalk.core.XWalkView;

public class CrossWalkWebView extends XWalkView implements LifecycleObserver {

    /**
     * Until this is set, every touch is refused.
     */
    public RectStore rectStore;
    float regionTopHeight = 140;
    float regionBottomHeight = 1050;

    /**
     * Setting this false refuses every touch; it does not let them all through.
     */
    public boolean isOpenCheckElements = true ;
    private Context mContext;

    public CrossWalkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (rectStore != null && isOpenCheckElements)  {

            // Only let the touch through when it lands on one of the registered HTML node regions
            boolean touchedNode = false;
            Set set = rectStore.getRects().entrySet();
            Iterator iterator = set.iterator();
            try {
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    RectF rect = (RectF) entry.getValue();
                    // Touch coordinates are scaled to page units first (the width and height ratios
                    // topbarheight stores), so the rectangles are in that scaled space. One hit is enough.
                    if (rect.contains(event.getX() * AppState2.mapSettings.touchScaleX, event.getY() * AppState2.mapSettings.touchScaleY) && touchedNode == false) {
                        touchedNode = true;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if(touchedNode){
                return super.dispatchTouchEvent(event);
            }else {
                // Returning false leaves the touch unhandled here, so the parent can hand it to
                // the views beneath.
                return false;
            }

        } else  {
            return false;
        }
    }

    public void setTopBarSize(int top,int bottom){
        this.regionTopHeight = top;
        this.regionBottomHeight = bottom;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume(){
        onShow();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause(){

    }

    /**
     * The view is destroyed with its owner, so it must not be used after ON_DESTROY.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onWebDestroy(){
        onDestroy();
    }

}
