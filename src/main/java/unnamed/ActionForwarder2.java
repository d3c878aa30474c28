package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes the button's action to UpdateDialog.onCancel for the given dialog.
 */
class ActionForwarder2 implements ActionListener {
    ActionForwarder2(UpdateDialog uVentana)
    {
        this.uVentana = uVentana;
    }

    public void actionPerformed(ActionEvent evt)
    {
        uVentana.onCancel(evt);
    }

    private final UpdateDialog uVentana;
}
