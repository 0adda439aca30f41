/*
 * Content of a progress dialog: the panel registers itself as the dialog's window listener and
 * runs its Command the moment the dialog opens. setTask must be called before the dialog is shown,
 * because windowOpened runs the stored task directly. The other public methods update the message
 * label, the progress bar and the cancellation flag. Cancel only sets the flag and hides the
 * dialog, so stopping early depends on code reading isCancelled.
 */
package com.welvibex.uploader.client.visualclient;

import com.welvibex.uploader.client.VisualClient;
import com.welvibex.uploader.common.Command;
import com.welvibex.uploader.common.ProtocolException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EtchedBorder;

public class ProgressPanel extends JPanel implements WindowListener, ActionListener
{
	private static final String CANCEL_COMMAND = "cancel";
	
	private VisualClient client;
	
	private JLabel messageLabel;
	private JDialog dialog;	
	private JLabel captionLabel;
	private JPanel barPanel;
	private JButton cancelButton;
	private JProgressBar progressBar;

	/**
	 * Set only by the Cancel button and never reset, so one panel reports cancellation at most
	 * once per lifetime.
	 */
	private boolean cancelled;

	private Command task;

	public ProgressPanel(VisualClient client, JDialog dialog)
	{
		super(new GridBagLayout());
		super.setBorder(new EtchedBorder());
		cancelled = false;
		this.client = client;
		this.dialog = dialog;
		this.dialog.addWindowListener(this);
		// A single space gives the label non-zero height, so the first pack leaves room for later
		// messages.
		messageLabel = new JLabel(" ");
		// One constraints object is reused for every child: row 1 holds the message across two
		// columns, row 2 holds the caption and the bar panel, and row 3 holds the centered Cancel
		// button.
		GridBagConstraints constraints= new GridBagConstraints();
		constraints.weightx = 100;
		constraints.weighty = 0;
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.insets = new Insets(4, 4, 4, 4);
		super.add(messageLabel, constraints);
		captionLabel = new JLabel(DialogResources.PROGRESS_CAPTION);
		constraints.gridy = 2;
		constraints.weightx = 0;
		constraints.weighty = 100;
		constraints.gridwidth = 1;
		super.add(captionLabel, constraints);
		barPanel = new JPanel(new GridBagLayout());
		constraints.gridx = 2;
		constraints.weightx = 100;
		constraints.insets = new Insets(4, 10, 4, 6);
		constraints.fill = GridBagConstraints.BOTH;
		super.add(barPanel, constraints);
		cancelButton = new JButton(client.getMessages().getString("CANCEL_BUTTON"));
		cancelButton.setActionCommand(CANCEL_COMMAND);
		cancelButton.addActionListener(this);
		constraints.gridy = 3;
		constraints.gridx = 1;
		constraints.weighty = 0;
		constraints.gridwidth = 2;
		constraints.insets = new Insets(4, 4, 4, 4);
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.NONE;
		super.add(cancelButton, constraints);
		// Range 0 to 100, starting at 0; the maximum is replaced by setProgressMaximum.
		progressBar = new JProgressBar(0, 0, 100);
		progressBar.setStringPainted(true);
		constraints.weighty = 100;
		constraints.weightx = 100;
		constraints.gridwidth = 1;
		constraints.gridy = 1;
		constraints.gridx = 1;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		barPanel.add(progressBar, constraints);
		// The bar stays hidden until a maximum is set, so a task that never reports a size shows
		// no bar.
		progressBar.setVisible(false);
		progressBar.setPreferredSize(new Dimension(200, 25));
	}
	
	public void showMessage(String message, boolean error)
	{
		messageLabel.setText(message);
		if (error)
			messageLabel.setForeground(Color.red);
		else
			messageLabel.setForeground(Color.blue);
		// Repacking lets the dialog grow to fit a longer message.
		dialog.pack();
	}

	public void setTask(Command command)
	{
		task = command;
	}
	
	public void setProgressMaximum(int max)
	{
		if (!progressBar.isVisible())
			progressBar.setVisible(true);
		progressBar.setMaximum(max);
	}
	
	public void advanceProgress(int i)
	{
		// Adds a delta to the current value, and the bar's model clamps the result into its range;
		// with a maximum of 10 and a value of 8, advancing by 5 leaves 10.
		progressBar.setValue(progressBar.getValue() + i);
	}
	
	public boolean isCancelled()
	{
		return cancelled;
	}
	
	public void windowActivated(WindowEvent e)
	{
	}

	public void windowClosed(WindowEvent e)
	{
	}

	public void windowClosing(WindowEvent e)
	{
	}

	public void windowDeactivated(WindowEvent e)
	{
	}

	public void windowDeiconified(WindowEvent e)
	{
	}

	public void windowIconified(WindowEvent e)
	{
	}

	// Runs the task as soon as the dialog is shown; on failure reports the error and closes the dialog.
	public void windowOpened(WindowEvent e)
	{
		try
		{
			// Runs inside the window-open callback, so the dialog stays open while the command
			// executes.
			task.execute();
		}
		catch (ProtocolException protocolException)
		{
			client.showError(protocolException.getMessage());
			dialog.hide();
		}
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (CANCEL_COMMAND.equals(e.getActionCommand()))
		{
			// The flag is set before hiding, so a caller checking isCancelled after the dialog
			// closes sees true.
			cancelled = true;
			dialog.hide();
		}
	}

}
