package com.fenvozo.stovesdkcore.iab.google;

/**
 * Outcome of an IabHelper operation: 0 is success; other values are the Play billing response code
 * (1 user cancelled, 3 billing unavailable, 7 already owned, ...) or one of IabHelper's own codes
 * (-1001 to -1009).
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
