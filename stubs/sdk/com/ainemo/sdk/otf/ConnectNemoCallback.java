// Stand-in for the Xiaoyu (ainemo) video SDK's login callback, for local runs and tests.
package com.ainemo.sdk.otf;

public interface ConnectNemoCallback {
    void onFailed(int code);

    void onSuccess(String result);
}
