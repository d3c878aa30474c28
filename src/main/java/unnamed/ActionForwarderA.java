package unnamed;

    class ActionForwarderA implements java.awt.event.ActionListener {

        final PreferencesDialog target;

        ActionForwarderA(PreferencesDialog target) {
            this.target = target;
        }

        public void actionPerformed(java.awt.event.ActionEvent evt) {
            target.cancel(evt);
        }
    }
