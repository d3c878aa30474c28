package unnamed;

import com.ice.tar.TarProgressDisplay;

import javax.swing.JLabel;

class TarProgressLabelListener implements TarProgressDisplay {

    final JLabel label;
    final Updater gateway;

    TarProgressLabelListener(Updater gw, JLabel lbl) {
        gateway = gw;
        label = lbl;
    }

    public void showTarProgressMessage(String msg) {
        if (label != null) {
            label.setText(msg);
        }
    }

}
