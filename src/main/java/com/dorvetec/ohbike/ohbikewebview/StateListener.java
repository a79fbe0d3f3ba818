/*
 * Callback interface that receives a new integer state and a main-view flag.
 */
package com.dorvetec.ohbike.ohbikewebview;

public interface StateListener {
    public void onStateChanged(int newState, boolean isMainView);
}
