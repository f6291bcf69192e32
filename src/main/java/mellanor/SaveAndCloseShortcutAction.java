/*
 * Swing Action that calls the event form's save with false, for places that need an Action object
 * rather than a plain listener.
 */
package mellanor;

import javax.swing.AbstractAction;

final class SaveAndCloseShortcutAction extends AbstractAction {

    private EventFormDialog owner;

    SaveAndCloseShortcutAction(EventFormDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
        owner.save(false);
    }
}
