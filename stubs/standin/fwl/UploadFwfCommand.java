/*
 * DEVICE STAND-IN: not part of the product. The FWL server's side of upload-fwf (7): the first frame
 * names the folder on the server, then each ZipUploadStream packet, without its leading entry index,
 * goes to the project's ZipUnpacker (.zip entries, unpacked into the folder) or ChunkedFileWriter
 * (.sh/.bat entries, stored as files). Each packet is answered with ACCEPTED; the client's closing
 * [COMPLETED] finishes the last entry without a reply, [CANCEL] drops the upload.
 */
package standin.fwl;

import com.welvibex.uploader.common.CommandParameter;
import com.welvibex.uploader.common.Session;
import com.welvibex.uploader.common.util.ByteCodec;
import com.welvibex.uploader.common.util.ChunkedFileWriter;
import com.welvibex.uploader.common.util.ZipUnpacker;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class UploadFwfCommand extends FwlCommand
{
    private File dir;
    private ZipUnpacker unpacker;
    private ChunkedFileWriter writer;

    public UploadFwfCommand(Session session)
    {
        super(session);
    }

    public int getCommandCode()
    {
        return 7;
    }

    void run(List<Object> payload) throws Exception
    {
        if (is(payload.get(0), STORE_FILE_DATA) && dir != null)
        {
            store((CommandParameter) payload.get(1));
            reply(ACCEPTED);
        }
        else if (is(payload.get(0), COMPLETED))
        {
            finishEntry(true);
        }
        else if (is(payload.get(0), CANCEL))
        {
            drop();
        }
        else if (dir == null && payload.size() == 2)
        {
            // [folder on server, archive count | packet count]
            dir = server().file(text(payload.get(0)));
            dir.mkdirs();
            server().transfer = this;
            reply(ACCEPTED);
        }
        else
        {
            reply(PARAMETERS_INCORRECT);
        }
    }

    private void store(CommandParameter packet) throws Exception
    {
        byte[] b = packet.getData();
        int offset = packet.getOffset() + ByteCodec.INT_BYTES;
        int length = packet.getLength() - ByteCodec.INT_BYTES;
        if (ByteCodec.readInt(b, offset) == 0)
        {
            // entry header: chunk index 0, type (3 a .zip entry), chunk count, name length, name
            finishEntry(true);
            if (b[offset + 4] == 3)
            {
                unpacker = new ZipUnpacker(dir.getPath());
            }
            else
            {
                String name = new String(b, offset + 13, ByteCodec.readInt(b, offset + 9), StandardCharsets.UTF_8);
                writer = new ChunkedFileWriter(new File(dir, name).getPath(), System.currentTimeMillis());
            }
        }
        if (unpacker != null) unpacker.receivePacket(b, offset, length);
        else writer.writeChunk(b, offset, length);
    }

    /** Closes the entry in progress; with wait, the unpacker first writes out what it was given (up to 5 s). */
    private void finishEntry(boolean wait) throws Exception
    {
        if (unpacker != null)
        {
            for (int i = 0; wait && i < 500 && !unpacker.isComplete(); i++)
            {
                Thread.sleep(10);
            }
            unpacker.close();
            unpacker = null;
        }
        if (writer != null)
        {
            writer.close();
            writer = null;
        }
    }

    void drop()
    {
        super.drop();
        try
        {
            finishEntry(false);
        }
        catch (Exception e)
        {
        }
    }
}
