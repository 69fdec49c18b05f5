// Stand-in for the Xiaoyu (ainemo) video SDK's settings, for local runs and tests.
package com.ainemo.sdk.otf;

public class Settings {
    final String extId;

    public Settings(String extId) {
        this.extId = extId;
    }
}
