// Stand-in for the TurboAgent ad tracking service's OAID listener: only what this project calls.
package com.kwai.monitor.log;

public interface OAIDListener {
    void OnOAIDValid(String oaid);
}
