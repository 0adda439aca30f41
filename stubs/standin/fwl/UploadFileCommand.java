/*
 * DEVICE STAND-IN: not part of the product. The FWL server's side of upload (2): stores the
 * ZipChunkReader chunks the client sends with the project's ChunkedFileWriter and acknowledges each
 * with ACCEPTED and its index. The client's closing [COMPLETED] or [CANCEL] gets no reply.
 */
package standin.fwl;

import com.welvibex.uploader.common.CommandParameter;
import com.welvibex.uploader.common.Session;
import com.welvibex.uploader.common.util.ChunkedFileWriter;

import java.io.File;
import java.util.List;

public class UploadFileCommand extends FwlCommand
{
    private ChunkedFileWriter writer;
    private File file;

    public UploadFileCommand(Session session)
    {
        super(session);
    }

    public int getCommandCode()
    {
        return 2;
    }

    void run(List<Object> payload) throws Exception
    {
        if (payload.size() == 3)
        {
            // [local name, name on server, chunk 0], also after UPLOAD_NOT_FOUND
            file = server().file(text(payload.get(1)));
            file.delete();
            writer = new ChunkedFileWriter(file.getPath(), System.currentTimeMillis());
            server().transfer = this;
            store((CommandParameter) payload.get(2));
        }
        else if (is(payload.get(0), STORE_FILE_DATA))
        {
            if (writer == null) reply(UPLOAD_NOT_FOUND);
            else store((CommandParameter) payload.get(1));
        }
        else if (is(payload.get(0), COMPLETED))
        {
            close();
        }
        else
        {
            drop();
        }
    }

    private void store(CommandParameter chunk) throws Exception
    {
        writer.writeChunk(chunk.getData(), chunk.getOffset(), chunk.getLength());
        int index = writer.getCurrentIndex();
        if (writer.isComplete()) close();
        reply(ACCEPTED, intBytes(index));
    }

    private void close() throws Exception
    {
        if (writer != null) writer.close();
        writer = null;
    }

    /** Drops an unfinished upload with its partial file. */
    void drop()
    {
        super.drop();
        if (writer != null)
        {
            try
            {
                close();
            }
            catch (Exception e)
            {
            }
            file.delete();
        }
    }
}
