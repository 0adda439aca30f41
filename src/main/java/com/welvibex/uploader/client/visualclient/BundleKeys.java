/*
 * Defines the string keys the visual client passes to its message lookup, as in
 * client.getMessages().getString(BundleKeys.MAIN_MENU_FILE_EXIT) in ExitAction. Every constant's
 * value is identical to its own name, so renaming a field alone leaves the looked-up key
 * unchanged, while editing a value changes the key and needs a matching bundle entry.
 */
package com.welvibex.uploader.client.visualclient;

/*
 * This class holds language bundle keys for resource loading
 */
public class BundleKeys {
	
	// main
	public static final String MAIN_WINDOW_TITLE = "MAIN_WINDOW_TITLE";
	/**
	 * General button text; GENERAL_YES and GENERAL_NO further down belong with it.
	 */
	public static final String GENERAL_OK = "GENERAL_OK";
	/**
	 * Menu keys; the _DESCR key is the text ExitAction stores as its SHORT_DESCRIPTION.
	 */
	public static final String MAIN_MENU_FILE = "MAIN_MENU_FILE";
	public static final String MAIN_MENU_FILE_EXIT = "MAIN_MENU_FILE_EXIT";
	public static final String MAIN_MENU_FILE_EXIT_DESCR = "MAIN_MENU_FILE_EXIT_DESCR";
	/**
	 * Connection dialog header and its connect, disconnect, cancel and connection type buttons.
	 */
	public static final String CONNECTION_DIALOG_HEADER = "CONNECTION_DIALOG_HEADER";
	public static final String CONNECT_BUTTON = "CONNECT_BUTTON";
	public static final String DISCONNECT_BUTTON = "DISCONNECT_BUTTON";
    public static final String CANCEL_BUTTON = "CANCEL_BUTTON";
	public static final String CONNECTION_TYPE_BUTTON = "CONNECTION_TYPE_BUTTON";
	/**
	 * Headers for the two Ethernet connection kinds.
	 */
	public static final String ETHERNET_CONNECTION_HEADER = "ETHERNET_CONNECTION_HEADER";
    public static final String LOCAL_ETHERNET_CONNECTION_HEADER = "LOCAL_ETHERNET_CONNECTION_HEADER";

	/**
	 * Server address header, connection state texts, the placeholder for unset values and the
	 * browse button.
	 */
	public static final String SERVER_IP_ADDRESS_HEADER = "SERVER_IP_ADDRESS_HEADER";
	public static final String STATE_CONNECTED = "STATE_CONNECTED";
	public static final String STATE_NOT_CONNECTED = "STATE_NOT_CONNECTED";
	public static final String NOT_DEFINED = "NOT_DEFINED";
	public static final String BROWSE_BUTTON = "BROWSE_BUTTON";
	public static final String ERROR_COULD_NOT_GET_VERSION = "ERROR_COULD_NOT_GET_VERSION";

	/**
	 * Upload and reboot buttons, file filter description and the warning pair shown before a
	 * reboot.
	 */
	public static final String UPLOAD_CURRENT_FILE_BUTTON = "UPLOAD_CURRENT_FILE_BUTTON";
	public static final String SERVER_REBOOT_BUTTON = "SERVER_REBOOT_BUTTON";
	public static final String GENERAL_YES = "GENERAL_YES";
	public static final String GENERAL_NO = "GENERAL_NO";
	public static final String FWF_FILE_DESCRIPTION = "FWF_FILE_DESCRIPTION";
	public static final String REBOOT_APPLICATION_WARNING_DESCRIPTION = "REBOOT_APPLICATION_WARNING_DESCRIPTION";
	public static final String REBOOT_APPLICATION_WARNING_TITLE = "REBOOT_APPLICATION_WARNING_TITLE";
	/**
	 * Upload error texts.
	 */
	public static final String UPLOAD_FILE_NAME_ON_SERVER_NOT_DEFINED = "UPLOAD_FILE_NAME_ON_SERVER_NOT_DEFINED";
	public static final String ERROR_COULD_NOT_UPLOAD_PROJECT = "ERROR_COULD_NOT_UPLOAD_PROJECT";
	public static final String CHOOSE_FWF_PROJECT_TO_UPLOAD_BUTTON = "CHOOSE_FWF_PROJECT_TO_UPLOAD_BUTTON";
	/**
	 * Port header, connecting progress header and the text for an invalid IP address.
	 */
	public static final String SERVER_PORT_HEADER = "SERVER_PORT_HEADER";
	public static final String CONNECTING_TO_SERVER_HEADER = "CONNECTING_TO_SERVER_HEADER";
	public static final String IP_ADDRESS_INCORRECT = "IP_ADDRESS_INCORRECT";
	/**
	 * Labels for the server, application and firmware version and type fields.
	 */
	public static final String FWL_SERVER_VERSION_LABEL = "FWL_SERVER_VERSION_LABEL";
	public static final String APPLICATION_TYPE_LABEL = "APPLICATION_TYPE_LABEL";
	public static final String APPLICATION_VERSION_LABEL = "APPLICATION_VERSION_LABEL";
	public static final String FIRMWARE_VERSION_LABEL = "FIRMWARE_VERSION_LABEL";
	/**
	 * Headers of the local and remote panels and the local file path label.
	 */
	public static final String LOCAL_PANEL_HEADER = "LOCAL_PANEL_HEADER";
	public static final String REMOTE_PANEL_HEADER = "REMOTE_PANEL_HEADER";
	public static final String LOCAL_FWL_FILE_PATH = "LOCAL_FWL_FILE_PATH";
	public static final String FWL_FILE_IS_NOT_A_FWF_FILE = "FWL_FILE_IS_NOT_A_FWF_FILE";

	public static final String FWF_UPLOADED_SUCCESSFULLY = "FWF_UPLOADED_SUCCESSFULLY";
	public static final String FIRMWARE_TYPE_LABEL = "FIRMWARE_TYPE_LABEL";
	/**
	 * FW_VERSION_DESCRIPTION_ and APPLICATION_TYPE_ end in an underscore in both name and value,
	 * so a lookup must use that exact string.
	 */
	public static final String FW_VERSION_DESCRIPTION_ = "FW_VERSION_DESCRIPTION_";

	public static final String APPLICATION_TYPE_ = "APPLICATION_TYPE_";
	/**
	 * About information texts and the about menu entry.
	 */
	public static final String FWL_CLIENT_VERSION = "FWL_CLIENT_VERSION";
	public static final String COPYRIGHT_INFORMATION = "COPYRIGHT_INFORMATION";
	public static final String MAIN_MENU_ABOUT = "MAIN_MENU_ABOUT";
	/**
	 * Error dialog title and the message for a missing file selection.
	 */
	public static final String ERROR_DIALOG_TITLE = "ERROR_DIALOG_TITLE";
	public static final String NO_FWFFILE_SELECTED = "NO_FWFFILE_SELECTED";
	
	/**
	 * Reboot dialog keys; RebootProgress uses the title and the rebooting text for its modal
	 * dialog.
	 */
	public static final String REBOOT_DIALOG_TITLE = "REBOOT_DIALOG_TITLE";
	public static final String REBOOT_DIALOG_REBOOTING_APPLICATION = "REBOOT_DIALOG_REBOOTING_APPLICATION";
	/**
	 * Failure and mismatch messages come as TITLE and DESCRIPTION pairs.
	 */
	public static final String APPLICATION_REBOOT_FAILED_DESCRIPTION = "APPLICATION_REBOOT_FAILED_DESCRIPTION";
	public static final String CONNECTED_TO_APPLICATION_WHEN_FWLSERVER_EXPECTED_TITLE = "CONNECTED_TO_APPLICATION_WHEN_FWLSERVER_EXPECTED_TITLE";
	public static final String CONNECTED_TO_APPLICATION_WHEN_FWLSERVER_EXPECTED_DESCRIPTION = "CONNECTED_TO_APPLICATION_WHEN_FWLSERVER_EXPECTED_DESCRIPTION";
	public static final String APPLICATION_REBOOT_FAILED_TITLE = "APPLICATION_REBOOT_FAILED_TITLE";
	
	/**
	 * Title and description for a refused connection.
	 */
	public static final String CONNECTION_DENIED_BY_APPLICATION_TITLE = "CONNECTION_DENIED_BY_APPLICATION_TITLE";
	public static final String CONNECTION_DENIED_BY_APPLICATION_DESCRIPTION = "CONNECTION_DENIED_BY_APPLICATION_DESCRIPTION";
	
	/**
	 * Title and description pairs for an unrecognised application or firmware.
	 */
	public static final String UNKNOWN_APPLICATION_TITLE = "UNKNOWN_APPLICATION_TITLE";
	public static final String UNKNOWN_APPLICATION_DESCRIPTION = "UNKNOWN_APPLICATION_DESCRIPTION";
	public static final String UNKNOWN_FIRMWARE_TITLE = "UNKNOWN_FIRMWARE_TITLE";
	public static final String UNKNOWN_FIRMWARE_DESCRIPTION = "UNKNOWN_FIRMWARE_DESCRIPTION";
	
	/**
	 * Headers for the user name and password fields.
	 */
	public static final String SERVER_USERNAME_HEADER = "SERVER_USERNAME_HEADER";
	public static final String SERVER_PASSWORD_HEADER = "SERVER_PASSWORD_HEADER";


}
