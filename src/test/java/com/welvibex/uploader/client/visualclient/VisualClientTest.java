/*
 * Drives a VisualClient through its Swing components. Helpers find buttons by their localized
 * text, click them on the event thread, and poll every 50 ms for up to 15 seconds until a dialog
 * or condition appears. Each test gets a fresh client and a copy of the stub root. startDevice
 * runs a DeviceStandIn in firmware-loader or application mode, and fwf builds the files that
 * Browse loads. Teardown disconnects, disposes every window, stops the device and puts back the
 * preference value the test replaced.
 */
package com.welvibex.uploader.client.visualclient;

import com.welvibex.uploader.client.DataEncryptor;
import com.welvibex.uploader.client.VisualClient;
import com.welvibex.uploader.client.visualclient.view.FirmwareInfoPanel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import standin.DeviceStandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Stream;
import java.util.prefs.Preferences;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * VisualClient driven through its buttons and dialogs against the device stand-in (runs under Xvfb).
 * The GUI reaches the application at the address alone, so the application-mode tests need port 80.
 */
@Timeout(60)
class VisualClientTest
{
    /**
     * INFO has no fw.type line; tests append fw.type=1 to make a complete file, or leave it out to
     * make an incomplete one.
     */
    private static final String INFO = "fw.version.major=2\nfw.version.minor=0\nfw.version.build=5\n"
            + "creation.date.day=1\ncreation.date.month=2\ncreation.date.year=2024\n";
    private static final Preferences PREFS = Preferences.userRoot().node("com/welvibex-electric/fwl-client");

    @TempDir
    File dir;
    private File root;
    private int fwlPort;
    private DeviceStandIn device;
    private VisualClient client;
    private String savedPreference;

    @BeforeEach
    void start() throws Exception
    {
        // The user's own value is saved here and restored in stop.
        savedPreference = PREFS.get("i", null);
        PREFS.putBoolean("i", true);
        root = new File(dir, "root");
        root.mkdir();
        for (File f : new File("stubs/standin/root").listFiles())
        {
            Files.copy(f.toPath(), new File(root, f.getName()).toPath());
        }
        fwlPort = freePort();
        // The client is built after the preference is set, so it starts with the value the test
        // chose.
        client = new VisualClient(null, null, null);
    }

    @AfterEach
    void stop() throws Exception
    {
        // The client is disconnected before its windows are disposed, and each dispose runs on the
        // event thread with invokeAndWait.
        client.disconnect();
        for (Window w : Window.getWindows())
        {
            SwingUtilities.invokeAndWait(w::dispose);
        }
        // device stays null in tests that never start it.
        if (device != null) device.stop();
        // When there was no value before, the key is removed rather than left as true.
        if (savedPreference == null) PREFS.remove("i");
        else PREFS.put("i", savedPreference);
    }

    @Test
    void startShowsTheMainWindowWithItsMenus()
    {
        JFrame frame = client.getFrame();
        assertTrue(frame.isShowing());
        // Expected titles come from the client's own message bundle, so they follow its locale.
        assertEquals(text("MAIN_WINDOW_TITLE") + " - " + text("STATE_NOT_CONNECTED"), frame.getTitle());
        JMenuBar menus = frame.getJMenuBar();
        assertEquals(text("MAIN_MENU_FILE"), menus.getMenu(0).getText());
        assertEquals(text("MAIN_MENU_FILE_EXIT"), menus.getMenu(0).getItem(0).getText());
        // Menu index 2 is About, and index 1 is not checked here.
        assertEquals(text("MAIN_MENU_ABOUT"), menus.getMenu(2).getText());
    }

    @Test
    void connectToTheFirmwareLoaderFillsTheVersionPanel() throws Exception
    {
        startDevice(false, freePort());
        connect("admin");
        waitForVersion();
        assertEquals(text("MAIN_WINDOW_TITLE") + " - " + text("STATE_CONNECTED"), client.getFrame().getTitle());
        // The second text field of the view holds the application name.
        assertEquals("Controller application", all(client.getView(), JTextField.class).get(1).getText());
        // The server version, 1.0.7, is separate from the application version 1.2.3 that
        // waitForVersion waits for.
        assertEquals("1.0.7", client.getView().getServerVersion());
        assertEquals("SN000001", client.getSessionValue("product.serialnumber"));
    }

    @Test
    void browseAcceptsAnEncryptedFirmwareFile() throws Exception
    {
        File fwf = fwf("example.fwf", INFO + "fw.type=1\n", true);
        browse(fwf);
        List<JTextField> fields = all(firmwarePanel(), JTextField.class);
        // Browse is handled asynchronously, so the test waits until the path field shows the file.
        until(() -> fwf.getPath().equals(fields.get(0).getText()));
        // The version 2.0.5 is built from major, minor and build in INFO.
        assertEquals("2.0.5", fields.get(1).getText());
        assertEquals("Controller firmware", fields.get(2).getText());
    }

    @Test
    void browseRejectsUnencryptedAndIncompleteFiles() throws Exception
    {
        // The plain file is refused because encryption is required, and the incomplete one lacks
        // fw.type; both give the same error dialog.
        for (File fwf : new File[] {fwf("plain.fwf", INFO + "fw.type=1\n", false), fwf("incomplete.fwf", INFO, true)})
        {
            browse(fwf);
            JDialog error = dialogWith(JLabel.class, text("FWL_FILE_IS_NOT_A_FWF_FILE"));
            click(button(error, "OK"));
            until(() -> !error.isShowing());
            // After the refusal the path field falls back to the no-file text.
            assertEquals(text("NO_FWFFILE_SELECTED"), all(firmwarePanel(), JTextField.class).get(0).getText());
        }
    }

    @Test
    void browseAcceptsAnUnencryptedFileWhenTheSettingAllowsIt() throws Exception
    {
        // The first client's frame is disposed before the subclass replaces it, so only one main
        // window remains.
        SwingUtilities.invokeAndWait(client.getFrame()::dispose);
        client = new VisualClient(null, null, null)
        {
            public String getConfigValue(String key)
            {
                // Only the accept key is overridden; every other key still comes from the normal
                // lookup.
                return VisualClient.ACCEPT_ENCRYPTED_ONLY_KEY.equals(key) ? "false" : super.getConfigValue(key);
            }
        };
        File plain = fwf("plain.fwf", INFO + "fw.type=1\n", false);
        browse(plain);
        List<JTextField> fields = all(firmwarePanel(), JTextField.class);
        until(() -> plain.getPath().equals(fields.get(0).getText()));
        assertEquals("2.0.5", fields.get(1).getText());
    }

    @Test
    void uploadStoresTheFirmwareAndRebootsTheDevice() throws Exception
    {
        startDevice(false, freePort());
        browse(fwf("example.fwf", INFO + "fw.type=1\n", true));
        connect("admin");
        waitForVersion();
        AbstractButton upload = button(client.getFrame(), text("UPLOAD_CURRENT_FILE_BUTTON"));
        assertTrue(upload.isEnabled());
        // Windows are listed before the click so that the progress dialog can be told apart as a
        // new window.
        List<Window> before = List.of(Window.getWindows());
        click(upload);
        JDialog done = dialogWith(JLabel.class, text("FWF_UPLOADED_SUCCESSFULLY"));
        // a quick upload may have closed the progress dialog already: it is the new one with a ProgressPanel
        JProgressBar progress = Stream.of(Window.getWindows()).filter(w -> !before.contains(w))
                .flatMap(w -> all(w, ProgressPanel.class).stream()).map(p -> all(p, JProgressBar.class).get(0)).findFirst().get();
        // The bar must have moved and must not exceed its maximum.
        assertTrue(progress.getValue() > 0 && progress.getValue() <= progress.getMaximum());
        click(button(done, "OK"));
        // bin/app.txt comes from the nested app.zip, unpacked into the device root next to
        // install.sh.
        assertEquals("application v2", Files.readString(new File(root, "bin/app.txt").toPath()));
        assertTrue(new File(root, "install.sh").isFile());
        // After the upload the device goes back to application mode and the client shows that it
        // is not connected.
        until(() -> "application".equals(device.getMode()));
        until(() -> client.getFrame().getTitle().endsWith(text("STATE_NOT_CONNECTED")));
    }

    @Test
    void disconnectStopsTheFirmwareLoaderSessionAndConnectsAgain() throws Exception
    {
        startDevice(false, freePort());
        connect("admin");
        waitForVersion();
        click(button(client.getFrame(), text("DISCONNECT_BUTTON")));
        until(() -> client.getFrame().getTitle().endsWith(text("STATE_NOT_CONNECTED")));
        assertFalse(client.isConnected());
        click(button(client.getFrame(), text("CONNECT_BUTTON")));
        JDialog dialog = dialogWith(ConnectionPanel.class);
        // Field index 4 is the port, by the order that connect types: four address parts, port,
        // user, password.
        assertEquals(String.valueOf(fwlPort), all(dialog, JTextField.class).get(4).getText());
        click(button(dialog, text("CONNECT_BUTTON")));
        waitForVersion();
        assertTrue(client.isConnected());
        assertEquals(text("MAIN_WINDOW_TITLE") + " - " + text("STATE_CONNECTED"), client.getFrame().getTitle());
    }

    @Test
    void loginToTheApplicationShowsItsInfoAndAWrongPasswordIsDenied() throws Exception
    {
        startDevice(true, 80);
        connect("wrong");
        JDialog denied = dialogWith(JLabel.class, text("CONNECTION_DENIED_BY_APPLICATION_DESCRIPTION"));
        click(button(denied, "OK"));
        // The login ends once Connect is enabled again.
        until(() -> button(client.getFrame(), text("CONNECT_BUTTON")).isEnabled());
        assertFalse(client.isApplicationConnected());

        connect("admin");
        waitForVersion();
        assertTrue(client.isApplicationConnected());
        assertEquals("Controller application", all(client.getView(), JTextField.class).get(1).getText());
        assertTrue(client.getFrame().getTitle().endsWith(text("STATE_CONNECTED")));
        assertTrue(button(client.getFrame(), text("SERVER_REBOOT_BUTTON")).isEnabled());
    }

    @Test
    void cancelWhileTheLoginIsUnderwayLeavesTheClientDisconnected() throws Exception
    {
        // The test is skipped, not failed, when port 80 cannot be bound.
        assumeTrue(isFree(80), "port 80 is taken");
        // The device's HTTP side listens on a free port, while this test's own socket on port 80
        // forwards to it after a delay.
        int httpPort = freePort();
        startDevice(true, httpPort);
        try (ServerSocket slow = new ServerSocket(80))
        {
            // port 80 answers a second late, so the login is still underway when Cancel is pressed
            new Thread(() -> {
                try
                {
                    // The loop ends only when closing slow at the end of the try makes accept
                    // throw, which the empty catch absorbs.
                    while (true)
                    {
                        Socket in = slow.accept();
                        // Each accepted connection waits a second before it is forwarded, and
                        // because this runs in the accept loop, connections are served one at a
                        // time.
                        Thread.sleep(1000);
                        Socket out = new Socket("127.0.0.1", httpPort);
                        pipe(in, out);
                        pipe(out, in);
                    }
                }
                catch (Exception e)
                {
                }
            }).start();
            connect("admin");
            JDialog dialog = dialogWith(ConnectionPanel.class);
            click(button(dialog, text("CANCEL_BUTTON")));
            until(() -> !dialog.isShowing());
            // Waits until the thread named "Try connections" is gone, so the checks below see the
            // state after the login attempt stopped.
            until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "Try connections".equals(t.getName())));
            assertTrue(client.getFrame().getTitle().endsWith(text("STATE_NOT_CONNECTED")));
            // The panel's application connection must not end up authenticated once Cancel has
            // been pressed.
            assertFalse(all(dialog, ConnectionPanel.class).get(0).getApplicationConnection().isAuthenticated());
        }
    }

    @Test
    void rebootIntoTheFirmwareLoaderConnectsToIt() throws Exception
    {
        startDevice(true, 80);
        browse(fwf("example.fwf", INFO + "fw.type=1\n", true));
        connect("admin");
        waitForVersion();
        click(button(client.getFrame(), text("SERVER_REBOOT_BUTTON")));
        // The warning is confirmed with Yes before the reboot goes ahead.
        click(button(dialogWith(JLabel.class, text("REBOOT_APPLICATION_WARNING_DESCRIPTION")), text("GENERAL_YES")));
        // After the reboot the client connects to the firmware loader by itself.
        until(client::isConnected);
        waitForVersion();
        assertEquals("fwl", device.getMode());
        assertFalse(client.isApplicationConnected());
        assertTrue(button(client.getFrame(), text("UPLOAD_CURRENT_FILE_BUTTON")).isEnabled());
    }

    @Test
    void aboutShowsTheClientVersion() throws Exception
    {
        // File > Exit ends the JVM (System.exit), so only About is driven here.
        SwingUtilities.invokeLater(() -> client.getFrame().getJMenuBar().getMenu(2).getItem(0).doClick());
        // The About dialog shows the version label followed by 1.0.0.
        JDialog about = dialogWith(JLabel.class, text("FWL_CLIENT_VERSION") + " 1.0.0");
        click(button(about, "OK"));
        until(() -> !about.isShowing());
    }

    private void startDevice(boolean application, int httpPort) throws Exception
    {
        // Port 80 often needs privileges or is in use, so only that port is checked first.
        if (httpPort == 80)
        {
            assumeTrue(isFree(80), "port 80 is taken");
        }
        // The device accepts the user and password admin/admin.
        device = new DeviceStandIn(root, httpPort, fwlPort, "admin", "admin");
        if (application) device.startApplication();
        else device.startFwl();
    }

    /** Opens the connect dialog, types 127.0.0.1, the FWL port and the password, presses Connect. */
    private void connect(String password) throws Exception
    {
        click(button(client.getFrame(), text("CONNECT_BUTTON")));
        JDialog dialog = dialogWith(ConnectionPanel.class);
        for (JRadioButton r : all(dialog, JRadioButton.class))
        {
            // Selects the radio button whose action command is "eth" before the fields are filled.
            if ("eth".equals(r.getActionCommand())) SwingUtilities.invokeAndWait(r::doClick);
        }
        List<JTextField> fields = all(dialog, JTextField.class);
        // These are the seven fields in order: four address parts, the FWL port, the user and the
        // password.
        String[] values = {"127", "0", "0", "1", String.valueOf(fwlPort), "admin", password};
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
        });
        click(button(dialog, text("CONNECT_BUTTON")));
    }

    /** Waits until the version panel shows the application version that the stand-in reports. */
    private void waitForVersion() throws Exception
    {
        JTextField version = all(client.getView(), JTextField.class).get(0);
        // 1.2.3 is the application version that the device reports.
        until(() -> "1.2.3".equals(version.getText()));
    }

    /** Presses Browse and picks the file by typing its path in the chooser. */
    private void browse(File file) throws Exception
    {
        click(button(client.getFrame(), text("BROWSE_BUTTON")));
        JDialog chooserDialog = dialogWith(JFileChooser.class);
        // The first text field in the chooser dialog is the file name field.
        JTextField name = all(chooserDialog, JTextField.class).get(0);
        SwingUtilities.invokeAndWait(() -> name.setText(file.getPath()));
        click(button(chooserDialog, text("CHOOSE_FWF_PROJECT_TO_UPLOAD_BUTTON")));
    }

    private File fwf(String name, String info, boolean encrypted) throws Exception
    {
        byte[] app = "application v2".getBytes();
        File inner = new File(dir, "app.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(inner)))
        {
            // stored, so that the entry's size stands in its header as the device's unpacker needs
            ZipEntry e = new ZipEntry("bin/app.txt");
            e.setMethod(ZipEntry.STORED);
            e.setSize(app.length);
            CRC32 crc = new CRC32();
            crc.update(app);
            e.setCrc(crc.getValue());
            zip.putNextEntry(e);
            zip.write(app);
        }
        // When encrypted, the plain archive gets a .zip suffix and the encrypted output takes the
        // requested name; when not, the plain file itself has that name.
        File plain = new File(dir, name + (encrypted ? ".zip" : ""));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(plain)))
        {
            zip.putNextEntry(new ZipEntry("firmware_info"));
            zip.write(info.getBytes());
            zip.putNextEntry(new ZipEntry("app.zip"));
            zip.write(Files.readAllBytes(inner.toPath()));
            zip.putNextEntry(new ZipEntry("install.sh"));
            zip.write("echo installed\n".getBytes());
        }
        if (!encrypted) return plain;
        File fwf = new File(dir, name);
        new DataEncryptor(plain.getPath(), fwf.getPath());
        return fwf;
    }

    private String text(String key)
    {
        // All expected texts come from the client's bundle, so tests do not depend on the
        // language.
        return client.getMessages().getString(key);
    }

    private FirmwareInfoPanel firmwarePanel()
    {
        return all(client.getFrame(), FirmwareInfoPanel.class).get(0);
    }

    private static void click(AbstractButton button)
    {
        // invokeLater rather than invokeAndWait: a click that opens a modal dialog would block the
        // caller until it closed, so the test instead finds the dialog with dialogWith.
        SwingUtilities.invokeLater(button::doClick);
    }

    private static AbstractButton button(Container c, String text)
    {
        for (AbstractButton b : all(c, AbstractButton.class))
        {
            // Hidden buttons with the same text are skipped, so only a visible one is returned.
            if (text.equals(b.getText()) && b.isShowing()) return b;
        }
        throw new AssertionError("no button " + text);
    }

    /** The showing dialog that holds a component of the type (with the text, if given). */
    private static JDialog dialogWith(Class<? extends Component> type, String... text) throws Exception
    {
        return waitFor(() -> {
            for (Window w : Window.getWindows())
            {
                if (w instanceof JDialog && w.isShowing())
                {
                    for (Component c : all((JDialog) w, type))
                    {
                        // When a text is given, each match is cast to JLabel, so type must then be
                        // JLabel; only the first text argument is used.
                        if (text.length == 0 || text[0].equals(((JLabel) c).getText())) return (JDialog) w;
                    }
                }
            }
            return null;
        });
    }

    /**
     * Walks the component tree depth first, adding each parent before its children, and indices
     * such as get(0) follow that order.
     */
    private static <T> List<T> all(Container c, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) found.addAll(all((Container) child, type));
        }
        return found;
    }

    private static void until(BooleanSupplier condition) throws InterruptedException
    {
        // A true condition becomes "" and a false one null, since waitFor stops on the first
        // non-null value.
        waitFor(() -> condition.getAsBoolean() ? "" : null);
    }

    private static <T> T waitFor(Supplier<T> condition) throws InterruptedException
    {
        // The deadline is 15000 ms, with a 50 ms pause after each check that comes back null.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50))
        {
            T value = condition.get();
            if (value != null) return value;
        }
        throw new AssertionError("timed out");
    }

    private static void pipe(Socket from, Socket to)
    {
        new Thread(() -> {
            try
            {
                from.getInputStream().transferTo(to.getOutputStream());
                // shutdownOutput passes end of stream on, so the other side sees the close once
                // the source ends.
                to.shutdownOutput();
            }
            catch (Exception e)
            {
            }
        }).start();
    }

    private static int freePort() throws Exception
    {
        try (ServerSocket s = new ServerSocket(0))
        {
            return s.getLocalPort();
        }
    }

    private static boolean isFree(int port)
    {
        // Binding succeeds only if the port is free and this process may use it; any exception
        // counts as not free.
        try (ServerSocket s = new ServerSocket(port))
        {
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
