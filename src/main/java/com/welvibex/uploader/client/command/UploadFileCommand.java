/*
 * Uploads a local file to the server in numbered chunks read by a ZipChunkReader, driven by
 * repeated execute calls. The first call validates the two file-name parameters, sends chunk 0
 * together with both names and starts an idle watchdog. Each later call handles the server's
 * status reply: it sends the chunk after the one acknowledged, restarts from chunk 0, finishes
 * with COMPLETED, or cancels with CANCEL. The state, the reader, packetIndex and the parameter
 * list carry over from one call to the next.
 */
package com.welvibex.uploader.client.command;

import com.welvibex.uploader.common.Command;
import com.welvibex.uploader.common.CommandParameter;
import com.welvibex.uploader.common.CommandParser;
import com.welvibex.uploader.common.ProtocolException;
import com.welvibex.uploader.common.Session;
import com.welvibex.uploader.common.util.ByteCodec;
import com.welvibex.uploader.common.util.IdleTimer;
import com.welvibex.uploader.common.util.TimeoutListener;
import com.welvibex.uploader.common.util.ZipChunkReader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Controls process of uploading file on server
 *
 * Parameters from client: <pre>
 * File to be uploaded ( absolute path )
 * New name on server ( absolute path )
 * </pre>
 * client - server: first data packet <pre>
 * File to be uploaded ( the same as in parameter )
 * File on server name ( the same as given parameter )
 * Data
 * </pre>
 * client - server: following data packets <pre>
 * Operation code ( STORE_FILE_DATA )
 * Data
 * </pre>
 */

public class UploadFileCommand extends com.welvibex.uploader.client.CommandParser implements TimeoutListener {

    /**
     * The lifecycle runs start, uploading, then complete or failed. In the complete and failed
     * states, execute falls to the default branch and does nothing.
     */
    private static final byte STATE_START = 0;
    private static final byte STATE_UPLOADING = 1;
    private static final byte STATE_FAILED = 2;
    private static final byte STATE_COMPLETE = 3;
    private byte state = STATE_START;
    private String localFileName;
    private String remoteFileName;
    private ZipChunkReader fileReader = null;
    private IdleTimer watchdogTimer = null;
    /**
     * Index of the next chunk to send, derived from the server's acknowledgement rather than
     * counted locally.
     */
    private int packetIndex = 0;

    public UploadFileCommand(Session session) {
        super(session);
    }

    /**
     * actions
     *
     * @throws ProtocolException
     */
    public void execute() throws ProtocolException {

        // Locks on this, the same monitor as the synchronized onTimeout. A watchdog timeout
        // therefore cannot run handleFailure in the middle of processing a reply.
        synchronized (this) {

            List parameters = super.getParameters();

            switch (state) {
                case STATE_START: {
                    // verify number of parameters
                    if (parameters == null || parameters.size() < 2) {
                        // basic usage
                        super.reportError("UPLOAD_FILE_COMMAND_USAGE", "Usage: upload < file name> < file name on server>", null);
                        // A missing or short parameter list fails at once; nothing is sent and no
                        // timer is created.
                        super.setResult(Command.RESULT_FAILURE);
                        break;
                    }

                    try {

                        // get local file name

                        CommandParameter p = (CommandParameter) parameters.get(0);
                        // Both names are decoded from their parameter byte ranges as UTF-8. The
                        // local name is checked and read here; the remote name is passed to the
                        // server as given.
                        localFileName = new String(p.getData(), p.getOffset(), p.getLength(), "UTF-8");

                        // get remote file name

                        p = (CommandParameter) parameters.get(1);
                        remoteFileName = new String(p.getData(), p.getOffset(), p.getLength(), "UTF-8");
                        super.reportInfo("UPLOADING_FILE_TO_SERVER", "'" + localFileName + "' -> '" + remoteFileName + "'");

                        // verify if file exists
                        File file = new File(localFileName);
                        // Only existence is checked. Any exception while opening or reading the
                        // file is caught below and reported as CANNOT_READ_FILE.
                        if (!file.exists()) {
                            super.reportError("FILE_DOES_NOT_EXIST", localFileName, null);
                            super.setResult(Command.RESULT_FAILURE);
                            break;
                        } else {
                            // prepare data packet

                            try {

                                // The reader is built with 9950 and reports its total chunk count
                                // up front. That count later decides when the last acknowledged
                                // chunk ends the upload.
                                fileReader = new ZipChunkReader(localFileName, 9950);
                                super.reportInfo("ALL_PACKETS_COUNT", new Integer(fileReader.getChunkCount()));
                                // The state moves to uploading before the send, so a reply
                                // processed during or after handleCommand is routed to the
                                // uploading branch.
                                state = STATE_UPLOADING;
                                byte chunk[] = fileReader.readChunk(0);
                                int chunkLength = fileReader.getBufferLength();
                                // The first packet carries the local name, the remote name and
                                // chunk 0 as three parameters. They replace the user's two name
                                // parameters in the same list.
                                parameters.clear();
                                parameters.add(localFileName.getBytes("UTF-8"));
                                parameters.add(remoteFileName.getBytes("UTF-8"));
                                parameters.add(new CommandParameter(0, chunkLength, chunk));
                                packetIndex = 0;
                                // The watchdog is created before the send but started only after
                                // handleCommand returns. Each later chunk calls wake on it, and
                                // handleSuccess or handleFailure interrupts it.
                                watchdogTimer = new IdleTimer(this, 300000L);

                                super.getSession().handleCommand(this);
                                watchdogTimer.start();

                            } catch (Exception ex) {
                                // An exception while opening or reading the first chunk, or during
                                // the send, ends the command with failure; no CANCEL is sent from
                                // this path.
                                ex.printStackTrace();
                                super.reportError("CANNOT_READ_FILE", localFileName + ": " + ex.getMessage(), ex);
                                super.setResult(Command.RESULT_FAILURE);
                                break;
                            }
                        }
                    } catch (UnsupportedEncodingException ex) {
                        super.reportError("UNKNOWN_ERROR_ON_CLIENT", ex.getMessage(), ex);
                        super.setResult(Command.RESULT_FAILURE);
                    }
                    break;
                }
                case STATE_UPLOADING: {
                    // verify data packet
                    CommandParameter responseCode = (CommandParameter) parameters.get(3);
                    // The server's status is a single byte in the fourth parameter of the reply. A
                    // longer status is reported as a hex dump and cancels the upload; for
                    // ACCEPTED, the progress is an int in the fifth parameter.
                    byte code = responseCode.getData()[responseCode.getOffset()];

                    // check number of bytes
                    if (responseCode.getLength() == 1) {
                        // check operation code
                        if (code == Command.PARAMETERS_INCORRECT[0]) {
                            super.reportError("UPLOAD_COMMAND_PARAMETERS_INCORRECT", "", null);
                            handleFailure();
                        } else if (code == Command.INTERNAL_ERROR[0]) {
                            // internal server error
                            super.reportError("INTERNAL_SERVER_ERROR", "", null);
                            handleFailure();
                        } else if (code == Command.COMPLETED[0]) {
                            // upload successful

                            handleSuccess();
                        } else if (code == Command.ACCEPTED[0]) {
                            CommandParameter progress = (CommandParameter) parameters.get(4);
                            // The server echoes the index of the chunk it stored, so the next
                            // chunk is that index plus one. For example, with 5 chunks an
                            // acknowledgement of 3 sends chunk 4. An acknowledgement of 4 gives 5,
                            // which is not below the count, so the upload completes.
                            packetIndex = ByteCodec.readInt(progress.getData(), progress.getOffset()) + 1;
                            // server is waiting for next data chunk
                            super.reportInfo("PROGRESS_INDICATOR", new Character('+'));
                            // Completion is decided here on the client; the server learns of it
                            // from the COMPLETED parameter that handleSuccess sends.
                            if (packetIndex >= fileReader.getChunkCount()) {
                                // last packet was acknowledged
                                handleSuccess();
                                break;
                            } else {
                                try {
                                    byte[] chunk = fileReader.readChunk(packetIndex);
                                    parameters.clear();
                                    // Later packets carry only the STORE_FILE_DATA operation code
                                    // and the chunk, unlike the first packet, which named both
                                    // files.
                                    parameters.add(Command.STORE_FILE_DATA);
                                    // set data
                                    int chunkLength = fileReader.getBufferLength();
                                    parameters.add(new CommandParameter(0, chunkLength, chunk));
                                    watchdogTimer.wake();
                                    super.getSession().handleCommand(this);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    super.reportError("FILE_READ_EXCEPTION", ex.getMessage(), ex);
                                    // stop process, send error "canceling"
                                    handleFailure();
                                }
                            }
                        } else {
                            // UPLOAD_NOT_FOUND makes the client start over: chunk 0 is resent in
                            // the first-packet layout with both names, and packetIndex returns to
                            // 0.
                            if (code == Command.UPLOAD_NOT_FOUND[0]) {
                                // restart upload from the first packet
                                try {
                                    byte[] chunk = fileReader.readChunk(0);
                                    int chunkLength = fileReader.getBufferLength();
                                    // prepare command
                                    parameters.clear();
                                    // set data
                                    parameters.add(localFileName.getBytes("UTF-8"));
                                    parameters.add(remoteFileName.getBytes("UTF-8"));
                                    parameters.add(new CommandParameter(0, chunkLength, chunk));
                                    packetIndex = 0;
                                    watchdogTimer.wake();
                                    super.getSession().handleCommand(this);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    super.reportError("FILE_READ_EXCEPTION", ex.getMessage(), ex);
                                    handleFailure();
                                }
                            } else {
                                // Any other one-byte code is reported in hex and cancels the
                                // upload.
                                super.reportError("UNKNOWN_RESPONSE_FROM_SERVER", CommandParser.toHex(code), null);
                                handleFailure();
                            }
                        }
                    } else {
                        super.reportError("UNKNOWN_RESPONSE_FROM_SERVER", CommandParser.hexDump(
                                responseCode.getData(), responseCode.getOffset(), responseCode.getLength()), null);
                        // send error "canceling"
                        handleFailure();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Stops the watchdog, records success and sends COMPLETED to the server before reporting.
     * Setting the state to complete turns later execute calls into no-ops.
     */
    private void handleSuccess() {
        if (watchdogTimer != null) {
            watchdogTimer.interrupt();
        }
        state = STATE_COMPLETE;
        super.setResult(Command.RESULT_SUCCESS);
        getParameters().clear();
        getParameters().add(Command.COMPLETED);
        super.getSession().handleCommand(this);
        super.reportSuccess("UPLOAD_SUCCESSFUL", "");
    }

    public int getCommandCode() {
        return 2;
    }

    // idle timer callback
    public synchronized void onTimeout() {
        // Runs under the same lock as execute. The CANCEL is sent before the timeout error is
        // reported.
        handleFailure();
        super.reportError("COMMAND_TIMEOUT", "", null);
    }

    /**
     * Common exit for every error: it records failure, stops the watchdog and replaces the
     * parameters with a lone CANCEL sent through the session.
     */
    private void handleFailure() {
        super.setResult(Command.RESULT_FAILURE);
        state = STATE_FAILED;
        if (watchdogTimer != null) {
            watchdogTimer.interrupt();
        }
        // send cancel process on server
        List p = super.getParameters();
        p.clear();
        p.add(Command.CANCEL);
        super.getSession().handleCommand(this);
    }

    /**
     * Cancelling from outside takes the same path, so the server also receives CANCEL.
     */
    public void cancel() throws ProtocolException {
        handleFailure();
    }
}
