package com.welvibex.uploader.client.visualclient;

import com.welvibex.uploader.client.VisualClient;

import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class AboutAction extends AbstractAction
{
	private VisualClient client;

	public AboutAction(VisualClient client)
	{
		super(client.getMessages().getString("MAIN_MENU_ABOUT"));
		this.client = client;
	}

	/**
	 * Formats the localized label followed by major.minor.build, where any part that is missing or
	 * blank becomes "-"; for example major "2", minor null and build " " give "<label> 2.-.-".
	 */
	private static String buildVersionText(VisualClient client)
	{
		String major = client.getConfigValue("fwl.client.version.major");
		String minor = client.getConfigValue("fwl.client.version.minor");
		String build = client.getConfigValue("fwl.client.version.build");

		if (major == null || major.trim().length() == 0)
			major = "-";
		if (minor == null || minor.trim().length() == 0)
			minor = "-";
		if (build == null || build.trim().length() == 0)
			build = "-";

		return client.getMessages().getString("FWL_CLIENT_VERSION")
			+ " " + major + "." + minor + "." + build;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		Font font = new Font("Verdana", Font.PLAIN, 11);

		JLabel clientVersionLabel =
			new JLabel(buildVersionText(client));
		clientVersionLabel.setFont(font);
		JLabel copyrightLabel =
			new JLabel(client.getMessages().getString("COPYRIGHT_INFORMATION"));
		copyrightLabel.setFont(font);

		// Stays null when not connected, so the server line is left out of the stack below.
		JLabel serverVersionLabel = null;
		if (client.isConnected())
		{
			serverVersionLabel =
				new JLabel(client.getMessages().getString("FWL_SERVER_VERSION_LABEL") + ": " + client.getView().getServerVersion());
			serverVersionLabel.setFont(font);
		}

		// Create icon
		ImageIcon icon = VisualClient.loadIcon(VisualClient.getBrand(), VisualClient.MAIN_ICON_PATH, VisualClient.ICON_FORMAT);

		// Create panel
		Box panel = Box.createHorizontalBox();
		panel.add(new JLabel(icon));
		panel.add(Box.createHorizontalStrut(20));
		Box versionPanel = Box.createVerticalBox();
		versionPanel.add(clientVersionLabel);
		if (serverVersionLabel != null)
			versionPanel.add(serverVersionLabel);
		versionPanel.add(copyrightLabel);
		panel.add(versionPanel);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JComponent contentPanel = Box.createHorizontalBox();
		contentPanel.add(panel);
		// Trailing glue absorbs extra width, so the icon and text stay left-aligned inside the
		// etched border.
		contentPanel.add(Box.createHorizontalGlue());
		contentPanel.setBorder(BorderFactory.createEtchedBorder());

		// PLAIN_MESSAGE suppresses the standard option-pane icon, leaving only the brand icon
		// built above.
		JOptionPane.showMessageDialog(client.getFrame(), contentPanel, client.getMessages().getString("MAIN_MENU_ABOUT"), JOptionPane.PLAIN_MESSAGE);
	}
}
