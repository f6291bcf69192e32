/*
 * Swing action that, when fired, calls save(true) on the form dialog it was created for.
 */
package mellanor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SaveShortcutAction extends AbstractAction {
    private EventFormDialog owner;

    SaveShortcutAction(EventFormDialog o) {
        super();
        owner = o;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.save(true);
    }
}
