/*
 * Turns an entity of type T into the text shown for it in a picker row.
 */
package com.server.auditor.ssh.client.fragments.hostpicker;

public interface LabelFormatter<T> {

    public String toLabel(T entity);

}
