package com.helpshift.exceptions;

/** Stand-in for Helpshift's install error: credentials it cannot take. */
public class InstallException extends Exception {
    public InstallException(String message) {
        super(message);
    }
}
