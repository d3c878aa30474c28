/*
 * Passes each action event it receives to enterLicense on the PreferencesDialog it was built with,
 * unchanged.
 */
package unnamed;

    class EnterLicenseListener implements java.awt.event.ActionListener {

        final PreferencesDialog target;

        EnterLicenseListener(PreferencesDialog target) {
            this.target = target;
        }

        public void actionPerformed(java.awt.event.ActionEvent evt) {
            target.enterLicense(evt);
        }
    }
