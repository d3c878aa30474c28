/*
 * Passes each action event it receives to cancel on the PreferencesDialog it was built with,
 * unchanged.
 */
package unnamed;

    class CancelPreferencesListener implements java.awt.event.ActionListener {

        final PreferencesDialog target;

        CancelPreferencesListener(PreferencesDialog target) {
            this.target = target;
        }

        public void actionPerformed(java.awt.event.ActionEvent evt) {
            target.cancel(evt);
        }
    }
