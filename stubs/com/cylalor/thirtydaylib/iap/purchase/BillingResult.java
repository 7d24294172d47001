// Stand-in for the in-app billing helper's result (Play billing v3 sample code),
// com.cylalor.thirtydaylib.iap.purchase.BillingResult: a response code (0 is success) and message.
package com.cylalor.thirtydaylib.iap.purchase;

public class BillingResult {
    private final int response;
    private final String message;

    BillingResult(int response, String message) {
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
        return response == BillingHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (" + response + ")";
    }
}
