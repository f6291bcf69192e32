/*
 * The window shown while a sync runs: a wait line and a message line with the running count. The
 * sync worker keeps the counts of the run in synced and errors and resets them when it is done.
 */
package mellanor;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class SyncStatusDialog extends JDialog {

    int synced;
    int errors;
    final JLabel waitLabel = new JLabel("Please Wait...");
    final JLabel messageLabel = new JLabel("");

    SyncStatusDialog(Frame owner) {
        super(owner, "Syncing");
        JPanel panel = new JPanel(new BorderLayout(8, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 24, 12, 24));
        panel.add(waitLabel, BorderLayout.NORTH);
        panel.add(messageLabel, BorderLayout.CENTER);
        setContentPane(panel);
        setSize(300, 110);
    }

    void showProgress(int done) {
        messageLabel.setText(done + " changes synced");
    }
}
