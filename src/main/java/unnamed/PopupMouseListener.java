/*
 * Mouse handler for the tray icon: a double click shows the frame, and a popup trigger opens the
 * menu at the click point.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;

class PopupMouseListener extends MouseAdapter{
	final SmsServerFrame owner;
	final JFrame frame;
	final JPopupMenu popupMenu;
	PopupMouseListener(SmsServerFrame f, JFrame fr, JPopupMenu m){
		owner=f;
		frame=fr;
		popupMenu=m;
	}
	// En X11 el disparador del menú llega con la pulsación, no al soltar.
	@Override
	public void mousePressed(MouseEvent e){
		mouseReleased(e);
	}
	@Override
	public void mouseReleased(MouseEvent e){
		if(e.getClickCount()==2){
			frame.setVisible(true);
			
		}
		
		
		if(e.isPopupTrigger()){
			// Press and release both reach this code, so the check keeps a second trigger from
			// reopening a menu that is already open.
			if(popupMenu.isVisible())
				return;
			popupMenu.setLocation(e.getX(), e.getY());
			popupMenu.setInvoker(popupMenu);
			popupMenu.setVisible(true);
		}
	}
}
