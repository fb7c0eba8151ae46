// Stand-in for the ironSource mediation SDK's Placement (not served here): a placement and its
// reward.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String placementName;
    private final String rewardName;
    private final int rewardAmount;

    public Placement(String placementName, String rewardName, int rewardAmount) {
        this.placementName = placementName;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public String getPlacementName() {
        return placementName;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    @Override
    public String toString() {
        return "placement name: " + placementName + ", reward name: " + rewardName + ", reward amount: " + rewardAmount;
    }
}
