/*
 * Access to stored SMS messages by index or signature, including removal.
 */
package unnamed;

public interface MessageStore {

	int size();
	SmsMessage findMessage(String signature);
	SmsMessage getMessage(int i);
        public void removeMessage(String signature);	
}
