/*
 * Action listener that calls the static MellaNor.clearLog on every action event, whichever toolkit
 * instance it was given.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearLogListener implements ActionListener {
    private MellaNor toolkit;

    ClearLogListener(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        MellaNor.clearLog();
    }
}
