/*
 * Three forwarding kinds: Local, Remote and Dynamic, in ordinal order.
 */
package com.valmenex.terminal.transport.model;

public enum ForwardType {

    Local,
    Remote,
    Dynamic
}
