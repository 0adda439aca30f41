package com.welvibex.uploader.client.visualclient.view;

import com.welvibex.uploader.client.VisualClient;
import com.welvibex.uploader.client.visualclient.ConfirmDialog;
import com.welvibex.uploader.client.visualclient.ProgressPanel;
import com.welvibex.uploader.common.Command;
import com.welvibex.uploader.common.CommandListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * This class represents a dialog, which shows progress of a command.
 * Namely it displays the progress bar with messages received during
 * the task.
 */
public class TaskProgressDialog implements CommandListener {

	/** State constant showing that command no result/exception yet. */
	private static final byte STATE_NONE = 0;

	/** State constant showing that command ended with result. */
	private static final byte STATE_DONE = 1;

	/** State constant showing that command ended with exception. */
	private static final byte STATE_FAILED = 2;

	/** Current state of the dialog. */
	private byte state = STATE_NONE;

	/** Progress dialog with progress panel. */
	private JDialog dialog;

	/** Alert panel with progress bar and messages displayed within dialog. */
	private ProgressPanel progressPanel;

	/** This client. */
	private VisualClient client;

	/** Listener of the command, to be notified of all command actions. */
	private CommandListener listener;

	/** The task we are presenting progress for. */
	private Command task;

	/** Message with information text shown when task terminates without errors. */
	private String infoMessage;

	/** Message used as title in error dialog when task terminates with error. */
	private String errorTitle;

	/** Whether the informational dialog of end of task has been shown. */
	private boolean messageShown;

	/** Details to show to user in case of error. */
	private String errorDetail;

	/**
	 * Creates new instance, displaying the dialog and waiting for the
	 * user to finish the dialog, and showing additional messages if they
	 * are in parameters.
	 * @param client application client, needed for accessing common resources.
	 * @param parent parent window.
	 * @param task the executed command we are displaying progress from.
	 * @param listener listener of the command task.
	 * @param infoMessage text of information message to show when the task
	 *         is successfully completed.
	 * @param errorTitle the title to show as title of the error message
	 *         windows in case of task error. If it is <code>null</code>, no
	 *         error message is displayed.
	 */
	public TaskProgressDialog(VisualClient client, JFrame parent,
			Command task, CommandListener listener,
			String infoMessage, String errorTitle) {
		this.infoMessage = infoMessage;
		this.errorTitle = errorTitle;
		this.client = client;
		this.task = task;
		this.listener = listener;
		this.errorDetail = null;

		// The dialog is modal, so the show call below blocks this constructor until a callback
		// hides the dialog or the user closes it.
		dialog = new JDialog(parent, true);
		dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		progressPanel = new ProgressPanel(client, dialog);
		dialog.getContentPane().add(progressPanel);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		// The listener is registered before the task is handed to the executor so that no early
		// callback is missed.
		task.setListener(this);
		client.getServerConnection().getCommandExecutor().execute(task);
		progressPanel.setTask(task);
		// Blocks here until onSent or onFailure hides the dialog; if the user closes the window
		// first, state stays STATE_NONE and neither alert is shown.
		dialog.show();
		// The dialog is disposed right after it closes, so it is never shown a second time.
		dialog.dispose();
		if (state == STATE_FAILED) {
			// Replacing a missing detail with an empty string keeps the word "null" out of the
			// error text.
			if (errorDetail == null) errorDetail = "";
			// A null errorTitle suppresses the error alert; the failure still reaches the outer
			// listener.
			if (errorTitle != null)
				(new ConfirmDialog(client, client.getFrame(),
						ConfirmDialog.CROSS_ICON, "",
						errorTitle + errorDetail,
						client.getMessages().getString("GENERAL_OK")))
						.show();
		}
		else if (state == STATE_DONE && infoMessage != null && !messageShown) {
			// The flag is set before the alert opens, so the alert is shown only once.
			messageShown = true;
			(new ConfirmDialog(client, client.getFrame(),
					ConfirmDialog.CHECKMARK_ICON, "",
					infoMessage,
					client.getMessages().getString("GENERAL_OK"))).show();
		}
		// Reset messageShown to false
		messageShown = false;
	}

	/**
	 * Callback when command execution fails.
	 * @param task the command being executed.
	 * @param resultCode result code of the command. This is equal to name
	 *   of the resource providing error description message.
	 * @param resultMessage detailed message explaining the reason of error.
	 */
	public void onFailure(Command task, String resultCode, String resultMessage, Exception error) {
		// The outer listener is notified first; the dialog is hidden last, because hiding it
		// releases the blocked constructor.
		listener.onFailure(task, resultCode, resultMessage, error);
		state = STATE_FAILED;
		String message = null;
		try {
			// A missing key can make getString throw; that case falls back to "code, message" in
			// the catch below.
			message = client.getMessages().getString(resultCode);
			if (message == null || message.trim().length() == 0)
				message = resultCode + ", " + resultMessage;
			// Every "&command-msg;" is replaced by resultMessage, for example "Failed:
			// &command-msg;" with "timeout" becomes "Failed: timeout".
			int ind = message.indexOf(VisualClient.COMMAND_MSG_PLACEHOLDER);
			while (ind >= 0) {
				message = message.substring(0, ind) + resultMessage +
						message.substring(ind + VisualClient.COMMAND_MSG_PLACEHOLDER.length(), message.length());
				ind = message.indexOf(VisualClient.COMMAND_MSG_PLACEHOLDER);
			}
		}
		catch (Exception ex) {
			message = resultCode + ", " + resultMessage;
		}
		errorDetail = message;
		dialog.hide();
	}

	/**
	 * Callback when command action is successfully executed.
	 * @param task the command being executed.
	 * @param resultCode result code of the command.
	 * @param result the command result.
	 */
	public void onSent(Command task, String resultCode, Object result) {
		listener.onSent(task, resultCode, result);
		// Setting the state before hiding the dialog matters, because the constructor reads it as
		// soon as the modal show call returns.
		state = STATE_DONE;
		dialog.hide();
	}

	/**
	 * Callback when command progress is reported.
	 * @param task the command being executed.
	 * @param resultCode result code of the command. This is equal to name
	 *   of the resource providing the progress message.
	 * @param resultMessage detailed message explaining the progress or,
	 *         an integer showing the maximum progress steps (in this case
	 *         progress bar is updated), or a character showing one progress step
	 *         (the only recognized now being +) and also advancing the progress
	 *         bar.
	 */
	public void onReceived(Command task, String resultCode, Object resultMessage) {
		// An Integer sets the bar maximum and a '+' Character advances the bar by one; any other
		// Character is ignored.
		if (resultMessage instanceof Integer) {
			progressPanel.setProgressMaximum(
				((Integer) resultMessage).intValue());
		}
		else if (resultMessage instanceof Character) {
			if (((Character) resultMessage).charValue() == '+')
				progressPanel.advanceProgress(1);
		}
		else {
			// This string is only a starting value; the lookup below always replaces it, either
			// with the resource text or with the fallback.
			String message = resultMessage.toString();
			try {
				message = client.getMessages().getString(resultCode);
				if (message == null || message.trim().length() == 0)
					message = resultCode + ", " + resultMessage;
				int ind = message.indexOf(VisualClient.COMMAND_MSG_PLACEHOLDER);
				while (ind >= 0) {
					message = message.substring(0, ind) + resultMessage +
							message.substring(ind + VisualClient.COMMAND_MSG_PLACEHOLDER.length(), message.length());
					ind = message.indexOf(VisualClient.COMMAND_MSG_PLACEHOLDER);
				}
			}
			catch (Exception ex) {
				message = resultCode + ", " + resultMessage;
			}
			progressPanel.showMessage(message, false);
			// The dialog is packed again because a longer message can change its preferred size.
			dialog.pack();
			dialog.setLocationRelativeTo(client.getFrame());
		}
		// The outer listener hears of every progress report, including the ones that only move the
		// bar.
		listener.onReceived(task, resultCode, resultMessage);
	}

}
