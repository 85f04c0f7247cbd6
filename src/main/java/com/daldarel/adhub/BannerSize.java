/*
 * Size asked for in a banner request; BANNER is the only value.
 */
package com.daldarel.adhub;

public enum BannerSize {
    BANNER
}
