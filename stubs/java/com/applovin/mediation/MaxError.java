package com.applovin.mediation;

/** Stand-in for an AppLovin MAX load or display error. */
public final class MaxError {
}
