/*
 * Keeps named rectangles in a map. A repeated name updates its existing RectF in place, so
 * references taken from getRects see the new bounds, and getRects returns the live map itself.
 */
package com.dorvetec.ohbike.ohbikewebview;

import android.graphics.RectF;

import java.util.HashMap;
import java.util.Map;

public class RectStore {
    private Map<String, RectF> rects = new HashMap();

    public void putRect(String name, float left, float top, float right, float bottom) {

        RectF rect;
        if (rects.containsKey(name)){
            rect = rects.get(name);
        }else{
            rect = new RectF();
        }

        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
        rects.put(name, rect);
    }

    public void removeRect(String name) {
        rects.remove(name);
    }

    public Map<String, RectF> getRects() {
        return rects;
    }
}
