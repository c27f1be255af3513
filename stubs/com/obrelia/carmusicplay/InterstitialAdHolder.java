/*
 * Stand-in for the ad service's holder of interstitial and banner ads, which is not rebuilt here:
 * it fetches and shows nothing, and only records and logs each request it gets.
 */
package com.obrelia.carmusicplay;

import com.obrelia.common.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAdHolder {

    private static final List<String> requests = new ArrayList<>();

    public void showBanner(String page) {
        record("banner " + page);
    }

    public void showInterstitial(String page) {
        record("interstitial " + page);
    }

    public void destroy(String page) {
        record("destroy " + page);
    }

    /**
     * Every request recorded in this process, oldest first.
     */
    public static List<String> getRequests() {
        return requests;
    }

    private static void record(String request) {
        requests.add(request);
        AppLogger.log("InterstitialAdHolder", "Ad - " + request);
    }
}
