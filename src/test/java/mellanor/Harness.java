/*
 * Shared test helpers keep one stub server and one main window for the whole JVM. start() creates
 * both the first time it is called, and connectAndLoad() then swaps in a freshly seeded stub on
 * the same port, stores a token, syncs and reloads the window. Every read or change of Swing state
 * goes through onEdt, which runs the work on the event dispatch thread and rethrows its exceptions
 * on the caller. waitFor polls a condition, and the remaining helpers find, wait for or close
 * showing windows and message boxes.
 */
package mellanor;

import com.google.api.client.auth.oauth2.StoredCredential;
import com.google.api.client.util.store.FileDataStoreFactory;

import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import mellanor.stub.GoogleStub;

/** Starts the Google stand-in once per test run and opens the main window against it. */
final class Harness {

    /**
     * Static, so every test class in the JVM shares one stub and one window; connectAndLoad
     * replaces the stub but keeps the window.
     */
    static GoogleStub stub;
    static MellaNor window;

    /**
     * Synchronized and guarded by the null check, so only the first call starts the stub and
     * builds the window. The base URL property is set before the window is created.
     */
    static synchronized void start() throws Exception {
        if (stub == null) {
            stub = GoogleStub.start(0, "stubs/google-seed.json");
            System.setProperty("mellanor.google", "http://localhost:" + stub.port() + "/");
            window = onEdt(MellaNor::new);
        }
    }

    /** A fresh stand-in, signed in with a stored token, and everything loaded into the window. */
    static void connectAndLoad() throws Exception {
        start();
        stub.stop();
        stub = GoogleStub.start(Integer.parseInt(System.getProperty("mellanor.google").replaceAll("\\D", "")), "stubs/google-seed.json");
        // Puts a stored credential under "user" with an expiry far in the future, ahead of the
        // initial sync.
        StoredCredential.getDefaultDataStore(new FileDataStoreFactory(CalendarRegistry.TOKEN_DIR))
                .set("user", new StoredCredential().setAccessToken("a").setRefreshToken("r").setExpirationTimeMilliseconds(Long.MAX_VALUE / 2));
        CalendarRegistry.initialSync();
        onEdt(() -> {
            // Clears the stored preferences and the groups node, so each test starts from the
            // defaults. The date range is then set from today to one month ahead.
            MellaNor.prefs.clear();
            MellaNor.prefs.node("groups").removeNode();
            java.util.Calendar day = java.util.Calendar.getInstance();
            window.startDateChooser.setDate(day.getTime());
            day.add(java.util.Calendar.MONTH, 1);
            window.endDateChooser.setDate(day.getTime());
            window.refreshEvents();
            return null;
        });
        // Each poll reads the loading flag on the event thread.
        waitFor(() -> !onEdt(() -> window.loading));
    }

    static <T> T onEdt(Callable<T> task) throws Exception {
        // invokeAndWait throws when it is called on the event thread itself, so in that case the
        // task runs directly.
        if (SwingUtilities.isEventDispatchThread()) {
            return task.call();
        }
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        // An exception from the task is held and rethrown on the calling thread, so a test fails
        // with the original error and not a wrapped one.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 300 times at 50 ms, about 15 seconds. The condition is checked once more
        // after the loop, so success on the last sleep still counts.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
        // An empty task on the event thread lets the events queued ahead of it run before the
        // caller goes on.
        onEdt(() -> null);
    }

    /** Waits until a worker's done() has run: the table is enabled again. */
    static void waitForWorker() throws Exception {
        // Without the first pause, the check could pass on the state from before the worker began.
        // The condition needs both the table enabled and the syncing flag clear.
        Thread.sleep(200);
        waitFor(() -> onEdt(() -> window.eventTable.isEnabled() && !MellaNor.syncing));
        Thread.sleep(200);
        onEdt(() -> null);
    }

    /**
     * Returns the index of the first event whose summary equals the title, searched on the event
     * thread, or fails the test if there is none.
     */
    static int row(String title) throws Exception {
        return onEdt(() -> {
            for (int i = 0; i < window.events.size(); i++) {
                if (title.equals(window.events.get(i).event.getSummary())) {
                    return i;
                }
            }
            throw new AssertionError("no row " + title);
        });
    }

    /** The first showing window of the type, or null. */
    static <T extends Window> T find(Class<T> type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        return null;
    }

    /** Waits until a window of the type shows, and returns it. */
    static <T extends Window> T showing(Class<T> type) throws Exception {
        waitFor(() -> onEdt(() -> find(type) != null));
        return onEdt(() -> find(type));
    }

    /** Waits for a JOptionPane message box, closes it and returns its title and message. */
    static String[] dismissMessageBox() throws Exception {
        // A message box is taken to be a showing JDialog whose first content component is a
        // JOptionPane.
        Callable<JDialog> box = () -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    return (JDialog) w;
                }
            }
            return null;
        };
        waitFor(() -> onEdt(box) != null);
        return onEdt(() -> {
            JDialog shown = box.call();
            // The title and message are read after dispose, from the same dialog object.
            shown.dispose();
            return new String[]{shown.getTitle(), ((JOptionPane) shown.getContentPane().getComponent(0)).getMessage().toString()};
        });
    }

    /**
     * Disposes every showing window of the type, not just the first.
     */
    static void closeWindows(Class<? extends Window> type) throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    w.dispose();
                }
            }
            return null;
        });
    }
}
