/*
 * Empty marker interface; it declares no methods for implementers to provide.
 */
package com.android.xiaoyu.nemointerface;

public interface MakeCallMeetingInterface {
}
