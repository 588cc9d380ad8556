/*
 * Pairs a billing response code with a readable message. Success means only response 0. A null or
 * blank message is replaced by IabHelper.getResponseDesc(response). Any other message gets that
 * description appended, so "x" becomes "x (response: <desc>)".
 */
package com.valravan.newcolorus.common.util.inapp;

public class IabResult {
    int response;
    String message;

    public IabResult(int response, String message) {
        this.response = response;
        if (message == null || message.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(response);
        }
        else {
            this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
