/*
 * Fixed set of ten placements, one of them reserved for app open, each mapped to the lower-case id
 * used when building interstitial URLs.
 */
package com.pribelix.android.sdk.content.interstitial;

/**
 * Where in the app an interstitial is shown. The backend keeps the content of each placement under
 * the placement's id.
 */
public enum Placement {
    /**
     * InterstitialService uses this one on resume for the app-open interstitial.
     */
    PLACEMENT_APP_OPEN("app_open"),
    PLACEMENT_1("placement_1"),
    PLACEMENT_2("placement_2"),
    PLACEMENT_3("placement_3"),
    PLACEMENT_4("placement_4"),
    PLACEMENT_5("placement_5"),
    PLACEMENT_6("placement_6"),
    PLACEMENT_7("placement_7"),
    PLACEMENT_8("placement_8"),
    PLACEMENT_9("placement_9");

    /**
     * toString returns this id, so string concatenation also yields it, for example placement_3
     * for PLACEMENT_3. valueOf still matches the constant name, so valueOf("placement_3") finds no
     * constant.
     */
    private final String value;

    Placement(String value) {
        this.value = value;
    }

    /**
     * This returns the placement id sent to the backend, not the constant name.
     */
    @Override
    public String toString() {
        return value;
    }
}
