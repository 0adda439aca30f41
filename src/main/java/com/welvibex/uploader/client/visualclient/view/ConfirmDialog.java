package com.welvibex.uploader.client.visualclient.view;

import com.welvibex.uploader.client.VisualClient;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

/**
 * This class represents a confirmation dialog, which shows text with an icon
 * and user may press <em>OK</em> or <em>Cancel</em>.
 */
public class ConfirmDialog extends JDialog implements ActionListener
{
	/** Default icon, a question mark. */
	public static ImageIcon icon = new ImageIcon(ClassLoader.getSystemResource("images/icon_questionmark.png"));

	/** Action command mark for Confirm button click. */
	public static final String CONFIRM_COMMAND = "confirm";

	/** Action command mark for Cancel button click. */
	public static final String CANCEL_COMMAND = "cancel";

	/** Whether user has confirmed this dialog or not. */
	private boolean confirmed = false;

	/** <em>OK</em> button. */
	private JButton confirmButton;

	/** <em>Cancel</em> button. */
	private JButton cancelButton;

	/**
	 * Creates new instance.
	 * @param client application client, needed for accessing common resources.
	 * @param title window title.
	 * @param text alert text.
	 * @param confirmText label for OK button.
	 * @param cancelText label for Cancel button.
	 */
	public ConfirmDialog(VisualClient client, String title, String text,
			String confirmText, String cancelText) {
		this(client, client.getFrame(), title, text, confirmText, cancelText);
	}

	/**
	 * Creates new instance.
	 * @param client application client, needed for accessing common resources.
	 * @param frame frame to which this dialog is relative.
	 * @param title window title.
	 * @param text alert text.
	 * @param confirmText label for OK button.
	 * @param cancelText label for Cancel button.
	 */
	public ConfirmDialog(VisualClient client, JFrame frame,
			String title, String text, String confirmText, String cancelText) {
		// The dialog is modal, so showing it blocks the caller until confirm or cancel disposes
		// it.
		super(frame, true);
		setTitle(title);
		JPanel panel = new JPanel();
		panel.setBorder(new EtchedBorder(EtchedBorder.RAISED));
		panel.setLayout(new GridBagLayout());
		super.getContentPane().add(panel);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		// The text spans both button columns in the first row.
		gridBagConstraints.weightx = 100;
		gridBagConstraints.weighty = 100;
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.gridheight = 1;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(12, 12, 12, 12);
		JLabel label = new JLabel(text, icon, SwingConstants.LEADING);
		label.setIconTextGap(14);
		panel.add(label, gridBagConstraints);

		// The buttons share the second row: confirm is anchored east in column 1 and cancel west
		// in column 2, so the two meet near the centre.
		gridBagConstraints.gridy = 2;
		gridBagConstraints.weighty = 0;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.weightx = 50;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 4, 12, 4);
		confirmButton = new JButton(confirmText);
		confirmButton.addActionListener(this);
		confirmButton.setActionCommand(CONFIRM_COMMAND);
		panel.add(confirmButton, gridBagConstraints);
		gridBagConstraints.gridx = 2;
		gridBagConstraints.weightx = 50;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		cancelButton = new JButton(cancelText);
		cancelButton.addActionListener(this);
		cancelButton.setActionCommand(CANCEL_COMMAND);
		panel.add(cancelButton, gridBagConstraints);
		super.pack();
		setLocationRelativeTo(frame);
		// This policy cycles focus between the two buttons only; any other component passes focus
		// to the confirm button, which is also the default.
		super.setFocusTraversalPolicy(new FocusTraversalPolicy() {
				// The buttons are captured when the policy is built, after both have been created
				// above.
				private JButton confirmButton = getConfirmButton();
				private JButton cancelButton = getCancelButton();
				public Component getComponentAfter(Container container, Component component) {
					if (component.equals(confirmButton)) return cancelButton;
					if (component.equals(cancelButton)) return confirmButton;
					return confirmButton;
				}
				public Component getComponentBefore(Container container, Component component) {
					if (component.equals(confirmButton)) return cancelButton;
					if (component.equals(cancelButton)) return confirmButton;
					return confirmButton;
				}
				public Component getDefaultComponent(Container container) { return confirmButton; }
				public Component getFirstComponent(Container container) { return confirmButton; }
				public Component getLastComponent(Container container) { return cancelButton; }
			}
		);
	}

	/**
	 * Reacts on user buttons clicking actions: if <em>OK</em> is clicked,
	 * the dialog is confirmed, if <em>Cancel</em> is clicked, it is cancelled.
	 * In both cases the dialog is closed.
	 */
	public void actionPerformed(ActionEvent e) {
		if (CONFIRM_COMMAND.equals(e.getActionCommand())) {
			confirm();
		}
		else if (CANCEL_COMMAND.equals(e.getActionCommand())) {
			cancel();
		}
	}

	/**
	 * Cancels the dialog.
	 */
	private void cancel() {
		// Closing the window without pressing a button leaves confirmed false, so only the OK
		// button makes isConfirmed return true.
		confirmed = false;
		super.dispose();
	}

	/**
	 * Confirms the dialog.
	 */
	private void confirm() {
		confirmed = true;
		super.dispose();
	}

	/**
	 * Tells whether user has confirmed this dialog.
	 * @return whether user has confirmed this dialog.
	 */
	public boolean isConfirmed() {
		return confirmed;
	}

	/**
	 * Gets <em>OK</em> button.
	 */
	private JButton getConfirmButton() {
		return confirmButton;
	}

	/**
	 * Gets <em>Cancel</em> button.
	 */
	private JButton getCancelButton() {
		return cancelButton;
	}

}
