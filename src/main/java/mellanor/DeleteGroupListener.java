/*
 * Action handler that ignores the event and calls the static MellaNor.deleteGroup() method each
 * time it fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteGroupListener implements ActionListener {

    private MellaNor toolkit;

    DeleteGroupListener(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        MellaNor.deleteGroup();
    }
}
