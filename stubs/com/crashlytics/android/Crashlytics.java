// Stand-in for the Crashlytics kit that Fabric.with is given: it holds nothing.
package com.crashlytics.android;

public class Crashlytics {
}
