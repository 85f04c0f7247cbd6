package com.daldarel.adhub;

/**
 * Ad ids for one request, one per network.
 */
public class RequestParameter {
    public String adUnit;
    public String placementId;
    public String unityAdId;
}
