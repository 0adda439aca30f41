/*
 * DEVICE STAND-IN: not part of the product. The FWL server's side of download (3): serves the file
 * as the project's ZipChunkReader chunks, [STATUS_DATA, index, chunk], the next one on each
 * PACKET_ACK, then STATUS_FINISHED. The client's [STATUS_FINISHED], sent in place of its last ack
 * or after the server's, ends the transfer without a reply.
 */
package standin.fwl;

import com.welvibex.uploader.common.CommandParameter;
import com.welvibex.uploader.common.Session;
import com.welvibex.uploader.common.util.ByteCodec;
import com.welvibex.uploader.common.util.ZipChunkReader;

import java.io.File;
import java.util.List;

public class DownloadCommand extends FwlCommand
{
    private ZipChunkReader reader;

    public DownloadCommand(Session session)
    {
        super(session);
        internalError = STATUS_INTERNAL_ERROR;
    }

    public int getCommandCode()
    {
        return 3;
    }

    void run(List<Object> payload) throws Exception
    {
        if (is(payload.get(0), PACKET_ACK) && reader != null)
        {
            CommandParameter index = (CommandParameter) payload.get(1);
            send(ByteCodec.readInt(index.getData(), index.getOffset()) + 1);
        }
        else if (payload.size() == 1 && !is(payload.get(0), STATUS_FINISHED))
        {
            String name = text(payload.get(0));
            File file = server().file(name);
            if (!file.isFile())
            {
                reply(STATUS_INCORRECT_PARAMETERS, ("File not found: " + name).getBytes());
                return;
            }
            reader = new ZipChunkReader(file.getPath(), 9950);
            server().transfer = this;
            send(0);
        }
        else
        {
            drop();
        }
    }

    private void send(int index) throws Exception
    {
        if (index < reader.getChunkCount())
        {
            byte[] chunk = reader.readChunk(index);
            reply(STATUS_DATA, intBytes(index), new CommandParameter(0, reader.getBufferLength(), chunk));
        }
        else
        {
            drop();
            reply(STATUS_FINISHED);
        }
    }

    void drop()
    {
        super.drop();
        try
        {
            if (reader != null) reader.close();
        }
        catch (Exception e)
        {
        }
        reader = null;
    }
}
