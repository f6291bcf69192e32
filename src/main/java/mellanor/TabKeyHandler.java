/*
 * Key listener that makes Tab move focus out of the owning dialog's attendees area rather than
 * staying inside it.
 */
package mellanor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class TabKeyHandler extends KeyAdapter {
    private EventFormDialog owner;

    TabKeyHandler(EventFormDialog o) {
        super();
        owner = o;
    }

    @Override
    public final void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_TAB) {
            // Any held modifier, such as Shift, sends focus backward; a plain Tab sends it
            // forward.
            if (e.getModifiersEx() > 0) {
                owner.attendeesArea.transferFocusBackward();
            } else {
                owner.attendeesArea.transferFocus();
            }
            // Consuming the event keeps later handlers from also acting on this Tab.
            e.consume();
        }
    }
}
