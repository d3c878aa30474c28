package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards window events to the given UpdateDialog's handlers. Note that windowClosed is routed to
 * onWindowOpened.
 */
class WindowCloseForwarder extends WindowAdapter {

    WindowCloseForwarder(UpdateDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void windowClosed(WindowEvent evt)
    {
        dialog.onWindowOpened(evt);
    }

    @Override
    public void windowClosing(WindowEvent evt)
    {
        dialog.onWindowClosing(evt);
    }

    private final UpdateDialog dialog;
}
