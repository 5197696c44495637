// Stand-in for the TurboAgent ad tracking service's OAID proxy: only what this project calls.
package com.kwai.monitor.log;

public interface OAIDProxy {
    String getOAID();
}
