/*
 * Tests CommandParser on frames made by Command.writeFrame with code 1. A frame is fed to append
 * whole or in pieces, and readCommand returns null until it is complete. Once complete,
 * readCommand returns the command registered under the frame's serial, or a new command of the
 * class mapped to code 1. One test has another thread append while the test thread reads, and
 * checks that every frame comes back whole and in order. Another test checks that a bad first byte
 * raises ProtocolException.
 */
package com.welvibex.uploader.common;

import com.welvibex.uploader.client.command.RebootCommand;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** The frame rules of the wire parser. */
class CommandParserTest
{
    /**
     * JUnit makes a new test instance for each test method by default, so each test starts with
     * its own parser and no registered commands.
     */
    private final CommandParser parser = new CommandParser(null, classes());

    /**
     * Raw map from command code to command class; the key 1 is autoboxed to Integer and matches
     * the code written by frame().
     */
    private static Map classes()
    {
        Map classes = new HashMap();
        classes.put(1, RebootCommand.class);
        return classes;
    }

    /**
     * Writes one frame with code 1, the given serial, Command.PENDING and a single payload
     * parameter. The tests find that payload as the fourth parameter of the parsed command, at
     * index 3.
     */
    private static byte[] frame(int serial, byte[] payload) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Command.writeFrame(out, 1, serial, Command.PENDING, Collections.singletonList(payload));
        return out.toByteArray();
    }

    @Test
    void frameSplitOverTwoReadsReachesTheRegisteredCommand() throws Exception
    {
        Command sent = new RebootCommand(null);
        parser.register(sent);
        byte[] frame = frame(sent.getSerial(), "abc".getBytes());
        // Only the first 9 bytes arrive, so readCommand must return null while the frame is
        // partial.
        parser.append(Arrays.copyOf(frame, 9));
        assertNull(parser.readCommand());
        parser.append(Arrays.copyOfRange(frame, 9, frame.length));
        Command received = parser.readCommand();
        // assertSame shows that the parser handed back the registered object found by its serial,
        // not a new one.
        assertSame(sent, received);
        List params = received.getParameters();
        assertEquals(4, params.size());
        CommandParameter payload = (CommandParameter) params.get(3);
        assertEquals("abc", new String(payload.getData(), payload.getOffset(), payload.getLength()));
        // The one frame has been used up, so nothing more is read.
        assertNull(parser.readCommand());
    }

    @Test
    void frameOfAnUnknownSerialMakesANewCommandOfItsCode() throws Exception
    {
        // Serial 0 with an empty payload matches no registered command, so the parser creates a
        // RebootCommand from code 1.
        parser.append(frame(0, new byte[0]));
        assertInstanceOf(RebootCommand.class, parser.readCommand());
    }

    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD) // a lost frame would keep the loop reading
    void framesAppendedOnAnotherThreadAreReadWhole() throws Exception
    {
        // Each frame is split after byte 7, so the reader often finds half a frame in the buffer.
        int count = 5000;
        Thread receiver = new Thread(() -> {
            try
            {
                for (int i = 0; i < count; i++)
                {
                    byte[] frame = frame(0, String.valueOf(i).getBytes());
                    parser.append(Arrays.copyOf(frame, 7));
                    parser.append(Arrays.copyOfRange(frame, 7, frame.length));
                }
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        receiver.start();
        // i advances only when a whole command comes back; a null result means no complete frame
        // yet, so the loop polls again.
        for (int i = 0; i < count; )
        {
            Command received = parser.readCommand();
            if (received == null) continue;
            CommandParameter payload = (CommandParameter) received.getParameters().get(3);
            // Payload i must arrive as the i-th command, so a frame that is lost, torn or out of
            // order fails here or stalls into the timeout.
            assertEquals(String.valueOf(i++), new String(payload.getData(), payload.getOffset(), payload.getLength()));
        }
        receiver.join();
    }

    @Test
    void wrongStartByteIsAProtocolError()
    {
        // Five bytes whose first byte is not the frame start byte.
        parser.append(new byte[] {0x55, 0, 0, 0, 0});
        assertThrows(ProtocolException.class, parser::readCommand);
    }
}
