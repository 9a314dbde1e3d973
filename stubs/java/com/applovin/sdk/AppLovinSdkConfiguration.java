package com.applovin.sdk;

/** Stand-in for AppLovin's SDK configuration: the project reads nothing from it. */
public final class AppLovinSdkConfiguration {
}
