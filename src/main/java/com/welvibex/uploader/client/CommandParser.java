package com.welvibex.uploader.client;

import com.welvibex.uploader.client.command.CancelCommand;
import com.welvibex.uploader.client.command.DownloadCommand;
import com.welvibex.uploader.client.command.ExecuteScriptCommand;
import com.welvibex.uploader.client.command.RebootCommand;
import com.welvibex.uploader.client.command.StopFwlCommand;
import com.welvibex.uploader.client.command.UploadFileCommand;
import com.welvibex.uploader.client.command.UploadFwfCommand;
import com.welvibex.uploader.common.Command;
import com.welvibex.uploader.common.CommandParameter;
import com.welvibex.uploader.common.Session;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Base of the client commands, and the parser of the commands typed on the command line:
 * <pre>
 * reboot
 * upload &lt;file&gt; &lt;name on server&gt;
 * download &lt;name on server&gt; [&lt;local path&gt;]
 * cancel
 * stop-fwl
 * exec &lt;command&gt;
 * upload-fwf &lt;file.fwf&gt; &lt;dir on server&gt;
 * </pre>
 * The arguments become the command's parameters; each command checks them itself.
 */
public abstract class CommandParser extends Command {

  public CommandParser(Session session) {
    super(session);
  }

  /**
   * Builds the command typed in <code>line</code>.
   *
   * @return the command, or null for an empty line
   * @throws UnknownCommandException with the command name, if there is no such command
   */
  public static CommandParser parse(Session session, StringBuffer line) throws UnknownCommandException {
    StringTokenizer tokens = new StringTokenizer(line.toString());
    // A blank or whitespace-only line gives null, not an exception.
    if (!tokens.hasMoreTokens()) return null;
    String name = tokens.nextToken();
    List args = new ArrayList();
    if (name.equals("exec")) {
      // Trimming first drops leading blanks, so the substring starts right after the name. The
      // rest of the line stays one argument with its inner spaces: "  exec ls -l " gives the
      // single argument "ls -l".
      String rest = line.toString().trim().substring(name.length()).trim();
      if (rest.length() > 0) args.add(rest);
    } else {
      while (tokens.hasMoreTokens())
        args.add(tokens.nextToken());
    }

    CommandParser command;
    if (name.equals("reboot")) command = new RebootCommand(session);
    else if (name.equals("upload")) command = new UploadFileCommand(session);
    else if (name.equals("download")) command = new DownloadCommand(session);
    else if (name.equals("cancel")) command = new CancelCommand(session);
    else if (name.equals("stop-fwl")) command = new StopFwlCommand(session);
    else if (name.equals("exec")) command = new ExecuteScriptCommand(session);
    else if (name.equals("upload-fwf")) {
      // The reader stays null when no file was named or it could not be opened; the command is
      // built either way.
      EncryptedZipReader reader = null;
      try {
        // a file that cannot be opened is reported by the command's own check
        if (args.size() > 0) reader = new EncryptedZipReader(new File((String) args.get(0)));
      } catch (IOException e) {
      }
      command = new UploadFwfCommand(session, reader);
    } else throw new UnknownCommandException(name);

    // Each argument becomes one parameter holding its UTF-8 bytes, copied whole at offset 0.
    List parameters = new ArrayList();
    for (int i = 0; i < args.size(); i++) {
      byte[] data = ((String) args.get(i)).getBytes(StandardCharsets.UTF_8);
      parameters.add(new CommandParameter(0, data.length, data));
    }
    command.setParameters(parameters);
    return command;
  }

  /** The command name typed in <code>line</code>, "" if there is none. */
  public static String getCommandName(StringBuffer line) {
    StringTokenizer tokens = new StringTokenizer(line.toString());
    return tokens.hasMoreTokens() ? tokens.nextToken() : "";
  }
}
