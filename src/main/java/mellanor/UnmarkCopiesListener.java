/*
 * Action handler that ignores the event and calls the static MellaNor.unmarkCopies() method each
 * time it fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UnmarkCopiesListener implements ActionListener {

    private MellaNor toolkit;

    UnmarkCopiesListener(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        MellaNor.unmarkCopies();
    }
}
