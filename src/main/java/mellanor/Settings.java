/*
 * The user's options as the settings dialog shows and edits them; the main window fills one from
 * the preferences and writes it back when the dialog saves.
 */
package mellanor;

/**
 * Plain value holder with no checks or side effects: fields start at Java's defaults (false, 0,
 * 0.0 or null) until set, each getter returns the last value set, and refusing a bad value is left
 * to the settings dialog's save.
 */
final class Settings {
    /**
     * When the settings dialog saves, matchTitles is written to the preference dupeMatchTitle and
     * matchCalendar to dupeMatchCalendar; a save that the dialog refuses writes neither.
     */
    private boolean matchTitles;
    private boolean matchDescriptions;
    private boolean matchLocations;
    private boolean matchStartDates;
    private boolean matchGuests;
    private boolean matchRepeatRule;
    private boolean matchBusy;
    private boolean matchPrivacy;
    private boolean matchCalendar;
    private boolean showWarnings;
    /**
     * Saving false switches off the shared ToolTipManager at once, and a window built later reads
     * the setting and switches tooltips off again.
     */
    private boolean showHints;
    private boolean quitWhenClosed;
    private boolean removeFilters;
    private boolean disconnectOnQuit;
    private boolean popupEditors;
    private boolean debugMode;
    /**
     * Neither the theme index nor the font size is range-checked here; any int is kept as given.
     */
    private int themeIndex;
    private int fontSize;
    /**
     * Measured in table text lines, not pixels: 2.0 gives a newly built window a row height of
     * twice the Table.font line height.
     */
    private double rowHeight;
    private boolean guestsOnCopy;
    private boolean guestsOnMove;
    /**
     * Registration stores the email with its surrounding spaces trimmed, and the invoice id, and
     * the next registration dialog is filled from them.
     */
    private String registeredEmail;
    private String invoiceId;
    private String preferredCalendar;
    private boolean replaceTag;
    /**
     * The dialog's save accepts only a tag of exactly two characters; with a tag such as <<> it
     * shows an error, stores nothing, not even other changed options, and stays open.
     */
    private String attachmentTag;
    private String tagReplacement;

    boolean isMatchTitles() {
        return matchTitles;
    }

    void setMatchTitles(boolean matchTitles) {
        this.matchTitles = matchTitles;
    }

    boolean isMatchDescriptions() {
        return matchDescriptions;
    }

    void setMatchDescriptions(boolean matchDescriptions) {
        this.matchDescriptions = matchDescriptions;
    }

    boolean isMatchLocations() {
        return matchLocations;
    }

    void setMatchLocations(boolean matchLocations) {
        this.matchLocations = matchLocations;
    }

    boolean isMatchStartDates() {
        return matchStartDates;
    }

    void setMatchStartDates(boolean matchStartDates) {
        this.matchStartDates = matchStartDates;
    }

    boolean isMatchGuests() {
        return matchGuests;
    }

    void setMatchGuests(boolean matchGuests) {
        this.matchGuests = matchGuests;
    }

    boolean isMatchRepeatRule() {
        return matchRepeatRule;
    }

    void setMatchRepeatRule(boolean matchRepeatRule) {
        this.matchRepeatRule = matchRepeatRule;
    }

    boolean isMatchBusy() {
        return matchBusy;
    }

    void setMatchBusy(boolean matchBusy) {
        this.matchBusy = matchBusy;
    }

    boolean isMatchPrivacy() {
        return matchPrivacy;
    }

    void setMatchPrivacy(boolean matchPrivacy) {
        this.matchPrivacy = matchPrivacy;
    }

    boolean isMatchCalendar() {
        return matchCalendar;
    }

    void setMatchCalendar(boolean matchCalendar) {
        this.matchCalendar = matchCalendar;
    }

    boolean isShowWarnings() {
        return showWarnings;
    }

    void setShowWarnings(boolean showWarnings) {
        this.showWarnings = showWarnings;
    }

    boolean isShowHints() {
        return showHints;
    }

    void setShowHints(boolean showHints) {
        this.showHints = showHints;
    }

    boolean isQuitWhenClosed() {
        return quitWhenClosed;
    }

    void setQuitWhenClosed(boolean quitWhenClosed) {
        this.quitWhenClosed = quitWhenClosed;
    }

    boolean isRemoveFilters() {
        return removeFilters;
    }

    void setRemoveFilters(boolean removeFilters) {
        this.removeFilters = removeFilters;
    }

    boolean isDisconnectOnQuit() {
        return disconnectOnQuit;
    }

    void setDisconnectOnQuit(boolean disconnectOnQuit) {
        this.disconnectOnQuit = disconnectOnQuit;
    }

    boolean isPopupEditors() {
        return popupEditors;
    }

    void setPopupEditors(boolean popupEditors) {
        this.popupEditors = popupEditors;
    }

    boolean isDebugMode() {
        return debugMode;
    }

    void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    int getThemeIndex() {
        return themeIndex;
    }

    void setThemeIndex(int themeIndex) {
        this.themeIndex = themeIndex;
    }

    int getFontSize() {
        return fontSize;
    }

    void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * Returns 0.0 when never set; the getter substitutes no default.
     */
    double getRowHeight() {
        return rowHeight;
    }

    void setRowHeight(double rowHeight) {
        this.rowHeight = rowHeight;
    }

    boolean isGuestsOnCopy() {
        return guestsOnCopy;
    }

    void setGuestsOnCopy(boolean guestsOnCopy) {
        this.guestsOnCopy = guestsOnCopy;
    }

    boolean isGuestsOnMove() {
        return guestsOnMove;
    }

    void setGuestsOnMove(boolean guestsOnMove) {
        this.guestsOnMove = guestsOnMove;
    }

    /**
     * Returns null until a value is set, like the other String getters here.
     */
    String getRegisteredEmail() {
        return registeredEmail;
    }

    void setRegisteredEmail(String registeredEmail) {
        this.registeredEmail = registeredEmail;
    }

    String getInvoiceId() {
        return invoiceId;
    }

    void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    String getPreferredCalendar() {
        return preferredCalendar;
    }

    void setPreferredCalendar(String preferredCalendar) {
        this.preferredCalendar = preferredCalendar;
    }

    boolean isReplaceTag() {
        return replaceTag;
    }

    /**
     * Stored apart from attachmentTag and tagReplacement; setting it changes neither.
     */
    void setReplaceTag(boolean replaceTag) {
        this.replaceTag = replaceTag;
    }

    /**
     * Returns the tag as last set, even one that the dialog would refuse, since nothing here
     * checks its length.
     */
    String getAttachmentTag() {
        return attachmentTag;
    }

    void setAttachmentTag(String attachmentTag) {
        this.attachmentTag = attachmentTag;
    }

    String getTagReplacement() {
        return tagReplacement;
    }

    /**
     * Takes any value, null included, without comparing it to attachmentTag.
     */
    void setTagReplacement(String tagReplacement) {
        this.tagReplacement = tagReplacement;
    }
}
