/*
 * Action handler that ignores the event and calls the static MellaNor.clearP() method each time
 * it fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearPActionListener implements ActionListener {

    private MellaNor toolkit;

    ClearPActionListener(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        MellaNor.clearP();
    }
}
