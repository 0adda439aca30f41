/*
 * Shows the details of the chosen firmware archive in a two-column grid of labels and read-only
 * text fields: the file path, a version built as major.minor.build, and a firmware type.
 * showFirmwareInfo fills the fields from a property map and enables the labels. A null map, or a
 * type code with no description, calls clearFirmwareInfo, which greys the fields out and shows
 * placeholder text. An unknown type also disconnects the client and shows an error dialog, unless
 * the client suppresses dialogs. Captions, placeholders and type descriptions all come from the
 * client's resource bundle.
 */
package com.welvibex.uploader.client.visualclient.view;

import com.welvibex.uploader.client.EncryptedZipReader;
import com.welvibex.uploader.client.VisualClient;
import com.welvibex.uploader.client.visualclient.ConfirmDialog;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

public class FirmwareInfoPanel extends JPanel
{
	private JLabel firmwareVersionLabel;
	private JLabel firmwareTypeLabel;
	
	private JTextField versionField;
	private JTextField firmwareTypeField;
	private JTextField filePathField;
	
	/**
	 * Supplies the resource bundle, the dialog-suppression flag, the frame and disconnect, all
	 * used when an unknown firmware type is found.
	 */
	private VisualClient visualClient;
	private JLabel filePathLabel;

	
	public FirmwareInfoPanel(final VisualClient visualClient)
	{
		super(new GridBagLayout());
		this.visualClient = visualClient;
			
		// Labels go in column 1 and fields in column 2. Rows 1 to 3 hold the path, the version and
		// the type, in that order.
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(2, 4, 0, 2);
			
		filePathLabel = new JLabel(visualClient.getMessages().getString("LOCAL_FWL_FILE_PATH"));
		add(filePathLabel, gbc);
	 
		gbc.gridy++;
		gbc.insets = new Insets(2, 4, 0, 2);
		firmwareVersionLabel = new JLabel(visualClient.getMessages().getString("FIRMWARE_VERSION_LABEL"));
		add(firmwareVersionLabel, gbc);
		     
		gbc.gridy++;
		firmwareTypeLabel = new JLabel(visualClient.getMessages().getString("FIRMWARE_TYPE_LABEL"));
		add(firmwareTypeLabel, gbc);
					
		// Moves back to row 1 for the field column. Only this column gets horizontal weight, so
		// extra width goes to the fields and not the labels.
		gbc.gridy = 1;
		gbc.gridx += 1;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		gbc.insets = new Insets(2, 2, 0, 4);
		filePathField = new JTextField(30);
		filePathField.setHorizontalAlignment(JTextField.CENTER);
		// Setting the minimum size to the preferred size stops GridBagLayout from shrinking the
		// field to nothing when space runs short. The same is done for the other two fields.
		filePathField.setMinimumSize(filePathField.getPreferredSize());
		filePathField.setEditable(false);
		filePathField.setBackground(Color.lightGray);
		filePathField.setBorder(new BevelBorder(BevelBorder.LOWERED));
		add(filePathField, gbc);			

		// RELATIVE makes each of the next fields the second-to-last cell in its row.
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.weightx = 0;
		gbc.gridy++;
		
		versionField = new JTextField(10);
		versionField.setHorizontalAlignment(JTextField.CENTER);
		versionField.setMinimumSize(versionField.getPreferredSize());
		versionField.setEditable(false);
		versionField.setBackground(Color.white);
		versionField.setBorder(new BevelBorder(BevelBorder.LOWERED));
		     
    super.add(versionField, gbc);
	
		firmwareTypeField = new JTextField(15);
		firmwareTypeField.setHorizontalAlignment(JTextField.CENTER);
		firmwareTypeField.setMinimumSize(firmwareTypeField.getPreferredSize());
		firmwareTypeField.setEditable(false);
		firmwareTypeField.setBackground(Color.white);
		firmwareTypeField.setBorder(new BevelBorder(BevelBorder.LOWERED));
		     
		gbc.gridy++;
    super.add(firmwareTypeField, gbc);
	}

	/**
	 * Turns the map's "firmware.file.selected", "fw.version.*" and "fw.type" entries into field
	 * text. A null map resets the panel to its empty state.
	 */
	public void showFirmwareInfo(Map firmwareInfo)
	{
		if (firmwareInfo == null)
			clearFirmwareInfo();
		else
		{
			filePathLabel.setEnabled(true);
			filePathField.setHorizontalAlignment(JTextField.LEFT);
			filePathField.setBackground(Color.white);

			// The map must hold an EncryptedZipReader under this key, or the cast or the getFile
			// call fails. UploadPanel puts the reader there before it calls this method.
			EncryptedZipReader file = (EncryptedZipReader) firmwareInfo.get("firmware.file.selected");
			filePathField.setText(file.getFile().getPath());
			filePathField.setCaretPosition(0);

			firmwareVersionLabel.setEnabled(true);
			firmwareTypeLabel.setEnabled(true);
			
			firmwareTypeField.setHorizontalAlignment(JTextField.CENTER);

			versionField.setBackground(Color.white);
			firmwareTypeField.setBackground(Color.white);
				
			// A missing or blank version part becomes "-". For example, major "2", blank minor and
			// build "17" display as "2.-.17".
			String major = (String) firmwareInfo.get("fw.version.major");
			if (major == null || major.trim().length() == 0)
				major = "-";
			
			String minor = (String) firmwareInfo.get("fw.version.minor");
			if (minor == null || minor.trim().length() == 0)
				minor = "-";
	
			String build = (String) firmwareInfo.get("fw.version.build");
			if (build == null || build.trim().length() == 0)
				build = "-";
				
			versionField.setText(major + "." + minor + "." + build);			
			firmwareTypeField.setBackground(Color.white);
				
			String firmwareType = (String) firmwareInfo.get("fw.type");
			boolean unknown = true;
				
			if (firmwareType != null && firmwareType.trim().length() > 0)
			{
				try
				{
					// ResourceBundle.getString throws MissingResourceException when the key is
					// absent. Catching it leaves unknown set to true, so a type code with no
					// description counts as unknown.
					firmwareType = visualClient.getMessages().getString("FW_VERSION_DESCRIPTION_" + firmwareType);
					unknown = false;
				}
				catch (Throwable err)
				{
				}
			}
				
			if (unknown && !visualClient.isDialogSuppressed())
			{
				clearFirmwareInfo();
				
				try
				{
					// The error dialog is created in finally, so it still appears if disconnect
					// throws. That exception then propagates after the dialog closes.
					visualClient.disconnect();
				}
				finally
				{
					ResourceBundle messages = visualClient.getMessages();
					ConfirmDialog confirmDialog = new ConfirmDialog(visualClient,
																															visualClient.getFrame(),
																															ConfirmDialog.CROSS_ICON,
																															messages.getString("UNKNOWN_FIRMWARE_TITLE"),
																															messages.getString("UNKNOWN_FIRMWARE_DESCRIPTION"), 
																														  messages.getString("GENERAL_OK"));
				
					confirmDialog.setVisible(true);
				}
					
				// Returns before the type field is written, so the placeholder text from
				// clearFirmwareInfo stays in place.
				return;
			}
			else
			{
				// Also reached when the type is unknown but dialogs are suppressed. The field then
				// shows the raw type code, or is emptied when the code is null.
				firmwareTypeField.setText(firmwareType);
				firmwareTypeField.setCaretPosition(0);
			}
		}
	}
	
	/**
	 * Restores the empty look: placeholder text, grey backgrounds and disabled labels. Both the
	 * null-map case and the unknown-type case use it.
	 */
	private void clearFirmwareInfo()
	{
		String missingFweField = visualClient.getMessages().getString("NO_FWFFILE_SELECTED");
		String missingInfoField = visualClient.getMessages().getString("NOT_DEFINED");
		
		filePathField.setText(missingFweField);
		filePathLabel.setEnabled(false);
		filePathField.setHorizontalAlignment(JTextField.CENTER);
		filePathField.setBackground(Color.lightGray);
		versionField.setText(missingInfoField);
		firmwareTypeField.setText(missingInfoField);
		firmwareTypeField.setHorizontalAlignment(JTextField.CENTER);
		firmwareVersionLabel.setEnabled(false);
		firmwareTypeLabel.setEnabled(false);
		versionField.setBackground(Color.lightGray);
		firmwareTypeField.setBackground(Color.lightGray);
	}
}
