package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * Base para logica portable a diferentes modems 
 *
 */
public interface Channel {
	/**
	 * Streams for talking to a modem, whatever hardware lies behind them.
	 */
	InputStream getInputStream();
	OutputStream getOutputStream();
	void setReceiveTimeout(int timeout);
	void open() throws Exception;
}
