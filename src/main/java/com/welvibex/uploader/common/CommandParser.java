/*
 * Accumulates incoming bytes and splits them into command frames: a start-marker byte,
 * length-prefixed parameters separated by one byte each, and an end-marker byte. readCommand first
 * drops the frame it returned last time, then returns a command, or null while the frame is still
 * incomplete. Parameters 0 to 2 carry type, id and result. A positive id reuses a command from the
 * commands map; otherwise one is built reflectively from commandClasses, with the session as its
 * constructor argument, and stored by serial.
 */
package com.welvibex.uploader.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommandParser {

  /**
   * Static, so every parser instance also serializes readCommand on this one monitor, besides its
   * own instance lock.
   */
  public static Object lock = new Object();
  public static final byte STATE_IDLE = 0;
  public static final byte STATE_READY = 1;
  public static final byte STATE_DONE = 2;
  public static final int BUFFER_SIZE = 10000;

  private byte[] buffer; // in-coming data buffer
  private int size; // data size in buffer
  private int position; // current position in buffer
  private Map commands = new HashMap();
  private Map commandClasses = new HashMap();
  /**
   * Constructor signature (Session) and its argument, used for every reflectively created command;
   * both are fixed in the constructor.
   */
  private Class[] ctorParamTypes = new Class[1];
  private Object[] ctorArgs;

  public CommandParser(Session aSession, Map commandClasses) {
    ctorParamTypes[0] = Session.class;
    ctorArgs = new Object[1];
    ctorArgs[0] = aSession;
    buffer = new byte[BUFFER_SIZE];
    this.commandClasses = commandClasses;
  }

  /**
   * Appends data to buffer. Synchronized on this CommandParser.
   * 
   * @param b the new data
   */
  public synchronized void append(byte[] b) {
    appendLength(b, b.length);
  }

  /**
   * Length is clamped to 0..b.length, so a negative length appends nothing. When free space is
   * short, the buffer is replaced by one exactly large enough: capacity 10000, size 9990 and
   * length 20 give 10010.
   */
  public synchronized void appendLength(byte[] b, int length) {
    if (length < 0) {
      length = 0;
    } else if (length > b.length) {
      length = b.length;
    }

    if (buffer.length - size < length) {
      byte[] newBuffer = new byte[size + length];
      if (size > 0) {
        System.arraycopy(buffer, 0, newBuffer, 0, size);
      }
      buffer = newBuffer;
    }
    System.arraycopy(b, 0, buffer, size, length);
    size += length;
  }

  /**
   * Reads next command from buffer. Synchronized on this CommandParser, as
   * append is, and on CommandParser.lock for the commands.
   * 
   * @exception UploadException if the command parameters are missing
   * @exception ProtocolException if the data is malformed or the command
   *              cannot be created
   * @return the new command, or null if more data is needed
   */
  public synchronized Command readCommand() throws UploadException, ProtocolException {
    int startPtr = 0;
    int phase = 0;

    // Removes the bytes of the frame returned by the previous call, so scanning always starts at
    // index 0.
    discardConsumed();

    synchronized (lock) {
      List params = new ArrayList();

      while (position < size) {
        if (phase == 0) { // expecting command start marker
          if (buffer[position] != Command.START_MARKER[0]) {
            System.out
                .println("Command beginning marker expected. Incorrect data received");
            System.out.println(hexDump(buffer, 0, 1000));
            throw new ProtocolException(
                "Command beginning marker expected. Incorrect data received");
          }
          startPtr = position;
          phase = 1;
        } else {
          // At most four bytes are left, which is not enough for the 4-byte length plus the byte
          // after it.
          if (position >= size - 4) {
            break;
            // Wait for next portion of data
          }
          int parLen = Command.readInt(buffer, position); // param length
          position += 4;
          // Breaks unless the parameter and the byte after it are both buffered, which keeps the
          // end-marker check below in range. A negative length never breaks here, because size -
          // parLen then exceeds size; it is rejected below, so parLen -1 throws ProtocolException.
          if (position >= size - parLen) break; // Wait for next portion of
          // data
          if ((position >= 0) && (parLen >= 0)) {
            params.add(new CommandParameter(position, parLen, buffer));
            position += parLen;
          } else {
            System.out
                .println("Internal error in CommandExecutor. currentPtr_="
                    + position + ", param length: " + parLen);
            System.out.println(hexDump(buffer, 0, 1000));
            throw new ProtocolException("Incorrect parameter length: " + parLen);
          }
        }

        // Check for end-of-command
        if (buffer[position] == Command.END_MARKER[0]) {
          // The end marker completes the frame, and position moves past it so the next call
          // discards exactly this frame.
          phase = 2;
          position++;
          break;
        } else {
          // Not the end marker: this separator byte is skipped and the next length is read.
          position++;
        }
      }

      if (phase == 2) { // end-of-command reached
        if (params == null || params.size() < 1) {
          throw new UploadException("Command parameters cannot be null");
        }

        if (params.get(0) == null) {
          throw new UploadException("Command type (parameter 0) cannot be null");
        }
        CommandParameter p = (CommandParameter) params.get(0);

        int commandType = Command.readInt(p.getData(), p.getOffset());
        Integer commandId = null;
        if (params.size() >= 2 && params.get(1) != null) {
          p = (CommandParameter) params.get(1);
          commandId = new Integer(Command.readInt(p.getData(), p.getOffset()));
        } else {
          commandId = new Integer(0);
        }
        int result = 0;
        if (params.size() >= 3 && params.get(2) != null) {
          p = (CommandParameter) params.get(2);
          result = Command.readInt(p.getData(), p.getOffset());
        }

        Command commandInstance = null;
        // Only a positive id reuses a registered command; id 0 or an unknown id creates a new one.
        if (commandId != null && commandId.intValue() > 0) commandInstance = (Command) commands
            .get(commandId);
        if (commandInstance == null) {
          // An unregistered type gives a null class, and the resulting NullPointerException is
          // wrapped in ProtocolException like any other reflection failure.
          Class c = (Class) commandClasses.get(new Integer(commandType));
          try {
            commandInstance = (Command) c.getConstructor(ctorParamTypes)
                .newInstance(ctorArgs);
          } catch (Exception e) {
            throw new ProtocolException(e);
          }
          commands.put(commandInstance.getSerial(), commandInstance);
        }

        commandInstance.setResult(result);
        commandInstance.setParameters(params);

        return commandInstance;
      }

      // Wait for next portion of data
      if (startPtr > 0) discard(startPtr);
      // The frame is incomplete, so position goes back to 0 and the whole frame is parsed again
      // once more data has been appended.
      position = 0;
      return null;
    }
  } // readCommand()

  /**
   * Removes commands whose state is not {@link Command#PENDING}
   * 
   */
  public void removeFinished() {
    // Keys are gathered first and removed afterwards, because removing entries while iterating the
    // entry set would throw ConcurrentModificationException.
    Set finishedKeys = null;
    Iterator keyIter = commands.entrySet().iterator();
    while (keyIter.hasNext()) {
      Map.Entry entry = (Map.Entry) keyIter.next();
      Command command = (Command) entry.getValue();
      if (command.getStatus() != Command.PENDING) {
        if (finishedKeys == null) finishedKeys = new HashSet();
        finishedKeys.add(entry.getKey());
      }
    }
    if (finishedKeys != null) {
      keyIter = finishedKeys.iterator();
      while (keyIter.hasNext())
        commands.remove(keyIter.next());
    }
  }

  public Map getCommands() {
    return commands;
  }

  /**
   * Ignores a null serial and keeps the first command registered under a serial; later duplicates
   * are dropped.
   */
  public void register(Command aCmd) {
    Integer serial = aCmd.getSerial();
    if (serial != null && commands.get(serial) == null)
      commands.put(serial, aCmd);
  }

  private void discardConsumed() {
    discard(position);
  }

  private void discard(int length) {
    for (int i = length; i < size; i++) {
      buffer[i - length] = buffer[i];
    }
    size -= length;
    position = 0;
  }

  /**
   * Formats len bytes from offs as unpadded lowercase hex joined by commas, so 0x0A, 0xFF give
   * "a,ff"; len 0 gives an empty string.
   */
  public static String hexDump(byte[] dump, int offs, int len) {
    if (dump == null) {
      return "NULL";
    }
    StringBuffer buf = new StringBuffer();
    for (int i = offs; i < offs + len; i++) {
      buf.append(toHex(dump[i]));
      buf.append(",");
    }
    if (buf.length() > 0) {
      buf.setLength(buf.length() - 1);
    }
    return buf.toString();
  }

  public static int toUnsigned(byte b) {
    return b & 0xff;
  }

  public static String toHex(byte b) {
    return Integer.toHexString(toUnsigned(b));
  }

}
