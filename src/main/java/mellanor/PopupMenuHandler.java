/*
 * Reacts to a popup menu becoming visible by queueing a PopupShowRunnable, built from this handler
 * and the event. It runs on the event thread once the current event is handled; hiding and
 * cancelling do nothing.
 */
package mellanor;

import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

final class PopupMenuHandler implements PopupMenuListener {

    final MellaNor owner;

    PopupMenuHandler(MellaNor owner) {
        this.owner = owner;
    }

    @Override
    public final void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    @Override
    public final void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        SwingUtilities.invokeLater(new PopupShowRunnable(this, e));
    }

    @Override
    public final void popupMenuCanceled(PopupMenuEvent e) {
    }
}
