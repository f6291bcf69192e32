/*
 * Action handler of the settings dialog's attachment tag field: Enter in the field saves the
 * settings, with the same two-character check as the Save button.
 */
package mellanor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AttachmentTagListener implements ActionListener {

    private SettingsDialog owner;

    AttachmentTagListener(SettingsDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        owner.saveSettings();
    }
}
