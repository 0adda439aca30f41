/*
 * Asks the server to reboot. The first execute call sends the request and moves to waiting; every
 * later call is taken as the server's reply and reports success.
 */
package com.welvibex.uploader.client.command;

import com.welvibex.uploader.common.Command;
import com.welvibex.uploader.common.ProtocolException;
import com.welvibex.uploader.common.Session;

/**
 * Requests the server to reboot.
 */
public class RebootCommand extends com.welvibex.uploader.client.CommandParser {

    /**
     * There is no finished state, so each call after the first reports SERVER_IS_REBOOTING and
     * sets success again.
     */
    private static final byte STATE_START = 1;
    private static final byte STATE_WAITING = 2;
    private byte state = STATE_START;

    public RebootCommand(Session session) {
        super(session);
    }

    public void execute() throws ProtocolException {

        if (state == STATE_START) {
            super.reportInfo("SETTING_REBOOT_CMD_TO_SERVER", "");
            // send request to server
            state = STATE_WAITING;
            super.getSession().handleCommand(this);
        } else {
            // message received from server
            super.reportSuccess("SERVER_IS_REBOOTING", "");
            super.setResult(Command.RESULT_SUCCESS);
        }
    }

    public int getCommandCode() {
        return 1;
    }

    public void cancel() throws ProtocolException {
        
    }
}
