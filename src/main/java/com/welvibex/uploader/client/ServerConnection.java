package com.welvibex.uploader.client;

import com.welvibex.uploader.client.command.CancelCommand;
import com.welvibex.uploader.client.command.DownloadCommand;
import com.welvibex.uploader.client.command.ExecuteScriptCommand;
import com.welvibex.uploader.client.command.RebootCommand;
import com.welvibex.uploader.client.command.StopFwlCommand;
import com.welvibex.uploader.client.command.UploadFileCommand;
import com.welvibex.uploader.common.Command;
import com.welvibex.uploader.common.CommandParser;
import com.welvibex.uploader.common.ProtocolException;
import com.welvibex.uploader.common.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Session with the FWL server over TCP.
 * <p>
 * start() connects on a thread of its own, which then receives: it appends what arrives to the
 * parser and runs execute() of each command a frame is for; a frame for a command this side never
 * sent goes to the callback's handleUnexpectedCommand. handleCommand() turns a command into its
 * frame at once and hands it to the sender thread, which writes the frames and runs the queued
 * commands in order.
 * <p>
 * States: 0 idle, 1 connecting, 2 connected, 3 closed or failed. The connect timeout limits the
 * time spent trying to connect; 0 means no limit (until stop()), a negative value one attempt.
 */
public class ServerConnection implements Session {

  public static final int STATE_IDLE = 0;
  public static final int STATE_CONNECTING = 1;
  public static final int STATE_CONNECTED = 2;
  public static final int STATE_CLOSED = 3;

  /**
   * At most this many milliseconds per connect attempt; a failed attempt is followed by a 500 ms
   * pause.
   */
  private static final int ATTEMPT_TIMEOUT = 2000;

  private int port;
  private InetAddress address;
  private long connectTimeout;
  private volatile int state = STATE_IDLE;
  private ClientCallback callback;
  private Socket socket;
  private CommandParser parser;
  private Map values = new HashMap();
  private Set sent = new HashSet();
  private Sender sender = new Sender();

  /**
   * The host is resolved here, so an unknown host throws here rather than in start(). Codes 1 to 6
   * tell the parser which command class a frame builds.
   */
  public ServerConnection(int port, String host, long connectTimeout) throws IOException {
    this.port = port;
    this.address = InetAddress.getByName(host);
    this.connectTimeout = connectTimeout;
    Map classes = new HashMap();
    classes.put(new Integer(1), RebootCommand.class);
    classes.put(new Integer(2), UploadFileCommand.class);
    classes.put(new Integer(3), DownloadCommand.class);
    classes.put(new Integer(4), CancelCommand.class);
    classes.put(new Integer(5), StopFwlCommand.class);
    classes.put(new Integer(6), ExecuteScriptCommand.class);
    parser = new CommandParser(this, classes);
  }

  public void setCallback(ClientCallback aCallback) {
    callback = aCallback;
  }

  /** Connects and receives on a thread of its own. */
  public void start() {
    // The state is set before the thread starts, so isAlive() is true at once and stop() can end
    // the connect loop.
    state = STATE_CONNECTING;
    Thread receiver = new Thread("ServerConnection " + address.getHostAddress() + ":" + port) {
      public void run() {
        if (connect()) receive();
      }
    };
    receiver.setDaemon(true);
    receiver.start();
  }

  private boolean connect() {
    // The deadline is only used when connectTimeout is positive.
    long end = System.currentTimeMillis() + connectTimeout;
    while (state == STATE_CONNECTING) {
      Socket s = new Socket();
      try {
        long left = end - System.currentTimeMillis();
        s.connect(new InetSocketAddress(address, port),
            connectTimeout > 0 ? (int) Math.max(1, Math.min(left, ATTEMPT_TIMEOUT)) : ATTEMPT_TIMEOUT);
        // stop() may have run while connecting; a closed session is not revived, the new socket is
        // closed instead.
        synchronized (this) {
          if (state != STATE_CONNECTING) {
            s.close();
            return false;
          }
          socket = s;
          state = STATE_CONNECTED;
        }
        // The sender starts only after the socket is set, since run() takes its output stream.
        sender.start();
        if (callback != null) callback.onOpen();
        return true;
      } catch (IOException e) {
        try {
          s.close();
        } catch (IOException e1) {
        }
        // Negative timeout: one attempt. Positive: retry until the deadline. Zero: retry until
        // stop() changes the state.
        if (connectTimeout < 0 || (connectTimeout > 0 && System.currentTimeMillis() >= end)) break;
        try {
          Thread.sleep(500);
        } catch (InterruptedException e1) {
          break;
        }
      }
    }
    // After stop() the state is already closed, so fail() stays silent and the callback is not
    // told.
    fail();
    return false;
  }

  private void receive() {
    try {
      InputStream in = socket.getInputStream();
      byte[] buffer = new byte[CommandParser.BUFFER_SIZE];
      int n;
      while ((n = in.read(buffer)) >= 0) {
        // Every command the parser can complete from the bytes so far is handled before the next
        // read.
        parser.appendLength(buffer, n);
        Command cmd;
        while ((cmd = parser.readCommand()) != null) {
          boolean ours;
          // The set is shared with register() on other threads.
          synchronized (sent) {
            ours = sent.contains(cmd);
          }
          if (!ours) {
            if (callback != null) callback.handleUnexpectedCommand(cmd);
          } else {
            try {
              // A failing command is printed and does not end the session.
              cmd.execute();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }
    } catch (Exception e) {
      // A read failure after a deliberate close is expected, so it is printed only while still
      // connected.
      if (state == STATE_CONNECTED) e.printStackTrace();
    }
    fail();
  }

  /** Ends the session after a failure or a loss of the connection, telling the callback. */
  private void fail() {
    boolean open;
    // Only the caller that moves the state to closed closes the sender and reports, so
    // onConnectionFailed fires at most once.
    synchronized (this) {
      open = state != STATE_CLOSED;
      state = STATE_CLOSED;
    }
    if (open) {
      sender.close();
      if (callback != null) callback.onConnectionFailed();
    }
  }

  /** Ends the session: the frames handed over so far are still sent, then the socket closes. */
  public void closeConnection() {
    synchronized (this) {
      // Closing here never calls the callback; a later fail() finds the state closed and stays
      // silent.
      state = STATE_CLOSED;
    }
    sender.close();
  }

  public void stop() {
    closeConnection();
  }

  public void reset() {
    closeConnection();
  }

  public int getState() {
    return state;
  }

  public boolean isAlive() {
    return state == STATE_CONNECTING || state == STATE_CONNECTED;
  }

  public boolean isReady() {
    return state == STATE_CONNECTED;
  }

  public long getConnectTimeout() {
    return connectTimeout;
  }

  public synchronized void put(String aKey, Object aValue) {
    values.put(aKey, aValue);
  }

  public synchronized Object get(String aKey) {
    return values.get(aKey);
  }

  public CommandParser getParser() {
    return parser;
  }

  /** Registers the command, so that the replies reach it, and sends its frame. */
  public void handleCommand(Command cmd) {
    // Registered before the frame is queued, so a fast reply already finds the command in sent.
    register(cmd);
    ByteArrayOutputStream frame = new ByteArrayOutputStream();
    try {
      // The frame is built on the caller's thread; frames leave in the order handleCommand was
      // called.
      Command.writeFrame(frame, cmd.getCommandCode(), cmd.getSerial().intValue(), cmd.getStatus(),
          cmd.getParameters());
    } catch (IOException e) {
      // not thrown by a ByteArrayOutputStream
    }
    sender.add(frame.toByteArray());
    sender.wake();
  }

  /** Runs the command now: its first step sends it. */
  public void sendCommand(Command cmd) {
    register(cmd);
    try {
      cmd.execute();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void register(Command cmd) {
    // The parser's registrations are guarded by CommandParser.lock, the same lock removeFinished()
    // takes.
    synchronized (CommandParser.lock) {
      parser.register(cmd);
    }
    synchronized (sent) {
      sent.add(cmd);
    }
  }

  /** Brackets a command that its caller runs: begin registers it, end drops finished commands. */
  public CommandMonitor getCommandMonitor() {
    return new CommandMonitor();
  }

  /** Registers a command that its caller runs. */
  public CommandMonitor getCommandExecutor() {
    return new CommandMonitor();
  }

  /** The sender also runs the commands added to it, in order with the frames. */
  public Sender getCommandQueue() {
    return sender;
  }

  public Sender getSender() {
    return sender;
  }

  /**
   * begin and execute only register the command; the caller runs it. end drops the finished ones
   * from the parser.
   */
  public class CommandMonitor {

    public void begin(Command cmd) {
      register(cmd);
    }

    public void execute(Command cmd) {
      register(cmd);
    }

    public void end() {
      synchronized (CommandParser.lock) {
        parser.removeFinished();
      }
    }
  }

  /** Writes the frames handed to it and runs the commands queued on it, in order. */
  public class Sender extends Thread {

    private final LinkedList items = new LinkedList();
    private boolean closing;

    Sender() {
      super("ServerConnection sender");
      setDaemon(true);
    }

    /** Queues a command that the connection runs itself. */
    public boolean add(Command cmd) {
      // Registered when queued, so replies that arrive before it runs still reach it.
      register(cmd);
      return add((Object) cmd);
    }

    synchronized boolean add(Object item) {
      items.add(item);
      notifyAll();
      return true;
    }

    /** Sends what is waiting. */
    public synchronized void wake() {
      notifyAll();
    }

    synchronized void close() {
      closing = true;
      notifyAll();
      // isAlive() here is the thread's own. A sender that never started never closes the socket
      // itself, so it is closed here.
      if (!isAlive()) closeSocket();
    }

    public void run() {
      try {
        OutputStream out = socket.getOutputStream();
        while (true) {
          Object item;
          synchronized (this) {
            // Items queued before close() still go out; the loop ends only when the queue is empty
            // and closing is set.
            while (items.isEmpty() && !closing)
              wait();
            if (items.isEmpty()) break;
            item = items.removeFirst();
          }
          // A queued command runs on this thread, between the frames queued before and after it.
          if (item instanceof Command) {
            try {
              ((Command) item).execute();
            } catch (ProtocolException e) {
              e.printStackTrace();
            }
          } else {
            out.write((byte[]) item);
            out.flush();
          }
        }
      } catch (Exception e) {
        if (state == STATE_CONNECTED) e.printStackTrace();
      }
      // Closing the socket also makes the receiver's blocked read throw, so both threads reach
      // fail().
      closeSocket();
      fail();
    }

    private void closeSocket() {
      try {
        if (socket != null) socket.close();
      } catch (IOException e) {
      }
    }
  }
}
