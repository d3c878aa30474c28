package unnamed;

    class ActionForwarder implements java.awt.event.ActionListener {

        final PreferencesDialog target;

        ActionForwarder(PreferencesDialog target) {
            this.target = target;
        }

        public void actionPerformed(java.awt.event.ActionEvent evt) {
            target.enterLicense(evt);
        }
    }
