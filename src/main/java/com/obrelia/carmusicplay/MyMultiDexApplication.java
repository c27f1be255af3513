/*
 * Empty MultiDexApplication subclass that GoogleAnalyticsApp builds on.
 */
package com.obrelia.carmusicplay;

import android.support.multidex.MultiDexApplication;

public class MyMultiDexApplication extends MultiDexApplication {
}
