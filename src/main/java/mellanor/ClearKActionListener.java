/*
 * Action handler that ignores the event and calls the static MellaNor.clearK() method each time
 * it fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearKActionListener implements ActionListener {

    private MellaNor toolkit;

    ClearKActionListener(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        MellaNor.clearK();
    }
}
