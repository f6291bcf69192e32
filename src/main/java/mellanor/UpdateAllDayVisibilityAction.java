/*
 * Action listener that, on any action event, calls updateAllDayVisibility on its owning form
 * dialog.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UpdateAllDayVisibilityAction implements ActionListener {
    private EventFormDialog owner;

    UpdateAllDayVisibilityAction(EventFormDialog o) {
        owner = o;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.updateAllDayVisibility();
    }
}
