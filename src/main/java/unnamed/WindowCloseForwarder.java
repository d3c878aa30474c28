package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards window events to the given UpdateDialog's handlers. Note that windowClosed is routed to
 * onWindowOpened.
 */
class WindowCloseForwarder extends WindowAdapter {

    WindowCloseForwarder(UpdateDialog pVentana)
    {
        this.pVentana = pVentana;
    }

    @Override
    public void windowClosed(WindowEvent evt)
    {
        pVentana.onWindowOpened(evt);
    }

    @Override
    public void windowClosing(WindowEvent evt)
    {
        pVentana.onWindowClosing(evt);
    }

    private final UpdateDialog pVentana;
}
