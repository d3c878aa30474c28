/*
 * Keeps all configuration in one static Properties table, with typed getters and setters over
 * string keys. loadSettings fills the table from prefs.conf in the working directory. If that
 * fails, it applies the defaults and writes them back to the file. Getters read only what is
 * present, so calling them before loading or setting defaults finds no entries.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 
 * Clase para guardar configuracion
 *
 */
public class Settings {
	static Properties settings=new Properties();

	
	
	public static void setDefaults(){
		setSmtpPort(25);
		setSmtpUser("sms@nexo");
		setPopPort(110);
		setPopUser("sms@nexo");
		setPopPass("1234");

		setComPort("COM1");
		
		setGsmLicense("nada");
		setGsmEncoding(Encoding.ASCII);

	}
	public static void setSmtpPort(int port){
		settings.setProperty("smtpPort", String.valueOf(port));
	}
	public static int getSmtpPort(){
		// A missing or non-numeric value makes Integer.valueOf throw NumberFormatException.
		return Integer.valueOf(settings.getProperty("smtpPort"));
	}
	public static void setSmtpUser(String user){
		settings.setProperty("smtpUser", user);
	}
	public static String getSmtpUser(){
		return settings.getProperty("smtpUser");
	}
	public static void setPopPort(int port){
		settings.setProperty("popPort", String.valueOf(port));
	}
	public static int getPopPort(){
		return Integer.valueOf(settings.getProperty("popPort"));
	}
	public static void setPopUser(String user){
		settings.setProperty("popUser", user);
	}
	public static String getPopUser(){
		return settings.getProperty("popUser");
	}
	public static void setPopPass(String pass){
		// Only the output of PasswordCipher.encrypt is stored, and getPopPass passes it back
		// through decrypt.
		settings.setProperty("popPass", PasswordCipher.encrypt(pass));
	}
	public static String getPopPass(){
		return PasswordCipher.decrypt(settings.getProperty("popPass"));
	}
	public static void setComPort(String port){
		settings.setProperty("comPort", port);
	}
	public static String getComPort(){
		return settings.getProperty("comPort");
	}
	
	
	public static void setGsmLicense(String license){
		settings.setProperty("gsmLic", license);
	}
	public static String getGsmLicense(){
		return settings.getProperty("gsmLic");
	}
	public static void setGsmEncoding(Encoding encoding){
		// A null argument throws NullPointerException at the switch; ASCII falls to the default
		// branch.
		switch(encoding){
		case UTF8:
			settings.setProperty("gsmEnc", "UTF-8");
			break;
		case Unicode:
			settings.setProperty("gsmEnc", "Unicode");
			break;
		default:
			settings.setProperty("gsmEnc", "ASCII");
			break;
		}
		
	
	}
	public static Encoding getGsmEncoding(){
		// An absent or unrecognized value, for example a hand-edited one, reads back as ASCII.
		String enc =  settings.getProperty("gsmEnc");
		if (enc==null)
			return Encoding.ASCII;
		if(enc.equals("UTF-8")){
			return Encoding.UTF8;
		}
		if(enc.equals("Unicode")){
			return Encoding.Unicode;
		}
		return Encoding.ASCII;
	}
	
	
	

	public static boolean loadSettings(){
		// Returns true on success. Any read failure, including a missing file, applies the
		// defaults, tries to save them while ignoring errors, and returns false.
		try (FileInputStream input = new FileInputStream("prefs.conf")) {
			settings.load(input);
			return true;
		} catch (Exception e) {
			System.out.println("error cargando config: " + e + "- cargando defaults.");
			setDefaults();
			try {
				saveSettings();
			} catch (Exception e1) {
			}
		}
		return false;
	}
	
	
	public static void saveSettings() throws IOException{
		try (FileOutputStream output = new FileOutputStream("prefs.conf")) {
			settings.store(output, "SMTPPOP3");
		}
		
	}
}
