/*
 * DEVICE STAND-IN: not part of the product. The firmware loader's FWL server that the stand-in plays
 * in fwl mode: one session at a time on TCP, frames read with the project's common.CommandParser, the
 * seven commands answered for real on the root folder, which plays the device's file system.
 */
package standin.fwl;

import com.welvibex.uploader.common.Command;
import com.welvibex.uploader.common.CommandParameter;
import com.welvibex.uploader.common.CommandParser;
import com.welvibex.uploader.common.Session;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FwlServer implements Session, Runnable
{
    private static final Map<Integer, Class<?>> COMMANDS = Map.of(1, Reboot.class, 2, UploadFileCommand.class,
            3, DownloadCommand.class, 4, Cancel.class, 5, StopFwl.class, 6, Exec.class, 7, UploadFwfCommand.class);

    private final File root;
    private final int port;
    private final Runnable onReboot;
    private final Map<String, Object> values = new HashMap<>();
    private ServerSocket server;
    private Socket socket;
    private OutputStream out;
    private CommandParser parser;
    private boolean reboot;
    /** The upload or download in progress, which cancel drops. */
    FwlCommand transfer;

    public FwlServer(File root, int port, Runnable onReboot)
    {
        this.root = root;
        this.port = port;
        this.onReboot = onReboot;
    }

    public void start() throws IOException
    {
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        new Thread(this, "FWL server " + port).start();
    }

    public void stop()
    {
        try
        {
            server.close();
        }
        catch (IOException e)
        {
        }
        reset();
    }

    public void run()
    {
        while (!server.isClosed())
        {
            try (Socket s = server.accept())
            {
                serve(s);
            }
            catch (IOException e)
            {
                if (!server.isClosed()) e.printStackTrace();
            }
            if (reboot)
            {
                reboot = false;
                onReboot.run();
            }
        }
    }

    /** Reads the session's frames and runs the command each one is for, until the session ends. */
    private void serve(Socket s) throws IOException
    {
        synchronized (this)
        {
            socket = s;
            out = new BufferedOutputStream(s.getOutputStream());
        }
        parser = new CommandParser(this, COMMANDS);
        transfer = null;
        InputStream in = s.getInputStream();
        byte[] buffer = new byte[CommandParser.BUFFER_SIZE];
        try
        {
            for (int n; (n = in.read(buffer)) >= 0; )
            {
                parser.appendLength(buffer, n);
                for (Command c; (c = parser.readCommand()) != null; )
                {
                    handleCommand(c);
                }
            }
        }
        catch (Exception e)
        {
            if (!s.isClosed()) System.out.println("FWL session ended: " + e);
        }
        finally
        {
            if (transfer != null) transfer.drop();
        }
    }

    /** Files are named relative to the root folder; ${utcs.root} stands for it. */
    File file(String name)
    {
        return new File(root, name.replace("${utcs.root}", ""));
    }

    File getRoot()
    {
        return root;
    }

    synchronized void send(int code, int peerId, List<Object> payload)
    {
        try
        {
            Command.writeFrame(out, code, peerId, Command.PENDING, payload);
        }
        catch (IOException e)
        {
            System.out.println("FWL reply not sent: " + e);
        }
    }

    /** Runs a command for a received frame; a new one is registered under the peer's id. */
    public void handleCommand(Command cmd)
    {
        CommandParameter id = (CommandParameter) cmd.getParameters().get(1);
        parser.getCommands().remove(cmd.getSerial(), cmd);
        parser.getCommands().put(Command.readInt(id.getData(), id.getOffset()), cmd);
        try
        {
            cmd.execute();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** Ends the session. */
    public synchronized void reset()
    {
        try
        {
            if (socket != null) socket.close();
        }
        catch (IOException e)
        {
        }
    }

    public synchronized void put(String key, Object value)
    {
        values.put(key, value);
    }

    public synchronized Object get(String key)
    {
        return values.get(key);
    }

    public CommandParser getParser()
    {
        return parser;
    }

    public synchronized boolean isReady()
    {
        return socket != null && !socket.isClosed();
    }

    /** 1: answers, ends the session and then goes back to application mode. */
    public static class Reboot extends FwlCommand
    {
        public Reboot(Session session)
        {
            super(session);
        }

        public int getCommandCode()
        {
            return 1;
        }

        void run(List<Object> payload)
        {
            reply(ACCEPTED);
            server().reboot = true;
            server().reset();
        }
    }

    /** 4: drops the transfer in progress. */
    public static class Cancel extends FwlCommand
    {
        public Cancel(Session session)
        {
            super(session);
        }

        public int getCommandCode()
        {
            return 4;
        }

        void run(List<Object> payload)
        {
            if (server().transfer != null) server().transfer.drop();
            reply(ACCEPTED);
        }
    }

    /** 5: ends the session. */
    public static class StopFwl extends FwlCommand
    {
        public StopFwl(Session session)
        {
            super(session);
        }

        public int getCommandCode()
        {
            return 5;
        }

        void run(List<Object> payload)
        {
            server().reset();
        }
    }

    /** 6: runs the command line in the root folder; on a non-zero exit the reply carries its output. */
    public static class Exec extends FwlCommand
    {
        public Exec(Session session)
        {
            super(session);
        }

        public int getCommandCode()
        {
            return 6;
        }

        void run(List<Object> payload) throws Exception
        {
            Process p = new ProcessBuilder("sh", "-c", text(payload.get(0))).directory(server().getRoot())
                    .redirectErrorStream(true).start();
            p.getOutputStream().close();
            byte[] output = p.getInputStream().readAllBytes();
            int exit = p.waitFor();
            if (exit == 0) reply(ACCEPTED);
            else reply(INTERNAL_ERROR, output.length > 0 ? output : ("exit value " + exit).getBytes());
        }
    }
}
