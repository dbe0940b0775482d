package com.server.auditor.ssh.client.iaas.aws;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One instance of a DescribeInstances answer: its id, public address and name, and its tags.
 */
public class Ec2Instance {
    /**
     * Fields start empty, so an element missing from the answer leaves "" rather than null.
     */
    String instanceId = "";
    String ipAddress = "";
    String dnsName = "";
    /**
     * Keeps the tags in document order.
     */
    final Map<String, String> tags = new LinkedHashMap<>();
}
