package com.google.pay.util;

/**
 * Outcome of a billing operation: the billing response code (0 = OK) and a message.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * The billing response code, e.g. 1 user canceled, 3 billing unavailable, 6 error, 7 owned.
     */
    public int getError() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "IabResult: " + response + " " + message;
    }
}
