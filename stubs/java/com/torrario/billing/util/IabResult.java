/* Stand-in for the Play billing helper's result: a response code (0 = OK) and a message. */
package com.torrario.billing.util;

public class IabResult {
    int response;
    String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() { return message; }
    public boolean isSuccess() { return response == 0; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "IabResult: " + message + " (" + response + ")"; }
}
