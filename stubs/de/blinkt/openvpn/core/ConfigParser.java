// Stand-in for ics-openvpn's ConfigParser (de.blinkt.openvpn.core): a small working parser of the OpenVPN
// config text this app produces: proto, remote host [port] [proto], port, inline <ca> and <auth-user-pass>.
// Other directives are read and ignored. See README.
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import de.blinkt.openvpn.VpnProfile;

public class ConfigParser {
    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    private final List<String[]> remotes = new ArrayList<>();
    private String proto = "udp";
    private String port = "1194";
    private String ca;
    private String authUserPass;

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader in = new BufferedReader(reader);
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                String tag = line.substring(1, line.length() - 1);
                String body = readInline(in, tag);
                // Inline blocks other than ca and auth-user-pass, such as cert or key, are read
                // past and their bodies dropped, whereas the real parser keeps them on the
                // profile.
                if (tag.equals("ca")) {
                    ca = body;
                } else if (tag.equals("auth-user-pass")) {
                    authUserPass = body;
                }
                continue;
            }
            // Arguments are split on whitespace alone, so quoted or escaped arguments, which
            // OpenVPN and the real parser accept, come apart here.
            String[] args = line.split("\\s+");
            switch (args[0]) {
                case "proto":
                    proto = need(args, 2)[1];
                    break;
                case "port":
                    port = need(args, 2)[1];
                    break;
                case "remote":
                    remotes.add(need(args, 2));
                    break;
                default:
                    break;
            }
        }
    }

    private static String readInline(BufferedReader in, String tag) throws IOException, ConfigParseError {
        StringBuilder body = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().equals("</" + tag + ">")) {
                return body.toString().trim();
            }
            body.append(line).append('\n');
        }
        throw new ConfigParseError("No closing tag found for <" + tag + ">");
    }

    private static String[] need(String[] args, int count) throws ConfigParseError {
        if (args.length < count) {
            throw new ConfigParseError("Missing argument for " + args[0]);
        }
        return args;
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        if (remotes.isEmpty()) {
            throw new ConfigParseError("No remote in config");
        }
        VpnProfile profile = new VpnProfile();
        List<Connection> connections = new ArrayList<>();
        for (String[] remote : remotes) {
            Connection c = new Connection();
            c.mServerName = remote[1];
            c.mServerPort = remote.length > 2 ? remote[2] : port;
            c.mUseUdp = !(remote.length > 3 ? remote[3] : proto).startsWith("tcp");
            connections.add(c);
        }
        profile.mConnections = connections.toArray(new Connection[0]);
        profile.mCaFilename = ca;
        if (authUserPass != null) {
            String[] userPass = authUserPass.split("\n");
            profile.mUsername = userPass[0].trim();
            profile.mPassword = userPass.length > 1 ? userPass[1].trim() : "";
        }
        return profile;
    }
}
