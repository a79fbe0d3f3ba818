package com.dorvetec.ohbike.ohbikewebview;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.h;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xwalk.core.XWalkView;

public class DorvetecXWalkView extends XWalkView implements android.arch.lifecycle.c_2 {

    public d_2 htmlNodes;
    float regionTopHeight = 140;
    float regionBottomHeight = 1050;

    public boolean isOpenCheckElements = true ;
    private Context mContext;

    public DorvetecXWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Events reach the web view only when checking is on and nodes are set. Otherwise every
        // touch is dropped by returning false.
        if (htmlNodes != null && isOpenCheckElements)  {

            // Only let the touch through when it lands on one of the registered HTML node regions
            boolean touchedNode = false;
            Set set = htmlNodes.kc().entrySet();
            Iterator iterator = set.iterator();
            try {
                while (iterator.hasNext()) {
                    Map.Entry mentry = (Map.Entry) iterator.next();
                    RectF rect = (RectF) mentry.getValue();
                    // Touch coordinates are scaled by the Cn factors first, so the rectangles are
                    // in that scaled space. One hit is enough.
                    if (rect.contains(event.getX() * com.dorvetec.ohbike.b.c_2.Cn.DH, event.getY() * com.dorvetec.ohbike.b.c_2.Cn.DG) && touchedNode == false) {
                        touchedNode = true;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if(touchedNode){
                return super.dispatchTouchEvent(event);
            }else {
                return false;
            }

        } else  {
            return false;
        }
    }

    public void updateHeightRegion(int top,int bottom){
        this.regionTopHeight = top;
        this.regionBottomHeight = bottom;
    }

    @h(this_ = Lifecycle.a_2.ON_RESUME)
    public void onResume(){
        onShow();
    }

    @h(this_ = Lifecycle.a_2.ON_PAUSE)
    public void onPause(){

    }

    /**
     * Bound to ON_DESTROY so the view is torn down with its lifecycle owner.
     */
    @h(this_ = Lifecycle.a_2.ON_DESTROY)
    public void onWebDestroy(){
        onDestroy();
    }

}
