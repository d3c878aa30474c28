/*
 * Handles tray menu commands: "mostrar" shows the given frame and "exit" hands shutdown to owner;
 * null events, null commands and other commands are ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

class MenuActionListener implements ActionListener {
	final JFrame frame;
	final SmsServerFrame owner;
	MenuActionListener(SmsServerFrame f, JFrame fr){
		owner=f;
		frame=fr;
	}
	
	public void actionPerformed(ActionEvent e) {
		if(e==null)return;
		if(e.getActionCommand()==null)
			return;
		if(e.getActionCommand().equals("mostrar")){
			frame.setVisible(true);
		}
		else if(e.getActionCommand().equals("exit")){
			owner.exitApplication();
		}
		
	}

}
