/*
 * Encrypts or decrypts, in place, the fields of an object that carry the Encrypted annotation,
 * using the SecretStore given to the constructor. String fields are replaced by the store's
 * result, and annotated fields of any other type are walked recursively as nested objects. Both
 * methods return the same object cast to the requested class, or null when it is not an instance
 * of that class.
 */
package com.server.auditor.ssh.client.encryption;

import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.keystore.events.SecretStore;
import com.server.auditor.ssh.client.util.AppUtils;

import java.lang.reflect.Field;

public class FieldEncryptor {
    private final SecretStore encryptor;

    public FieldEncryptor(SecretStore encryptor) {
        this.encryptor = encryptor;
    }

    public <T> T encryptFields(Object o, Class<T> clazz) {
        if (clazz.isInstance(o)) {
            // getFields covers only public fields, including inherited ones. decryptFields instead
            // walks the declared fields of every class up the hierarchy.
            Field[] fields = o.getClass().getFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(Encrypted.class)) {
                    if (field.getType().equals(String.class)) {
                        try {
                            // A null field is encrypted as an empty string, so after encryption it
                            // is no longer null.
                            final String value = AppUtils.nullToEmpty((String) field.get(o));
                            String encryptedValue = encryptor.encryptValue(value);
                            if (encryptedValue == null) {
                                // Returning here leaves the fields processed earlier already
                                // encrypted on the object.
                                return null;
                            }
                            field.set(o, encryptedValue);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // The nested object is changed in place, so the return value is not
                            // needed. A null nested value is not an instance of its type and is
                            // skipped.
                            encryptFields(field.get(o), field.getType());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return clazz.cast(o);
        }
        return null;
    }


    public <T> T decryptFields(Object o, Class<T> clazz) {
        if (clazz.isInstance(o)) {

            for (Class current = o.getClass(); current != null; current = current.getSuperclass()) {
                Field[] declaredFields = current.getDeclaredFields();
                for (Field field : declaredFields) {
                    if (field.isAnnotationPresent(Encrypted.class)) {
                        try {
                            // Null fields are skipped. Fields this class cannot access make
                            // field.get throw IllegalAccessException, which is printed, and the
                            // field is left as is.
                            if (field.get(o) != null && !field.getType().equals(String.class)) {
                                decryptFields(field.get(o), field.getType());
                            } else if (field.get(o) != null) {
                                String value = String.valueOf(field.get(o));
                                String decryptedValue = encryptor.decryptValue(value);
                                // A null result means decryption failed, so the stored ciphertext
                                // is kept rather than overwritten.
                                if (decryptedValue != null) {
                                    field.set(o, decryptedValue);
                                }

                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return clazz.cast(o);
        }
        return null;
    }
}
