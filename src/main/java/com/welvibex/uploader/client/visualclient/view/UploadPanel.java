/*
 * Builds the main firmware-upload screen: a row of four numbered step buttons (connect, browse,
 * reboot, upload) over a remote panel with device version info and a local panel with details of
 * the chosen archive. Every button sends its click to actionPerformed, which picks a branch by
 * action command. The intended flow is to connect to the application, reboot it, reconnect to the
 * FWL server, choose an encrypted archive and upload it. A successful upload then reboots the
 * server on a separate thread. State is shared through firmwareFile, which controls whether upload
 * is possible, and fwlServerExpected, which setConnected reads to warn when a connection after a
 * reboot reaches the application again. setConnected and setDisconnected set the buttons' enabled
 * states and the connect button's caption.
 */
package com.welvibex.uploader.client.visualclient.view;

import com.welvibex.uploader.client.EncryptedZipReader;
import com.welvibex.uploader.client.ServerConnection;
import com.welvibex.uploader.client.VisualClient;
import com.welvibex.uploader.client.applicationconnection.ApplicationConnection;
import com.welvibex.uploader.client.command.RebootCommand;
import com.welvibex.uploader.client.command.StopFwlCommand;
import com.welvibex.uploader.client.command.UploadFwfCommand;
import com.welvibex.uploader.client.visualclient.RebootProgress;
import com.welvibex.uploader.common.Command;
import com.welvibex.uploader.common.CommandListener;
import com.welvibex.uploader.common.CommandParameter;
import com.welvibex.uploader.common.ProtocolException;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class UploadPanel extends JPanel implements ActionListener
{
	/**
	 * Gap in pixels between each button's step icon and its text.
	 */
	private static final int iconTextGap = 10;

	/**
	 * Loaded once, when the class is initialised, from the system class path. Swing shows the
	 * matching disabled icon whenever a button is disabled.
	 */
	public static final Icon stepOneIcon = new ImageIcon(ClassLoader.getSystemResource("images/icon_step_1.png"));
	public static final Icon stepTwoIcon = new ImageIcon(ClassLoader.getSystemResource("images/icon_step_2.png"));
	public static final Icon stepThreeIcon = new ImageIcon(ClassLoader.getSystemResource("images/icon_step_3.png"));
	public static final Icon stepFourIcon = new ImageIcon(ClassLoader.getSystemResource("images/icon_step_4.png"));
	public static final Icon stepOneDisabledIcon = new ImageIcon(ClassLoader.getSystemResource("images/icon_step_1_disabled.png"));
	public static final Icon stepTwoDisabledIcon = new ImageIcon(ClassLoader.getSystemResource("images/icon_step_2_disabled.png"));
	public static final Icon stepThreeDisabledIcon = new ImageIcon(ClassLoader.getSystemResource("images/icon_step_3_disabled.png"));
	public static final Icon stepFourDisabledIcon = new ImageIcon(ClassLoader.getSystemResource("images/icon_step_4_disabled.png"));

	/**
	 * Each string ties one button to its branch in actionPerformed.
	 */
	private static final String uploadCommand = "cupl";
	private static final String rebootCommand = "csrbt"; 
	private static final String connectCommand = "conn";
	private static final String browseCommand = "brw";
	private static final String femCommand = "fem";

	private VisualClient visualClient;

	private JPanel localPanel;
	private JPanel remotePanel;
	private VersionPanel remoteDevicePanel;
	private FirmwareInfoPanel firmwareInfoPanel;
	private JLabel statusLabel;
	private JButton connectButton;
	private JButton rebootButton;
	private JButton browseButton;
	private JButton uploadButton;
	private JPanel contentPanel;

	private JFileChooser defaultFileChooser;
	/**
	 * Created on first use and then reused, so later dialogs open in the folder chosen last.
	 */
	private JFileChooser projectFileChooser;
	private boolean firmwareLoaded;
	/**
	 * Reader of the accepted archive, or null when none has been accepted. It decides whether the
	 * upload button can be enabled and whether an upload runs.
	 */
	private EncryptedZipReader firmwareFile;
	/**
	 * Properties read from the archive's "firmware_info" entry, plus the reader stored under
	 * "firmware.file.selected" for FirmwareInfoPanel.
	 */
	private Map firmwareInfo;
	
	/**
	 * Set after a successful application reboot and cleared by the next setConnected, which warns
	 * if that connection is not to the FWL server.
	 */
	private boolean fwlServerExpected = false;

	public UploadPanel(final VisualClient visualClient)
	{
		super(new GridBagLayout());

		this.visualClient = visualClient;
		firmwareLoaded = false;
		
		GridBagConstraints gbc = new GridBagConstraints();

		// In the outer grid, the button row sits at gridy 2 and the content at gridy 3. The
		// content's weighty of 100 gives it all extra height.
		gbc.weightx = 100;
		gbc.weighty = 0;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(2, 2, 2, 2);

		JPanel buttonPanel = new JPanel(new GridBagLayout());

		// buttonpanel
		gbc.gridy++;
		gbc.insets = new Insets(2, 2, 2, 2);
		super.add(buttonPanel, gbc);

		contentPanel = new JPanel(new GridBagLayout());
		contentPanel.setBorder(null);
					
		// contentpanel
		gbc.gridy++;
		gbc.weighty = 100;
		gbc.fill = GridBagConstraints.BOTH;
		super.add(contentPanel, gbc);

		Font headerFont = new Font("Verdana", Font.BOLD, 12);
	
		localPanel = new JPanel(new GridBagLayout());
		TitledBorder localBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), visualClient.getMessages().getString("LOCAL_PANEL_HEADER"));
		localBorder.setTitleFont(headerFont);
		localPanel.setBorder(localBorder);

		remotePanel = new JPanel(new GridBagLayout());
		TitledBorder remoteBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), visualClient.getMessages().getString("REMOTE_PANEL_HEADER"));
		remoteBorder.setTitleFont(headerFont);
		remotePanel.setBorder(remoteBorder);

		// Remote panel on the left and local panel on the right, each with weight 50, so they
		// split the width evenly.
		gbc.weightx = 50;
		gbc.weighty = 100;
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(0, 0, 0, 0);
	
		contentPanel.add(remotePanel, gbc);
		gbc.gridx++;
		contentPanel.add(localPanel, gbc);
		
		remoteDevicePanel = new VersionPanel(visualClient);
		firmwareInfoPanel = new FirmwareInfoPanel(visualClient);
	
		// The same constraints place each info panel inside its own bordered panel. Each bordered
		// panel has its own layout, so sharing the row and column does not make them overlap.
		gbc.weightx = 100;
		gbc.weighty = 100;
		gbc.gridx = 1;
		gbc.gridy = 4;
		gbc.gridwidth = 10;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(0, 0, 0, 0);
	
		remotePanel.add(remoteDevicePanel, gbc);
		localPanel.add(firmwareInfoPanel, gbc);
	
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(2, 2, 2, 2);
	
		connectButton = new JButton(visualClient.getMessages().getString("CONNECT_BUTTON"));
		connectButton.addActionListener(this);
		connectButton.setActionCommand(connectCommand);
		// Buttons run left to right in step order 1 to 4. The number picks the icon pair.
		setButtonIcon(connectButton, 1);
		buttonPanel.add(connectButton, gbc);
	
		gbc.gridx++;
		
		browseButton = new JButton(visualClient.getMessages().getString("BROWSE_BUTTON"));
		browseButton.addActionListener(this);
		browseButton.setActionCommand(browseCommand);
		setButtonIcon(browseButton, 2);
		buttonPanel.add(browseButton, gbc);
	
		gbc.gridx++;
	
		rebootButton = new JButton(visualClient.getMessages().getString("SERVER_REBOOT_BUTTON"));
		rebootButton.addActionListener(this);		
		rebootButton.setActionCommand(rebootCommand);
		setButtonIcon(rebootButton, 3);
		buttonPanel.add(rebootButton, gbc);
					
		gbc.gridx++;
	
		uploadButton = new JButton(visualClient.getMessages().getString("UPLOAD_CURRENT_FILE_BUTTON"));
		uploadButton.addActionListener(this);
		uploadButton.setActionCommand(uploadCommand);
		setButtonIcon(uploadButton, 4);
		buttonPanel.add(uploadButton, gbc);
	
		// Starts with upload and reboot disabled and the connect caption shown.
		setDisconnected();
	}

	public VersionPanel getRemoteDevicePanel()
	{
		return remoteDevicePanel;
	}

	/**
	 * Maps 1 to 4 to the step icons, so button 3 gets stepThreeIcon and stepThreeDisabledIcon. Any
	 * other number sets both icons to null, which removes them.
	 */
	public static void setButtonIcon(JButton button, int buttonNumber)
	{
		button.setIconTextGap(iconTextGap);

		Icon image = null;
		Icon disabledImage = null;

		switch (buttonNumber)
		{
			case 1 : 
				image = stepOneIcon; 
				disabledImage = stepOneDisabledIcon;
				break;
			case 2 : 
				image = stepTwoIcon;
				disabledImage = stepTwoDisabledIcon;
			break;
			case 3 : 
				image = stepThreeIcon; 
				disabledImage = stepThreeDisabledIcon;
				break;
			case 4 : 
				image = stepFourIcon;
				disabledImage = stepFourDisabledIcon;
			break;
		}
		
		button.setIcon(image);
		button.setDisabledIcon(disabledImage);			
	}

	public void updateRemoteInfo(Map values)
	{
		remoteDevicePanel.setInfo(values);
	}

	public void updateFirmwareInfo(Map values)
	{
		firmwareInfoPanel.showFirmwareInfo(values);
	}

	/**
	 * JLabel renders its text as HTML when the text starts with "<html>". The upload failure
	 * message builds on this with "<br>" and "</html>".
	 */
	public void showError(String errorMessage)
	{
		JLabel messageLabel = new JLabel(errorMessage);
		messageLabel.setFont(new Font("Verdana", Font.PLAIN, 11));

		JOptionPane.showMessageDialog(visualClient.getFrame(), messageLabel, visualClient.getMessages().getString("ERROR_DIALOG_TITLE"), JOptionPane.PLAIN_MESSAGE, com.welvibex.uploader.client.visualclient.ConfirmDialog.CROSS_ICON);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (connectCommand.equals(e.getActionCommand()))
		{
			// The connect button doubles as disconnect. The dialog opens only when there was
			// neither an application connection nor a connected server connection to close.
			boolean showDialog = true;
			
			if (visualClient.isApplicationConnected())
			{
				showDialog = false;
				visualClient.disconnectApplication();
			}
			
			// In this class, STATE_CONNECTED marks a live FWL server connection, and the upload path
			// requires it too. Here it is closed by sending a stop command instead of
			// disconnecting directly.
			if (visualClient.getServerConnection() != null && visualClient.getServerConnection().getState() == ServerConnection.STATE_CONNECTED)
			{
				showDialog = false;
				StopFwlCommand command = new StopFwlCommand(visualClient.getServerConnection());
				visualClient.getServerConnection().sendCommand(command);
				visualClient.refresh();
			}
			
			if (showDialog)
				visualClient.showConnectDialog(false);
		}
		else if (browseCommand.equals(e.getActionCommand()))
		{
			if (selectFirmwareFile(chooseProjectFile()))
				rebootButton.requestFocusInWindow();
		}
		else if (uploadCommand.equals(e.getActionCommand()))
		{			
			// Without a live FWL server connection, the user is first asked to connect.
			if (visualClient.getServerConnection() == null || visualClient.getServerConnection().getState() != ServerConnection.STATE_CONNECTED)	
			{			
				visualClient.showConnectDialog(false);			
			}
			
			// State is checked again after the dialog, so the upload goes ahead only if a
			// connection exists by now.
			if (visualClient.getServerConnection() != null && visualClient.getServerConnection().getState() == ServerConnection.STATE_CONNECTED)
			{					
				if (firmwareFile == null)
					return;
					
				// Passes true, so a successful send also reboots the server.
				uploadProject(firmwareFile.getFile(), true);
			}
		}
		else if (rebootCommand.equals(e.getActionCommand()))
		{
			// Rebooting needs an application connection and the user's confirmation.
			if (visualClient.isApplicationConnected())
			{
				ConfirmDialog confirmDialog = new ConfirmDialog(visualClient,
				  visualClient.getMessages().getString("REBOOT_APPLICATION_WARNING_TITLE"),
				  visualClient.getMessages().getString("REBOOT_APPLICATION_WARNING_DESCRIPTION"),
				  visualClient.getMessages().getString("GENERAL_YES"),
				  visualClient.getMessages().getString("GENERAL_NO"));
					
				confirmDialog.setVisible(true);
				
				if (confirmDialog.isConfirmed())
				{
					// The button stays disabled from here until setConnected or setDisconnected
					// sets it again.
					rebootButton.setEnabled(false);
					
					ApplicationConnection applicationConnection = visualClient.getApplicationConnection();
					
					if (applicationConnection != null)
					{
						RebootProgress rebootProgress = new RebootProgress(visualClient, applicationConnection);
						rebootProgress.showDialog();
						
						if (rebootProgress.isRebootSucceeded())
						{
							// reboot succeeded, the FWL server is expected on the next connection
							expectFwlServer();
							
							visualClient.showConnectDialog(true);
						}
						else
						{
							// reboot failed
								
							com.welvibex.uploader.client.visualclient.ConfirmDialog failedDialog = new com.welvibex.uploader.client.visualclient.ConfirmDialog(visualClient,
							  visualClient.getFrame(),
							  com.welvibex.uploader.client.visualclient.ConfirmDialog.CROSS_ICON,
							  visualClient.getMessages().getString("APPLICATION_REBOOT_FAILED_TITLE"),
							  visualClient.getMessages().getString("APPLICATION_REBOOT_FAILED_DESCRIPTION"),
							  visualClient.getMessages().getString("GENERAL_OK"));					
							failedDialog.setVisible(true);							
						}
					}
					else
					{						
						com.welvibex.uploader.client.visualclient.ConfirmDialog failedDialog = new com.welvibex.uploader.client.visualclient.ConfirmDialog(visualClient,
						   visualClient.getFrame(),
						   com.welvibex.uploader.client.visualclient.ConfirmDialog.CROSS_ICON,
						   visualClient.getMessages().getString("APPLICATION_REBOOT_FAILED_TITLE"),
						   visualClient.getMessages().getString("APPLICATION_REBOOT_FAILED_DESCRIPTION"),
						   visualClient.getMessages().getString("GENERAL_OK"));
						failedDialog.setVisible(true);								
					}
				}
			}
			else
				visualClient.disconnectApplication();
		}
		
	}

	private void expectFwlServer()
	{
		fwlServerExpected = true;
	}

	private void clearFwlServerExpected()
	{
		fwlServerExpected = false;
	}
	
	public JButton getConnectButton()
	{
		return connectButton;
	}

	/**
	 * Returns true only when the file exists, passes the encryption rule and carries the required
	 * firmware fields. Upload is disabled first, so any failure leaves it off. A null file
	 * (chooser cancelled) returns false without an error, and firmwareFile keeps its earlier
	 * value.
	 */
	private boolean selectFirmwareFile(File file)
	{
		uploadButton.setEnabled(false);

		if (file == null)
			return false;

		firmwareFile = null;
		firmwareInfo = null;
		boolean success = false;

		try
		{
			if (file != null && file.exists())
			{			
				// A missing or blank setting counts as "true", meaning only encrypted archives are
				// accepted.
				String mode = visualClient.getConfigValue("fwl.accept.encrypted.only");
					
				if (mode == null || mode.trim().length() == 0)
					mode = "true";	

				firmwareFile = new EncryptedZipReader(file);

				if (!firmwareFile.isEncrypted())
				{
					// An unencrypted archive is refused unless the setting allows it; the finally
					// block closes the reader and clears the field.
					if (mode.equalsIgnoreCase("true"))
						throw new ZipException("Only encrypted FWF files are supported");
				}

				// Any failure to open or read the entry lands in the catch, and the error dialog
				// follows.
				firmwareInfo = VisualClient.loadProperties(firmwareFile.getEntryStream("firmware_info"));
			}

			// When the file does not exist, firmwareInfo is still null here, and the check decides
			// the outcome.
			if (!UploadFwfCommand.hasRequiredFields(firmwareInfo))
				firmwareFile = null;
			else
			{
				// Upload becomes possible at once only if the client is already connected.
				// Otherwise setConnected enables it later.
				uploadButton.setEnabled(visualClient.isConnected());
				firmwareInfo.put("firmware.file.selected", firmwareFile);
				updateFirmwareInfo(firmwareInfo);
				success = true;
				// The return still runs finally, which keeps firmwareFile because success is true
				// but closes the reader.
				return true;
			}

		}
		catch (Exception e)
		{
			// reported below
		}
		finally
		{
			// Closes the reader after every attempt that opened one. Only a failed attempt also
			// clears firmwareFile.
			if (firmwareFile != null) 
			{
				EncryptedZipReader reader = firmwareFile;
				
				if (!success)
					firmwareFile = null;
				
				reader.close();
			}
		}

		// Reached for a missing file, an unencrypted archive that is not allowed, missing required
		// fields, or any exception.
		showError(visualClient.getMessages().getString("FWL_FILE_IS_NOT_A_FWF_FILE"));

		return false;
	}

	/**
	 * Returns the approved file, or null when the dialog is cancelled or closed.
	 */
	private File chooseProjectFile()
	{
		if (projectFileChooser == null)
		{
			projectFileChooser = new JFileChooser();
			projectFileChooser.addChoosableFileFilter(new ExtensionFileFilter(this, "fwf", visualClient.getMessages().getString("FWF_FILE_DESCRIPTION")));
			projectFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			// The first dialog opens in the process's working directory.
			projectFileChooser.setCurrentDirectory(new File("."));
		}

		int returnVal = projectFileChooser.showDialog(this, visualClient.getMessages().getString("CHOOSE_FWF_PROJECT_TO_UPLOAD_BUTTON"));
		
		if (returnVal == JFileChooser.APPROVE_OPTION)
			return projectFileChooser.getSelectedFile();
		
		return null;
	}

	/**
	 * Sends UploadFwfCommand with two UTF-8 byte parameters: the local path, then the target
	 * folder on the server. Returns true only when the command ends in STATUS_SUCCESS.
	 */
	private boolean uploadProject(File projectFile, final boolean rebootOnSuccess)
	{
		try
		{
			if (projectFile != null)
			{
				Command command = new UploadFwfCommand(visualClient.getServerConnection(), firmwareFile);			 
				List params = new ArrayList();
				byte[] array = projectFile.getPath().getBytes("UTF-8");
				int length = array.length;
				CommandParameter commandParam = new CommandParameter(0, length, array);
				params.add(commandParam);

				// A missing or blank setting falls back to the server root "/".
				String serverFileName = visualClient.getConfigValue("fwl.project.default.dir.on.server");
				
				if (serverFileName == null || serverFileName.trim().length() == 0)
					serverFileName = "/";
				
				if (serverFileName == null || serverFileName.trim().length() == 0)
				{				   
					showError(visualClient.getMessages().getString("UPLOAD_FILE_NAME_ON_SERVER_NOT_DEFINED"));
				}
				else
				{
					array = serverFileName.getBytes("UTF-8");
					length = array.length;
					commandParam = new CommandParameter(0, length, array);
					params.add(commandParam);
					command.setParameters(params);
									
					// Each callback receives the command, its status and extra data.
					CommandListener listener = new CommandListener()
					{
						public void onFailure(Command command, String commandStatus, String message, Exception e)
						{
							String errorMessage = null;
							
							try
							{
								// A missing key throws MissingResourceException, which the catch
								// turns into "status, message".
								errorMessage = visualClient.getMessages().getString(commandStatus);
				
								if (errorMessage == null || errorMessage.trim().length() == 0)
									errorMessage = commandStatus + ", " + message;
				
								// Every placeholder in the text is replaced with the server's
								// message. A text holding the placeholder twice shows the message
								// twice.
								int msgPtr = errorMessage.indexOf(VisualClient.COMMAND_MSG_PLACEHOLDER);
				
								while (msgPtr >= 0)
								{
									errorMessage = errorMessage.substring(0, msgPtr) + message + errorMessage.substring(msgPtr + VisualClient.COMMAND_MSG_PLACEHOLDER.length(), errorMessage.length());
									msgPtr = errorMessage.indexOf(VisualClient.COMMAND_MSG_PLACEHOLDER);
								}
							}
							catch (Exception ex)
							{
								errorMessage = commandStatus + ", " + message;
							}
							
							showError(visualClient.getMessages().getString("ERROR_COULD_NOT_UPLOAD_PROJECT") + "<br>" + errorMessage + "</html>");
							if (e != null) e.printStackTrace();
						}
				
						public void onSent(Command command, String commandStatus, Object info)
						{
							if (rebootOnSuccess)
							{
								// Not on the connection's receiving thread, which must take the reboot's reply
								new Thread() { public void run() { rebootServer(); } }.start();
							}
						}
				
						public void onReceived(Command command, String commandStatus, Object info)
						{
						}
				
					};
					
					// The status is read right after this dialog is created.
					new TaskProgressDialog(visualClient, 
								   										 visualClient.getFrame(), 
								   									   command, 
								   										 listener, 
								   										 visualClient.getMessages().getString("FWF_UPLOADED_SUCCESSFULLY"),
								   										 null);
									
					// An error status is turned into a ProtocolException by checkResult, and its
					// message is shown. Any other status returns whether it is STATUS_SUCCESS.
					if (command.getStatus() == Command.STATUS_ERROR)
					{
						try
						{
							command.checkResult();
						}
						catch (ProtocolException e)
						{
							e.printStackTrace();
							showError(e.getMessage());
						}
					}
					else return (command.getStatus() == Command.STATUS_SUCCESS);	
				}
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			showError(e.getMessage());
		}
		
		return false;
	}

	private String getFileName(String filePath)
	{
		int index = filePath.lastIndexOf('\\');
		
		if (index == -1)
			index = filePath.lastIndexOf('/');
		
		if (index >= 0)
			return filePath.substring(index + 1, filePath.length());
		else
			return filePath;
	}

	private String getParentPath(String filePath)
	{
		int index = filePath.lastIndexOf('\\');
		
		if (index == -1)
			index = filePath.lastIndexOf('/');
		
		if (index >= 0)
			return filePath.substring(0, index);
		else
			return filePath;
	}

	
	/**
	 * Runs on the thread started from onSent. It adds RebootCommand to the connection's queue and
	 * waits for it to finish. Either a failure callback or a ProtocolException while waiting
	 * disconnects the client.
	 */
	private void rebootServer()
	{
		Command command = new RebootCommand(visualClient.getServerConnection());
		CommandListener listener = new CommandListener()
		{
			public void onFailure(Command command, String commandStatus, String message, Exception e)
			{
				visualClient.disconnect();
			}
	
			public void onSent(Command command, String commandStatus, Object info)
			{
			}
	
			public void onReceived(Command command, String commandStatus, Object info)
			{
			}
		};
		command.setListener(listener);

		visualClient.getServerConnection().getCommandQueue().add(command);

		try
		{
			command.waitForCompletion();
		}
		catch (ProtocolException ex)
		{
			visualClient.disconnect();
		}
	}

	/**
	 * A true fwlServer (connected to the FWL server) enables upload if a file is loaded. A false one
	 * (connected to the application) enables reboot instead. The warning appears only when a false
	 * connect follows a successful reboot.
	 */
	public void setConnected(boolean fwlServer)
	{
		if (!fwlServer && fwlServerExpected)
		{
			com.welvibex.uploader.client.visualclient.ConfirmDialog failedDialog = new com.welvibex.uploader.client.visualclient.ConfirmDialog(visualClient,
			   visualClient.getFrame(),
			   com.welvibex.uploader.client.visualclient.ConfirmDialog.CROSS_ICON,
			   visualClient.getMessages().getString("CONNECTED_TO_APPLICATION_WHEN_FWLSERVER_EXPECTED_TITLE"),
			   visualClient.getMessages().getString("CONNECTED_TO_APPLICATION_WHEN_FWLSERVER_EXPECTED_DESCRIPTION"),
			   visualClient.getMessages().getString("GENERAL_OK"));
			failedDialog.setVisible(true);					
		}
		
		uploadButton.setEnabled(firmwareFile != null && fwlServer);
		rebootButton.setEnabled(!fwlServer);
		
		getConnectButton().setText(visualClient.getMessages().getString("DISCONNECT_BUTTON"));
		
		// Clearing the flag on every connect means the warning shows at most once after each
		// reboot.
		clearFwlServerExpected();
	}

	/**
	 * firmwareFile is kept, so reconnecting to the FWL server enables upload again without
	 * browsing a second time.
	 */
	public void setDisconnected()
	{
		uploadButton.setEnabled(false);
		remoteDevicePanel.setInfo(null);
		rebootButton.setEnabled(false);		
		getConnectButton().setText(visualClient.getMessages().getString("CONNECT_BUTTON"));
	}
}
