package com.valmenex.terminal.transport.telnet;

import org.apache.commons.net.telnet.TelnetOptionHandler;

// handler for telnet option 39 (NEW-ENVIRON)
public class TelnetOptions extends TelnetOptionHandler {

    public TelnetOptions(boolean initLocal, boolean initRemote, boolean acceptLocal, boolean acceptRemote) {
        // Registers as telnet option 39, NEW-ENVIRON, which TelnetNegotiator.sendUser fills in.
        super(39, initLocal, initRemote, acceptLocal, acceptRemote);
    }

}
