/*
 * Action listener that calls the static MellaNor.clear on every action event, whichever toolkit
 * instance it was given.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToolkitClearListener implements ActionListener {
    private MellaNor toolkit;

    ToolkitClearListener(MellaNor g) {
        this.toolkit = g;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        MellaNor.clear();
    }
}
