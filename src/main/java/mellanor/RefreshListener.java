/*
 * Action listener that forwards every action event to its toolkit's refresh method, ignoring the
 * event's details.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshListener implements ActionListener {
    private MellaNor toolkit;

    RefreshListener(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.toolkit.refresh();
    }
}
