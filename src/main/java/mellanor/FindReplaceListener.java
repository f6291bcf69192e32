/*
 * Swing action listener that calls findAndReplace on the MellaNor passed to its constructor each
 * time its action fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FindReplaceListener implements ActionListener {
    private MellaNor owner;

    FindReplaceListener(MellaNor owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        owner.findAndReplace();
    }
}
