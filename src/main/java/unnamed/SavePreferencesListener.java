/*
 * Passes each action event it receives to save on the PreferencesDialog it was built with,
 * unchanged.
 */
package unnamed;

    class SavePreferencesListener implements java.awt.event.ActionListener {

        final PreferencesDialog target;

        SavePreferencesListener(PreferencesDialog target) {
            this.target = target;
        }

        public void actionPerformed(java.awt.event.ActionEvent evt) {
            target.save(evt);
        }
    }
