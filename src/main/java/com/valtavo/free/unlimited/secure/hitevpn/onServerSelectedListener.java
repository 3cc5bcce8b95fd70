package com.valtavo.free.unlimited.secure.hitevpn;

/**
 * Implemented by the activity that hosts a server list; the list hands it the picked server.
 */
public interface onServerSelectedListener {
    void onServerSelected(ServerLocationManager.ServerLocation serverLocation);
}
