/*
 * AppLovin MAX ads instead report their serving network and its estimated revenue.
 */
package com.applovin.mediation;

/** Stand-in for an AppLovin MAX ad: the blank ad of the stand-in network, paying zero revenue. */
public final class MaxAd {
    private final String adUnitId;
    private final String placement;

    public MaxAd(String adUnitId, String placement) {
        this.adUnitId = adUnitId;
        this.placement = placement;
    }

    public double getRevenue() {
        return 0;
    }

    public String getNetworkName() {
        return "Blank";
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getPlacement() {
        return placement;
    }
}
