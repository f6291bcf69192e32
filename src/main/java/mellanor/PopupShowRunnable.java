/*
 * Runs after the table's popup menu has become visible and selects the table row under the menu,
 * so the menu's actions work on the row that was clicked.
 */
package mellanor;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;

final class PopupShowRunnable implements Runnable {

    private final PopupMenuHandler handler;
    private final PopupMenuEvent event;

    PopupShowRunnable(PopupMenuHandler handler, PopupMenuEvent event) {
        this.handler = handler;
        this.event = event;
    }

    @Override
    public final void run() {
        JTable table = handler.owner.eventTable;
        Component popup = (Component) event.getSource();
        if (!popup.isShowing()) {
            return;
        }
        int row = table.rowAtPoint(SwingUtilities.convertPoint(popup, new Point(0, 0), table));
        // A row that is already part of a multi-row selection keeps that selection.
        if (row >= 0 && !table.isRowSelected(row)) {
            table.setRowSelectionInterval(row, row);
        }
    }
}
