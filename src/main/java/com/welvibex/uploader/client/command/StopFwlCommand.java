/*
 * Stops the server-side firmware loader in a single execute call. It sends the command, resets the
 * session without waiting for a reply, then reports the stop and sets success.
 */
package com.welvibex.uploader.client.command;

import com.welvibex.uploader.common.Command;
import com.welvibex.uploader.common.ProtocolException;
import com.welvibex.uploader.common.Session;

public class StopFwlCommand extends com.welvibex.uploader.client.CommandParser {

    public StopFwlCommand(Session session) {
        super(session);
    }

    public void execute() throws ProtocolException {

        super.reportInfo("STOPPING_FWL_SERVER", "");
        super.getSession().handleCommand(this);
        // Reset comes after handleCommand, so the stop request is handed to the session before the
        // session is reset.
        super.getSession().reset();
        super.reportInfo("FWL_CLIENT_STOPPED", "");
        super.setResult(Command.RESULT_SUCCESS);
    }

    public int getCommandCode() {
        return 5;
    }

    public void cancel() throws ProtocolException {
        // do nothing
    }

}
