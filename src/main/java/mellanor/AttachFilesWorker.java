/*
 * Attaches Drive files to the events behind the selected table rows, on a background thread.
 * attachFiles publishes the running success count before each row so process() can update the
 * progress display. process() also cancels the owner's active worker when the progress display's
 * cancelOnDone flag is set. done() hides the progress display, refreshes the view, recounts
 * pending entries and gives input back to the table.
 */
package mellanor;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

final class AttachFilesWorker extends SwingWorker {

    private AttachProgress progress;
    private MellaNor owner;

    AttachFilesWorker(MellaNor owner, AttachProgress progress) {
        this.owner = owner;
        this.progress = progress;
    }

    private Integer attachFiles() {
        int attached = 0;
        int[] rows = owner.eventTable.getSelectedRows();

        // Selected row numbers are used directly as positions in owner.events, so table rows must
        // line up with that list.
        for (int counter = 0; counter < rows.length; counter++) {
            final int index = rows[counter];
            // Cancellation is checked once per row, so a row already started finishes first.
            if (isCancelled()) {
                break;
            }
            // The count is published before the row is processed; e.g. after 3 successes the
            // fourth row publishes 3.
            publish(new Integer[]{Integer.valueOf(attached)});
            CalendarEventWrapper entry = owner.events.get(index);
            // deleted entries and entries marked for deletion are skipped
            if (entry.locked || entry.selected) {
                continue;
            }
            try {
                entry.attachDriveFiles();
                attached++;
            } catch (IOException ioe) {
                // The log area is updated on the event thread, where the entry is looked up again
                // by the captured index.
                SwingUtilities.invokeLater(() -> {
                    CalendarEventWrapper named = owner.events.get(index);
                    owner.logArea.append("Error Attaching File: " + named.formatStart() + " - " + named.event.getSummary() + "\n" + ioe + "\n");
                });
                // The logger gets the failure and its stack trace only when debug logging is on.
                if (MellaNor.debugLogging) {
                    MellaNor.logger.log(Level.WARNING, "Error Attaching File: " + entry.formatStart() + " - " + entry.event.getSummary(), ioe);
                }
            }
        }
        return null;
    }

    @Override
    public final void done() {
        progress.setVisible(false);
        owner.refreshView();
        owner.pendingCount();
        owner.eventTable.requestFocus();
        owner.eventTable.setEnabled(true);
    }

    @Override
    protected final void process(List list) {
        // Only the newest published count in each batch is shown.
        progress.update(((Integer) list.get(list.size() - 1)).intValue());
        if (progress.cancelOnDone) {
            owner.activeWorker.cancel(true);
        }
    }

    @Override
    public final Object doInBackground() {
        return attachFiles();
    }
}
