/*
 * Swing action that, when fired, calls save(true) on the form dialog it was created for.
 */
package mellanor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EnableAction extends AbstractAction {
    private EventFormDialog owner;

    EnableAction(EventFormDialog o) {
        super();
        owner = o;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.save(true);
    }
}
