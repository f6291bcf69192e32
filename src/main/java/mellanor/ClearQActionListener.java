/*
 * Action handler that ignores the event and calls the static MellaNor.clearQ() method each time
 * it fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearQActionListener implements ActionListener {

    private MellaNor toolkit;

    ClearQActionListener(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        MellaNor.clearQ();
    }
}
