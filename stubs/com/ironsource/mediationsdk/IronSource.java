// Stand-in for the ironSource mediation SDK's IronSource class (not served here): only the ad
// unit names.
package com.ironsource.mediationsdk;

public abstract class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO, INTERSTITIAL, BANNER
    }
}
