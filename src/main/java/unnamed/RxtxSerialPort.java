package unnamed;

import gnu.io.CommPortIdentifier;
import gnu.io.RXTXPort;

import java.io.InputStream;
import java.io.OutputStream;

public class RxtxSerialPort implements Channel
{
	/**
	 * The port that this process has open, which the RXTX scan no longer lists, and which
	 * releaseOpenPort() frees before a restart.
	 */
	static RXTXPort openPort;
	RXTXPort port;
	String portName;
	
	/**
	 * The port is not opened here; it is opened by open(), which must run before any other
	 * method.
	 */
	public RxtxSerialPort(String portName) {
		this.portName = portName;
	}
	
	/**
	 * Applies the timeout to the open port, so open() must have run first.
	 */
	public void setReceiveTimeout(int timeout) {
		port.enableReceiveTimeout(timeout);
	}
	
	public void open() throws Exception {
		// Opens the named port with owner "SMSServe", waiting up to 50 ms. The port is set to 9600
		// baud, 8 data bits, 1 stop bit, no parity and no flow control.
		port = (RXTXPort) CommPortIdentifier
			.getPortIdentifier(portName)
			.open("SMSServe", 50);
		try {
			port.setSerialPortParams(9600, 8, 1, 0);
			port.setFlowControlMode(RXTXPort.FLOWCONTROL_NONE);
		}
		catch (Exception ex) {
			// If configuration fails, the port is released before rethrowing, so it is not left
			// held by this process.
			port.close();
			throw ex;
		}
		openPort = port;
	}
	
	/** Releases the open port, so that the copy started by a restart can open it. */
	static void releaseOpenPort() {
		if (openPort != null) {
			openPort.close();
		}
	}
	
	@Override
	public InputStream getInputStream() {
		return port.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() {
		return port.getOutputStream();
	}

}
