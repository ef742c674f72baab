/*
 * Lives in the com.parse package so it can reach Parse's package-level state. It clears the
 * eventually queue and both plugin registries so that the next test's initialize starts fresh.
 */
package com.parse;

/**
 * Robolectric makes a new Application, so a new Parse.initialize, for each test: undo the last one,
 * as Parse.destroy() does but without stopping a command cache that never started.
 */
public class ParseReset {
    public static void destroy() {
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
