// Stand-in for the Getui push SDK's command-result message, for local runs and tests.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
