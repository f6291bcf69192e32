/*
 * Event handler that passes each Settings object it receives to the toolkit's applySettings
 * method.
 */
package mellanor;

final class SavedSettingsHandler implements EventHandler {

    private MellaNor toolkit;

    SavedSettingsHandler(MellaNor toolkit) {
        this.toolkit = toolkit;
    }

    @Override
    public final void handle(Settings settings) {
        toolkit.applySettings(settings);
    }

}
