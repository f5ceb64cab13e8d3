/*
 * Holds the soft-switch addresses from the server and turns them into the XML for the engine's
 * connect call. validate accepts the result when any connector has an ip and a port, and toXMLBody
 * writes every connector followed by the p2p, control and nwgid elements.
 */
package com.synelix.sdk.core.setup;

import android.text.TextUtils;

import com.synelix.sdk.core.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Soft-switch addresses returned by the server: connector addresses (Clpss), the control
 * address, the P2P server and the network group id.
 */
public class SoftSwitch extends Response {

    /**
     * The getter returns this list itself, not a copy, so changes made through it show up in
     * validate and toXMLBody.
     */
    private final List<Clpss> softClpsses = new ArrayList<Clpss>();
    private String control;
    private String p2PServerPort;
    private String networkGroupId;

    public SoftSwitch() {
    }

    public void addSoftClpsses(Clpss clpss) {
        softClpsses.add(clpss);
    }

    public List<Clpss> getSoftClpsses() {
        return softClpsses;
    }

    public String getControl() {
        return control;
    }

    public void setControl(String control) {
        this.control = control;
    }

    public String getP2PServerPort() {
        return p2PServerPort;
    }

    public void setP2PServerPort(String p2PServerPort) {
        this.p2PServerPort = p2PServerPort;
    }

    public String getNetworkGroupId() {
        return networkGroupId;
    }

    public void setNetworkGroupId(String networkGroupId) {
        this.networkGroupId = networkGroupId;
    }

    /**
     * Usable when at least one connector has both an ip and a port.
     */
    public boolean validate() {
        // For connectors [ip null, port "1"] and [ip "a", port "2"] the second one gives true; an
        // empty list gives false.
        for (Clpss c : softClpsses) {
            if (!TextUtils.isEmpty(c.getIp()) && !TextUtils.isEmpty(c.getPort())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The addresses as the XML handed to the engine's connect call.
     */
    public String toXMLBody() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Switch>");
        // Every connector is written, even one without ip or port.
        for (Clpss c : softClpsses) {
            sb.append("<clpss><ip>").append(nullAsNil(c.getIp())).append("</ip><port>")
                    .append(nullAsNil(c.getPort())).append("</port></clpss>");
        }
        // Single values follow the connectors in a fixed order: p2p, control, nwgid. With one
        // connector and all three null, the body is
        // <Switch><clpss><ip>..</ip><port>..</port></clpss><p2p></p2p><control></control><nwgid></nwgid></Switch>.
        sb.append("<p2p>").append(nullAsNil(p2PServerPort)).append("</p2p>");
        sb.append("<control>").append(nullAsNil(control)).append("</control>");
        sb.append("<nwgid>").append(nullAsNil(networkGroupId)).append("</nwgid>");
        sb.append("</Switch>");
        return sb.toString();
    }

    private static String nullAsNil(String s) {
        // Null becomes "" so the element is written empty instead of containing the text "null".
        return s == null ? "" : s;
    }

    /**
     * One connector address.
     */
    public static class Clpss {
        private String ip;
        private String port;

        public Clpss() {
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }
    }
}
