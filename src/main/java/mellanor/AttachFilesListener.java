/*
 * Swing action listener that calls attachFiles on the MellaNor passed to its constructor each time
 * its action fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AttachFilesListener implements ActionListener {
    private MellaNor owner;

    AttachFilesListener(MellaNor owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        owner.attachFiles();
    }
}
