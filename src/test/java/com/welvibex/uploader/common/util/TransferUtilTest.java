package com.welvibex.uploader.common.util;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;

/** The transfer helpers as the FWL commands use them. */
class TransferUtilTest
{
    @TempDir
    File dir;

    /** A data packet: index, data length, data. */
    private static byte[] packet(int index, byte[] data, int from, int to)
    {
        byte[] p = new byte[8 + to - from];
        ByteCodec.writeInt(index, p, 0);
        ByteCodec.writeInt(to - from, p, 4);
        System.arraycopy(data, from, p, 8, to - from);
        return p;
    }

    @Test
    void packetBufferIsIncompleteUntilEveryAnnouncedPacketArrived()
    {
        PacketBuffer buffer = new PacketBuffer();
        byte[] header = new byte[8];
        ByteCodec.writeInt(2, header, 4);
        buffer.addPacket(header, 0, header.length);
        byte[] first = packet(1, "ab".getBytes(), 0, 2);
        buffer.addPacket(first, 0, first.length);
        assertTrue(buffer.isIncomplete());
        byte[] second = packet(2, "cd".getBytes(), 0, 2);
        buffer.addPacket(second, 0, second.length);
        assertFalse(buffer.isIncomplete());
    }

    @Test
    void fileWrittenOverALongerOneHoldsOnlyTheNewContent() throws Exception
    {
        File source = new File(dir, "short.txt");
        Files.write(source.toPath(), "new".getBytes());
        File target = new File(dir, "target.txt");
        Files.write(target.toPath(), "an older and longer content".getBytes());

        ZipChunkReader reader = new ZipChunkReader(source.getPath(), 1000);
        ChunkedFileWriter writer = new ChunkedFileWriter(target.getPath(), System.currentTimeMillis());
        for (int i = 0; i < reader.getChunkCount(); i++)
        {
            writer.writeChunk(reader.readChunk(i), 0, reader.getBufferLength());
        }
        reader.close();
        writer.close();
        assertEquals("new", Files.readString(target.toPath()));
    }
}
