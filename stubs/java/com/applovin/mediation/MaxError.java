// Stand-in for the AppLovin MAX error: a code and a message. With no ad service every load ends in
// "no fill" (code 204).
package com.applovin.mediation;

public class MaxError {

    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "MaxError{code=" + code + ", message=" + message + "}";
    }
}
