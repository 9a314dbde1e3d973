package com.applovin.mediation;

/** Stand-in for an AppLovin MAX reward: the project reads nothing from it. */
public final class MaxReward {
}
