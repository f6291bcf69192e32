/*
 * Collects a registration email and invoice ID in a borderless Swing dialog and hands them back
 * through package fields. A caller stores any known values in email and invoiceId, calls
 * populateFields to copy them into the text boxes and clear confirmed, and then shows the dialog.
 * readFieldsAndHide copies the trimmed entries and the remember choice back into the fields, sets
 * confirmed and hides the window. For a modal dialog, showing it blocks until that hide, so the
 * caller can check confirmed and read the values straight after. A static helper opens a purchase
 * page in the system browser.
 */
package mellanor;

/**
 * Dialog for entering authentication information.
 */
public final class AuthenticationDialog extends javax.swing.JDialog {

    private javax.swing.JTextField emailField;
    private javax.swing.JButton purchaseButton;
    private javax.swing.JCheckBox rememberCheckBox;
    private javax.swing.JTextField invoiceIdField;
    private javax.swing.JButton nextButton;
    private javax.swing.JLabel noteLabel;
    private javax.swing.JLabel emailLabel;
    private javax.swing.JLabel invoiceLabel;
    private javax.swing.JLabel descriptionLabel;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JTextField placeholderField;

    /**
     * Email shared with the caller in both directions: populateFields reads it to prefill the box,
     * and readFieldsAndHide writes it back with surrounding whitespace trimmed.
     */
    String email;

    /**
     * Handled like email; both must be non-null before populateFields runs, since it calls equals
     * on them.
     */
    String invoiceId;
    /**
     * Copied from the remember checkbox, which starts ticked, when the dialog is confirmed.
     */
    boolean rememberRegistration;
    /**
     * Stays false unless readFieldsAndHide runs, so a dialog closed any other way reads as not
     * confirmed.
     */
    public boolean confirmed;

    /**
     * Creates new form AuthenticationDialog.
     */
    public AuthenticationDialog(java.awt.Frame parent,
                                  boolean modal) {
        super(parent, modal);
        // Builds and packs every component, so the dialog has its final size as soon as
        // construction returns.
        initComponents();
    }

    public final void populateFields() {
        // An empty stored value leaves the box as it is, so a blank email never overwrites text
        // already in the field.
        if (!email.equals("")) emailField.setText(email);
        if (!invoiceId.equals("")) invoiceIdField.setText(invoiceId);
        // Resetting here lets one dialog instance be shown again without an earlier confirmation
        // carrying over.
        confirmed = false;
    }

    void readFieldsAndHide() {
        // Trimming turns a box holding only spaces into the empty string, which populateFields
        // later treats as nothing to prefill.
        email = emailField.getText().trim();
        invoiceId = invoiceIdField.getText().trim();
        rememberRegistration = rememberCheckBox.isSelected();
        // Set before hiding, because hiding a modal dialog returns control to the caller, which
        // then reads this flag.
        confirmed = true;

        setVisible(false);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        placeholderField = new javax.swing.JTextField();
        buttonPanel = new javax.swing.JPanel();
        purchaseButton = new javax.swing.JButton();
        nextButton = new javax.swing.JButton();
        titleLabel = new javax.swing.JLabel();
        descriptionLabel = new javax.swing.JLabel();
        emailLabel = new javax.swing.JLabel();
        emailField = new javax.swing.JTextField();
        invoiceLabel = new javax.swing.JLabel();
        rememberCheckBox = new javax.swing.JCheckBox();
        invoiceIdField = new javax.swing.JTextField();
        noteLabel = new javax.swing.JLabel();

        placeholderField.setText("jTextField1");

        // Closing disposes the window without touching confirmed, which keeps the false value set
        // by populateFields.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Authentication");
        // No title bar or border is drawn around the dialog, and the user cannot resize it.
        setUndecorated(true);
        setResizable(false);

        purchaseButton.setText("Purchase a Subscription at shop.example...");
        // The listener is given this dialog as its owner; what a click does is decided in that
        // listener class.
        purchaseButton.addActionListener(new PurchaseListener(this));

        // The purchase button sits in its own panel at a fixed width of 337 pixels, held at the
        // panel's bottom by a stretchable gap above it.
        javax.swing.GroupLayout buttonPanelLayout = new javax.swing.GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
            buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(purchaseButton, javax.swing.GroupLayout.PREFERRED_SIZE, 337, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        buttonPanelLayout.setVerticalGroup(
            buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(purchaseButton))
        );

        nextButton.setText("Next...");
        // The Next button also passes its click to a listener built with this dialog as owner.
        nextButton.addActionListener(new RegistrationNextListener(this));

        // Derives a bold font five points larger than the label's default, keeping any existing
        // style bits by OR-ing in BOLD.
        titleLabel.setFont(titleLabel.getFont().deriveFont(
                titleLabel.getFont().getStyle() | java.awt.Font.BOLD,
                titleLabel.getFont().getSize() + 5));
        titleLabel.setHorizontalAlignment(
                javax.swing.SwingConstants.CENTER);
        titleLabel.setText("REGISTRATION & AUTHORIZATION");

        descriptionLabel.setText(
            "Fill in your MellaNor registration details to use the Full Version. Leave blank to use the Free Trial");

        emailLabel.setText("MellaNor Registered Email:");

        invoiceLabel.setText("MellaNor Invoice ID (or Password)");
        invoiceLabel.setToolTipText("");

        // Ticked by default, so rememberRegistration ends up true unless the user clears it.
        rememberCheckBox.setSelected(true);
        rememberCheckBox.setText("Remember My Registration");

        noteLabel.setText("Your Registration Details can be found in the Confirmation Email");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally the title spans the full width; the purchase panel and the 200-pixel Next
        // button share one row with a stretchable gap between them; the two field labels are
        // right-aligned in one column with the text boxes 18 pixels to their right; the note
        // shares a row with the 200-pixel remember checkbox.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(titleLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(buttonPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(nextButton, javax.swing.GroupLayout.PREFERRED_SIZE, 200, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(19, 19, 19)
                        .addComponent(descriptionLabel)
                        .addGap(0, 20, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                    .addComponent(invoiceLabel)
                                    .addComponent(emailLabel))
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(emailField)
                                    .addComponent(invoiceIdField)))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(noteLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(rememberCheckBox, javax.swing.GroupLayout.PREFERRED_SIZE, 200, javax.swing.GroupLayout.PREFERRED_SIZE)))))
                .addContainerGap())
        );
        // Vertically the rows run title, description fixed at 22 pixels, email row, a stretchable
        // gap, invoice row, note fixed at 46 pixels beside the checkbox, and last the button row,
        // whose two parts stretch to the same height.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(titleLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(descriptionLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(emailLabel)
                    .addComponent(emailField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(invoiceLabel)
                    .addComponent(invoiceIdField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(8, 8, 8)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(noteLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 46, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(rememberCheckBox))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(buttonPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(nextButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the window to the layout's preferred dimensions; with resizing disabled, this size
        // is final.
        pack();
    }

    /**
     * Static so it can be called without a dialog instance; it asks the desktop to open the
     * purchase address in the default browser.
     */
    static void openPurchasePage() {
        try {
            // The address string is parsed to a URL and converted to a URI because Desktop.browse
            // takes a URI.
            java.awt.Desktop.getDesktop()
                    .browse(new java.net.URL(
                            "https://www.shop.example/buy-now")
                            .toURI());
        } catch (java.io.IOException | java.net.URISyntaxException | UnsupportedOperationException exc) {
            // Failures are logged at FINE level only when the debug flag is on; otherwise the
            // request fails silently and no error reaches the user.
            if (MellaNor.debug) {
                java.util.logging.Logger.getLogger(MellaNor.class.getName()).
                        log(java.util.logging.Level.FINE, null, exc);
            }
        }
    }
}
