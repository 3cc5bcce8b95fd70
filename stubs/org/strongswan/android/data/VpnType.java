// Stand-in for strongSwan's VpnType (org.strongswan.android.data). See README.
package org.strongswan.android.data;

public enum VpnType {
    IKEV2_EAP
}
