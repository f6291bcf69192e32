/*
 * Swing action listener that calls findDuplicates on the MellaNor passed to its constructor each
 * time its action fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FindDuplicatesListener implements ActionListener {
    private MellaNor owner;

    FindDuplicatesListener(MellaNor owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        owner.findDuplicates();
    }
}
