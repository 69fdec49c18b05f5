// Stand-in for the Baidu speech SDK's event manager, for local runs and tests (only held as a field).
package com.baidu.speech;

public interface EventManager {
}
