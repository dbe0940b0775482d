/*
 * A LocalTerminal with no output-stream listener. The interpreter, arguments and environment list
 * pass straight through, so LocalTerminal's null and mutability rules still apply.
 */
package com.valmenex.terminal.transport.local.android;

import com.valmenex.terminal.transport.local2.LocalTerminal;
import com.valmenex.terminal.transport.model.ConnectionType;

import java.util.List;

public class AndroidLocalTerminal extends LocalTerminal {
    public AndroidLocalTerminal(ConnectionType config, String interpreter, String[] args, List<String> environments) {
        super(config, interpreter, args, environments, null);
    }
}
