// Stand-in for ics-openvpn's ICSOpenVPNApplication (de.blinkt.openvpn.core): the Application that the
// VPN library's apps extend. The real one sets up the library's status logging; the stand-in has none. See README.
package de.blinkt.openvpn.core;

import android.app.Application;

public class ICSOpenVPNApplication extends Application {
}
