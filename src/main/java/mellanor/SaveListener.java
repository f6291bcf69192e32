/*
 * Action handler of the settings dialog that saves the settings shown in the dialog each time it
 * fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveListener implements ActionListener {

    private SettingsDialog owner;

    SaveListener(SettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        owner.saveSettings();
    }
}
