/*
 * Keeps byte counters for a download and writes status text or a percentage to an optional label;
 * every update is skipped when the label is null.
 */
package unnamed;

import javax.swing.JLabel;

class DownloadProgress {

    int totalBytes;
    int doneBytes;
    final JLabel label;

    DownloadProgress(JLabel label) {
        this.label = label;
        totalBytes = 0;
        doneBytes = 0;
    }

    void setStatus(String message) {
        if (label != null) {
            label.setText(message);
        }
    }

    /**
     * 100L makes the product long, so it cannot overflow int; totalBytes must be set to a non-zero
     * value first.
     */
    void updatePercent() {
        if (label != null) {
            label.setText("Descarga: "
                    + (100L * doneBytes / totalBytes)
                    + "% completado");
        }
    }
}
