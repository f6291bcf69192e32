/*
 * Swing action listener that calls invokeF on the AppFrame passed to its constructor each time its
 * action fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InvokeFListener implements ActionListener {
    private AppFrame owner;

    InvokeFListener(AppFrame owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        owner.invokeF();
    }
}
