package unnamed;

    class ActionForwarderB implements java.awt.event.ActionListener {

        final PreferencesDialog target;

        ActionForwarderB(PreferencesDialog target) {
            this.target = target;
        }

        public void actionPerformed(java.awt.event.ActionEvent evt) {
            target.save(evt);
        }
    }
