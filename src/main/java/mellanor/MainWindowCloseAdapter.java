/*
 * Handles the main window closing. It disconnects the registry only if the disconnectOnQuit
 * preference is true (default false), then flushes preferences and exits the JVM.
 */
package mellanor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.prefs.BackingStoreException;

final class MainWindowCloseAdapter extends WindowAdapter {

    MainWindowCloseAdapter(LaunchTask launchTask) {
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        if (MellaNor.prefs.getBoolean("disconnectOnQuit", false)) {
            CalendarRegistry.disconnect();
        }
        try {
            MellaNor.prefs.flush();
        } catch (BackingStoreException bexc) {
            MellaNor.logger.log(Level.SEVERE, "Error Saving Options", bexc);
        }
        // Exit happens even when the flush failed, since that exception is only logged.
        System.exit(0);
    }
}
