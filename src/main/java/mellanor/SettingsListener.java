/*
 * Swing action listener that runs the static method MellaNor.showSettings each time its action
 * fires, ignoring the event.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SettingsListener implements ActionListener {
    private MellaNor owner;

    SettingsListener(MellaNor owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        MellaNor.showSettings();
    }
}
