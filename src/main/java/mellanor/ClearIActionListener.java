/*
 * Action handler that ignores the event and calls the static MellaNor.clearI() method each time
 * it fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearIActionListener implements ActionListener {

    private MellaNor toolkit;

    ClearIActionListener(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        MellaNor.clearI();
    }
}
