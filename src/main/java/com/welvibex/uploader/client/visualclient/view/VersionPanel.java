package com.welvibex.uploader.client.visualclient.view;

import com.welvibex.uploader.client.VisualClient;
import com.welvibex.uploader.client.visualclient.ConfirmDialog;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * This class represents panel displaying node version information.
 * When the version information is not defined, panel is disabled.
 */
public class VersionPanel extends JPanel {

	/** Date format in form dd / MM / yyyy. */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd / MM / yyyy");

	/** Label showing "Version". */
	private JLabel versionLabel;

	/** Label showing "Type". */
	private JLabel typeLabel;

	/** Further label, currently unused. */
	private JLabel serverVersionLabel;

	/** Field containing application type */
	private JTextField typeField;

	/** Field containing version in numeric form. */
	private JTextField versionField;

	/** This client application. */
	private VisualClient client;

	/**
	 * Server version (of form *.*.*) which is contained in the application
	 * version information.
	 */
	private String serverVersion;

	/**
	 * Creates new instance.
	 * @param client application client, needed for accessing common resources.
	 */
	public VersionPanel(final VisualClient client) {
		super(new GridBagLayout());
		this.client = client;

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.weightx = 0;
		gridBagConstraints.weighty = 0;
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(2, 4, 0, 2);
		versionLabel = new JLabel(client.getMessages()
			.getString("APPLICATION_VERSION_LABEL"));
		super.add(versionLabel, gridBagConstraints);

		typeLabel = new JLabel(client.getMessages()
			.getString("APPLICATION_TYPE_LABEL"));
		gridBagConstraints.gridy ++;
		super.add(typeLabel, gridBagConstraints);
		
		// Fixing the minimum size to the preferred width of 15 columns stops the GridBagLayout
		// from shrinking the field to nothing.
		versionField = new JTextField(15);
		versionField.setHorizontalAlignment(SwingConstants.CENTER);
		versionField.setMinimumSize(versionField.getPreferredSize());
		versionField.setEditable(false);
		versionField.setBackground(Color.white);
		versionField.setBorder(new BevelBorder(BevelBorder.LOWERED));
		// The fields go in column 2, spanning 3 columns with all of the horizontal weight, so they
		// take the extra width while the labels keep their own.
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridx ++;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.weightx = 100;
		gridBagConstraints.insets = new Insets(2, 2, 0, 4);
		super.add(versionField, gridBagConstraints);

		typeField = new JTextField(15);
		typeField.setHorizontalAlignment(SwingConstants.CENTER);
		typeField.setMinimumSize(typeField.getPreferredSize());
		typeField.setEditable(false);
		typeField.setBackground(Color.white);
		typeField.setBorder(new BevelBorder(BevelBorder.LOWERED));
		gridBagConstraints.gridy ++;
		super.add(typeField, gridBagConstraints);
	}

	/**
	 * Sets version data to show.
	 * @param infoMap info map from version task result name/value pairs.
	 * This reads the following parameters:
	 *<br><b>application.version.major</b> - this is shown as major application
	 * version number, if it is not defined then a dash is instead shown
	 *<br><b>application.version.minor</b> - this is shown as minor application
	 * version number, if it is not defined then a dash is instead shown
	 *<br><b>application.version.build</b> - this is shown as build version
	 * number of the application, if it is not defined then a dash is instead shown
	 *<br><b>application.type</b> - this is translated to application type and shown
	 *<br><b>fwl.server.version.major</b>, <b>fwl.server.version.minor</b>,
	 * <b>fwl.server.version.build</b> - these form the server version
	 */
	public void setInfo(Map infoMap) {
		// A null map shows the panel as undefined and leaves serverVersion at its previous value.
		if (infoMap == null) {
			showUndefined();
		}
		else {
			// Re-enables the labels and restores the white background in case an earlier call
			// greyed them out.
			versionLabel.setEnabled(true);
			typeLabel.setEnabled(true);
			versionField.setBackground(Color.white);
			typeField.setBackground(Color.white);

			String major = (String) infoMap.get("application.version.major");
			// A blank or missing part becomes a dash, for example major "2", minor missing and
			// build "15" give "2.-.15".
			if (major == null || major.trim().length() == 0) major = "-";
			String minor = (String) infoMap.get("application.version.minor");
			if (minor == null || minor.trim().length() == 0) minor = "-";
			String build = (String) infoMap.get("application.version.build");
			if (build == null || build.trim().length() == 0) build = "-";
			versionField.setText(major + "." + minor + "." + build);

			String type = (String) infoMap.get("application.type");
			String typeString = null;
			try {
				// An unknown type has no message key, so the lookup throws; a null type looks up
				// "APPLICATION_TYPE_null".
				typeString = client.getMessages().getString("APPLICATION_TYPE_" + type);
			}
			catch (Throwable ex) {
				// When dialogs are suppressed, the failure is ignored and the method goes on to
				// read the server version; the type field shows the type as not defined.
				if (!client.isDialogSuppressed()) {
					showUndefined();
					try {
						client.disconnect();
					}
					finally {
						ResourceBundle messages = client.getMessages();
						String alertTitle = messages.getString("UNKNOWN_APPLICATION_TITLE");
						String alertDescription = messages.getString("UNKNOWN_APPLICATION_DESCRIPTION");
						String defaultButtonText = messages.getString("GENERAL_OK");
						(new ConfirmDialog(client, client.getFrame(), ConfirmDialog.CROSS_ICON,
							alertTitle, alertDescription, defaultButtonText)).setVisible(true);
					}
					// Returns early, so serverVersion is not updated for an unknown application
					// type.
					return;
				}
			}
			typeField.setText(typeString != null ? typeString : client.getMessages().getString("NOT_DEFINED"));

			major = (String) infoMap.get("fwl.server.version.major");
			if (major == null || major.trim().length() == 0) major = "-";
			minor = (String) infoMap.get("fwl.server.version.minor");
			if (minor == null || minor.trim().length() == 0) minor = "-";
			build = (String) infoMap.get("fwl.server.version.build");
			if (build == null || build.trim().length() == 0) build = "-";
			// The same dash rule applies to the server version, so this value always has three
			// dot-separated parts.
			serverVersion = major + "." + minor + "." + build;
		}
	}

	/**
	 * Shows undefined data in the panel.
	 */
	private void showUndefined() {
		String undefinedCaption = client.getMessages().getString("NOT_DEFINED");
		versionField.setText(undefinedCaption);
		typeField.setText(undefinedCaption);
		versionLabel.setEnabled(false);
		typeLabel.setEnabled(false);
		versionField.setBackground(Color.lightGray);
		typeField.setBackground(Color.lightGray);
	}

	/**
	 * Gets server version contained in the application version set within
	 * <code>setInfo</code> method.
	 * @return version number represented by the triple *.*.* (major, minor, build).
	 */
	public String getServerVersion() {
		return serverVersion;
	}

}
