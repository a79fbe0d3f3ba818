package com.dorvetec.ohbike.dialog.config;

/**
 * Implemented by the main activity and reached through DialogConfig.pushHandler: a push
 * message's custom payload, and a push that opens a support ticket.
 */
public interface CameraCallback {
    void onPushCustomSuccess(String customString);

    void onPushToTicketPage(String ticketNumber, String[] info);
}
