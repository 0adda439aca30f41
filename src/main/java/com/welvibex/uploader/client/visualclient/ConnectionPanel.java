/*
 * Builds the content of a connection dialog, where the user either picks a fixed default address
 * or types an address, port, username and password, and then starts connection attempts on a
 * background thread. connect() reads and checks the fields and swaps the settings panel for a
 * progress panel. Its thread may first run an application handshake, then starts a
 * ServerConnection and retries application connections every 500 ms until one is established, one
 * is denied, or the volatile connecting flag is cleared. The event thread and the worker share
 * connecting, connection and appConnection. Success ends in closeDialog(), which tells the
 * VisualClient and disposes the dialog; ServerConnection reports back through onOpen,
 * onConnectionFailed and handleUnexpectedCommand.
 */
package com.welvibex.uploader.client.visualclient;

import com.welvibex.uploader.client.ClientCallback;
import com.welvibex.uploader.client.ServerConnection;
import com.welvibex.uploader.client.VisualClient;
import com.welvibex.uploader.client.applicationconnection.ApplicationConnection;
import com.welvibex.uploader.client.applicationconnection.ApplicationConnectionFactory;
import com.welvibex.uploader.client.applicationconnection.ConnectionResult;
import com.welvibex.uploader.common.Command;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.text.JTextComponent;

/**
 * Handles its own buttons and radio buttons as ActionListener and receives ServerConnection
 * callbacks as ClientCallback. It is also registered as WindowListener on the dialog, but every
 * window handler is empty.
 */
public class ConnectionPanel extends JPanel implements ActionListener,
        ClientCallback, WindowListener {
    /**
     * Used as the address whenever the local radio button is selected; setServerAddress compares
     * against it to pick a radio button.
     */
    private static final String DEFAULT_IP = "10.18.93.2";

    /**
     * Loaded once by the static block and shared by all instances; it is the image in the
     * "connecting" panel.
     */
    public static ImageIcon progressIcon = null;

    /**
     * This and the next three constants are the action commands that actionPerformed compares
     * against to tell the sources apart.
     */
    private static final String ETHERNET_COMMAND = "eth";

    private static final String LOCAL_ETHERNET_COMMAND = "loceth";

    private static final String CONNECT_COMMAND = "connect";

    private static final String CANCEL_COMMAND = "cancel";

    /**
     * Supplied by the caller; this panel packs, hides or disposes it depending on how an attempt
     * ends.
     */
    private JDialog dialog;

    /** Contains all components needed for "connecting..." display */
    private JPanel connectingPanel;

    private JLabel progressLabel;

    private JPanel settingsPanel;

    /**
     * Created by the worker thread only after the handshake stage lets it go on, so it stays null
     * before that; cancelConnection reads it from the event thread.
     */
    private ServerConnection connection;
    
    /**
     * Replaced on every attempt, so it always holds the most recently created application
     * connection. That is the one cancel disconnects and onConnectionFailed checks.
     */
    private ApplicationConnection appConnection;

    private JLabel messageLabel;

    private JLabel serverIpLabel;

    private JLabel serverPortLabel;

    JLabel dotLabel1;

    JLabel dotLabel2;

    JLabel dotLabel3;

    /**
     * Holds the address of the last attempt; connect() sets it to null when the typed address or
     * port does not parse.
     */
    private String serverAddress = null;

    private JTextField ipField1;

    private JTextField ipField2;

    private JTextField ipField3;

    private JTextField ipField4;

    private JTextField portField;
    
    private JLabel usernameLabel;
    
    private JTextField usernameField;

    private JLabel passwordLabel;
    
    private JTextField passwordField;
    
    private JButton connectButton;

    private JButton cancelButton;

    private JRadioButton ethernetRadio;

    private JRadioButton localEthernetRadio;

    /**
     * Decides whether the Connect button exists, which panel is visible at start, and whether the
     * factory receives the typed username and password.
     */
    private boolean requireLogin;

    private VisualClient client;

    /**
     * Volatile because the event thread clears it on cancel while the worker thread polls it
     * between attempts.
     */
    private volatile boolean connecting = false;

    static {
        // Looked up through the system class loader, so the image must be on the class path under
        // images/.
        URL url = ClassLoader.getSystemResource("images/icon_progress.gif");
        progressIcon = new ImageIcon(url);
    }

    public ConnectionPanel(VisualClient _client, JDialog _dialog,
            boolean _requireLogin) {
        // The outer grid uses row 1 for messages, row 3 for settings, row 4 for the progress panel
        // and row 5 for the buttons; one gc object is reused throughout.
        super(new GridBagLayout());

        client = _client;
        dialog = _dialog;
        requireLogin = _requireLogin;
        dialog.addWindowListener(this);

        dialog.setTitle(client.getMessages().getString(
                "CONNECTION_DIALOG_HEADER"));

        GridBagConstraints gc = new GridBagConstraints();
        gc.weightx = 0;
        gc.weighty = 0;
        gc.gridx = 1;
        gc.gridy = 0;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.insets = new Insets(2, 2, 2, 2);

        // add message label
        messageLabel = new JLabel("");
        messageLabel.setForeground(Color.red);
        gc.weightx = 100;
        // gridy starts at 0, so the increment places the message label in row 1.
        gc.gridy++;
        super.add(messageLabel, gc);

        // add settings panel
        settingsPanel = new JPanel(new GridBagLayout());
        settingsPanel.setBorder(new EtchedBorder());
        gc.gridy = 3;
        gc.weightx = 100;
        gc.weighty = 100;
        gc.fill = GridBagConstraints.BOTH;
        super.add(settingsPanel, gc);

        // add connecting panel
        connectingPanel = new JPanel(new GridBagLayout());
        connectingPanel.setBorder(new EtchedBorder());
        gc.gridy = 4;
        super.add(connectingPanel, gc);

        Box buttons = Box.createHorizontalBox();
        gc.gridy = 5;
        gc.weightx = 100;
        gc.weighty = 0;
        gc.anchor = GridBagConstraints.CENTER;
        gc.fill = GridBagConstraints.NONE;
        super.add(buttons, gc);

        // add connect button
        connectButton = new JButton(client.getMessages().getString(
                "CONNECT_BUTTON"));
        connectButton.setActionCommand(CONNECT_COMMAND);
        connectButton.addActionListener(this);
        // Without login the Connect button is never added, so only Cancel is shown and an attempt
        // has to be started by a call to connect().
        if (requireLogin) {
            buttons.add(connectButton);
            buttons.add(Box.createHorizontalStrut(10));
        }

        // add cancel button
        cancelButton = new JButton(client.getMessages().getString(
                "CANCEL_BUTTON"));
        cancelButton.setActionCommand(CANCEL_COMMAND);
        cancelButton.addActionListener(this);
        buttons.add(cancelButton);

        // connection type
        JLabel connectionTypeLabel = new JLabel(client.getMessages().getString(
                "CONNECTION_TYPE_BUTTON"));

        // gc keeps all its values from earlier adds, so every field is set again before laying out
        // the settings panel.
        gc.weightx = 0;
        gc.weighty = 0;
        gc.gridx = 1;
        gc.gridy = 1;
        gc.gridwidth = 2;
        gc.gridheight = 1;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.insets = new Insets(2, 2, 4, 2);
        settingsPanel.add(connectionTypeLabel, gc);

        // local ethernet radio button
        localEthernetRadio = new JRadioButton();
        localEthernetRadio.setActionCommand(LOCAL_ETHERNET_COMMAND);
        localEthernetRadio.addActionListener(this);
        // The local option starts selected, and to match it the address, port, username and
        // password fields are created disabled further down.
        localEthernetRadio.setSelected(true);
        gc.insets = new Insets(0, 2, 2, 2);
        gc.gridy = 2;
        gc.gridwidth = 1;
        settingsPanel.add(localEthernetRadio, gc);

        // ethernet radio button
        ethernetRadio = new JRadioButton();
        ethernetRadio.setActionCommand(ETHERNET_COMMAND);
        ethernetRadio.addActionListener(this);
        ethernetRadio.setSelected(false);
        gc.gridy = 3;
        settingsPanel.add(ethernetRadio, gc);

        // local ethernet header
        JLabel localEthernetHeader = new JLabel(client.getMessages().getString(
                "LOCAL_ETHERNET_CONNECTION_HEADER"));
        gc.gridy = 2;
        gc.gridx = 2;
        gc.weightx = 100;
        settingsPanel.add(localEthernetHeader, gc);

        // ethernet header
        JLabel ethernetHeader = new JLabel(client.getMessages().getString(
                "ETHERNET_CONNECTION_HEADER"));
        gc.gridy = 3;
        settingsPanel.add(ethernetHeader, gc);

        // create server panel, to be put into settings panel
        JPanel serverPanel = new JPanel(new GridBagLayout());
        gc.gridy = 4;
        gc.gridx = 1;
        gc.gridwidth = 2;
        gc.insets = new Insets(6, 2, 2, 2);
        settingsPanel.add(serverPanel, gc);

        // add server ip header and fields
        serverIpLabel = new JLabel(client.getMessages().getString(
                "SERVER_IP_ADDRESS_HEADER"));
        gc.weightx = 0;
        gc.weighty = 0;
        gc.gridx = 1;
        gc.gridy = 1;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.insets = new Insets(2, 2, 2, 8);
        serverPanel.add(serverIpLabel, gc);

        serverPortLabel = new JLabel(client.getMessages().getString(
                "SERVER_PORT_HEADER"));
        gc.gridy = 2;
        serverPanel.add(serverPortLabel, gc);

        // Each address part gets its own document. The focus targets chain the parts in order and
        // lead from the fourth part to the Connect button.
        ByteValueDocument document1 = new ByteValueDocument();
        ByteValueDocument document2 = new ByteValueDocument();
        ByteValueDocument document3 = new ByteValueDocument();
        ByteValueDocument document4 = new ByteValueDocument();
        ipField1 = new JTextField(document1, "", 3);
        ipField2 = new JTextField(document2, "", 3);
        ipField3 = new JTextField(document3, "", 3);
        ipField4 = new JTextField(document4, "", 3);
        ipField1.setEnabled(false);
        ipField2.setEnabled(false);
        ipField3.setEnabled(false);
        ipField4.setEnabled(false);

        document1.setColorTarget(ipField1);
        document2.setColorTarget(ipField2);
        document3.setColorTarget(ipField3);
        document4.setColorTarget(ipField4);
        document1.setFocusTarget(ipField2);
        document2.setFocusTarget(ipField3);
        document3.setFocusTarget(ipField4);
        document4.setFocusTarget(connectButton);

        // The first part has no previous field and the last has no next field, so arrow-key moves
        // stop at the ends.
        ipField1.addKeyListener(new IpFieldKeyListener(ipField1, ipField2, null));
        ipField2.addKeyListener(new IpFieldKeyListener(ipField2, ipField3, ipField1));
        ipField3.addKeyListener(new IpFieldKeyListener(ipField3, ipField4, ipField2));
        ipField4.addKeyListener(new IpFieldKeyListener(ipField4, null, ipField3));

        dotLabel1 = new JLabel(".");
        dotLabel2 = new JLabel(".");
        dotLabel3 = new JLabel(".");

        // The address parts sit in columns 2, 4, 6 and 8, and the dot labels in the odd columns 3,
        // 5 and 7 between them.
        gc.gridy = 1;
        gc.gridx = 2;
        gc.insets = new Insets(2, 0, 2, 2);
        serverPanel.add(ipField1, gc);
        gc.gridx = 4;
        serverPanel.add(ipField2, gc);
        gc.gridx = 6;
        serverPanel.add(ipField3, gc);
        gc.gridx = 8;
        serverPanel.add(ipField4, gc);

        gc.gridx = 3;
        gc.anchor = GridBagConstraints.SOUTH;
        gc.insets = new Insets(0, 0, 2, 0);
        serverPanel.add(dotLabel1, gc);
        gc.gridx = 5;
        serverPanel.add(dotLabel2, gc);
        gc.gridx = 7;
        serverPanel.add(dotLabel3, gc);

        portField = new JTextField(5);
        portField.setEnabled(false);
        // Pinning the minimum size to the preferred size keeps GridBagLayout from shrinking the
        // field when space is short; the same is done for the username and password fields.
        portField.setMinimumSize(portField.getPreferredSize());
        gc.insets = new Insets(2, 0, 2, 2);
        gc.gridy = 2;
        gc.gridx = 2;
        // A width of eight columns spans columns 2 to 9, so the port field lines up under the
        // whole address row.
        gc.gridwidth = 8;
        gc.anchor = GridBagConstraints.NORTHWEST;
        serverPanel.add(portField, gc);
        // A missing or non-numeric config value throws NumberFormatException and falls back to the
        // built-in default. A parsable value is written back normalized, so "08080" shows as
        // "8080".
        try {
            portField.setText(Integer.valueOf(
                    client.getConfigValue(VisualClient.DEFAULT_SERVER_PORT_KEY)).toString());
        } catch (NumberFormatException e) {
            portField.setText(Integer.toString(VisualClient.DEFAULT_SERVER_PORT));
        }

        // add username fields
        usernameField = new JTextField(15);
        usernameField.setText(ApplicationConnectionFactory.DEFAULT_USER);
        usernameField.setEnabled(false);
        usernameField.setMinimumSize(usernameField.getPreferredSize());
        gc.insets = new Insets(2, 0, 2, 2);
        gc.gridy = 3;
        gc.gridx = 2;
        gc.gridwidth = 8;
        gc.anchor = GridBagConstraints.NORTHWEST;
        serverPanel.add(usernameField, gc);

        usernameLabel = new JLabel(client.getMessages().getString(
                "SERVER_USERNAME_HEADER"));
        gc.gridx = 1;
        serverPanel.add(usernameLabel, gc);

        // add password fields
        passwordField = new JTextField(15);
        passwordField.setText(ApplicationConnectionFactory.DEFAULT_PASSWORD);
        passwordField.setEnabled(false);
        passwordField.setMinimumSize(passwordField.getPreferredSize());
        gc.insets = new Insets(2, 0, 2, 2);
        gc.gridy = 4;
        gc.gridx = 2;
        gc.gridwidth = 8;
        gc.anchor = GridBagConstraints.NORTHWEST;
        serverPanel.add(passwordField, gc);

        passwordLabel = new JLabel(client.getMessages().getString(
                "SERVER_PASSWORD_HEADER"));
        gc.gridx = 1;
        serverPanel.add(passwordLabel, gc);

        // The group makes the two radio buttons mutually exclusive.
        ButtonGroup bg = new ButtonGroup();
        bg.add(ethernetRadio);
        bg.add(localEthernetRadio);

        // create components for "connecting..." mode
        JLabel label = new JLabel(client.getMessages().getString(
                "CONNECTING_TO_SERVER_HEADER"));
        gc.weightx = 100;
        gc.weighty = 0;
        gc.gridx = 1;
        gc.gridy = 1;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.insets = new Insets(4, 4, 10, 4);
        connectingPanel.add(label, gc);

        progressLabel = new JLabel(progressIcon);
        gc.weighty = 100;
        gc.gridy = 2;
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.CENTER;
        gc.insets = new Insets(2, 15, 8, 15);
        connectingPanel.add(progressLabel, gc);

        // Without login the progress panel is shown right away, because no settings can be edited
        // before the attempt.
        if (!requireLogin) {
            connectingPanel.setVisible(true);
            settingsPanel.setVisible(false);
        } else {
            connectingPanel.setVisible(false);
            settingsPanel.setVisible(true);
        }
    }

    /**
     * Get a connection that is generated by a successful connection attempt
     */
    public ServerConnection getConnection() {
        // Null until the worker thread has created a ServerConnection.
        return connection;
    }

    public String getMessage() {
        return messageLabel.getText();
    }

    /**
     * Method used to select what radio button is selected
     */
    public void setEthernetSelected(boolean ethernet) {
        // doClick, unlike setSelected, fires actionPerformed, so the address fields are enabled or
        // disabled just as for a user click.
        if (ethernet)
            ethernetRadio.doClick();
        else
            localEthernetRadio.doClick();
    }

    /**
     * Set the server address (IP address)
     */
    public void setServerAddress(String address) {
        // The raw argument, null included, is kept; the null case is mapped to "" only for
        // splitting. Fields are cleared first, and tokens after the fourth are dropped.
        // StringTokenizer skips empty tokens, so "1..3" fills part 1 with "1" and part 2 with "3"
        // and leaves the rest empty.
        serverAddress = address;
        if (address == null)
            address = "";

        StringTokenizer tokens = new StringTokenizer(address, ".", false);
        int nSectionIndex = 0;
        ipField1.setText("");
        ipField2.setText("");
        ipField3.setText("");
        ipField4.setText("");
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            switch (nSectionIndex) {
            case 0:
                ipField1.setText(token);
                break;
            case 1:
                ipField2.setText(token);
                break;
            case 2:
                ipField3.setText(token);
                break;
            case 3:
                ipField4.setText(token);
                break;
            }
            // The index keeps counting past 3, but the switch has no case for it, so extra parts
            // change nothing.
            ++nSectionIndex;
        }

        // set radio button selection
        setEthernetSelected(!DEFAULT_IP.equals(address));
    }

    /**
     * Method to get address, if we connected
     */
    public String getServerAddress() {
        return serverAddress;
    }

    /**
     * Set server port
     */
    public void setServerPort(int port) {
        // Only changes the text; the port used by connect() is read back from this field when the
        // ethernet option is selected.
        portField.setText(Integer.toString(port));
    }

    /**
     * Get server port
     */
    public int getServerPort() throws NumberFormatException {
        // Throws NumberFormatException for empty or non-numeric text; the Integer is unboxed to
        // int.
        return Integer.valueOf(portField.getText());
    }

    /**
     * The radio commands only enable or disable the editable fields. The Connect button always
     * starts an attempt with a handshake.
     */
    public void actionPerformed(ActionEvent e) {
        if (ETHERNET_COMMAND.equals(e.getActionCommand())) {
            // enable ip address and port fields
            serverIpLabel.setEnabled(true);
            dotLabel1.setEnabled(true);
            dotLabel2.setEnabled(true);
            dotLabel3.setEnabled(true);
            ipField1.setEnabled(true);
            ipField2.setEnabled(true);
            ipField3.setEnabled(true);
            ipField4.setEnabled(true);
            portField.setEnabled(true);
            serverPortLabel.setEnabled(true);
            usernameField.setEnabled(true);
            usernameLabel.setEnabled(true);
            passwordField.setEnabled(true);
            passwordLabel.setEnabled(true);
        } else if (LOCAL_ETHERNET_COMMAND.equals(e.getActionCommand())) {
            // disable ip address and port fields
            serverIpLabel.setEnabled(false);
            dotLabel1.setEnabled(false);
            dotLabel2.setEnabled(false);
            dotLabel3.setEnabled(false);
            ipField1.setEnabled(false);
            ipField2.setEnabled(false);
            ipField3.setEnabled(false);
            ipField4.setEnabled(false);
            portField.setEnabled(false);
            serverPortLabel.setEnabled(false);
            usernameField.setEnabled(false);
            usernameLabel.setEnabled(false);
            passwordField.setEnabled(false);
            passwordLabel.setEnabled(false);
        } else if (CANCEL_COMMAND.equals(e.getActionCommand())) {
            cancelConnection();
        } else if (CONNECT_COMMAND.equals(e.getActionCommand())) {
            connect(true);
        }
    }

    /**
     * With no attempt running, Cancel simply disposes the dialog. During an attempt the dialog is
     * hidden instead, and the settings panel and Connect button are restored so it can be shown
     * again for a new attempt.
     */
    private void cancelConnection() {
        // connecting is true only while an attempt started by connect() runs. Clearing it first
        // makes that thread's loop end after its current attempt.
        if (connecting) {
            // if there was a TCP/IP connection we should stop it
            connecting = false;
            // Only a connecting or idle ServerConnection is stopped here.
            if (connection != null &&
                    (connection.getState() == ServerConnection.STATE_CONNECTING
                    || connection.getState() == ServerConnection.STATE_IDLE))
                connection.stop();
            // Calls disconnect() on the last application connection that was created.
            if ( appConnection != null ) {
                appConnection.disconnect();
            }
            // Undoes the state changes that connect() made before starting its thread.
            connectButton.setEnabled(true);
            settingsPanel.setVisible(true);
            connectingPanel.setVisible(false);
            dialog.pack();
            dialog.setVisible(false);
        } else
            dialog.dispose();
    }

    /**
     * Connect to server
     * @param performHandshake true, when handshake should be performed to validate if current application is permitted to transfer a file.
     */
    public void connect(final boolean performHandshake) {
        // In local mode the port field is ignored and the built-in default port is used.
        int port = VisualClient.DEFAULT_SERVER_PORT;
        if (localEthernetRadio.isSelected())
            this.serverAddress = DEFAULT_IP;
        else {
            try {
                // The address string is built before the checks; each part and the port must parse
                // as integers. Any failure, such as an empty fourth part where valueOf("") throws,
                // sets serverAddress back to null, shows the error message and starts nothing.
                this.serverAddress = ipField1.getText() + '.' + ipField2.getText() + '.' + ipField3.getText() + '.' + ipField4.getText();
                Integer.valueOf(ipField1.getText());
                Integer.valueOf(ipField2.getText());
                Integer.valueOf(ipField3.getText());
                Integer.valueOf(ipField4.getText());
                port = Integer.valueOf(portField.getText());
            } catch (Exception e) {
                serverAddress = null;
                messageLabel.setText(client.getMessages().getString("IP_ADDRESS_INCORRECT"));
            }
        }
        if (serverAddress != null) {
            connectButton.setEnabled(false);
            settingsPanel.setVisible(false);
            connectingPanel.setVisible(true);
            dialog.pack();
            // Packing changes the dialog size, so it is centred on its owner again.
            dialog.setLocationRelativeTo(dialog.getOwner());
            // Copied into a final local so the anonymous thread can read it.
            final int finalPort = port;
            // Set before start(), so a Cancel pressed before the thread runs cancels the attempt.
            connecting = true;
            Thread connectThread = new Thread("Try connections") {
                private boolean busy;

                public void run() {
                    boolean proceed = true;

                    // create connection to accessing server

                    if (performHandshake) {
                        // The handshake stage uses the same factory call as the retry loop below,
                        // but makes only one attempt.
                        if (requireLogin) {
                            appConnection = ApplicationConnectionFactory.getInstance().createConnection( usernameField.getText() , passwordField.getText() );
                        } else {
                            appConnection = ApplicationConnectionFactory.getInstance().createConnection();
                        }
                        // Blocks the worker thread for at most the connection's own timeout.
                        ConnectionResult result = appConnection.connect(serverAddress,appConnection.getTimeout());
                        // A handshake that succeeds after a cancel is released and dropped.
                        if ( !connecting && ConnectionResult.ESTABLISHED.equals(result) ) {
                            appConnection.disconnect();
                            return;
                        }
                        // TIMEOUT, DENIED_BY_HOST and FAILED leave proceed true, so the
                        // ServerConnection stage follows. A denial stops everything, and
                        // ESTABLISHED closes the dialog as connected without starting a
                        // ServerConnection.
                        if (ConnectionResult.TIMEOUT.equals(result)) {
                        } else if (ConnectionResult.DENIED_BY_APPLICATION.equals(result)) {
                            // connection denied, show message
                            showDeniedMessage();
                            proceed = false;
                        } else if (ConnectionResult.DENIED_BY_HOST.equals(result)) {
                        } else if (ConnectionResult.FAILED.equals(result)) {
                        } else if (ConnectionResult.ESTABLISHED.equals(result)) {
                            abortConnection();
                            proceed = false;
                        }
                    }
                    // A cancel during the handshake clears connecting, so control falls to the
                    // dispose branch below instead of opening a ServerConnection.
                    if (proceed && connecting) {
                        try {
                            // The callback is set before start() so that onOpen, which leads
                            // through finish() to closeDialog() and clears connecting, reaches
                            // this panel and ends the loop.
                            connection = new ServerConnection(finalPort,
                                    serverAddress, 0L);
                            connection.setCallback(ConnectionPanel.this);
                            connection.start();

                            // Each pass builds a new application connection, so appConnection
                            // always points at the latest one.
                            while (connecting) {
                                if (requireLogin) {
                                    appConnection = ApplicationConnectionFactory.getInstance().createConnection( usernameField.getText() , passwordField.getText() );
                                } else {
                                    appConnection = ApplicationConnectionFactory.getInstance().createConnection();
                                }
                                ConnectionResult result = appConnection.connect(serverAddress,appConnection.getTimeout());
                                // A handshake that succeeds after a cancel is released and dropped,
                                // so a dialog that was already hidden is not closed as connected.
                                if ( !connecting && ConnectionResult.ESTABLISHED.equals(result) ) {
                                    appConnection.disconnect();
                                    return;
                                }
                                
                                if (ConnectionResult.TIMEOUT.equals(result)) {
                                } else if (ConnectionResult.DENIED_BY_APPLICATION.equals(result)) {
                                   // The finally block runs even if stop() throws, so the message
                                   // is still shown, the dialog disposed and the loop ended. The
                                   // exception then reaches the Throwable handler below.
                                   try {
                                       connection.stop();
                                   } finally {
                                       showDeniedMessage();
                                       dialog.dispose();
                                       connecting = false;                                       
                                   }
                                } else if (ConnectionResult.DENIED_BY_HOST.equals(result)) {
                                } else if (ConnectionResult.FAILED.equals(result)) {
                                } else if (ConnectionResult.ESTABLISHED.equals(result)) {
                                    // Stops the ServerConnection and closes the dialog as
                                    // connected to the application; closeDialog clears connecting,
                                    // so the loop ends.
                                    abortConnection();
                                }
                                
                                // The pause is skipped when the flag is already cleared, so a
                                // finished loop exits at once. Each wait is 500 ms, and an
                                // interrupt only cuts it short.
                                if (connecting) {
                                    // pause before the next attempt
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        // ignore.
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            // somethign wrong
                            messageLabel.setText(e.getMessage());
                            // The message text changes the preferred size, so the dialog is packed
                            // and centred again.
                            dialog.pack();
                            dialog.setLocationRelativeTo(dialog.getOwner());
                        }
                    } else {
                        // Reached when the handshake was denied or established or when the attempt
                        // was cancelled.
                        dialog.dispose();
                    }

                }
                
                // All texts come from the client's resource bundle; the dialog uses the client's
                // frame as parent and a cross icon.
                private void showDeniedMessage() {
                    ResourceBundle messages = client.getMessages();
                    String title = messages.getString("CONNECTION_DENIED_BY_APPLICATION_TITLE");
                    String message = messages.getString("CONNECTION_DENIED_BY_APPLICATION_DESCRIPTION");
                    String okButton = messages.getString("GENERAL_OK");

                    new ConfirmDialog (client, client.getFrame() , ConfirmDialog.CROSS_ICON , title , message , okButton).setVisible(true);
                }
            };
            connectThread.start();
        }
    }

    /**
     * Connection fail message
     */
    @Override
    public void onConnectionFailed() {
        // A ServerConnection failure is shown as "disconnected" only while the application
        // connection is not authenticated; otherwise it is ignored here.
        if ( !appConnection.isAuthenticated() ) {
            client.updateTitleDisconnected();
            client.showDisconnected();
        }
    }

    /**
     * Shared by both ESTABLISHED branches of the worker; stopping the ServerConnection first means
     * only the application connection remains open.
     */
    private void abortConnection() {
        if (connection != null)
            connection.stop();
        // false: connected to the application, not to the FWL server. finish() is the path that
        // passes true.
        closeDialog(false);
    }

    /**
     * Clearing connecting first makes the worker's retry loop end after its current pass. The flag
     * tells the client which kind of connection was made.
     */
    private void closeDialog(boolean fwlServer) {
        connecting = false;
        client.updateTitleConnected();
        client.showConnected(fwlServer);
        dialog.dispose();
    }

    /**
     * The route for a ServerConnection that opened; it passes true, whereas abortConnection passes
     * false.
     */
    public void finish() {
        closeDialog(true);
    }

    @Override
    public void onOpen() {
        // Called by the ServerConnection once it opens, because connect() registered this panel as
        // its callback.
        finish();
    }

    /**
     * The dialog registers this panel for window events in the constructor, but none of the
     * handlers react to them.
     */
    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void handleUnexpectedCommand(Command cmd) {
        // The command is only reported through its code and then dropped; unlike the other
        // messages, this text is not taken from the resource bundle.
        messageLabel.setText("Unexpected command (type=" + cmd.getCommandCode()
                + ") arrived. Ignoring");
    }
    
    /**
     * Null before the first attempt; after a cancel it is the connection that was just
     * disconnected.
     */
    public ApplicationConnection getApplicationConnection() {
        return appConnection;
    }

    /**
     * Moves the focus between the IP address fields with the arrow,
     * backspace and delete keys
     */
    private class IpFieldKeyListener extends KeyAdapter {
        /**
         * The field this listener is attached to; next and previous are its neighbours, null at
         * the ends of the chain.
         */
        private JTextComponent field;

        private JTextComponent next;

        private JTextComponent previous;

        IpFieldKeyListener(JTextComponent field, JTextComponent next,
                JTextComponent previous) {
            this.field = field;
            this.next = next;
            this.previous = previous;
        }

        /**
         * Enter and Down both jump to the Connect button without starting a connection.
         */
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER)
                connectButton.requestFocusInWindow();
            else if (e.getKeyCode() == KeyEvent.VK_DOWN)
                connectButton.requestFocusInWindow();
            else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                // Left moves to the previous part only from the very start of the text, so the
                // caret can still move inside a part.
                if (field.getCaretPosition() == 0 && previous != null)
                    previous.requestFocusInWindow();
            } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                // Right moves on only from the end of the text; for "12" with the caret at 2,
                // focus goes to the next part.
                if (field.getCaretPosition() == field.getText().length()
                        && next != null)
                    next.requestFocusInWindow();
            } else if ((e.getKeyCode() == KeyEvent.VK_BACK_SPACE
                    || e.getKeyCode() == KeyEvent.VK_DELETE)
                    && field.getText().length() == 0 && previous != null) {
                // jump back and remove the last character of the previous field
                previous.requestFocusInWindow();
                // Backspace or Delete in an empty part jumps back and removes one character there,
                // so a previous part holding "168" becomes "16".
                String text = previous.getText();
                if (text.length() > 0)
                    previous.setText(text.substring(0, text.length() - 1));
            }
        }
    }
}
