/*
 * Runs CalendarRegistry.initialSync and then CalendarInfo.reloadAll in the background. Afterwards,
 * done() re-enables the window, disables the sync button, enables refresh, and refreshes events.
 */
package mellanor;

import javax.swing.SwingWorker;

final class InitialSyncWorker extends SwingWorker {

    private MellaNor toolkit;

    InitialSyncWorker(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void done() {

        toolkit.setEnabled(true);
        toolkit.syncButton.setEnabled(false);
        toolkit.refreshButton.setEnabled(true);
        toolkit.refreshEvents();
    }

    @Override
    public final Object doInBackground() {
        CalendarRegistry.initialSync();
        CalendarInfo.reloadAll();
        return null;
    }
}
