/*
 * Copies the gateway status into the owner's window each time an action fires: the outbox, sent
 * and inbox counts, the signal bar and the provider. Unless owner is marked unavailable, it then
 * sets the tray to NewMail when the inbox count is above zero.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MailStatsListener implements ActionListener {
	
	final SmsServerFrame owner;
	
	MailStatsListener(SmsServerFrame owner){
		this.owner=owner;
	}

	public void actionPerformed(ActionEvent e) {
		if(owner.modemHandler==null)
			return;
		GatewayStatus s=owner.modemHandler.getStatus();
		owner.outboxField.setText("" + s.getOutboxCount());
		owner.sentField.setText("" + s.getSentCount());
		owner.inboxField.setText("" + s.getInboxCount());
		
		
		
		// Signal level is a fraction scaled to the bar, so 0.42 becomes 42.
		owner.signalBar.setValue((int)(s.getSignalLevel()*100.0));
		owner.providerLabel.setText("<html>Proveedor: <b>" + s.getProvider() + "</b>");
		
		if(!owner.unavailable){
			if(s.getInboxCount()>0)
				owner.updateTrayStatus(Status.NewMail);
			else
				owner.updateTrayStatus(Status.Ok);
		}
		
	}
	
	

}
