// Stand-in for the Consent SDK's consent status values.
package com.google.ads.consent;

public enum ConsentStatus {
    /**
     * Only value here; the SDK also has PERSONALIZED and NON_PERSONALIZED.
     */
    UNKNOWN
}
