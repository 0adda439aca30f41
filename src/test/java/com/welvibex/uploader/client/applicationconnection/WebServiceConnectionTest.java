/*
 * Starts an ApplicationServer over a copy of the stub root, with user and password admin/admin on
 * a free loopback port. Each test connects through ApplicationConnectionFactory with a host:port
 * string and its own timeout. The tests cover a login that reads application info and reboots into
 * the firmware loader, a wrong password, and a port where nothing listens.
 */
package com.welvibex.uploader.client.applicationconnection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ApplicationServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/** The client's application connection against the stand-in's application mode. */
class WebServiceConnectionTest
{
    @TempDir
    File root;
    private ApplicationServer server;
    private String host;
    /**
     * Counted down by the server's reboot callback, so the reboot test can await it.
     */
    private final CountDownLatch rebooted = new CountDownLatch(1);

    @BeforeEach
    void startStandIn() throws Exception
    {
        // The TempDir folder itself serves as the application's root.
        for (File f : new File("stubs/standin/root").listFiles())
        {
            Files.copy(f.toPath(), new File(root, f.getName()).toPath());
        }
        int port = freePort();
        server = new ApplicationServer(root, port, "admin", "admin", rebooted::countDown);
        server.start();
        host = "127.0.0.1:" + port;
    }

    @AfterEach
    void stopStandIn()
    {
        server.stop();
    }

    private static int freePort() throws Exception
    {
        // Binds on loopback only, and closing on return leaves the port free but unbound;
        // noApplicationListeningFails needs exactly that.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            return socket.getLocalPort();
        }
    }

    @Test
    void loginReadsTheApplicationAndRebootsIt() throws Exception
    {
        // Without arguments the factory's default credentials are used, and they must be accepted
        // by a server set up with admin/admin.
        ApplicationConnection connection = ApplicationConnectionFactory.getInstance().createConnection();
        assertEquals(ConnectionResult.ESTABLISHED, connection.connect(host, connection.getTimeout()));
        assertTrue(connection.isAuthenticated());
        ApplicationInfo info = connection.getApplicationInfo();
        assertEquals("welvibex", info.getBrand());
        assertEquals(1, info.getProductType());
        assertEquals(1, info.getApplicationType());
        assertEquals(1, info.getVersionMajor());
        assertEquals(2, info.getVersionMinor());
        assertEquals(3, info.getVersionBuild());
        assertEquals(2, info.getHwRevisionMajor());
        // rebootIntoFirmwareLoader returns true once the server has taken the reboot request, and
        // the latch confirms the callback ran.
        assertTrue(connection.rebootIntoFirmwareLoader());
        assertTrue(rebooted.await(5, TimeUnit.SECONDS));
        // After the reboot the same connection no longer counts as authenticated.
        assertFalse(connection.isAuthenticated());
    }

    @Test
    void wrongPasswordIsDeniedByTheApplication()
    {
        ApplicationConnection connection = ApplicationConnectionFactory.getInstance().createConnection("admin", "wrong");
        // A wrong password gives DENIED_BY_APPLICATION, which differs from the FAILED result that
        // the last test gets when nothing listens.
        assertEquals(ConnectionResult.DENIED_BY_APPLICATION, connection.connect(host, connection.getTimeout()));
        assertFalse(connection.isAuthenticated());
    }

    @Test
    void noApplicationListeningFails() throws Exception
    {
        ApplicationConnection connection = ApplicationConnectionFactory.getInstance().createConnection();
        assertEquals(ConnectionResult.FAILED, connection.connect("127.0.0.1:" + freePort(), connection.getTimeout()));
    }
}
