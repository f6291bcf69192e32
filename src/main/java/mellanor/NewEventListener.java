/*
 * Swing action listener that calls newEvent on the MellaNor passed to its constructor each time its
 * action fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewEventListener implements ActionListener {
    private MellaNor owner;

    NewEventListener(MellaNor owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        owner.newEvent();
    }
}
