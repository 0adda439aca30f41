/*
 * Builds and runs the Swing client window, then opens connections to a server or an on-unit
 * application and collects remote details. The constructor loads the classpath config into
 * configMap. It then picks brand, country and language in this order: argument, config value,
 * built-in default. Next it loads and checks the brand's message bundle, and only after that
 * builds the frame, because the title and menu labels read from messages. showConnectDialog runs a
 * modal ConnectionPanel. For a server connection it downloads three property files whose parsed
 * contents fill sessionValues, then copies sessionValues and configMap into the connection. For an
 * authenticated application connection it stores the ApplicationInfo fields in sessionValues
 * instead. The server address and port entered in the dialog are kept in fields between dialogs
 * and are used to prefill the next one.
 */
package com.welvibex.uploader.client;

import com.welvibex.uploader.client.applicationconnection.ApplicationConnection;
import com.welvibex.uploader.client.applicationconnection.ApplicationInfo;
import com.welvibex.uploader.client.command.DownloadCommand;
import com.welvibex.uploader.client.visualclient.AboutAction;
import com.welvibex.uploader.client.visualclient.BundleKeys;
import com.welvibex.uploader.client.visualclient.ConnectionPanel;
import com.welvibex.uploader.client.visualclient.ExitAction;
import com.welvibex.uploader.client.visualclient.view.TaskProgressDialog;
import com.welvibex.uploader.client.visualclient.view.UploadPanel;
import com.welvibex.uploader.client.visualclient.view.VersionPanel;
import com.welvibex.uploader.common.Command;
import com.welvibex.uploader.common.CommandListener;
import com.welvibex.uploader.common.CommandParameter;
import com.welvibex.uploader.common.ProtocolException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * VisualClient
 * The main Java class for the Firware Loader client application
 * 
 */
public class VisualClient implements ClientCallback{

    /**
     * Marker inside bundle error texts; onFailure replaces each occurrence with the message
     * reported by the failed command.
     */
    public static final String COMMAND_MSG_PLACEHOLDER = "&command-msg;";

    /**
     * APP_TITLE
     * A short title used for the application 
     *  
     */
    public static final String APP_TITLE = "Visual Client";
	
    /**
     * MAIN_ICON_PATH
     * The path (inc. filename without extension) of the main icon image for the application 
     */
    public static final String MAIN_ICON_PATH = "images/icon_main";

    /**
     * ICON_FORMAT
     * The image format (excl. prefixed ".") which all images should be stored in 
     */
    public static final String ICON_FORMAT = "png";
	
    /**
     * CLIENT_CONFIG_PATH 
     */
    public static final String CLIENT_CONFIG_PATH = "/fwl-client.config";

    /**
     * FIRMWARE_INFO_KEY
     *  key for the info string stored in the application resource
     */
    public static final String FIRMWARE_INFO_KEY = "firmware_info";

    /**
     * DEFAULT_COUNTRY_KEY
     * key to the default country
     */
    public static final String DEFAULT_COUNTRY_KEY = "default.country";

    /**
     * DEFAULT_LANGUAGE_KEY
     * key to the default language
     */
    public static final String DEFAULT_LANGUAGE_KEY = "default.language";

    /**
     * BRAND_KEY
     * key to the brand to use
     */
    public static final String BRAND_KEY = "brand";

    /**
     * Static, so it holds the brand of the most recently constructed instance and is null before
     * any construction. It can also be null when neither the argument nor the config supplies a
     * brand.
     */
    private static String currentBrand;
    
    /**
     * DEFAULT_SERVER_PORT_KEY
     * key to the default port
     */
    public static final String DEFAULT_SERVER_PORT_KEY = "default.server.port";

    /**
     * PRODUCT_PROPERTIES_FILE_KEY
     * key for the name of the products properties file
     */
    public static final String PRODUCT_PROPERTIES_FILE_KEY = "product.properties.file.name";

    /**
     * APPLICATION_PROPERTIES_FILE_KEY
     * key for the name of the applications properties file
     */
    public static final String APPLICATION_PROPERTIES_FILE_KEY = "application.properties.file.name";

    /**
     * SERVER_CONFIG_FILE_KEY
     * key for the name of the servers config file
     */
    public static final String SERVER_CONFIG_FILE_KEY = "fwl.server.config.file.name";

    /**
     * BACKUP_FILE_NAMES_KEY
     * key to the names of the backup files
     */
    public static final String BACKUP_FILE_NAMES_KEY = "fwl.backup.file.names";

    public static final String DEFAULT_BACKUP_DIR_KEY = "fwl.default.backup.dest.dir";

    public static final String PROJECT_DEFAULT_DIR_KEY = "fwl.project.default.dir";

    
    public static final String PROJECT_DEFAULT_DIR_ON_SERVER_KEY = "fwl.project.default.dir.on.server";

    public static final String CLIENT_VERSION_MAJOR_KEY = "fwl.client.version.major";
    public static final String CLIENT_VERSION_MINOR_KEY = "fwl.client.version.minor";
    public static final String CLIENT_VERSION_BUILD_KEY = "fwl.client.version.build";

    
    public static final String ACCEPT_ENCRYPTED_ONLY_KEY = "fwl.accept.encrypted.only";

    /**
     * The country key to use if none is set or found
     */
    public static final String DEFAULT_COUNTRY = "GB";

    /**
     * The language code to use if non is set or found
     */
    public static final String DEFAULT_LANGUAGE = "en";

    public static final int DEFAULT_SERVER_PORT = 1893;

	
    /**
     * Fallback names sent to the server when the matching config key is missing or blank. The text
     * is sent as UTF-8 bytes exactly as written, so the client never expands the ${...} part.
     */
    public static final String PRODUCT_PROPERTIES_PATH = "${utcs.root}/product.properties";
    public static final String APPLICATION_PROPERTIES_PATH="${utcs.root}/application.properties";
    public static final String SERVER_CONFIG_FILE_NAME = "fwl-server.config";

    public static final String TRUE_VALUE = "true";
	
    public static final String TEMP_DIR = "/temp/";
	
    public static final String PATH_SEPARATOR = "/";
	
    public static final String FW_VERSION_MAJOR_KEY = "fw.version.major";
    public static final String FW_VERSION_MINOR_KEY = "fw.version.minor";
    public static final String FW_VERSION_BUILD_KEY = "fw.version.build";

    public static final String CREATION_DATE_YEAR_KEY = "creation.date.year";
    public static final String CREATION_DATE_MONTH_KEY = "creation.date.month";
    public static final String CREATION_DATE_DAY_KEY = "creation.date.day";

    public static final String FW_TYPE_KEY = "fw.type";

    public static final String REQUIRED_PRODUCT_TYPES_KEY = "required.product.types";

    public static final String REQUIRED_SERIAL_NUMBER_KEY = "required.serialnumber";
	
    public static final String PRODUCT_SERIAL_NUMBER_KEY = "product.serialnumber";
    public static final String PRODUCT_HW_REVISION_KEY = "product.hwrevision";
    public static final String PRODUCT_SDRAM_SIZE_KEY = "product.sdram.size";
    public static final String PRODUCT_BRAND_KEY = "product.brand";
    public static final String PRODUCT_TYPE_KEY = "product.type";
    
    /**
     * These three keys, plus APPLICATION_TYPE_KEY, PRODUCT_BRAND_KEY and PRODUCT_TYPE_KEY, are the
     * session values written by storeApplicationInfo.
     */
    public static final String APPLICATION_VERSION_MAJOR_KEY = "application.version.major";
    public static final String APPLICATION_VERSION_MINOR_KEY = "application.version.minor";
    public static final String APPLICATION_VERSION_BUILD_KEY = "application.version.build";
    
    public static final String APPLICATION_TYPE_KEY = "application.type";
    
    public static final String SERVER_VERSION_MAJOR_KEY = "fwl.server.version.major";
    public static final String SERVER_VERSION_MINOR_KEY = "fwl.server.version.minor";
    public static final String SERVER_VERSION_BUILD_KEY = "fwl.server.version.build";
    
    public static final String FIRMWARE_FILE_SELECTED_KEY = "firmware.file.selected";
    
	private static boolean guiInitialised = false;
    
	/** The main window of the application, the single toplevel window. */
	private JFrame mainFrame;
	
	/**
	 * Set by createMenuBar, so it stays null until the constructor has built the menu bar.
	 */
	private ExitAction fileMenuAction;
	
	/** The single top-level panel. */
	private UploadPanel mainPanel;
		
	/** Map of String/String client configuration parameters */
	private Map configMap;
	
	/** Map of String/String current session values */
	private Map sessionValues;
	
	/** The actual messages used by the application */
	private ResourceBundle messages;
	
	/**
	 * The address of the server to connect to
	 */
	private String serverAddress;
	
	/**
	 * The port of the server to connect to
	 */
	private int serverPort;
	
	/**
	 * The current established connection to the server
	 */
	private ServerConnection serverConnection;
	
	/**
	 * Also created in createMenuBar and attached to the About menu item.
	 */
	private AboutAction aboutAction;
		
	/**
	 * The connection to the application on the unit (if applicable)
	 */
	private ApplicationConnection applicationConnection;
	
	/**
	 * Constructor
	 */
	public VisualClient(String brand, String country, String language) {
            // Initialise the GUI
            LookAndFeel laf= UIManager.getLookAndFeel();
            // The look and feel in place before this block is captured first, so it can be
            // restored if the system one cannot be applied.
            try {
                // Try and use the system look and feel
                String systemLookandFeelClassName= UIManager.getSystemLookAndFeelClassName();
                if (systemLookandFeelClassName != null) {
                    UIManager.setLookAndFeel(systemLookandFeelClassName);
                }
            }
            catch (Exception e) {
                // If we failed to set it, once again default back to the local (JVM) look and feel.
                try {
                    // Falls back to the look and feel captured above; if even that fails, the
                    // current one is left in place.
                    UIManager.setLookAndFeel(laf);
                } catch (UnsupportedLookAndFeelException ex) {
                    ex.printStackTrace();
                }
            }

            // Any exception from here on is only printed and the constructor returns normally, so
            // a caller cannot tell from construction alone whether the window was shown. A missing
            // config resource yields a null stream, which loadProperties turns into an empty map,
            // so every getConfigValue call returns null and the defaults apply.
            try {
                // Load the client configuration
                configMap= loadProperties(this.getClass().getResourceAsStream(CLIENT_CONFIG_PATH));

                // Brand has no built-in default. A null brand therefore reaches loadResourceBundle
                // and loadIcon as the text "null", giving the base name
                // "resourcebundle/null_messages".
                if (brand == null) brand= this.getConfigValue(BRAND_KEY);
                currentBrand = brand;
                
                if (country == null) country= this.getConfigValue(DEFAULT_COUNTRY_KEY);
                if (country == null) country= DEFAULT_COUNTRY;

                if (language == null) language= this.getConfigValue(DEFAULT_LANGUAGE_KEY);
                if (language == null) language= DEFAULT_LANGUAGE;

                // Initialise the resource bundle
                loadResourceBundle(brand, country, language);

                // All set - lets go. Create and show the main window
                mainFrame= new JFrame();
                // Needs both messages and mainFrame, so it must stay after loadResourceBundle and
                // after the frame is created.
                updateTitleDisconnected();
                
                // Lets go create the GUI
                JMenuBar menuBar= createMenuBar();
                mainFrame.setJMenuBar(menuBar);
                
                mainPanel= new UploadPanel(this);
                mainPanel.updateRemoteInfo(null);
                mainPanel.updateFirmwareInfo(null);
                mainFrame.getContentPane().add(mainPanel);
                mainFrame.pack();
                mainFrame.setLocationRelativeTo(mainFrame);
                mainFrame.setResizable(false);
                // loadIcon builds the path from the brand; for example, brand "blue" resolves
                // "images/icon_main_blue.png".
                mainFrame.setIconImage(loadIcon(brand, MAIN_ICON_PATH, ICON_FORMAT).getImage());
                // Closing the window ends the JVM without calling disconnect.
                mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                mainFrame.toFront();
                mainFrame.show();
            }
            catch (Exception e) {
                      e.printStackTrace();
            }
	}

	public static ImageIcon loadIcon(String brand, String imagePath, String format) {
            // Looked up through the system class loader. The name is prefix, underscore, brand,
            // dot, format, so ("images/icon_main", "png") with brand "blue" gives
            // "images/icon_main_blue.png".
            return new ImageIcon(ClassLoader.getSystemResource(imagePath+"_"+brand+"."+format));
	}

	public static String getBrand() {
            return currentBrand;
	}

	public void updateTitleDisconnected() {
            mainFrame.setTitle(getMessages().getString("MAIN_WINDOW_TITLE")+" - "+getMessages().getString("STATE_NOT_CONNECTED"));
	}

	public void updateTitleConnected() {
            mainFrame.setTitle(getMessages().getString("MAIN_WINDOW_TITLE")+" - "+getMessages().getString("STATE_CONNECTED"));
	}

        /**
         * Update the connection panel so that any settings already entered 
         * by the user are shown
         * @param connectionPanel
         */
        private void applyServerSettings(ConnectionPanel connectionPanel) {
            if ((serverAddress != null) && (serverAddress.trim().length() > 0)) {
                serverAddress= serverAddress.trim();
                if (serverAddress.equalsIgnoreCase("localhost")) serverAddress= "127.0.0.1";
                if (serverAddress.indexOf(".") > 0) {
                    connectionPanel.setServerAddress(serverAddress);
                }
            }
            // serverPort starts at 0, so the first dialog keeps the panel's own port until a
            // positive port has been read back from an earlier dialog.
            if (serverPort > 0) {
                connectionPanel.setServerPort(serverPort);
            }
            
        }
        
	public void showConnectDialog(boolean attemptConnect) {
            // Does nothing while a server or an application connection is active. Otherwise both
            // connection fields and the remote info are cleared, so nothing from the last session
            // is shown.
            if (!isApplicationConnected() && !isConnected()) {
                this.serverConnection= null;
                this.applicationConnection= null;
                mainPanel.updateRemoteInfo(null);
		// The connect button stays disabled while the modal dialog is up and is enabled again once
		// it closes.
		mainPanel.getConnectButton().setEnabled(false);
		// Modal, so setVisible blocks and every step after it runs only once the user has closed
		// the dialog.
		JDialog dialog= new JDialog(mainFrame, true);

                boolean suppressDialog= isDialogSuppressed();
		ConnectionPanel connectionPanel= new ConnectionPanel(this, dialog, suppressDialog);
		dialog.getContentPane().add(connectionPanel);
                applyServerSettings(connectionPanel); // Get the settings from last time, or the initialisation
		dialog.pack();
		dialog.setLocationRelativeTo(mainFrame);

		// The non-short-circuit | behaves like || here because both operands are plain booleans. A
		// connection attempt starts at once unless the dialog is suppressed and attemptConnect is
		// false.
		if (attemptConnect | !isDialogSuppressed()) {
                    connectionPanel.connect(true);
		}
		dialog.setVisible(true);

                // Kept whether or not the connection succeeded, so the next dialog is prefilled
                // with what the user typed.
                this.readServerSettings(connectionPanel);

                // Get the details for this device from the server
                // Once we're here they'll be in the sessionValues map
                mainPanel.getConnectButton().setEnabled(true);
                // Drops every session value from the previous connection; on first use this
                // creates the map.
                clearSessionValues();
		// A connected server connection takes priority. The application connection is checked only
		// when no server connection is in the connected state.
		if (connectionPanel.getConnection() != null && connectionPanel.getConnection().getState() == ServerConnection.STATE_CONNECTED) {
                    serverConnection= connectionPanel.getConnection();
                    // Routes the connection's callbacks to this ClientCallback.
                    serverConnection.setCallback(this);
                    String fileName= null;
                    try {
                        // Product properties
                        fileName= getConfigValue(PRODUCT_PROPERTIES_FILE_KEY);
                        if ((fileName == null) || (fileName.trim().length() == 0)) {
                            fileName= PRODUCT_PROPERTIES_PATH;
                        }
                        this.requestFileVersion(fileName);
                        
                        // Application properties
                        fileName= getConfigValue(APPLICATION_PROPERTIES_FILE_KEY);
                        if ((fileName == null) || (fileName.trim().length() == 0)) {
                            fileName= APPLICATION_PROPERTIES_PATH;
                        }
                        this.requestFileVersion(fileName);
                        
                        // Server config
                        fileName= getConfigValue(SERVER_CONFIG_FILE_KEY);
                        if ((fileName == null) || (fileName.trim().length() == 0)) {
                            fileName= SERVER_CONFIG_FILE_NAME;
                        }
                        this.requestFileVersion(fileName);
                        
                        // Store the session values and the configuration as connection parameters
                        Iterator i= sessionValues.entrySet().iterator();
                        Entry entry=null;
                        while (i.hasNext()) {
                        	entry= (Entry)i.next();
                            serverConnection.put((String)entry.getKey(),entry.getValue());
                        }
                        
                        i= this.configMap.entrySet().iterator();
                        while (i.hasNext()) {
                        	entry= (Entry)i.next();
                            serverConnection.put((String)entry.getKey(),entry.getValue());
                        }
                        mainPanel.updateRemoteInfo(this.sessionValues);
                        mainFrame.pack();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        showError(e.getMessage());
                    }
		}
		else {
                    // Only an authenticated application connection is kept; otherwise both
                    // connection fields remain null from the start of this method.
                    if ((connectionPanel.getApplicationConnection() != null) && (connectionPanel.getApplicationConnection().isAuthenticated())) {
                        this.applicationConnection= connectionPanel.getApplicationConnection();
                        // sessionValues was just created or cleared by clearSessionValues, so
                        // setSessionValue here never meets a null map.
                        this.storeApplicationInfo(applicationConnection.getApplicationInfo());
                        mainPanel.updateRemoteInfo(this.sessionValues);
                        mainFrame.pack();
                    }
		}

            }
	}

        /**
         * Read after the modal dialog closes; applyServerSettings uses these values the next time
         * the dialog opens.
         */
        private void readServerSettings(ConnectionPanel connectionPanel) {
            serverAddress= connectionPanel.getServerAddress();
            serverPort= connectionPanel.getServerPort();
        }
        
        private void storeApplicationInfo(ApplicationInfo info) {
            // Numeric fields become strings through "" concatenation, for example 3 becomes "3".
            // The brand is stored as returned, and HashMap accepts a null value.
            setSessionValue(APPLICATION_TYPE_KEY, ""+info.getApplicationType());
            
            setSessionValue(APPLICATION_VERSION_MAJOR_KEY, ""+info.getVersionMajor());
            setSessionValue(APPLICATION_VERSION_MINOR_KEY, ""+info.getVersionMinor());
            setSessionValue(APPLICATION_VERSION_BUILD_KEY, ""+info.getVersionBuild());

            setSessionValue(PRODUCT_BRAND_KEY, info.getBrand());
            setSessionValue(PRODUCT_TYPE_KEY, ""+info.getProductType());
        }
        
        private void setSessionValue(String key, String value) {
        	// Assumes sessionValues already exists; its only caller runs after clearSessionValues.
        	sessionValues.put(key,value);
        }
        
        private void requestFileVersion(String fileName) throws IOException {
            // The download command carries one parameter: the UTF-8 bytes of the file name with
            // its byte length. For example, "fwl-server.config" gives a parameter of (0, 17,
            // bytes).
            Command cmd= new DownloadCommand(this.serverConnection);

            List params= new ArrayList();
            byte[] encodedValue;

            encodedValue=fileName.getBytes("UTF-8");
            params.add(new CommandParameter(0,encodedValue.length, encodedValue));
            cmd.setParameters(params);

            // The dialog runs the command and reports through this listener. Only a byte[] value
            // passed to onSent is treated as file contents and parsed into sessionValues; any
            // other value is ignored.
            new TaskProgressDialog(this, mainFrame, cmd, new CommandListener() {

                public void onSent(Command command, String key, Object value) {
                    if (value instanceof byte[]) {
                        try {
                            loadSessionValues((byte[])value);
                        } catch (IOException e) {
                            // loadSessionValues puts pairs as it reads them, so lines parsed
                            // before a read error stay in sessionValues.
                            mainPanel.showError(getMessages().getString("ERROR_COULD_NOT_GET_VERSION")+e.getMessage()+"</html>");
                        }
                    }
                }

                public void onFailure(Command command, String key, String msg, Exception e) {
                    String actualMsg=null;
                    try {
                    	// Get the generic comes back from the command
                        actualMsg= getMessages().getString(key);
                        if (actualMsg == null || actualMsg.trim().length() == 0) {
                            actualMsg= key+", "+msg;
                        }
                        
                        // Replace any parameters we can
                        int placeHolderIndex= actualMsg.indexOf(COMMAND_MSG_PLACEHOLDER);
                        // Replaces each occurrence of the marker in turn. For example, "Server
                        // said &command-msg;" with msg "timeout" becomes "Server said timeout".
                        while (placeHolderIndex >= 0) {
                            // Found a place holder - replace it with the message from the command
                            actualMsg= actualMsg.substring(0,placeHolderIndex)+msg+actualMsg.substring(placeHolderIndex+COMMAND_MSG_PLACEHOLDER.length(), actualMsg.length());
                            placeHolderIndex= actualMsg.indexOf(COMMAND_MSG_PLACEHOLDER);
                        }
                    }
                    catch (Exception e1) {
                        // This also covers a null key, which getString rejects with an exception.
                        actualMsg= key+", "+msg; // Don't try to show the message from the resource bundle if it goes wrong
                    }
                    mainPanel.showError(getMessages().getString("ERROR_COULD_NOT_GET_VERSION")+actualMsg+"</html>");
                    // The exception can be null, so it is printed only when present.
                    if (e != null) e.printStackTrace();
                }

                public void onReceived(Command command, String key, Object value) {
                    // Do nothing
                }
            }, null, null);

        
        
        }
        
	/**
	 * @param args
	 */
	public static void main(String[] args) {
            // Restrict the HTTPS protocols to the current TLS versions
            System.setProperty("https.protocols","TLSv1.2,TLSv1.3");
            // Arguments are used only when there are at least three, in the order language,
            // country, brand; any further ones are ignored. With fewer, all three stay null and
            // the constructor falls back to config and defaults. The constructor itself takes them
            // in the reverse order.
            String lang= null;
            String country= null;
            String brand= null;
            if (args.length >= 3) {
                lang= args[0];
                country= args[1];
                brand= args[2];
            }
            // The constructor already catches its own setup errors; this catches anything thrown
            // outside them.
            try {
                new VisualClient(brand, country, lang);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
	}

        /**
         * Get the main app window
         * @return  the main app window
         */
	public JFrame getFrame() {
            return mainFrame;    
	}
	
	/**
	 * Each menu's mnemonic is the first character of its localized label, so an empty label throws
	 * and is caught by the constructor. The horizontal glue pushes the About menu to the right
	 * edge of the bar.
	 */
	private JMenuBar createMenuBar() {
            JMenuBar menuBar= new JMenuBar();
            
            // Create the first menu
            JMenu menu= new JMenu(getMessages().getString("MAIN_MENU_FILE"));
            menu.setMnemonic(getMessages().getString("MAIN_MENU_FILE").charAt(0));
            fileMenuAction= new ExitAction(this);
            menu.add(new JMenuItem(fileMenuAction));
            menuBar.add(menu);
            menuBar.add(Box.createHorizontalGlue());
            
            menu= new JMenu(getMessages().getString("MAIN_MENU_ABOUT"));
            menu.setMnemonic(getMessages().getString("MAIN_MENU_ABOUT").charAt(0));
            aboutAction= new AboutAction(this);
            menu.add(new JMenuItem(aboutAction));
           	menu.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					System.out.println("Heeeelp!");
				}}
            );
           	menuBar.add(menu);

            return menuBar;
	}

	/**
	 * Exits immediately and does not call disconnect first.
	 */
	public void exitApplication() {
            // Just quit
            System.exit(0);
	}
	
        public ServerConnection getServerConnection() {
            return serverConnection;
        }

        public VersionPanel getView() {
            // Forwards to the upload panel's remote device panel, so it needs the constructor to
            // have built mainPanel.
            return this.mainPanel.getRemoteDevicePanel();
        }

        public ApplicationConnection getApplicationConnection() {
            return applicationConnection;
        }

        public void disconnectApplication() {
            // The field is not cleared here. isApplicationConnected then relies on the connection
            // reporting that it is no longer authenticated, and showConnectDialog nulls the field
            // later.
            if (this.applicationConnection != null) {
                applicationConnection.disconnect();
                refresh();
            }
        }

        public boolean isApplicationConnected() {
            // True only for a non-null connection that reports itself as authenticated.
            return (this.applicationConnection != null) && (this.applicationConnection.isAuthenticated());
        }
    
        public boolean isConnected() {
            // True only for a non-null connection whose state equals STATE_CONNECTED.
            return ((this.serverConnection != null) && (this.serverConnection.getState() == ServerConnection.STATE_CONNECTED));
        }
    
        /**
         * Load a map of property key-value pairs
         * All are stored as Strings
         * @param propertiesIn  the input stream to read in
         * @return  the map of property-value pairs
         * @throws IOException  if there was a problem reading in the properties
         */
	public static Map loadProperties(InputStream propertiesIn) throws IOException {
            // A simple line parser rather than java.util.Properties, so there are no escapes or
            // continuation lines. Each line is trimmed; blank lines and lines starting with '#'
            // are skipped. The rest are split at the first '=', and lines with no '=' are dropped.
            // For example, " a = b=c " gives key "a" and value "b=c". A later duplicate key
            // overwrites an earlier one, and a null stream gives an empty map.
            Map map= new HashMap();
            if (propertiesIn != null) {
                BufferedReader reader;
                reader= new BufferedReader(new InputStreamReader(propertiesIn, "UTF-8"));
    
                String line= reader.readLine();
                String value;
                String key;
                int equals;
                    while (line != null) {
                        line= line.trim();
                        if ((line.length() > 0) && (line.charAt(0) != '#')) {
                            equals= line.indexOf('=');
                            if (equals != -1) {
                                key= line.substring(0, equals);
                                value= line.substring(equals+1, line.length());
                                map.put(key.trim(), value.trim());
                            }
                        }
                        line= reader.readLine();
                    }
                    // Closes the caller's stream, but only when reading finishes without an
                    // exception.
                    propertiesIn.close();
                }
            return map;
        }
	
        /**
         * Reuses the existing map where there is one, so references obtained earlier still see the
         * emptied contents.
         */
        private void clearSessionValues() {
            if (this.sessionValues == null) {
                sessionValues= new HashMap();
            }
            else {
                sessionValues.clear();
            }
        }
        
	/**
	 * Same line rules as loadProperties, but it merges into the existing sessionValues without
	 * clearing them, so several downloads accumulate into one map.
	 */
	private void loadSessionValues(byte[] propertiesIn) throws IOException {
            if (sessionValues == null) {
                sessionValues= new HashMap();
            }
            if (propertiesIn != null) {
                BufferedReader reader;
                ByteArrayInputStream bais= new ByteArrayInputStream(propertiesIn);
                reader= new BufferedReader(new InputStreamReader(bais, "UTF-8"));
    
                String line= reader.readLine();
                String value;
                String key;
                int equals;
                    while (line != null) {
                        line= line.trim();
                        if ((line.length() > 0) && (line.charAt(0) != '#')) {
                            equals= line.indexOf('=');
                            if (equals != -1) {
                                key= line.substring(0, equals);
                                value= line.substring(equals+1, line.length());
                                sessionValues.put(key.trim(), value.trim());
                            }
                        }
                        line= reader.readLine();
                    }
                    bais.close();
                }
        }
	
        public String getConfigValue(String key) {
            // Returns null for an absent key; callers supply their own defaults.
            return (String)configMap.get(key);
        }
        
        public String getSessionValue(String key) {
            // Null until the first connection dialog has created the map.
            if (sessionValues == null)
                return null;
            return (String)sessionValues.get(key);
        }
        
        public ResourceBundle getMessages() {
            return messages;
        }

        public void showError(String msg) {
            mainPanel.showError(msg);
        }

        /**
         * Load the resource bundle for the specified country and language
         * @param brand the brand to use
         * @param language  the language to use, e.g. en for English
         * @param country   the country to use, e.g. US
         */
        private void loadResourceBundle(String brand, String country, String language) {
            // Resolved with the standard ResourceBundle locale fallback under the base name
            // "resourcebundle/<brand>_messages". Any failure, including a missing key found by
            // verifyBundleKeys, shows an error dialog and exits the JVM.
            Locale locale= new Locale(language, country);
            try {
                messages = ResourceBundle.getBundle("resourcebundle/"+brand+"_messages", locale);
                verifyBundleKeys();
            }
            catch(Exception ex) {
                JOptionPane.showMessageDialog(null, "Failed to initialise application strings for current language!", "Failed to initialise application", JOptionPane.ERROR_MESSAGE);
                exitApplication();
            }
        }

        /**
         * Verifies that all of the keys exist in the bundle
         */
        private void verifyBundleKeys() throws MissingResourceException {
            // Reads each declared field of BundleKeys, skipping names that end in "_". The rest
            // are read as static String values, where the argument to get is ignored for static
            // fields, and each one is looked up in messages. Any failure, whether a missing key, a
            // non-static field or a non-String value, becomes a single MissingResourceException
            // that does not name the key.
            Field[] fields= BundleKeys.class.getDeclaredFields();
            try {
                for (int i=0; i < fields.length; i++) {
                    if (!fields[i].getName().endsWith("_")) {
                        String value= (String)fields[i].get(BundleKeys.class);
                        messages.getString(value);
                    }
                }
            }
            catch (Exception e) {
                throw new MissingResourceException("Missing at least one.","Blah","Blah");
            }
        }

        /**
         * Refresh the UI state
         */
        public void refresh() {
            // Always resets the title and panel to the disconnected state; it does not touch the
            // connection fields.
            showDisconnected();
        }
        
        public void onConnectionFailed() {
            // Same handling as refresh: the UI returns to the disconnected state.
            refresh();
        }

        public void showDisconnected() {
            updateTitleDisconnected();
            mainPanel.setDisconnected();
        }
        
        /**
         * The flag is passed on to the panel unchanged; showConnectedDefault always passes true.
         */
        public void showConnected(boolean fwlServer) {
            updateTitleConnected();
            mainPanel.setConnected(fwlServer);
        }

        public void showConnectedDefault() {
            showConnected(true);
        }

        public void runCommand(Command command) {
            try {
                // Runs on the caller's thread. A ProtocolException is shown and printed; other
                // exceptions propagate to the caller.
                command.execute();
            } catch (ProtocolException e) {
                showError(e.getMessage());
				e.printStackTrace();
            }
        }
        
        public void disconnect() {
            // The application is disconnected first, then the server connection is closed, each
            // only if it is currently active.
            if (isApplicationConnected())
                this.disconnectApplication();
            if (this.isConnected())
            	serverConnection.closeConnection();
        }

    public boolean isDialogSuppressed() {
        // Reads boolean "i" under the user preference path below. A missing node, a missing key or
        // a backing-store error all yield false. The nodeExists check comes first because node()
        // would create the path if it were absent.
        Preferences node= Preferences.userRoot();
        String path= "com/welvibex-electric/fwl-client";
        try {
            if (!node.nodeExists(path)) return false;
            return node.node(path).getBoolean("i", false);
        } catch (BackingStoreException e) {
            return false;
        }
    }
}
