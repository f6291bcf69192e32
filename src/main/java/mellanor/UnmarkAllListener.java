/*
 * Action listener that calls the static MellaNor.unmarkAll on every action event, whichever toolkit
 * instance it was given.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UnmarkAllListener implements ActionListener {
    private MellaNor toolkit;

    UnmarkAllListener(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        MellaNor.unmarkAll();
    }
}
