/*
 * Clears Parse's static set-up between tests, so the next test application's Parse.initialize
 * starts from fresh state.
 */
package com.parse;

/** Parse keeps its set-up in static fields; each test's application initializes it anew. */
public class ParseTestReset {
    public static void reset() {
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
