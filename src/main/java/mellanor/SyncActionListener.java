/*
 * Action handler that ignores the event and calls the owning frame's doSync method each time it
 * fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SyncActionListener implements ActionListener {

    private MellaNor owner;

    SyncActionListener(MellaNor frame) {
        owner = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        owner.doSync();
    }
}
