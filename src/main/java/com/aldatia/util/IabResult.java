package com.aldatia.util;

/**
 * The outcome of an in-app billing operation: the response code (0 = success) and a message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // A null or blank message falls back to the code alone, e.g. response 7 gives "response:
        // 7"; otherwise the code is appended in brackets.
        if (message == null || message.trim().length() == 0) {
            mMessage = "response: " + response;
        }
        else {
            mMessage = message + " (response: " + response + ")";
        }
    }
    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "IabResult: " + getMessage(); }
}
