/*
 * Callback pair for results: onResult carries a code with data, onFailure a code with information.
 */
package com.dorvetec.ohbike.webview.config;

public interface ResultListener {
    void onResult(int code, String data);

    void onFailure(int code, String info);
}
