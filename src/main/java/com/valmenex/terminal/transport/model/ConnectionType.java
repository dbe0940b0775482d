/*
 * Connection kinds; a transport passes its kind to its base class.
 */
package com.valmenex.terminal.transport.model;

public enum ConnectionType {
    SSH, Local, Telnet, MOSH
}
