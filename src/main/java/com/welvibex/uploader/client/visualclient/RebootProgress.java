package com.welvibex.uploader.client.visualclient;

import com.welvibex.uploader.client.VisualClient;
import com.welvibex.uploader.client.applicationconnection.ApplicationConnection;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

/**
 * Shows a modal dialog while the application is asked to reboot on a background thread, then
 * exposes whether it succeeded.
 */
public final class RebootProgress {
    final JDialog dialog;

    ApplicationConnection rebootTask;

    // Result of the reboot, set by the background thread
    volatile boolean rebootSucceeded = false;

    public RebootProgress(VisualClient client, ApplicationConnection rebootTask) {
        dialog = new JDialog(client.getFrame(), client.getMessages().getString(
                BundleKeys.REBOOT_DIALOG_TITLE), true);

        dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                // The reboot is started once the dialog opens because showing the modal dialog
                // blocks the caller.
                runRebootInBackground();
            }
        });

        this.rebootTask = rebootTask;

        JLabel label = new JLabel(client.getMessages().getString(
                BundleKeys.REBOOT_DIALOG_REBOOTING_APPLICATION),
                ConnectionPanel.progressIcon, JLabel.LEADING);
        label.setBorder(new EtchedBorder(EtchedBorder.RAISED));
        dialog.getContentPane().add(label);
        
        // Closing the window is disabled so the dialog only ends when the background reboot
        // finishes.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.pack();
        dialog.setLocationRelativeTo(client.getFrame());
    }

    public boolean isRebootSucceeded() {
        return rebootSucceeded;
    }

    void runRebootInBackground() {
        new Thread() {
            public void run() {
                try {
                    rebootSucceeded = rebootTask.rebootIntoFirmwareLoader();
                } finally {
                    dialog.dispose();
                }
            }
        }.start();
    }

    public void showDialog() {
        dialog.setVisible(true);
    }
}
