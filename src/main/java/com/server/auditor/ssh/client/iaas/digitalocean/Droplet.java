package com.server.auditor.ssh.client.iaas.digitalocean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A droplet of a DigitalOcean account: its name, its IPv4 networks and its tags.
 */
public class Droplet {
    long id;
    String name;
    Networks networks;
    List<String> tags = new ArrayList<>();

    static class Networks {
        List<Network> v4 = new ArrayList<>();
    }

    static class Network {
        @SerializedName("ip_address")
        String ipAddress;
        String type;
    }

    /**
     * The public IPv4 address, else the first one, else null.
     */
    String getAddress() {
        if (networks == null || networks.v4 == null || networks.v4.isEmpty()) {
            return null;
        }
        // A network of type "public" wins, whichever position it has.
        for (Network network : networks.v4) {
            if ("public".equals(network.type)) {
                return network.ipAddress;
            }
        }
        // Without a public network, the first one is used, e.g. a droplet with only a private
        // address.
        return networks.v4.get(0).ipAddress;
    }
}
