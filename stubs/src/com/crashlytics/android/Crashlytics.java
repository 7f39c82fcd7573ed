// Stand-in for Crashlytics (not served by any registry): a kit that Fabric accepts; it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
