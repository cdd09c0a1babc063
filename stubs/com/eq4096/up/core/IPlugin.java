// Stand-in for the UP host's plug-in interface: the host creates a plug-in and calls it through this.
package com.eq4096.up.core;

public interface IPlugin {
    String getInfo();
    void exec(String src, Object reply);
    void onResume(String src, Object reply);
    void onPause(String src, Object reply);
    void onDestroy(String src, Object reply);
    void onNewIntent(String src, Object reply);
    void onActivityResult(String src, Object reply);
}
