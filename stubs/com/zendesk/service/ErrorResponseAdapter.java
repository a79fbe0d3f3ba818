// Stand-in for the Zendesk SDK's com.zendesk.service.ErrorResponseAdapter (SDK not served).
package com.zendesk.service;

public class ErrorResponseAdapter implements ErrorResponse {
    private final String reason;

    public ErrorResponseAdapter(String reason) {
        this.reason = reason;
    }

    @Override
    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return reason;
    }
}
