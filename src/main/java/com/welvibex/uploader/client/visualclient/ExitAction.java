/*
 * Swing action for the exit menu entry: its name and tooltip come from the client's message
 * bundle, it is bound to Ctrl+Q, and triggering it calls client.exitApplication.
 */
package com.welvibex.uploader.client.visualclient;

import com.welvibex.uploader.client.VisualClient;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class ExitAction  extends AbstractAction
{
    private VisualClient client;
    
    public ExitAction(VisualClient client)
    {
        super( client.getMessages().getString(
                    BundleKeys.MAIN_MENU_FILE_EXIT));
        this.client = client;
        this.putValue(SHORT_DESCRIPTION, client.getMessages().getString(
                    BundleKeys.MAIN_MENU_FILE_EXIT_DESCR));
        this.putValue(ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK));
    }

    
    public void actionPerformed(ActionEvent e) {
        client.exitApplication();
    }

}
