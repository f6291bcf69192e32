/*
 * Calls the owner's beginSync and then finishSync, in that order, on whatever thread runs it.
 */
package mellanor;

final class SyncRunnable implements Runnable {

    private MellaNor owner;

    SyncRunnable(MellaNor owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.beginSync();
        owner.finishSync();
    }
}
