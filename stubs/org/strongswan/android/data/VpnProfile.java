// Stand-in for strongSwan's VpnProfile (org.strongswan.android.data): an IKEv2 profile, the setters this
// app calls and their getters. See README.
package org.strongswan.android.data;

public class VpnProfile {
    private String name;
    private String gateway;
    private String username;
    private String password;
    private String remoteId;
    private VpnType vpnType;
    private int flags;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getGateway() { return gateway; }
    public void setGateway(String gateway) { this.gateway = gateway; }
    /**
     * Username, password, remote id and flags have setters but, unlike strongSwan's class, no
     * getters here.
     */
    public void setUsername(String username) { this.username = username; }
    public void setPassword(String password) { this.password = password; }
    public void setRemoteId(String remoteId) { this.remoteId = remoteId; }
    public VpnType getVpnType() { return vpnType; }
    public void setVpnType(VpnType vpnType) { this.vpnType = vpnType; }
    public void setFlags(int flags) { this.flags = flags; }
}
