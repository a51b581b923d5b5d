// Stand-in for the Egret runtime's launcher interface: only the callback type the app implements.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String param);
    }
}
