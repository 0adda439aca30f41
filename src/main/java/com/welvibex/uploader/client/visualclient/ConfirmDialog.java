/*
 * Shows a modal dialog with one message label, with an optional icon, above a single button, and
 * closes it when the button is pressed. The constructor builds and packs the layout and centres
 * the dialog on the parent frame; the caller still has to make it visible. A focus traversal
 * policy that answers every query with the button keeps keyboard focus on it, so Tab and initial
 * focus land on the only control.
 */
package com.welvibex.uploader.client.visualclient;

import com.welvibex.uploader.client.VisualClient;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class ConfirmDialog extends JDialog implements ActionListener {

    /**
     * Shared icons loaded by the system class loader from images/icon_checkmark.png and
     * images/icon_cross.png on the classpath when the class is initialised.
     */
    public static ImageIcon CHECKMARK_ICON = new ImageIcon(ClassLoader
            .getSystemResource("images/icon_checkmark.png"));
    public static ImageIcon CROSS_ICON = new ImageIcon(ClassLoader
            .getSystemResource("images/icon_cross.png"));

    public static final String CONFIRM_COMMAND = "confirm";

    private JButton confirmButton;

    public ConfirmDialog(VisualClient client, Frame parent, Icon icon,
            String title, String message, String buttonText) {
        super(parent, true);

        this.setTitle(title);
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED));
        mainPanel.setLayout(new GridBagLayout());
        this.getContentPane().add(mainPanel);

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx = 100;
        constraints.weighty = 100;
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.gridwidth = 2;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        // The label spans two columns with a 12-pixel margin on each side; the button row gets no
        // vertical weight, so extra height goes to the label row.
        constraints.insets = new Insets(12, 12, 12, 12);
        JLabel label = new JLabel(message, icon, JLabel.LEADING);
        label.setIconTextGap(15);
        mainPanel.add(label, constraints);

        constraints.gridy = 2;
        constraints.weighty = 0;
        constraints.gridwidth = 1;
        constraints.weightx = 100;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.insets = new Insets(0, 4, 12, 4);
        confirmButton = new JButton(buttonText);
        confirmButton.addActionListener(this);
        confirmButton.setActionCommand(CONFIRM_COMMAND);
        mainPanel.add(confirmButton, constraints);

        // Packing before setLocationRelativeTo lets the centring use the final size.
        this.pack();
        this.setLocationRelativeTo(parent);

        this.setFocusTraversalPolicy(new FocusTraversalPolicy() {
            // Read when this anonymous policy is created, after confirmButton was assigned, so it
            // is not null; creating the policy before the button would capture null.
            private JButton defaultButton = getConfirmButton();

            public Component getComponentAfter(Container aContainer,
                    Component aComponent) {
                return defaultButton;
            }

            public Component getComponentBefore(Container aContainer,
                    Component aComponent) {
                return defaultButton;
            }

            public Component getDefaultComponent(Container aContainer) {
                return defaultButton;
            }

            public Component getLastComponent(Container aContainer) {
                return defaultButton;
            }

            public Component getFirstComponent(Container aContainer) {
                return defaultButton;
            }
        });
    }

    public void actionPerformed(ActionEvent e) {
        // Only the confirm command disposes the dialog, which ends the modal wait of the code that
        // showed it.
        if (CONFIRM_COMMAND.equals(e.getActionCommand())) {
            this.dispose();
        }
    }

    private JButton getConfirmButton() {
        return confirmButton;
    }
}
