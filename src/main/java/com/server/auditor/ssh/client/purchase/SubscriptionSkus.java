/*
 * Holds the annual subscription product identifier as a mutable public static string.
 */
package com.server.auditor.ssh.client.purchase;

public class SubscriptionSkus {

    public static String annualSkuId = "annual_9.9";
}
