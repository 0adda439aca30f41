package com.welvibex.utcs.webservice;

import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.jupiter.api.Assertions.*;

/** ConfigurationService and the services that report what it does: notifications, message control log. */
class ConfigurationBindTest extends StandInTestBase
{
    @Test
    void smtpAndNetworkSettingsAreReadBackAndSystemInfoReportsTheProduct() throws Exception
    {
        ConfigurationService config = ConfigurationServiceBind.bind(url);
        WSSMTPSettings smtp = new WSSMTPSettings();
        smtp.hostname = "mail.local";
        smtp.hostport = 2525;
        config.setSMTPSettings(smtp);
        assertTrue(config.setNetworkSettings(new WSNetworkSettings("10.0.0.5", "255.0.0.0", "10.0.0.1", 8080, 8443)));
        // Host and port are joined so one assertion checks both.
        assertEquals("mail.local:2525", config.getSMTPSettings().hostname + ":" + config.getSMTPSettings().hostport);
        assertEquals(8443, config.getNetworkSettings().httpsPort);
        WSSystemInfo info = config.getSystemInfo();
        assertEquals("SN000001 1.2.3", info.serialNumber + " " + info.version);
    }

    @Test
    void eachTestSendMessageOverloadReachesItsOwnOperation() throws Exception
    {
        ConfigurationService config = ConfigurationServiceBind.bind(url);
        WSNotificationMessage message = new WSNotificationMessage("email", "subject", "body", "to@local", "from@local");
        // The socket listens on a free loopback port with backlog 1. The TCP connect completes
        // into the backlog even though accept is never called.
        try (ServerSocket mail = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            WSSMTPSettings smtp = new WSSMTPSettings();
            smtp.hostport = mail.getLocalPort();
            config.setSMTPSettings(smtp);
            // Without a port the SMTP settings' port is used, with one the given (closed) port.
            assertTrue(config.testSendMessage(message, "127.0.0.1", "login", "pw").attemptSucceeded);
            // freePort() closes its socket before returning, so nothing listens on that port and
            // the connection is refused.
            assertTrue(config.testSendMessage(message, "127.0.0.1", freePort(), "login", "pw").attempFailedDueToConnectionRefused);
        }
    }

    @Test
    void sentMessagesAreListedUntilCleared() throws Exception
    {
        WSNotificationMessage message = new WSNotificationMessage("email", "subject", "body", "to@local", "from@local");
        message.date.setYear(2026);
        // The result is ignored; the send goes to a closed port, yet the message must still be
        // listed.
        ConfigurationServiceBind.bind(url).testSendMessage(message, "127.0.0.1", freePort(), "login", "pw");
        NotificationManagerService notifications = NotificationManagerServiceBind.bind(url);
        assertArrayEquals(new WSNotificationMessage[] {message}, notifications.getMessages());
        // After clearMessages the list must be empty.
        notifications.clearMessages();
        assertEquals(0, notifications.getMessages().length);
    }

    @Test
    void emptiedMessageControlLogHasNoEvents() throws Exception
    {
        MessageControlLogService log = MessageControlLogServiceBind.bind(url);
        // The log is emptied first, so getEvents must return an empty array.
        log.emptyLog();
        assertEquals(0, log.getEvents().length);
    }
}
