/*
 * Loads calendar data on a background thread, then fills the calendar list on the event thread.
 * doInBackground runs the CalendarRegistry loaders in a fixed order: calendar list, event cache,
 * settings, groups, then a group refresh. done() closes the loading dialog and lists the
 * calendars' display names. When calendars exist, it selects the first one and can restore the
 * saved default group's selection.
 */
package mellanor;


import javax.swing.DefaultListModel;
import javax.swing.SwingWorker;

final class LoadCalendarsWorker extends SwingWorker {

    private MellaNor toolkit;

    LoadCalendarsWorker(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void done() {

        toolkit.loadingDialog.dispose();

        int[] indices;
        int groupIndex = 0;
        DefaultListModel model = new DefaultListModel();

        toolkit.refreshViews();

        // Names are added in the order getCalendars() returns them, so list position i holds
        // calendar i's name.
        for (CalendarInfo info : CalendarRegistry.getCalendars()) {

            model.addElement(info.displayName());

        }

        toolkit.calendarList.setModel(model);

        if (model.getSize() > 0) {
            toolkit.calendarList.setSelectedIndex(0);

            MellaNor.refreshSelection();

            toolkit.selectCalendar(null);
            if (MellaNor.appTitle != null && MellaNor.appTitle.length() > 0) {
                toolkit.setTitle(MellaNor.appTitle);

                // The saved group index comes from the DefaultCalGroup preference and falls back
                // to 0.
                groupIndex = MellaNor.prefs.getInt("DefaultCalGroup", 0);
                // Any exception here is ignored, for example a saved index outside the combo's
                // range, so the first-calendar selection stays.
                try {
                    toolkit.groupCombo.setSelectedIndex(groupIndex);
                    if ((indices = MellaNor.calendarGroups().get(toolkit.groupCombo.getSelectedItem().toString())) != null) {
                        toolkit.calendarList.setSelectedIndices(indices);
                    }
                } catch (Exception e) {

                }
            }
        } else {
            // With no calendars, the calendar model is emptied and group choice is disabled.
            toolkit.calendarModel.removeAllElements();
            toolkit.groupCombo.setEnabled(false);
        }
        toolkit.loading = false;

    }

    @Override
    public final Object doInBackground() {
        CalendarRegistry.loadCalendarList();
        CalendarRegistry.loadEventCache();
        CalendarRegistry.loadSettings();
        CalendarRegistry.loadGroups();
        CalendarRegistry.refreshGroups();
        return null;
    }
}
