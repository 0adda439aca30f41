/*
 * Starts an FwlServer over a copy of the stub root folder on a free local port before each test,
 * and stops it afterwards. Tests drive the server in two ways. The type helper feeds lines to a
 * CommandLineClient through swapped System.in and System.out and returns what was printed. The
 * connect and run helpers open a ServerConnection and execute parsed commands directly, gathering
 * their end reports in a Reports listener. The random, zip and fwf helpers build repeatable
 * payloads and firmware files, and tests check their effects in the server's root folder.
 */
package com.welvibex.uploader.client;

import com.welvibex.uploader.client.command.DownloadCommand;
import com.welvibex.uploader.common.Command;
import com.welvibex.uploader.common.CommandListener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import standin.fwl.FwlServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.*;

/** The command-line client and its commands against the device stand-in's FWL server. */
@Timeout(60)
class CommandLineClientTest
{
    /**
     * Holds firmware_info properties with version 2.7.200 and fw.type=1. Tests make variants from
     * it by dropping fw.type, changing the major number or appending a required serial number.
     */
    private static final String INFO = "fw.version.major=2\nfw.version.minor=7\nfw.version.build=200\n"
            + "creation.date.day=12\ncreation.date.month=12\ncreation.date.year=2025\nfw.type=1\n";

    /**
     * JUnit makes a fresh folder for each test, and root, local files and built firmware files all
     * live inside it.
     */
    @TempDir
    File dir;
    private File root;
    private int port;
    private FwlServer server;
    /**
     * This latch has a count of one and is counted down by the server's reboot callback, so a test
     * can await it to see that a reboot reached the server.
     */
    private final CountDownLatch rebooted = new CountDownLatch(1);

    @BeforeEach
    void startServer() throws Exception
    {
        root = new File(dir, "root");
        root.mkdir();
        // The stub folder is resolved from the working directory, and listFiles returns null when
        // it is missing, so the loop then fails. Files.copy copies a directory without its
        // contents, so only top-level files arrive whole.
        for (File f : new File("stubs/standin/root").listFiles())
        {
            Files.copy(f.toPath(), new File(root, f.getName()).toPath());
        }
        // Binding port 0 lets the OS choose a free port. The socket closes at once so the server
        // can bind that port itself.
        try (ServerSocket s = new ServerSocket(0))
        {
            port = s.getLocalPort();
        }
        // The third argument is the callback that the server runs when it reboots.
        server = new FwlServer(root, port, rebooted::countDown);
        server.start();
    }

    @AfterEach
    void stopServer()
    {
        server.stop();
    }

    /** Types the lines into a CommandLineClient and returns what it printed. */
    private String type(String... lines)
    {
        // The originals are kept so that the finally block can restore them even when the client
        // throws; later tests would otherwise read an exhausted stream.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // A trailing newline ends the last command too. After the last line the client sees end of
        // input.
        System.setIn(new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes()));
        // Autoflush makes everything the client printed reach the buffer before toString reads it.
        System.setOut(new PrintStream(printed, true));
        try
        {
            // The constructor runs the whole session, since printed is read only after it returns,
            // so it returns once the client exits on stop-fwl or end of input.
            new CommandLineClient(port, "127.0.0.1");
        }
        finally
        {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString();
    }

    private ServerConnection connect() throws Exception
    {
        ServerConnection connection = new ServerConnection(port, "127.0.0.1", -1L);
        connection.start();
        // Polls every 10 ms, relying on the numeric order of the states; the assert below then
        // rejects any state past connected. Only the class-level 60 second timeout bounds this
        // wait.
        while (connection.getState() < ServerConnection.STATE_CONNECTED)
        {
            Thread.sleep(10);
        }
        assertEquals(ServerConnection.STATE_CONNECTED, connection.getState());
        return connection;
    }

    /** What a command reports at its end ("key: text"), and its progress marks. */
    static class Reports implements CommandListener
    {
        /**
         * Listener calls come on the connection's threads while the test thread reads these, hence
         * the concurrent list and the atomic counters.
         */
        final List<String> ends = new CopyOnWriteArrayList<>();
        final AtomicInteger marks = new AtomicInteger();
        final AtomicInteger announced = new AtomicInteger();
        /**
         * Does nothing by default; the cancel test sets it to send a cancel when the first
         * progress mark arrives.
         */
        Runnable onFirstMark = () -> {};

        public void onSent(Command command, String key, Object value)
        {
            // A byte[] value becomes text, so a download into memory can be compared as
            // "DOWNLOAD_COMMAND_FINISHED: " followed by the file's content.
            ends.add(key + ": " + (value instanceof byte[] ? new String((byte[]) value) : value));
        }

        public void onReceived(Command command, String key, Object value)
        {
            // Only Character values count as progress marks, because && skips the increment
            // otherwise. The value 1 from incrementAndGet fires the hook once, on the first mark.
            if (value instanceof Character && marks.incrementAndGet() == 1) onFirstMark.run();
            // ALL_PACKETS_COUNT carries how many packets the upload announces, and it is read as
            // an Integer.
            if ("ALL_PACKETS_COUNT".equals(key)) announced.set((Integer) value);
        }

        public void onFailure(Command command, String key, String message, Exception e)
        {
            // Failures also go into ends, so run stops waiting on either outcome.
            ends.add(key + ": " + message);
        }
    }

    /** Runs a typed command on the connection as CommandLineClient does and waits for its end. */
    private static Reports run(ServerConnection connection, CommandParser command, Reports reports) throws Exception
    {
        // The listener is set before the command is registered and executed, so no early report is
        // lost.
        command.setListener(reports);
        connection.getCommandMonitor().begin(command);
        command.execute();
        command.waitForCompletion();
        // This loop has no limit of its own; if no end report ever arrives, only the class timeout
        // stops it.
        while (reports.ends.isEmpty())
        {
            Thread.sleep(1); // some commands report their end just after they set their result
        }
        return reports;
    }

    private static Reports run(ServerConnection connection, String line) throws Exception
    {
        // Each call parses the line against this connection and collects reports in a fresh
        // Reports.
        return run(connection, CommandParser.parse(connection, new StringBuffer(line)), new Reports());
    }

    /** The same bytes for the same size. */
    private static byte[] random(int size)
    {
        byte[] data = new byte[size];
        // Seeding with the size makes the output repeatable, so a later random(25000) call
        // reproduces the bytes to compare with the server's copy.
        new Random(size).nextBytes(data);
        return data;
    }

    /** A zip of stored entries, so that the local headers carry the sizes (as ZipUnpacker needs). */
    private static byte[] zip(Map<String, byte[]> entries) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream at the end of the try writes the central directory before toByteArray
        // reads the bytes.
        try (ZipOutputStream zip = new ZipOutputStream(bytes))
        {
            for (Map.Entry<String, byte[]> e : entries.entrySet())
            {
                ZipEntry entry = new ZipEntry(e.getKey());
                // A STORED entry needs its size and CRC set before putNextEntry, or
                // ZipOutputStream throws a ZipException.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(e.getValue().length);
                CRC32 crc = new CRC32();
                crc.update(e.getValue());
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(e.getValue());
            }
        }
        return bytes.toByteArray();
    }

    /** A firmware file with the given firmware_info, a .zip payload and a script; encrypted by DataEncryptor. */
    private File fwf(String name, String info, boolean encrypted) throws Exception
    {
        // LinkedHashMap keeps insertion order, so entries are written exactly as they are put.
        Map<String, byte[]> payload = new LinkedHashMap<>();
        // These are the same 25000 seeded bytes that the unpack test later expects at
        // fw/bin/app.bin.
        payload.put("bin/app.bin", random(25000));
        payload.put("readme.txt", "hello".getBytes());
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("firmware_info", info.getBytes());
        // The payload is itself a zip; the unpack test expects its entries under the target
        // folder, as in fw/bin/app.bin and fw/readme.txt.
        entries.put("app.zip", zip(payload));
        entries.put("install.sh", "echo installed\n".getBytes());
        File plain = new File(dir, name + ".zip");
        // The plain archive is always written as name.zip, and the encrypted .fwf, when asked for,
        // is written beside it.
        Files.write(plain.toPath(), zip(entries));
        if (!encrypted) return plain;
        File fwf = new File(dir, name + ".fwf");
        // The constructor alone writes the encrypted file from the source path to the target path.
        new DataEncryptor(plain.getPath(), fwf.getPath());
        return fwf;
    }

    @Test
    void uploadAndDownloadCopyFilesBothWays() throws Exception
    {
        byte[] data = random(25000);
        File local = new File(dir, "big.bin");
        Files.write(local.toPath(), data);

        // Commands run in order within one session. A download target that ends in / is a folder,
        // so the file keeps its own name, props/product.properties.
        String printed = type("upload " + local + " sub/big.bin",
                "download sub/big.bin " + dir + "/back.bin",
                "download ${utcs.root}/product.properties " + dir + "/props/",
                "download missing.txt " + dir + "/missing.txt",
                "stop-fwl");
        assertArrayEquals(data, Files.readAllBytes(new File(root, "sub/big.bin").toPath()));
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "back.bin").toPath()));
        assertArrayEquals(Files.readAllBytes(new File(root, "product.properties").toPath()),
                Files.readAllBytes(new File(dir, "props/product.properties").toPath()));
        // A failure prints its key, a comma, a newline and then the message.
        assertTrue(printed.contains("SERVER_REPORTS_INCORRECT_PARAMETERS, \nFile not found: missing.txt"), printed);
        assertFalse(new File(dir, "missing.txt").exists());

        // without a local path the file comes back in memory, as VisualClient reads the device's settings
        ServerConnection connection = connect();
        // ends.get(0) holds the downloaded file as text, through the byte[] conversion in onSent.
        assertEquals("DOWNLOAD_COMMAND_FINISHED: " + Files.readString(new File(root, "fwl-server.config").toPath()),
                run(connection, "download fwl-server.config").ends.get(0));
        // Closed here, before stopServer stops the server after the test.
        connection.closeConnection();
    }

    @Test
    void execRunsInTheRootFolderAndUnknownCommandsAreRefused()
    {
        // a failed exec reports after it sets its result: the next reply is handled only after that report
        String printed = type("exec echo no such device >&2; exit 3",
                "exec test -f product.properties",
                "frobnicate now",
                "stop-fwl");
        // The second exec passes only if product.properties is found by its relative path, which
        // places the script's working folder in root.
        assertTrue(printed.contains("SCRIPT_SUCCESSFULLY_EXECUTED"), printed);
        // The script's standard error text is reported with the failure, while exit code 3 does
        // not appear in the expected text.
        assertTrue(printed.contains("INTERNAL_ERROR_ON_CLIENT_SIDE, no such device"), printed);
        // An unknown command name is echoed back inside angle brackets.
        assertTrue(printed.contains("Unknown command: <frobnicate>"), printed);
    }

    @Test
    void cancelDropsTheUploadInProgressWhichTheClientThenRestarts() throws Exception
    {
        byte[] data = random(25000);
        File local = new File(dir, "big.bin");
        Files.write(local.toPath(), data);
        // Cancel is parsed and given its listener in advance, because it is sent from the listener
        // thread in the middle of the upload.
        ServerConnection connection = connect();
        CommandParser cancel = CommandParser.parse(connection, new StringBuffer("cancel"));
        Reports cancelled = new Reports();
        cancel.setListener(cancelled);
        Reports uploaded = new Reports();
        // sendCommand runs inside onReceived, so the cancel goes out while the upload is still
        // waiting for its next acknowledgements.
        uploaded.onFirstMark = () -> connection.sendCommand(cancel);

        run(connection, CommandParser.parse(connection, new StringBuffer("upload " + local + " up.bin")), uploaded);
        // The cancel ends with an empty message, yet the upload still ends UPLOAD_SUCCESSFUL
        // because the client starts it again.
        assertEquals(List.of("ALL_PROCESSES_CANCELLED: "), cancelled.ends);
        assertEquals(List.of("UPLOAD_SUCCESSFUL: "), uploaded.ends);
        // chunk 0 acknowledged before the cancel, then all 4 chunks again after UPLOAD_NOT_FOUND
        assertEquals(5, uploaded.marks.get());
        assertArrayEquals(data, Files.readAllBytes(new File(root, "up.bin").toPath()));
        connection.closeConnection();
    }

    @Test
    void downloadCancelledBeforeItStartsFails() throws Exception
    {
        // This command is never executed and gets null for its constructor argument, yet
        // cancelling it still sets RESULT_FAILURE.
        DownloadCommand download = new DownloadCommand(null);
        download.cancel();
        assertEquals(Command.RESULT_FAILURE, download.getStatus());
    }

    @Test
    void stopFwlEndsTheSessionAndRebootLeavesTheFirmwareLoader() throws Exception
    {
        String printed = type("stop-fwl");
        // endsWith makes sure that nothing is printed after the exit line.
        assertTrue(printed.endsWith("FWL_CLIENT_STOPPED, \nCommand line client exited\n"), printed);

        // Each type call builds a new client against the same server, so the reboot test starts
        // from a fresh session.
        printed = type("reboot", "stop-fwl");
        assertTrue(printed.contains("SERVER_IS_REBOOTING"), printed);
        // Waits up to 5 seconds for the server's reboot callback to count the latch down.
        assertTrue(rebooted.await(5, TimeUnit.SECONDS));
    }

    @Test
    void endOfInputEndsTheClient()
    {
        // Runs type on another thread and aborts it after 20 seconds, so a client that waits on
        // input forever fails instead of hanging the build.
        String printed = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> type("exec true"));
        // With no stop-fwl, the prompt is printed once more after the last reply, and then end of
        // input makes the client exit.
        assertTrue(printed.endsWith("SCRIPT_SUCCESSFULLY_EXECUTED, \nFirmware uploader session:>>Command line client exited\n"), printed);
    }

    @Test
    void uploadFwfUnpacksTheFirmwareOnTheServer() throws Exception
    {
        // The firmware_info in INFO includes fw.type=1, which the encrypted upload accepts.
        File fwf = fwf("project", INFO, true);
        // exec is answered only after the server has written the upload's last entry
        String printed = type("upload-fwf " + fwf + " fw/", "exec true", "stop-fwl");
        assertTrue(printed.contains("UPLOAD_SUCCESSFUL"), printed);
        // Calling random(25000) again with the same seed gives the same bytes that fwf packed.
        assertArrayEquals(random(25000), Files.readAllBytes(new File(root, "fw/bin/app.bin").toPath()));
        assertEquals("hello", Files.readString(new File(root, "fw/readme.txt").toPath()));
        assertEquals("echo installed\n", Files.readString(new File(root, "fw/install.sh").toPath()));
    }

    @Test
    void uploadFwfAnnouncesThePacketsItSends() throws Exception
    {
        // a deflated script: its compressed size takes fewer packets than its data
        File plain = new File(dir, "deflated.zip");
        // Entries use ZipOutputStream's default DEFLATED method; 2000 copies of a 15-byte line
        // make 30000 bytes that compress well.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(plain)))
        {
            zip.putNextEntry(new ZipEntry("firmware_info"));
            zip.write(INFO.getBytes());
            zip.putNextEntry(new ZipEntry("install.sh"));
            zip.write("echo installed\n".repeat(2000).getBytes());
        }
        File fwf = new File(dir, "deflated.fwf");
        new DataEncryptor(plain.getPath(), fwf.getPath());
        ServerConnection connection = connect();
        Reports reports = run(connection, "upload-fwf " + fwf + " fw/");
        assertEquals(List.of("UPLOAD_SUCCESSFUL: "), reports.ends);
        assertEquals(reports.marks.get() + 1, reports.announced.get()); // the first packet, then one a mark
        connection.closeConnection();
    }

    @Test
    void uploadFwfRefusesFilesThatDoNotFitTheDevice() throws Exception
    {
        ServerConnection connection = connect();
        // Session values set on the connection are what the client checks a firmware file's
        // requirements against.
        connection.put("product.serialnumber", "SN000001");
        assertEquals(List.of("INTERNAL_CLIENT_ERROR: Only encrypted FWF files are supported"),
                run(connection, "upload-fwf " + fwf("plain", INFO, false) + " fw/").ends);
        // Only the key before the first colon is compared.
        assertEquals("FWF_FILE_FORMAT_INCORRECT",
                run(connection, "upload-fwf " + fwf("typeless", INFO.replace("fw.type=1\n", ""), true) + " fw/")
                        .ends.get(0).split(":")[0]);
        // A required serial number SN000002 differs from the device's SN000001.
        assertEquals(List.of("SERIAL_NUMBER_DOES_NOT_MATCH: "),
                run(connection, "upload-fwf " + fwf("other", INFO + "required.serialnumber=SN000002\n", true) + " fw/").ends);
        // Hardware revision 6 and SDRAM size 2, together with major version 1, make the client
        // refuse the file as incompatible.
        connection.put("product.hwrevision", "6");
        connection.put("product.sdram.size", "2");
        assertEquals(List.of("HW_IS_NOT_COMPATIBLE: 2.7.144"),
                run(connection, "upload-fwf " + fwf("old", INFO.replace("major=2", "major=1"), true) + " fw/").ends);
        // None of the refused uploads created the target folder.
        assertFalse(new File(root, "fw").exists());

        // With this setting at false an unencrypted file is accepted. The required number sn000001
        // is lower case against SN000001, so the serial comparison ignores case.
        connection.put("fwl.accept.encrypted.only", "false");
        assertEquals(List.of("UPLOAD_SUCCESSFUL: "),
                run(connection, "upload-fwf " + fwf("mine", INFO + "required.serialnumber=sn000001\n", false) + " fw/").ends);
        run(connection, "exec true"); // answered once the server has unpacked the upload
        connection.closeConnection();
    }
}
