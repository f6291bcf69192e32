/*
 * The window shown while Drive files are attached: the running count of attached rows and a
 * Cancel button that asks the worker to stop after the row it is on.
 */
package mellanor;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class AttachProgress extends JDialog {

    boolean cancelOnDone;
    private final JLabel countLabel = new JLabel("Attaching files...");

    AttachProgress(Frame owner) {
        super(owner, "Attach Drive Files");
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> {
            cancelOnDone = true;
            countLabel.setText("Cancelling...");
        });
        JPanel panel = new JPanel(new BorderLayout(8, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 24, 12, 24));
        panel.add(countLabel, BorderLayout.CENTER);
        panel.add(cancelButton, BorderLayout.SOUTH);
        setContentPane(panel);
        setSize(300, 120);
        setLocationRelativeTo(owner);
    }

    void update(int attached) {
        if (!cancelOnDone) {
            countLabel.setText(attached + " events attached");
        }
    }
}
