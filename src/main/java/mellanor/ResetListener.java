/*
 * Action handler of the settings dialog that puts the default values back into the dialog's widgets each time it fires.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetListener implements ActionListener {

    private SettingsDialog owner;

    ResetListener(SettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        owner.resetDefaults();
    }
}
