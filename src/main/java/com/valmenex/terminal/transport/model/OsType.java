/*
 * Operating system labels a transport reports; TelnetTransport always reports Unknown.
 */
package com.valmenex.terminal.transport.model;

public enum OsType {
    Raspbian, Centos, OSX, Ubuntu, Openbsd, Netbsd, Freebsd, Suse, Redhat, Fedora, Mageia, Arch, Gentoo, Debian, Linux, Android, Unknown
}
