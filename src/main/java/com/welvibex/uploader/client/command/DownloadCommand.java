/*
 * Downloads one file from the server, either into a local file or into memory, by running a small
 * state machine across repeated execute calls. The first call parses the server file name and
 * optional local target, prepares a ChunkedFileWriter or a PacketBuffer, rewrites the parameters
 * into the request and hands the command to the session. Each later call handles one server
 * response whose fourth parameter is a one-byte status. Data responses are written or buffered and
 * then acknowledged by chunk index. A finished status or a complete writer ends the transfer
 * through finishDownload, while errors, cancel and the watchdog timeout go through abortDownload,
 * which removes any partly written local file.
 */
package com.welvibex.uploader.client.command;

import com.welvibex.uploader.client.CommandParser;
import com.welvibex.uploader.common.Command;
import com.welvibex.uploader.common.CommandParameter;
import com.welvibex.uploader.common.ProtocolException;
import com.welvibex.uploader.common.Session;
import com.welvibex.uploader.common.util.ByteCodec;
import com.welvibex.uploader.common.util.ChunkedFileWriter;
import com.welvibex.uploader.common.util.IdleTimer;
import com.welvibex.uploader.common.util.PacketBuffer;
import com.welvibex.uploader.common.util.TimeoutListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Implements TimeoutListener so the watchdog created for each download can call back onTimeout on
 * this command.
 */
public class DownloadCommand extends CommandParser implements TimeoutListener {

    private static final byte STATE_IDLE = 0;
    private static final byte STATE_DOWNLOADING = 1;
    private static final byte STATE_FAILED = 2;
    private static final byte STATE_COMPLETED = 3;

    /**
     * Moves from STATE_IDLE to STATE_DOWNLOADING once the request is sent, then to STATE_COMPLETED
     * or STATE_FAILED; execute has no case for those two, so later calls do nothing.
     */
    private byte state = STATE_IDLE;

    /**
     * After a successful setup exactly one of fileWriter and memoryBuffer is non-null, and
     * response handling tests them in that order to pick the file or the memory path.
     */
    private ChunkedFileWriter fileWriter = null;
    private PacketBuffer memoryBuffer = null;

    private IdleTimer watchdog = null;

    private int receivedPackets = 0;
    
    /**
     * Null selects the in-memory download; otherwise it is the file being written, which is also
     * the file abortDownload deletes.
     */
    private String localPath;

    public DownloadCommand(Session session) {
	super(session);
    }

    public void execute() throws ProtocolException {

	List params = getParameters();
	CommandParameter param;
	switch (state) {
	case STATE_IDLE:
	    if (params == null || params.size() < 1) {
		setResult(Command.RESULT_FAILURE);
		reportError("DOWNLOAD_FILE_COMMAND_USAGE",
			"Usage: download <" + " file name on server>"
				+ " [<local directory or filename>]", null);
		return;
	    }
	    try {

		param = (CommandParameter) params.get(0);
		String filename = new String(param.getData(), param.getOffset(), param
			.getLength(), "UTF-8");
		if (params.size() > 1) {
		    param = (CommandParameter) params.get(1);
		    localPath = new String(param.getData(), param.getOffset(),
			    param.getLength(), "UTF-8");
		}
		// A blank local target is treated like a missing one.
		if (localPath == null || (localPath != null && localPath.trim().length() == 0) ) {
		    localPath = null;
		    reportInfo("DOWNLOADING_FILE_FROM_SERVER", filename);
		    fileWriter = null;
		    memoryBuffer = new PacketBuffer();
		} else {
		    // A trailing separator means a directory: it is created and the last component of the
		    // server name is appended, so "out/" with "dir/sub/a.bin" gives lastIndex 7 and the
		    // target "out/a.bin".
		    if ( localPath.charAt(localPath.length()-1) == '/' || localPath.charAt(localPath.length()-1) == '\\') {

		        File file = new File(localPath);
		        file.mkdirs();
		        
		        int lastIndex = filename.lastIndexOf('/');
		        int lastIndexBackslash = filename.lastIndexOf('\\');
		        if ( lastIndexBackslash > lastIndex ) {
		            lastIndex = lastIndexBackslash;
		        }
		        
		        // A separator at index 0 is not stripped, so "/a.bin" is appended whole and gives
		        // "out//a.bin".
		        if ( lastIndex > 0 ) {
		            localPath += filename.substring(lastIndex+1, filename.length());
		        } else {
		            localPath += filename;
		        }
		    } else {
		        //It is file
                        int lastIndex = localPath.lastIndexOf('/');
                        // Backslash is searched only when the path has no '/'; "logs/x.bin"
                        // creates "logs/", while a bare "x.bin" creates no directory.
                        if ( lastIndex == -1 ) {
                            lastIndex = localPath.lastIndexOf('\\');
                        }
                        if ( lastIndex > 0 ) {
                            String dirPath = localPath.substring(0, lastIndex+1);
                            File dir = new File(dirPath);
                            dir.mkdirs();
                        }
		    }
		    reportInfo("DOWNLOADING_FILE_FROM_SERVER", filename);
		    try {
			// If the writer cannot be opened, the command fails and no request is sent.
			fileWriter = new ChunkedFileWriter(localPath,
				    System
					    .currentTimeMillis());
			memoryBuffer = null;
		    } catch (IOException ex) {
			reportError("CANNOT_WRITE_TO_FILE", 
				ex.getMessage(), ex);
			ex.printStackTrace();
			setResult(Command.RESULT_FAILURE);
			return;
		    }
		}
		state = STATE_DOWNLOADING;

		// The request carries a single parameter, the server file name encoded as UTF-8.
		params.clear();
		params.add(filename.getBytes("UTF-8"));
		setParameters(params);

		// set watchdog for unresponding server
		watchdog = new IdleTimer(
			this, /* packetTimeout */5*60*1000L);
		// The watchdog gets this command as listener and 5*60*1000 = 300000 ms, and it is started
		// only after the request has been handed to the session.
		receivedPackets = 0;
		getSession().handleCommand(this);
		watchdog.start();
	    } catch (UnsupportedEncodingException ex) {
		reportError("INTERNAL_CLIENT_ERROR",
			ex.getMessage(), ex);
		setResult(Command.RESULT_FAILURE);
		return;
	    }
	    break;

	case STATE_DOWNLOADING:
	    // The status is in parameter 3; data responses add the chunk index as a 4-byte int in
	    // parameter 4 and the payload in parameter 5.
	    param = (CommandParameter) params.get(3);
	    byte status = param.getData()[param.getOffset()];
	    // A status field that is not exactly one byte is reported as a hex dump and leaves the
	    // state as it is.
	    if (param.getLength() != 1) {
		reportError("UNKNOWN_RESPONSE_FROM_SERVER", com.welvibex.uploader.common.CommandParser.hexDump(
			param.getData(), param.getOffset(), param.getLength()), null);
		return;
	    }
	    // The optional parameter 4 holds the server's error text, decoded with the platform
	    // default charset rather than UTF-8.
	    if (status == Command.STATUS_INCORRECT_PARAMETERS[0]) {
		String msg = "\n";
		if (params.size() > 4) {
		    param = (CommandParameter) params.get(4);
		    msg += new String(param.getData(), param.getOffset(), param
			    .getLength());
		} else
		    msg += "NO ERROR MESSAGE AVAILABLE";
		reportError("SERVER_REPORTS_INCORRECT_PARAMETERS", msg, null);
		setResult(Command.RESULT_FAILURE);
		state = STATE_FAILED;
		abortDownload();

		return;
	    } else if (status == Command.STATUS_INTERNAL_ERROR[0]) {
		String msg = "";
		if (params.size() > 4) {
		    param = (CommandParameter) params.get(4);
		    msg += new String(param.getData(), param.getOffset(), param
			    .getLength());
		} else
		    msg += "NO ERROR MESSAGE AVAILABLE";
		reportError("INTERNAL_ERROR_ON_CLIENT_SIDE", msg, null);
		setResult(Command.RESULT_FAILURE);
		state = STATE_FAILED;
		abortDownload();

		return;
	    } else if (status == Command.STATUS_FINISHED[0]) {
                // In memory mode the buffered bytes become the success payload; in both modes
                // finishDownload then sends STATUS_FINISHED and reports success.
                if (fileWriter != null) {
                    // we have finished downloading
                    try {
                        fileWriter.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    reportSuccess("DOWNLOAD_SUCCESSFUL", "");
                } else if (memoryBuffer != null) {
                    java.io.ByteArrayOutputStream byteout = new ByteArrayOutputStream();
                    try {
                        memoryBuffer.writeTo(byteout);
                        reportSuccess("DOWNLOAD_COMMAND_FINISHED", byteout
                                .toByteArray());
                    } catch (Exception ex) {
                        reportError("CANNOT_WRITE_PACKETS_TO_STREAM", 
                                ex.getMessage(), ex);
                    }
                }

                finishDownload();
                return;
	    } else if (status == Command.STATUS_DATA[0]) {
		CommandParameter indexParam = (CommandParameter) params
			.get(4);
		int chunk = ByteCodec.readInt(indexParam.getData(),
			indexParam.getOffset());
		CommandParameter dataParam = (CommandParameter) params
			.get(5);

		// Follows the index sent by the server rather than a local count, so chunk 0 gives 1 and
		// the total chunk count is reported only on that packet.
		receivedPackets = chunk + 1;

		reportInfo("PROGRESS_INDICATOR", new Character('+'));

		if (fileWriter != null) {
		    try {
			fileWriter.writeChunk(dataParam.getData(), dataParam
				.getOffset(), dataParam.getLength());
			if (receivedPackets == 1) {
			    reportInfo("ALL_PACKETS_COUNT", new Integer(
                                    fileWriter.getChunkCount()));
			}

			// The ack repeats the received index: chunk 7 is acknowledged with PACKET_ACK followed
			// by writeInt(7) in a 4-byte array.
			params.clear();
			byte[] chunkBA = new byte[4];
			ByteCodec.writeInt(chunk, chunkBA, 0);
			params.add(Command.PACKET_ACK);
			params.add(chunkBA);

			// Once the writer reports completion, the ack built above is not sent, because
			// finishDownload replaces the parameters with STATUS_FINISHED.
			if (fileWriter.isComplete()) {
			    try {
				fileWriter.close();
			    } catch (Exception ex) {
				ex.printStackTrace();
			    }
			    finishDownload();
			    return;
			}

			watchdog.wake();
			getSession().handleCommand(this);
		    } catch (IOException ex) {
			reportError(
				"FILE_READ_EXCEPTION", ex
					.getMessage(), ex);
			// A write failure deletes the partial file through abortDownload.
			abortDownload();
		    }
		} else if (memoryBuffer != null) {
		    // A later chunk arriving once the buffer holds every packet ends the transfer with
		    // what is buffered, and no ack is sent for it.
		    if (chunk > 0 && !memoryBuffer.isIncomplete()) {
			java.io.ByteArrayOutputStream byteout = new ByteArrayOutputStream();
			try {
			    memoryBuffer.writeTo(byteout);
			    reportSuccess(
				    "DOWNLOAD_COMMAND_FINISHED", byteout
					    .toByteArray());
			} catch (Exception ex) {
			    reportError("CANNOT_WRITE_PACKETS_TO_STREAM", 
				    ex.getMessage(), ex);
			}
			finishDownload();
			return;
		    } else {
			// Each buffered packet is acknowledged with its index, as in file mode.
			memoryBuffer.addPacket(dataParam.getData(), dataParam.getOffset(),
				dataParam.getLength());

			params.clear();
			byte[] chunkBA = new byte[4];
			ByteCodec.writeInt(chunk, chunkBA, 0);
			params.add(Command.PACKET_ACK);
			params.add(chunkBA);

			watchdog.wake();
			getSession().handleCommand(this);
		    }
		}
	    } else {
		// Any other status is shown as hex and, like a malformed status, does not end the
		// download.
		reportError("UNKNOWN_RESPONSE_FROM_SERVER", com.welvibex.uploader.common.CommandParser.toHex(status),
			null);
		return;
	    }

	    break;
	}
    }

    public int getCommandCode() {
	return 3;
    }

    /**
     * Aborts first, so the partial file is gone and the state is FAILED before the timeout is
     * reported.
     */
    public void onTimeout() {
	abortDownload();
	reportError(
		"COMMAND_TIMEOUT", "", null);
    }

    /**
     * Stops the watchdog, marks the command successful and sends a final message whose only
     * parameter is STATUS_FINISHED.
     */
    private void finishDownload() {
	if (watchdog != null)
	    watchdog.interrupt();
	state = STATE_COMPLETED;
	setResult(Command.RESULT_SUCCESS);
	getParameters().clear();
	getParameters().add(Command.STATUS_FINISHED);
	getSession().handleCommand(this);

	reportSuccess("DOWNLOAD_SUCCESSFUL", "");
    }

    /**
     * Sends nothing to the server; it only fails the command locally, closes the writer before
     * deleting the local target (memory downloads have none) and stops the watchdog.
     */
    private void abortDownload() {
	setResult(Command.RESULT_FAILURE);
	state = STATE_FAILED;
	if (fileWriter != null) {
	    try {
		fileWriter.close();
	    } catch (Exception ex) {
		ex.printStackTrace();
	    }
	}
	if (localPath != null) {
	    File file = new File(localPath);
	    if (file.exists())
		file.delete();
	}
	// No watchdog yet when cancelled before the request was sent.
	if (watchdog != null)
	    watchdog.interrupt();
    }

    /**
     * Cancelling ends like a failure: the result is RESULT_FAILURE and the partial file is
     * deleted.
     */
    public void cancel() throws ProtocolException {
	abortDownload();
    }
}
