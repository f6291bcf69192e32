/*
 * Action handler that ignores the event and calls the toolkit's showAbout method each time it
 * fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AboutListener implements ActionListener {

    private MellaNor toolkit;

    AboutListener(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        toolkit.showAbout();
    }
}
