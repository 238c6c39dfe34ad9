package obtatia.net;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** This server's addresses, read from its own network interfaces. */
public class XSNet {

    private String address(boolean lan) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (isIPv4(addr.getHostAddress()) && !addr.isLoopbackAddress() && !addr.isLinkLocalAddress()
                            && addr.isSiteLocalAddress() == lan) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Cannot Execute Properly");
        }
        return lan ? "127.0.0.1" : "";
    }

    /**
     * mode is not read.
     */
    public String myip(String mode) {
        return address(true);
    }

    public String getPublicIpAddress() {
        return address(false);
    }

    public boolean isIPv4(String host) {
        return host != null && host.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    }
}
