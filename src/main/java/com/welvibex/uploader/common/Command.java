package com.welvibex.uploader.common;

import com.welvibex.uploader.common.util.ByteCodec;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Base of every command that crosses between the client and the FWL server.
 * <p>
 * A frame is the START byte, then per parameter its length as int32 (little-endian, as
 * {@link ByteCodec}) and its data, followed by a separator byte, or by the END byte after the
 * last one. Parameter [0] is the command code, [1] the command's serial, [2] its result; the
 * payload follows. A reply echoes [0], [1] and [2]; its status byte is [3].
 */
public abstract class Command {

  /**
   * Frame delimiters; a separator byte sits between parameters.
   */
  public static final byte[] START_MARKER = { 0x02 };
  public static final byte[] END_MARKER = { 0x03 };
  private static final byte SEPARATOR = 0x1F;

  // codes of the upload direction
  public static final byte[] ACCEPTED = { 0x10 };
  public static final byte[] COMPLETED = { 0x11 };
  public static final byte[] PARAMETERS_INCORRECT = { 0x12 };
  public static final byte[] INTERNAL_ERROR = { 0x13 };
  public static final byte[] UPLOAD_NOT_FOUND = { 0x14 };
  public static final byte[] CANCEL = { 0x15 };
  public static final byte[] STORE_FILE_DATA = { 0x16 };

  // codes of the download direction
  public static final byte[] PACKET_ACK = { 0x20 };
  public static final byte[] STATUS_DATA = { 0x21 };
  public static final byte[] STATUS_FINISHED = { 0x22 };
  public static final byte[] STATUS_INCORRECT_PARAMETERS = { 0x23 };
  public static final byte[] STATUS_INTERNAL_ERROR = { 0x24 };

  /** No result yet. */
  public static final int PENDING = 0;
  public static final int RESULT_SUCCESS = 1;
  public static final int RESULT_FAILURE = 2;
  public static final int STATUS_SUCCESS = RESULT_SUCCESS;
  public static final int STATUS_ERROR = RESULT_FAILURE;

  /**
   * Shared by all commands and guarded by the class lock; the first command gets serial 1. Past
   * Integer.MAX_VALUE the increment wraps to negative.
   */
  private static int lastSerial = 0;

  private final Session session;
  private final Integer serial;
  private List parameters;
  private int result = PENDING;
  private CommandListener listener;
  private String lastError;

  public Command(Session aSession) {
    session = aSession;
    synchronized (Command.class) {
      serial = Integer.valueOf(++lastSerial);
    }
  }

  /** Runs the command's next step: the first call starts it, later calls handle the replies. */
  public abstract void execute() throws ProtocolException;

  /** The command's code, parameter [0] of its frames. */
  public abstract int getCommandCode();

  public static int readInt(byte[] buffer, int offset) {
    return ByteCodec.readInt(buffer, offset);
  }

  /**
   * Writes one frame. Each element of <code>payload</code> (may be null) is a byte[] or a
   * {@link CommandParameter}.
   */
  public static void writeFrame(OutputStream out, int code, int serial, int result, List payload)
      throws IOException {
    // Code, serial and result always come first, so a null or empty payload still gives a
    // three-parameter frame. One 5-byte payload array gives 1 + 3 × (4+4+1) + (4+5+1) = 38 bytes.
    int count = 3 + (payload == null ? 0 : payload.size());
    out.write(START_MARKER[0]);
    for (int i = 0; i < count; i++) {
      byte[] data;
      int offset = 0;
      int length;
      if (i < 3) {
        data = new byte[4];
        ByteCodec.writeInt(i == 0 ? code : i == 1 ? serial : result, data, 0);
        length = 4;
      } else if (payload.get(i - 3) instanceof CommandParameter) {
        CommandParameter p = (CommandParameter) payload.get(i - 3);
        data = p.getData();
        offset = p.getOffset();
        length = p.getLength();
      } else {
        data = (byte[]) payload.get(i - 3);
        length = data.length;
      }
      byte[] lengthBytes = new byte[4];
      ByteCodec.writeInt(length, lengthBytes, 0);
      out.write(lengthBytes);
      out.write(data, offset, length);
      // count is at least 3, so the END byte is always written, after the last parameter.
      out.write(i == count - 1 ? END_MARKER[0] : SEPARATOR);
    }
    out.flush();
  }

  public Session getSession() {
    return session;
  }

  public Integer getSerial() {
    return serial;
  }

  public List getParameters() {
    return parameters;
  }

  public void setParameters(List aParameters) {
    parameters = aParameters;
  }

  /**
   * Wakes waitForCompletion; setting PENDING again leaves the waiters blocked.
   */
  public synchronized void setResult(int aResult) {
    result = aResult;
    notifyAll();
  }

  public synchronized int getStatus() {
    return result;
  }

  public void setListener(CommandListener aListener) {
    listener = aListener;
  }

  /** Throws the last reported error if the command failed. */
  public void checkResult() throws ProtocolException {
    if (getStatus() == STATUS_ERROR) {
      // A failure with no reportError before it gives a ProtocolException with a null message.
      throw new ProtocolException(lastError);
    }
  }

  /** Blocks while the command is pending. */
  public synchronized void waitForCompletion() throws ProtocolException {
    while (result == PENDING) {
      try {
        wait();
      } catch (InterruptedException e) {
        // By the time InterruptedException arrives, the thread's interrupt status is cleared.
        throw new ProtocolException(e);
      }
    }
  }

  public void reportInfo(String key, Object value) {
    if (listener != null) listener.onReceived(this, key, value);
  }

  public void reportSuccess(String key, Object value) {
    if (listener != null) listener.onSent(this, key, value);
  }

  public void reportError(String key, String message, Exception e) {
    // Key "upload.failed" with message "timeout" gives "upload.failed: timeout"; a null or empty
    // message gives just the key.
    lastError = message == null || message.length() == 0 ? key : key + ": " + message;
    if (listener != null) listener.onFailure(this, key, message, e);
  }
}
