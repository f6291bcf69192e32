/*
 * Swing action listener that calls markCopy on the MellaNor passed to its constructor each time
 * its action fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MarkCopyListener implements ActionListener {
    private MellaNor owner;

    MarkCopyListener(MellaNor owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        owner.markCopy();
    }
}
