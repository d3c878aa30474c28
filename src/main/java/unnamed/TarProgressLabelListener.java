/*
 * Receives tar progress messages and writes each one into the given label, dropping them when no
 * label was supplied; the Updater is only stored.
 */
package unnamed;

import com.ice.tar.TarProgressDisplay;

import javax.swing.JLabel;

class TarProgressLabelListener implements TarProgressDisplay {

    final JLabel label;
    final Updater updater;

    TarProgressLabelListener(Updater updater, JLabel lbl) {
        this.updater = updater;
        label = lbl;
    }

    public void showTarProgressMessage(String msg) {
        if (label != null) {
            label.setText(msg);
        }
    }

}
