/*
 * Opens the selected item for editing on a double click. The click count must equal exactly 2, so
 * a third rapid click does nothing.
 */
package mellanor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ListDoubleClickAdapter extends MouseAdapter {

    private MellaNor toolkit;

    ListDoubleClickAdapter(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        if (event.getClickCount() == 2) {
            toolkit.editSelected();
        }
    }
}
