// Stand-in for the start-up guard of the vendor's SDK (com.ak), which no registry serves: it
// never asks the app to skip its start.
package com.ak;

public final class StartupFilter {
    public static boolean shouldSkipInit() {
        return false;
    }
}
