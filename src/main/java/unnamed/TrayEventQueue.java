/*
 * Event queue that hides the popup menu when handling an event from a tray icon throws an
 * exception, and rethrows exceptions from every other source.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.TrayIcon;

import javax.swing.JPopupMenu;

class TrayEventQueue extends EventQueue {

    private JPopupMenu pop;
    final SmsServerFrame owner;

    public TrayEventQueue(SmsServerFrame owner, JPopupMenu pop) {
        super();
        this.owner = owner;
        this.pop = pop;
    }

    @Override
    protected void dispatchEvent(AWTEvent event) {
        // Rethrowing the caught Exception compiles because the try body declares no checked
        // exceptions.
        try {
            super.dispatchEvent(event);
        } catch (Exception ex) {
            // si hubo una excepción y es un trayIcon
            if (event.getSource() instanceof TrayIcon) {
                pop.setVisible(false);
            } else {
                // las demás llegan a FatalErrorHandler
                throw ex;
            }
        }
    }
}
