/*
 * Before each test, copies the files in stubs/standin/root into a JUnit temporary directory and
 * starts ApplicationServer there on a free loopback port with the admin/secret account. The base
 * URL is stored in url for subclasses to bind services to. After each test the server is stopped,
 * so each test gets its own server and its own copy of the root.
 */
package com.welvibex.utcs.webservice;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.ApplicationServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

/** Starts the device stand-in's application mode on a free 127.0.0.1 port with a copy of its root. */
abstract class StandInTestBase
{
    @TempDir
    File root;
    String url;
    private ApplicationServer server;

    @BeforeEach
    void startStandIn() throws IOException
    {
        // The path is resolved against the working directory, and listFiles returns null if it is
        // missing, which makes the loop throw NullPointerException. Files.copy creates a
        // subdirectory as an empty directory.
        for (File f : new File("stubs/standin/root").listFiles())
        {
            Files.copy(f.toPath(), new File(root, f.getName()).toPath());
        }
        int port = freePort();
        // The last argument is an empty Runnable.
        server = new ApplicationServer(root, port, "admin", "secret", () -> {});
        server.start();
        url = "http://127.0.0.1:" + port;
    }

    @AfterEach
    void stopStandIn()
    {
        server.stop();
    }

    static int freePort() throws IOException
    {
        // Port 0 makes the OS pick a free port; try-with-resources closes the socket, so the port
        // is free again when returned.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            return socket.getLocalPort();
        }
    }
}
