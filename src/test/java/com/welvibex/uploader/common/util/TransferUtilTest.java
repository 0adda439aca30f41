/*
 * Tests the transfer helpers on packets that have an 8-byte head, the index and then the data
 * length written by ByteCodec.writeInt, followed by the data. A header packet that announces the
 * packet count comes first. The tests check when a PacketBuffer counts as complete. They check
 * that ZipChunkReader with ChunkedFileWriter cuts a longer target file down to the new content.
 * They check that a damaged stored zip entry makes ZipUnpacker throw IOException while the packets
 * are still being delivered.
 */
package com.welvibex.uploader.common.util;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.*;

/** The transfer helpers as the FWL commands use them. */
class TransferUtilTest
{
    /**
     * JUnit makes a fresh temporary directory for each test and deletes it afterwards.
     */
    @TempDir
    File dir;

    /** A data packet: index, data length, data. */
    private static byte[] packet(int index, byte[] data, int from, int to)
    {
        // The 8 head bytes plus the slice from..to; for example from 0 to 2 gives a 10-byte
        // packet.
        byte[] p = new byte[8 + to - from];
        // The index goes at offset 0 and the data length at offset 4.
        ByteCodec.writeInt(index, p, 0);
        ByteCodec.writeInt(to - from, p, 4);
        System.arraycopy(data, from, p, 8, to - from);
        return p;
    }

    @Test
    void packetBufferIsIncompleteUntilEveryAnnouncedPacketArrived()
    {
        PacketBuffer buffer = new PacketBuffer();
        // An 8-byte header with index 0 and the count 2 at offset 4; the buffer stays incomplete
        // until packets 1 and 2 have both arrived.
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

        // The target holds 27 bytes and the source 3, so the result must drop the old tail rather
        // than overwrite only its start.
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

    @Test
    @Timeout(30)
    void entryThatFailsToExtractFailsTheLaterPackets() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes))
        {
            for (String name : new String[] {"a.txt", "b.bin"})
            {
                // a.txt holds 100 zero bytes and b.bin 20000. With STORED, ZipOutputStream needs
                // the size and CRC set before putNextEntry.
                byte[] data = new byte[name.equals("a.txt") ? 100 : 20000];
                ZipEntry entry = new ZipEntry(name);
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                CRC32 crc = new CRC32();
                crc.update(data);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(data);
            }
        }
        byte[] archive = bytes.toByteArray();
        // The first local header is 30 fixed bytes plus the 5-byte name with no extra field, so
        // offset 35 is the first data byte of a.txt.
        archive[30 + "a.txt".length()] ^= 1; // a damaged byte in a.txt: its CRC check fails

        // Ceiling division into 1000-byte packets; for example, a 2500-byte archive gives (2500 +
        // 999) / 1000 = 3.
        int count = (archive.length + 999) / 1000;
        // The header packet carries 3 in byte 4 and the packet count in bytes 5 to 8.
        byte[] header = new byte[13];
        header[4] = 3;
        ByteCodec.writeInt(count, header, 5);
        ZipUnpacker unpacker = new ZipUnpacker(dir.getPath());
        unpacker.receivePacket(header, 0, header.length);
        // Some receivePacket call for the remaining packets must throw; the timeout catches a call
        // that blocks forever instead.
        assertThrows(IOException.class, () -> {
            for (int i = 1; i <= count; i++)
            {
                // Packet i (from 1) carries archive bytes (i - 1) * 1000 up to min(i * 1000,
                // length), so only the last packet can be shorter.
                byte[] p = packet(i, archive, (i - 1) * 1000, Math.min(i * 1000, archive.length));
                unpacker.receivePacket(p, 0, p.length);
            }
        });
        // The unpacker is closed even though extraction has already failed.
        unpacker.close();
    }
}
