package com.facebook;

/** Stand-in for the Facebook SDK's profile tracker: the project only declares a field of it. */
public abstract class ProfileTracker {
}
