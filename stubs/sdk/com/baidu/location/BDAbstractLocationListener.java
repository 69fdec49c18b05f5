// Stand-in for the Baidu location SDK's abstract listener, for local runs and tests.
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {
}
