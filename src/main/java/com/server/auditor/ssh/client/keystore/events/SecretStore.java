/*
 * Encrypts string values and decrypts them back, both as strings.
 */
package com.server.auditor.ssh.client.keystore.events;

public interface SecretStore {
    String encryptValue(String valueToEncrypt);
    
    String decryptValue(String valueToDecrypt);
}
