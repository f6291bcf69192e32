/*
 * Action listener that forwards every action event to its toolkit's reload method, ignoring the
 * event's details.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReloadListener implements ActionListener {
    private MellaNor toolkit;

    ReloadListener(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.toolkit.reload();
    }
}
