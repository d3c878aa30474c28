package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/** Contesta OK a cada JOptionPane que el programa muestra y guarda su mensaje. */
class DialogAnswerer implements AutoCloseable {

    final List<String> messages = new CopyOnWriteArrayList<>();
    final Timer timer = new Timer(50, e -> answer());
    // un diálogo se contesta en la vuelta siguiente a la que lo vio, cuando ya espera al usuario
    final Set<JOptionPane> seen = new HashSet<>();

    DialogAnswerer() {
        timer.start();
    }

    void answer() {
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && window instanceof JDialog) {
                JOptionPane pane = find(window);
                if (pane != null && !seen.add(pane)) {
                    messages.add(String.valueOf(pane.getMessage()));
                    pane.setValue(JOptionPane.OK_OPTION);
                }
            }
        }
    }

    static JOptionPane find(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof JOptionPane) {
                return (JOptionPane) child;
            }
            JOptionPane pane = child instanceof Container ? find((Container) child) : null;
            if (pane != null) {
                return pane;
            }
        }
        return null;
    }

    @Override
    public void close() {
        timer.stop();
    }
}
