/*
 * DEVICE STAND-IN: not part of the product. Base of the FWL server's side of a command: each frame
 * for the command runs run() with the frame's payload; replies echo the code and the peer's id.
 */
package standin.fwl;

import com.welvibex.uploader.common.Command;
import com.welvibex.uploader.common.CommandParameter;
import com.welvibex.uploader.common.Session;
import com.welvibex.uploader.common.util.ByteCodec;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public abstract class FwlCommand extends Command
{
    private int peerId;
    /** The status byte of a reply that reports a failure. */
    protected byte[] internalError = INTERNAL_ERROR;

    public FwlCommand(Session session)
    {
        super(session);
    }

    /** Handles one frame: payload is what follows code, id and result. */
    abstract void run(List<Object> payload) throws Exception;

    public void execute()
    {
        List<Object> p = getParameters();
        CommandParameter id = (CommandParameter) p.get(1);
        peerId = readInt(id.getData(), id.getOffset());
        try
        {
            run(p.subList(3, p.size()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            drop();
            reply(internalError, String.valueOf(e.getMessage()).getBytes());
        }
    }

    /** Ends the transfer this command does: later frames for it find no command. */
    void drop()
    {
        getSession().getParser().getCommands().values().remove(this);
    }

    FwlServer server()
    {
        return (FwlServer) getSession();
    }

    void reply(Object... payload)
    {
        server().send(getCommandCode(), peerId, Arrays.asList(payload));
    }

    static String text(Object parameter)
    {
        CommandParameter p = (CommandParameter) parameter;
        return new String(p.getData(), p.getOffset(), p.getLength(), StandardCharsets.UTF_8);
    }

    static boolean is(Object parameter, byte[] code)
    {
        CommandParameter p = (CommandParameter) parameter;
        return p.getLength() == 1 && p.getData()[p.getOffset()] == code[0];
    }

    static byte[] intBytes(int i)
    {
        byte[] b = new byte[ByteCodec.INT_BYTES];
        ByteCodec.writeInt(i, b, 0);
        return b;
    }
}
