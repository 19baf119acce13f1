/*
 * Stand-in for the ad SDK (an ad service, not rebuilt here): it only lets the app's code compile
 * and run. No ad ever loads or shows.
 */
package com.facebook.ads;

public class AdError {
}
