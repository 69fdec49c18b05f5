// Stand-in for the Getui push SDK's notification message, for local runs and tests.
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
