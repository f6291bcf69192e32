/*
 * Sends local changes for a list of event entries to the calendar service on a background thread.
 * Each entry gets a delete or an update first, then a copy, or a move if no copy is pending. Every
 * outcome is logged to the owner's log area on the event thread, and a running done count goes to
 * the shared sync status dialog. done() hides that dialog and may reload calendars. It then logs a
 * summary and resets the dialog for the next run.
 */
package mellanor;

import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;

import java.awt.Color;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

final class SyncWorker extends SwingWorker {

    /**
     * Number of entries, from the start of items, that the loop visits.
     */
    private int count;
    private List items;
    private MellaNor owner;

    SyncWorker(MellaNor owner, int count, List items) {
        this.owner = owner;
        this.count = count;
        this.items = items;
    }

    @Override
    public final void done() {

        MellaNor.syncStatus.setVisible(false);
        owner.refreshView();

        // The non-short-circuit & means pendingCount() runs even when reloadWhenDone is false;
        // calendars reload only when nothing is left pending.
        if (owner.pendingCount() == 0 & owner.reloadWhenDone) {
            owner.reloadCalendars();
        }

        owner.eventTable.setEnabled(true);
        MellaNor.syncing = false;
        MellaNor.logger.log(Level.INFO, "Completed sync for " + MellaNor.appTitle + " (" + MellaNor.syncStatus.synced + " done, " + MellaNor.syncStatus.errors + " errors)\n\n***************");
        owner.logArea.append("Completed sync for " + MellaNor.appTitle + ". " + MellaNor.syncStatus.synced + " synced, " + MellaNor.syncStatus.errors + " errors\n");
        // These counters and labels belong to the static status dialog shared across runs, so they
        // are reset here for the next sync.
        MellaNor.syncStatus.errors = 0;
        MellaNor.syncStatus.synced = 0;
        MellaNor.syncStatus.messageLabel.setText("");
        MellaNor.syncStatus.waitLabel.setText("Please Wait...");
        MellaNor.syncStatus.messageLabel.setBackground(new Color(255, 255, 255, 0));
    }

    @Override
    protected final void process(List list) {
        // Publish calls may be merged, so only the last value in each batch is shown.
        MellaNor.syncStatus.showProgress(((Integer) list.get(list.size() - 1)).intValue());
    }

    @Override
    public final Object doInBackground() {
        // Goes up on a successful delete or update, and on a copy or move only when an update has
        // not already counted this entry.
        int done = 0;
        int errors = 0;

        if (MellaNor.debugLogging) {
            MellaNor.logger.log(Level.INFO, "Starting Sync for " + MellaNor.accountName + "\n");
        }

        for (int counter = 0; counter < count && !isCancelled(); counter++) {
            Event stored;
            boolean dirty = false;

            // Publishing before the work means the display lags by one entry; e.g. on the third
            // entry it shows successes from the first two.
            publish(new Integer[]{Integer.valueOf(done)});
            final CalendarEventWrapper evtinfo = (CalendarEventWrapper) items.get(counter);

            // a delete attempt, successful or not, skips the update step
            deleteOrUpdate:
            {
                /* delete */
                if (evtinfo.selected) {
                    // A selected entry that is already locked skips deletion and falls through to
                    // the update step.
                    if (!evtinfo.locked) {
                        String error;

                        // deleteEvent returns null on success; otherwise its string goes into the
                        // error log line.
                        if ((error = CalendarRegistry.deleteEvent(evtinfo)) == null) {

                            // Locking a deleted entry keeps later sync and attach passes from
                            // acting on it again.
                            evtinfo.setSelected(false);
                            evtinfo.locked = true;
                            done++;

                            SwingUtilities.invokeLater(() -> {
                                owner.logArea.append("Deleted '" + evtinfo.event.getSummary() + "' on " + evtinfo.startLabel + "\n");
                            });

                            break deleteOrUpdate;
                        }

                        errors++;
                        SwingUtilities.invokeLater(() -> {
                            owner.logArea.append("Error deleting '" + evtinfo.event.getSummary() + "' on " + evtinfo.startLabel + " - " + error + "\n");
                        });

                        break deleteOrUpdate;
                    }
                }
                /* update */
                if (evtinfo.modified) {
                    // Only timed events, whose start has no all-day date, get their start and end
                    // rebuilt; all-day events are sent unchanged.
                    if (evtinfo.event.getStart().getDate() == null) {
                        Date dateStart;
                        Date dateEnd;
                        DateTime dts;
                        DateTime dte;

                        dateStart = new Date(evtinfo.event.getStart().getDateTime().getValue());
                        dateEnd = new Date(evtinfo.event.getEnd().getDateTime().getValue());
                        String startZone;
                        String endZone;
                        // A missing zone string falls back to the JVM default zone.
                        TimeZone sourceTZ = (startZone = evtinfo.event.getStart().getTimeZone()) != null ? TimeZone.getTimeZone(startZone) : TimeZone.getDefault();
                        TimeZone endTZ = (endZone = evtinfo.event.getEnd().getTimeZone()) != null ? TimeZone.getTimeZone(endZone) : TimeZone.getDefault();

                        dts = new DateTime(dateStart, sourceTZ);
                        dte = new DateTime(dateEnd, endTZ);

                        // The zone fields are first set from the raw strings, which may be null,
                        // and then replaced with the resolved zone IDs. A timed event therefore
                        // always carries a zone; e.g. a null start zone becomes the default zone's
                        // ID.
                        evtinfo.event.setStart(new EventDateTime().setDateTime(dts).setTimeZone(startZone));
                        evtinfo.event.setEnd(new EventDateTime().setDateTime(dte).setTimeZone(endZone));

                        evtinfo.event.getStart().setTimeZone(sourceTZ.getID());
                        evtinfo.event.getEnd().setTimeZone(endTZ.getID());
                    }

                    // updateEvent returns the stored event or null; on failure modified stays set,
                    // so the next sync retries the entry.
                    if ((stored = CalendarRegistry.updateEvent(evtinfo.calendarId, evtinfo.event.getId(), evtinfo.event)) != null) {
                        SwingUtilities.invokeLater(() -> {
                            owner.logArea.append("Updated '" + evtinfo.event.getSummary() + "' on " + evtinfo.startLabel + "\n");
                        });
                        // Conference data, hangout link and sequence are taken from the returned
                        // event so the local copy matches what was stored.
                        evtinfo.setConferenceData(stored.getConferenceData());
                        evtinfo.event.setHangoutLink(stored.getHangoutLink());
                        evtinfo.event.setSequence(stored.getSequence());
                        // savedEvent gets a clone of the sent event, so later edits to event leave
                        // it unchanged.
                        evtinfo.savedEvent = evtinfo.event.clone();
                        evtinfo.modified = false;
                        done++;
                        owner.updatedCount++;
                        dirty = true;
                    } else {
                        errors++;
                        SwingUtilities.invokeLater(() -> {
                            owner.logArea.append("Error updating '" + evtinfo.event.getSummary() + "' on " + evtinfo.startLabel + "\n");
                        });
                    }
                }
            }
            /* copy */
            if (evtinfo.markedForCopy) {
                // The copy step runs after the delete/update block, even after a successful
                // delete. Guest handling follows the copyGuests (default false) and moveGuests
                // (default false) preferences.
                if ((stored = CalendarRegistry.copyOrMove(evtinfo, "copy", owner.prefs.getBoolean("copyGuests", false), owner.prefs.getBoolean("moveGuests", false))) != null) {
                    evtinfo.markedForCopy = false;
                    owner.copiedCount += 1;
                    evtinfo.groupIndex = 0;
                    evtinfo.rowIndex = 0;
                    evtinfo.columnIndex = 0;
                    evtinfo.startRow = 0;
                    evtinfo.endRow = 0;
                    evtinfo.setFlagged(Boolean.FALSE);
                    evtinfo.selectedFlag = false;

                    // An entry already counted by its update is not counted again.
                    if (!dirty) {
                        done++;
                    }
                    SwingUtilities.invokeLater(() -> {
                        owner.logArea.append("Copied: '" + evtinfo.event.getSummary() + "' on " + evtinfo.startLabel + "\n");
                    });
                    continue;
                }
                errors++;
                SwingUtilities.invokeLater(() -> {
                    owner.logArea.append("Error copying '" + evtinfo.event.getSummary() + "' on " + evtinfo.startLabel + "\n");
                });
                // An entry marked for copy never reaches the move step, whether its copy succeeded or
                // failed.
                continue;
            }
            /* move */

            if (evtinfo.markedForMove) {
                // Entries marked for move are moved using the same guest preferences.
                if ((stored = CalendarRegistry.copyOrMove(evtinfo, "move", owner.prefs.getBoolean("copyGuests", false), owner.prefs.getBoolean("moveGuests", false))) != null) {

                    SwingUtilities.invokeLater(() -> {
                        owner.logArea.append("Moved: '" + evtinfo.event.getSummary() + "' on " + evtinfo.startLabel + "\n");
                    });
                    evtinfo.markedForMove = false;
                    evtinfo.markedForCopy = false;
                    owner.movedCount++;
                    evtinfo.groupIndex = 0;
                    evtinfo.rowIndex = 0;
                    evtinfo.columnIndex = 0;
                    evtinfo.startRow = 0;
                    evtinfo.endRow = 0;
                    evtinfo.setFlagged(Boolean.FALSE);
                    evtinfo.selectedFlag = false;
                    // Like a deleted entry, a moved entry is locked so later delete and attach
                    // passes skip it.
                    evtinfo.locked = true;

                    if (!dirty) {
                        done++;
                    }
                    continue;
                }
                errors++;
                SwingUtilities.invokeLater(() -> {
                    owner.logArea.append("Error moving '" + evtinfo.event.getSummary() + "' on " + evtinfo.startLabel + "\n");
                });
            }
        }

        // The counts of the whole run, which done() reports.
        MellaNor.syncStatus.synced = done;
        MellaNor.syncStatus.errors = errors;
        return null;
    }
}
