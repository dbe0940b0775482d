/*
 * Callbacks a billing helper fires once billing is set up and when a purchase completes.
 */
package com.server.auditor.ssh.client.purchase;

interface BillingListener {

    void onBillingInitialized();
    void onPurchaseCompleted();
}
