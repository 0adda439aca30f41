/*
 * Runs an interactive console session against a firmware uploader server: main reads the host and
 * port options, and the constructor opens a ServerConnection, waits for it to connect, then reads
 * command lines from standard input while the connection is alive. Each line is parsed into a
 * command and bracketed by the connection's command monitor. It is executed with this object as
 * listener, and the sender is woken. The loop then polls until the command leaves the pending
 * state, so the prompt handles one command at a time. Results come back through the listener
 * callbacks, which print them.
 */
package com.welvibex.uploader.client;

import com.welvibex.uploader.common.Command;
import com.welvibex.uploader.common.CommandListener;
import com.welvibex.uploader.common.ProtocolException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CommandLineClient
  implements ClientCallback, CommandListener
{
  private ServerConnection session;
  private BufferedReader input;
  private static final String hostOption = "-host=";
  private static final String portOption = "-port=";
  
  public static void main(String[] params)
  {
    System.out.println("Starting FWL client...");
    
    String host = null;
    int port = -1;
    // Exactly two arguments are accepted, in either order, and both the host and a positive port
    // must come out of them; an indexOf of 0 means the argument starts with the option, so
    // "-port=8080" yields port 8080.
    if ((params != null) && (params.length == 2))
      for (int i = 0; i < params.length; ++i)
      {
        if (params[i].indexOf(hostOption) == 0)
          host = params[i].substring(hostOption.length(), params[i].length());
        else
          if (params[i].indexOf(portOption) == 0)
          {
            String portStr = params[i].substring(portOption.length(), params[i].length());
            try
            {
              port = Integer.valueOf(portStr).intValue();
            }
            catch (NumberFormatException e)
            {
              // A non-numeric port leaves port at -1, which leads to the usage message below.
              e.printStackTrace();
            }
          }
      }
    if ((host != null) && 
      (host.trim().length() > 0) && (port > 0))
      new CommandLineClient(port, host);
    else
      System.out.println("Usage:\n  CommandLineClient [-port=<port>] -host=<host>");
    // The constructor runs the whole session, so the exit happens only after it returns.
    System.exit(0);
  }
  
  public CommandLineClient(int port, String host)
  {
    try
    {
      System.out.println(new StringBuffer("Connecting ").append(host).append(":").append(port).append("...").toString());
      session = new ServerConnection(port, host, -1L);
      session.setCallback(this);
      session.start();
      // Polls every 500 ms, printing a dot each time, until the connection leaves the idle and
      // connecting states; any state other than connected ends in the timeout message.
      while ((session.getState() == ServerConnection.STATE_IDLE) || 
        (session.getState() == ServerConnection.STATE_CONNECTING)) {
        System.out.print('.'); Thread.sleep(500L);
      }
      
      if (session.getState() == ServerConnection.STATE_CONNECTED)
      {
        input = new BufferedReader(new InputStreamReader(System.in));
        StringBuffer command = new StringBuffer(32);
        System.out.print("\n\n");
        while (session.isAlive())
          try
          {
            System.out.print("Firmware uploader session:>>");
            // The buffer is reused for every prompt, so it is cleared first; an empty line leaves
            // it empty and nothing is sent.
            command.setLength(0);
            try
            {
              String line = input.readLine();
              // End of input (a null line) or a read error resets the session instead of sending
              // anything.
              if (line == null)
                session.reset();
              else
                command.append(line);
            }
            catch (IOException ioe)
            {
              session.reset();
            }

            if (command.length() > 0)
            {
              CommandParser commandObj = CommandParser.parse(session, command);
              // A null parse result sends nothing and returns to the prompt.
              if (commandObj != null)
              {
                try
                {
                  // The listener is set before execute so that the command's callbacks reach this
                  // client.
                  session.getCommandMonitor().begin(commandObj);
                  commandObj.setListener(this);
                  commandObj.execute();
                  session.getSender().wake();
                  
                  // wait until the command is no longer pending
                  while (commandObj.getStatus() == Command.PENDING) {
                    // Polls in 1 ms sleeps; an interrupt abandons the wait but still reaches
                    // end().
                    try
                    {
                      Thread.sleep(1L);
                    } catch (InterruptedException e) {
                      break;
                    }
                  }
                  session.getCommandMonitor().end();
                } catch (ProtocolException e) {
                  // The command name is taken again from the raw line for the error text.
                  System.out.println(new StringBuffer("Cannot send command <").append(CommandParser.getCommandName(command)).append(">: ").append(e.getMessage()).append("\n").toString());
                }
              }
            }
          }
          catch (UnknownCommandException e) {
            // Raised by parse; its message is printed as the unrecognised command.
            System.out.println(new StringBuffer("Unknown command: <").append(e.getMessage()).append(">\n").toString());
          }
      } else {
        System.out.println(new StringBuffer("\nCould not connect within ").append(session.getConnectTimeout()).append(" millyseconds.").toString());
      }
    } catch (IOException e) {
      System.out.println("Connection failed.");
      e.printStackTrace();
    }
    catch (Exception e)
    {
      System.out.println(new StringBuffer("Exception occured: ").append(e.getMessage()).toString());
      e.printStackTrace();
    }
    System.out.println("Command line client exited");
  }
  
  /**
   * Nothing to do here, since the constructor polls the connection state instead.
   */
  public void onOpen()
  {
  }
  
  /**
   * Closes the standard input reader that the constructor opens once the connection is
   * established.
   */
  public void close()
  {
    try
    {
      System.out.println("Closing command line client");
      input.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Prints the failed command's code and serial, then the response name and message only when a
   * message is present, then any exception trace.
   */
  public void onFailure(Command command, String responseName, String responseMessage, Exception e)
  {
    System.out.println(new StringBuffer("Command (type=").append(command.getCommandCode()).append(", ID=").append(command.getSerial()).append(") FAILED:").toString());
    if (responseMessage != null)
      System.out.println(responseName + ", " + responseMessage);
    if (e != null)
      e.printStackTrace();
  }
  
  public void onSent(Command command, String responseName, Object responseMessage)
  {
    System.out.println("Command finished.");
    if (responseMessage != null)
      System.out.println(responseName + ", " + responseMessage);
  }
  
  /**
   * Character values are printed without a newline, so a run of single characters reads as
   * continuous text; any other value prints as "name, value" on its own line.
   */
  public void onReceived(Command command, String responseName, Object responseValue)
  {
    if ((responseValue instanceof Character))
      System.out.print(((Character)responseValue).charValue());
    else
      System.out.println(responseName + ", " + responseValue);
  }
  
  /**
   * Executes a command with this client as listener, without the monitor bracketing or the
   * completion wait used by the prompt loop; protocol errors are only printed.
   */
  public void execute(Command commandObj) {
    try {
      commandObj.setListener(this);
      commandObj.execute();
    } catch (ProtocolException e) {
      e.printStackTrace();
    }
  }
}
