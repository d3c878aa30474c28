package unnamed;

public interface MessageStore {

	int size();
	SmsMessage findMessage(String telephone);
	SmsMessage getMessage(int i);
        public void removeMessage(String address);	
}
