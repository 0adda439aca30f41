/*
 * Client side of a cancel request. The first execute call sends the request through the session.
 * The next call, made once the server replies, reports that processes were cancelled and marks
 * success.
 */
package com.welvibex.uploader.client.command;

import com.welvibex.uploader.common.Command;
import com.welvibex.uploader.common.ProtocolException;
import com.welvibex.uploader.common.Session;

/**
 * Cancels current process or operation running on the server, depending on what it is.
 */
public class CancelCommand extends com.welvibex.uploader.client.CommandParser {

    private static final byte STATE_START = 0;
    private static final byte STATE_FINISHED = 1;
    /**
     * The state values are 0, 3 and 1, so the command runs start, waiting, finished. Any call
     * after finishing only sets success again.
     */
    private static final byte STATE_WAITING = 3;
    private byte state = STATE_START;

    public CancelCommand(Session session) {
        super(session);
    }

    public void execute() throws ProtocolException {

        if (state == STATE_START) {
            super.reportInfo("SENDING_CANCEL_REQUEST", "");
            // send request to server
            state = STATE_WAITING;
            super.getSession().handleCommand(this);
        } else if (state == STATE_WAITING) {
            // message received from server
            super.reportSuccess("ALL_PROCESSES_CANCELLED", "");
            state = STATE_FINISHED;
            super.setResult(Command.RESULT_SUCCESS);
        } else {
            super.setResult(Command.RESULT_SUCCESS);
        }
    }

    public int getCommandCode() {
        return 4;
    }   

    /**
     * Left empty; this command holds no timer or stream that would need releasing.
     */
    public void cancel() throws ProtocolException {
        
    }
}
