package com.applovin.mediation;

/** Stand-in for an AppLovin MAX load or display error. */
public final class MaxError {
    private final String message;

    public MaxError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
