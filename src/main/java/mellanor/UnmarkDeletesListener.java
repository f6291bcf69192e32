/*
 * Action handler that ignores the event and calls the static MellaNor.unmarkDeletes() method each
 * time it fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UnmarkDeletesListener implements ActionListener {

    private MellaNor toolkit;

    UnmarkDeletesListener(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        MellaNor.unmarkDeletes();
    }
}
