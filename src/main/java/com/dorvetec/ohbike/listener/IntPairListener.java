/*
 * Callback interface that receives a pair of ints, a code and a state.
 */
package com.dorvetec.ohbike.listener;

public interface IntPairListener {
    void onPair(int code, int state);
}
