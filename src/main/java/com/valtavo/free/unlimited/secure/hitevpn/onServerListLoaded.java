/*
 * A callback pair through which a server list adapter reports whether its load succeeded or
 * failed.
 */
package com.valtavo.free.unlimited.secure.hitevpn;

public interface onServerListLoaded {
    void onLoaded();
    void onFailed();
}
