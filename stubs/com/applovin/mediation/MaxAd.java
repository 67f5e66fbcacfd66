/*
 * Stand-in for AppLovin MAX's ad (one shown or loaded ad), with only the members the app calls.
 * The stand-in has no DSP, ad review or custom ad values, so those are null.
 */
package com.applovin.mediation;

public class MaxAd {

    private final String adUnitId;
    private final MaxAdFormat format;
    private final String networkName;
    private final String networkPlacement;
    private final double revenue;
    private final String creativeId;
    private final long requestLatencyMillis;
    private final String size;

    public MaxAd(String adUnitId, MaxAdFormat format, String networkName, String networkPlacement,
                 double revenue, String creativeId, long requestLatencyMillis, String size) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.networkName = networkName;
        this.networkPlacement = networkPlacement;
        this.revenue = revenue;
        this.creativeId = creativeId;
        this.requestLatencyMillis = requestLatencyMillis;
        this.size = size;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetworkPlacement() {
        return networkPlacement;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getRevenuePrecision() {
        return "estimated";
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getAdReviewCreativeId() {
        return null;
    }

    public long getRequestLatencyMillis() {
        return requestLatencyMillis;
    }

    public String getDspName() {
        return null;
    }

    public String getDspId() {
        return null;
    }

    /** Width x height in pixels. */
    public String getSize() {
        return size;
    }

    /** The name of the waterfall the ad came from. */
    public String getWaterfall() {
        return "Default Waterfall";
    }

    public String getAdValue(String key) {
        return null;
    }

    @Override
    public String toString() {
        return "MaxAd{adUnitId=" + adUnitId + ", format=" + format.getLabel() + ", network=" + networkName
                + ", placement=" + networkPlacement + ", revenue=" + revenue + ", creativeId=" + creativeId + "}";
    }
}
