/*
 * Action listener that forwards every action event to its toolkit's save method, ignoring the
 * event's details.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToolkitSaveListener implements ActionListener {
    private MellaNor toolkit;

    ToolkitSaveListener(MellaNor g) {
        this.toolkit = g;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.toolkit.save();
    }
}
