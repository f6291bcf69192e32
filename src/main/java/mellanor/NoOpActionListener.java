/*
 * Action handler whose actionPerformed does nothing, so attaching it to a component adds no
 * behaviour.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NoOpActionListener implements ActionListener {

    private MellaNor toolkit;

    NoOpActionListener(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {

    }
}
