/*
 * Action listener whose handler does nothing, so attaching it adds no behaviour to the component.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class IdleActionListener implements ActionListener {
    private EventFormDialog owner;

    IdleActionListener(EventFormDialog o) {
        owner = o;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
    }
}
