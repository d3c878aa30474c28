package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards window events to UpdateDialog's static handlers. Note that windowClosed is routed to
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
        UpdateDialog.onWindowOpened(pVentana, evt);
    }

    @Override
    public void windowClosing(WindowEvent evt)
    {
        UpdateDialog.onWindowClosing(pVentana, evt);
    }

    private final UpdateDialog pVentana;
}
