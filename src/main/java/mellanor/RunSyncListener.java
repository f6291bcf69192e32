/*
 * Action handler that ignores the event and calls the toolkit's runSync method each time it fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RunSyncListener implements ActionListener {

    private MellaNor toolkit;

    RunSyncListener(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        toolkit.runSync();
    }
}
