/*
 * Menu listener that holds the frame and passes each action event to checkForUpdates, which opens
 * the update dialog.
 */
package unnamed;

class UpdateListener implements java.awt.event.ActionListener {

    final SmsServerFrame frame;

    UpdateListener(SmsServerFrame parent) {
        this.frame = parent;
    }

    public void actionPerformed(java.awt.event.ActionEvent evt) {
        frame.checkForUpdates(evt);
    }
}//end UpdateListener
