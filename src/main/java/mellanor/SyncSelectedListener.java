/*
 * Action handler that ignores the event and calls the toolkit's syncSelected method each time it
 * fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SyncSelectedListener implements ActionListener {

    private MellaNor toolkit;

    SyncSelectedListener(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        toolkit.syncSelected();
    }
}
