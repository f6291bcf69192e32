/*
 * Flushes the shared preferences to their backing store; a BackingStoreException is logged as
 * severe and not rethrown.
 */
package mellanor;

import java.util.logging.Level;
import java.util.prefs.BackingStoreException;

final class SaveOptionsTask implements Runnable {

    @Override
    public final void run() {
        try {
            MellaNor.prefs.flush();
        } catch (BackingStoreException e) {
            MellaNor.logger.log(Level.SEVERE, "Error Saving Options", e);
        }
    }
}
