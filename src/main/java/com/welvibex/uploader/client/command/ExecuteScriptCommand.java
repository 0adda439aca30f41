/*
 * Sends one system command string to the server and interprets the single-byte status it replies
 * with. The first execute call checks for a parameter, re-encodes it as UTF-8 bytes as the sole
 * parameter, switches to waiting and hands itself to the session. The next call reads the status
 * at parameter index 3 and, on failure, an optional message at index 4. Outcomes are recorded with
 * setResult and reported through reportInfo, reportSuccess and reportError.
 */
package com.welvibex.uploader.client.command;

import com.welvibex.uploader.common.Command;
import com.welvibex.uploader.common.CommandParameter;
import com.welvibex.uploader.common.CommandParser;
import com.welvibex.uploader.common.ProtocolException;
import com.welvibex.uploader.common.Session;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Executes system command on server
 *
 * Parameters from client: <pre>
 *             Command
 * Server - client: return code: <pre>
 *             Status as byte
 *             Error message
 * </pre>
 */
public class ExecuteScriptCommand extends com.welvibex.uploader.client.CommandParser {

    private static final byte STATE_START = 0;
    private static final byte STATE_FINISHED = 1;
    private static final byte STATE_WAITING = 3;
    private byte state = STATE_START;

    public ExecuteScriptCommand(Session session) {
        super(session);
    }

    public void execute() throws ProtocolException {

        List parameters = super.getParameters();

        if (state == STATE_START) {

            // A null or empty parameter list ends the command at once with failure and a usage
            // message; nothing is sent.
            if (parameters == null || parameters.size() < 1) {
                // basic usage
                super.reportError("EXECUTE_SYSTEM_SCRIPT_COMMAND_USAGE", "usage: exec <batch file name or command name>", null);
                state = STATE_FINISHED;
                super.setResult(Command.RESULT_FAILURE);
            } else {
                // we have the command to execute
                try {
                    CommandParameter c = (CommandParameter) parameters.get(0);
                    // The parameter's byte range is decoded as UTF-8 and then re-encoded. As a
                    // result, the list that is sent holds a plain byte array rather than the
                    // original CommandParameter.
                    String command = new String(c.getData(), c.getOffset(), c.getLength(), "UTF-8");
                    super.reportInfo("EXECUTING_SYSTEM_SCRIPT_ON_SERVER",  "");
                    parameters.clear();
                    parameters.add(command.getBytes("UTF-8"));
                    // send command to server; the state is set first, as the reply may come at once
                    state = STATE_WAITING;
                    super.getSession().handleCommand(this);
                } catch (UnsupportedEncodingException ex) {
                    super.reportError("INTERNAL_CLIENT_ERROR", ex.getMessage(), ex);
                    state = STATE_FINISHED;
                    super.setResult(Command.RESULT_FAILURE);
                }
            }
        } else if (state == STATE_WAITING) {
            // Check return code of the script
            CommandParameter responseCode = (CommandParameter) parameters.get(3);
            byte code = responseCode.getData()[responseCode.getOffset()];
            // Only a one-byte status is interpreted. A longer one is reported as a hex dump and
            // ends the command with failure.
            if (responseCode.getLength() == 1) {
                // check operation code
                if (code == Command.ACCEPTED[0]) {
                    // work successful
                    super.reportSuccess("SCRIPT_SUCCESSFULLY_EXECUTED", "");
                    state = STATE_FINISHED;
                    super.setResult(Command.RESULT_SUCCESS);
                }
                else {
                    String message = "";
                    state = STATE_FINISHED;
                    super.setResult(Command.RESULT_FAILURE);

                    // The error text at index 4 is optional and is decoded with the platform
                    // default charset, unlike the UTF-8 used for the command. Without it, the
                    // fixed text "NO ERROR MESSAGE AVAILABLE" is reported.
                    if (parameters.size() > 4) {
                        CommandParameter errorMessage = (CommandParameter) parameters.get(4);
                        String err = new String(errorMessage.getData(), errorMessage.getOffset(), errorMessage.getLength());
                        message += err;
                    }
                    else {
                        message += "NO ERROR MESSAGE AVAILABLE";
                    }
                    super.reportError("INTERNAL_ERROR_ON_CLIENT_SIDE", message, null);
                }
            } else {
                super.reportError("UNKNOWN_RESPONSE_FROM_SERVER", CommandParser.hexDump(
                        responseCode.getData(), responseCode.getOffset(), responseCode.getLength()), null);
                state = STATE_FINISHED;
                super.setResult(Command.RESULT_FAILURE);
            }

        } else {
            // Calls made after the finished state set the result to success, whatever the earlier
            // outcome was.
            super.setResult(Command.RESULT_SUCCESS);
        }
    }

    public int getCommandCode() {
        return 6;
    }

    public void cancel() throws ProtocolException {
    }
}
