/*
 * Edits the server settings in a Swing dialog: the SMTP and POP3 listening ports, the SMTP and
 * POP3 users, the POP3 password, the serial port, the GSM text encoding and a license string. The
 * constructor builds the widgets, then copies the current values from Settings into them. The OK,
 * Cancel and license buttons each get a listener object holding this dialog. The license string is
 * kept in a field rather than a widget, so it passes from the constructor through enterLicense to
 * save. On OK the ports are validated, everything is written to Settings and saved, and a restart
 * of the application is requested.
 */
package unnamed;

import gnu.io.CommPortIdentifier;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

public class PreferencesDialog extends JDialog
{
	/**
	 * Set from Settings in the constructor and replaced by enterLicense. save writes it back
	 * whether or not it was changed, so an unchanged value is simply stored again.
	 */
	String license;
	private JButton licenseButton;
	private JComboBox encodingCombo;
	private JComboBox portCombo;
	private JButton okButton;
	private JButton cancelButton;
	private JLabel smtpPortLabel;
	private JLabel pop3PortLabel;
	private JLabel serialPortLabel;
	private JLabel smtpUserLabel;
	private JLabel pop3UserLabel;
	private JLabel pop3PasswordLabel;
	private JLabel encodingLabel;
	private JPanel smtpPanel;
	private JPanel pop3Panel;
	private JPanel gsmPanel;
	private JTextField pop3PortField;
	private JTextField pop3PasswordField;
	private JTextField pop3UserField;
	private JTextField smtpPortField;
	private JTextField smtpUserField;

	
	/**
	 * initComponents must run first, because it creates every widget the following lines fill in.
	 * The placeholder texts it sets are overwritten here.
	 */
	public PreferencesDialog(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		
		// Only the field is set here; no widget shows the license.
		license = Settings.getGsmLicense();
		
		// Carga la configuracion de los servidores POP3 y SMTP
		pop3PortField.setText(Settings.getPopPort() + "");
		// A plain JTextField, so the stored password is shown as readable text.
		pop3PasswordField.setText(Settings.getPopPass());
		pop3UserField.setText(Settings.getPopUser());
		
		// Concatenation with an empty string turns the int into field text, for example 2525
		// becomes "2525".
		smtpPortField.setText(Settings.getSmtpPort() + "");
		smtpUserField.setText(Settings.getSmtpUser());
		
		// Carga la configuracion del puerto serie
		loadPorts();
		// Selects the entry whose text equals the stored name, for example "COM3" in
		// ["COM1","COM3"] selects index 1. With no match the selection stays where loadPorts left
		// it, which is the first entry added when the list is not empty.
		String port = Settings.getComPort();
		for (int i=0; i<portCombo.getItemCount(); i++) {
			String item = (String) portCombo.getItemAt(i);
			if (port.equals(item)) {
				portCombo.setSelectedIndex(i);
				break;
			}
		}
		
		// Codificación
		switch(Settings.getGsmEncoding()) {
		// The indices follow the item order set on encodingCombo in initComponents (ASCII, UTF-8,
		// UNICODE), and save maps them back the same way.
		case UTF8:
			encodingCombo.setSelectedIndex(1);
			break;
		case Unicode:
			encodingCombo.setSelectedIndex(2);
			break;
		// Any other encoding value, ASCII included, shows as the first item.
		default:
			encodingCombo.setSelectedIndex(0);
			break;
		}
	}
	
    /**
     * With a null parent the box is centred on the screen, and it blocks until it is dismissed.
     * save returns right after each call, so after an error nothing is stored.
     */
    private static void showError(String text)
    {
    	JOptionPane.showMessageDialog(null, text,
    		"Acme Servidor SMS",
    		JOptionPane.ERROR_MESSAGE);    	
    }
	
    /**
     * Same modal box as showError, with the information icon.
     */
    private static void showMessage(String text)
    {
    	JOptionPane.showMessageDialog(null, text,
    		"Acme Servidor SMS",
    		JOptionPane.INFORMATION_MESSAGE);    	
    }
	
	/**
	 * Lists every port RXTX reports, not only serial ones, and the port this process has open.
	 * With no ports the combo is empty.
	 */
	void loadPorts()
	{
		// Clearing first lets this run again without leaving duplicate or stale entries.
		portCombo.removeAllItems();
		
		// Every identifier RXTX reports is added by name, in the order the enumeration gives them.
		Enumeration e = CommPortIdentifier.getPortIdentifiers();
		while (e.hasMoreElements()) {
			CommPortIdentifier comPort = (CommPortIdentifier) e.nextElement();
			portCombo.addItem(comPort.getName());
		}
		// The lookup in the model keeps the open port from appearing twice when the scan does list
		// it. The cast holds because initComponents installs a DefaultComboBoxModel.
		if (RxtxSerialPort.openPort != null
				&& ((DefaultComboBoxModel) portCombo.getModel()).getIndexOf(RxtxSerialPort.openPort.getName()) < 0) {
			portCombo.addItem(RxtxSerialPort.openPort.getName());
		}
	}

	/** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Every widget is created before any layout group refers to it.
        smtpPanel = new JPanel();
        smtpPortLabel = new JLabel();
        smtpPortField = new JTextField();
        smtpUserLabel = new JLabel();
        smtpUserField = new JTextField();
        pop3Panel = new JPanel();
        pop3PortField = new JTextField();
        pop3PortLabel = new JLabel();
        pop3UserLabel = new JLabel();
        pop3UserField = new JTextField();
        pop3PasswordField = new JTextField();
        pop3PasswordLabel = new JLabel();
        gsmPanel = new JPanel();
        serialPortLabel = new JLabel();
        portCombo = new JComboBox<>();
        licenseButton = new JButton();
        encodingLabel = new JLabel();
        encodingCombo = new JComboBox<>();
        okButton = new JButton();
        cancelButton = new JButton();

        // Closing the window frees the dialog the same way cancel does, without touching Settings.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Preferencias");
        setResizable(false);

        smtpPanel.setBorder(BorderFactory.createTitledBorder("Servidor SMTP"));

        smtpPortLabel.setText("Puerto de escucha");

        // These "jTextField1" texts are placeholders that the constructor replaces once
        // initComponents returns.
        smtpPortField.setText("jTextField1");

        smtpUserLabel.setText("Usuario SMTP");

        smtpUserField.setText("jTextField1");

        // Labels share one column and fields another, with a gap that prefers 60 pixels and can
        // grow. The field group is not resizable, so the port field takes the user field's width
        // of 110.
        GroupLayout smtpPanelLayout = new GroupLayout(smtpPanel);
        smtpPanel.setLayout(smtpPanelLayout);
        smtpPanelLayout.setHorizontalGroup(
            smtpPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, smtpPanelLayout.createSequentialGroup()
                    .addGroup(smtpPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(smtpUserLabel)
                        .addComponent(smtpPortLabel))
                    .addPreferredGap(ComponentPlacement.RELATED, 60, Short.MAX_VALUE)
                    .addGroup(smtpPanelLayout.createParallelGroup(Alignment.LEADING, false)
                        .addComponent(smtpPortField)
                        .addComponent(smtpUserField, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE)))
        );
        // Each row aligns its label and field on the text baseline.
        smtpPanelLayout.setVerticalGroup(
            smtpPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(smtpPanelLayout.createSequentialGroup()
                    .addGroup(smtpPanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(smtpPortLabel)
                        .addComponent(smtpPortField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(smtpPanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(smtpUserField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(smtpUserLabel)))
        );

        pop3Panel.setBorder(BorderFactory.createTitledBorder("Servidor POP3"));

        pop3PortField.setText("jTextField1");

        pop3PortLabel.setText("Puerto de escucha");

        pop3UserLabel.setText("Usuario POP3");

        pop3UserField.setText("jTextField1");

        pop3PasswordField.setText("jTextField1");

        pop3PasswordLabel.setText("Contraseña POP3");

        // The password row is its own sequence with a fixed 110-pixel field, so it lines up with
        // the user field above it.
        GroupLayout pop3PanelLayout = new GroupLayout(pop3Panel);
        pop3Panel.setLayout(pop3PanelLayout);
        pop3PanelLayout.setHorizontalGroup(
            pop3PanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(pop3PanelLayout.createSequentialGroup()
                    .addComponent(pop3PasswordLabel)
                    .addPreferredGap(ComponentPlacement.RELATED, 64, Short.MAX_VALUE)
                    .addComponent(pop3PasswordField, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE))
                .addGroup(Alignment.TRAILING, pop3PanelLayout.createSequentialGroup()
                    .addGroup(pop3PanelLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(pop3UserLabel)
                        .addComponent(pop3PortLabel))
                    .addPreferredGap(ComponentPlacement.RELATED, 60, Short.MAX_VALUE)
                    .addGroup(pop3PanelLayout.createParallelGroup(Alignment.LEADING, false)
                        .addComponent(pop3PortField)
                        .addComponent(pop3UserField, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE)))
        );
        // The stretchable gap before the password row takes any extra height, so the port and user
        // rows stay together at the top.
        pop3PanelLayout.setVerticalGroup(
            pop3PanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(pop3PanelLayout.createSequentialGroup()
                    .addGroup(pop3PanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(pop3PortLabel)
                        .addComponent(pop3PortField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(pop3PanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(pop3UserLabel)
                        .addComponent(pop3UserField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(pop3PanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(pop3PasswordLabel)
                        .addComponent(pop3PasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap())
        );

        gsmPanel.setBorder(BorderFactory.createTitledBorder("Módulo GSM"));

        serialPortLabel.setText("Puerto serie");

        // Placeholder items only; the constructor's call to loadPorts replaces them with real port
        // names.
        portCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        licenseButton.setText("Ingresar Licencia");
        // The listener is given this dialog, through which it reaches enterLicense.
        licenseButton.addActionListener(new EnterLicenseListener(this));

        encodingLabel.setText("Codificación de texto");

        // The item order is what gives the indices 0, 1 and 2 their meaning in the constructor and
        // in save.
        encodingCombo.setModel(new DefaultComboBoxModel<>(new String[] { "ASCII", "UTF-8", "UNICODE" }));

        GroupLayout gsmPanelLayout = new GroupLayout(gsmPanel);
        gsmPanel.setLayout(gsmPanelLayout);
        // Both combos keep a fixed preferred width of 72 pixels, while the gap before them absorbs
        // any extra width.
        gsmPanelLayout.setHorizontalGroup(
            gsmPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(gsmPanelLayout.createSequentialGroup()
                    .addComponent(serialPortLabel)
                    .addPreferredGap(ComponentPlacement.RELATED, 129, Short.MAX_VALUE)
                    .addComponent(portCombo, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE))
                .addComponent(licenseButton, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 259, Short.MAX_VALUE)
                .addGroup(Alignment.TRAILING, gsmPanelLayout.createSequentialGroup()
                    .addComponent(encodingLabel)
                    .addPreferredGap(ComponentPlacement.RELATED, 86, Short.MAX_VALUE)
                    .addComponent(encodingCombo, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE))
        );
        gsmPanelLayout.setVerticalGroup(
            gsmPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(gsmPanelLayout.createSequentialGroup()
                    .addGroup(gsmPanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(serialPortLabel)
                        .addComponent(portCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(gsmPanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(encodingCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(encodingLabel))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(licenseButton))
        );

        // The icon must be on the classpath. Otherwise getResource returns null, the ImageIcon
        // constructor throws on it, and the dialog cannot be built.
        okButton.setIcon(new ImageIcon(getClass().getResource("/gui/emblem-default.png"))); // NOI18N
        okButton.setText("OK");
        // The listener receives this dialog, through which it reaches save.
        okButton.addActionListener(new SavePreferencesListener(this));

        cancelButton.setIcon(new ImageIcon(getClass().getResource("/gui/gtk-cancel.png"))); // NOI18N
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(new CancelPreferencesListener(this));

        // The three panels are stacked with the button row below them. The GSM panel is the only
        // one allowed to take extra height.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                        .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(gsmPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(smtpPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(pop3Panel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                            .addGap(20)
                            .addComponent(okButton)
                            .addPreferredGap(ComponentPlacement.RELATED, 95, Short.MAX_VALUE)
                            .addComponent(cancelButton)))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(smtpPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(pop3Panel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(gsmPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGap(18)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(okButton)
                        .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap())
        );

        // Sizes the dialog to its preferred layout. Since it is not resizable, that size stays
        // fixed.
        pack();
    }

	/**
	 * Both ports are checked before anything is written to Settings, so a rejected entry leaves
	 * Settings as it was. A port is accepted if it parses as an int from 0 to 65535.
	 */
	void save(ActionEvent ev)
	{
		int pop3Port;
		
		try {
			// A blank or non-numeric text throws NumberFormatException. The explicit throws send
			// out-of-range values to the same catch, for example "70000" is above 0xffff (65535)
			// and "-1" is below zero, while "0" passes.
			pop3Port = Integer.valueOf(pop3PortField.getText());
			if (pop3Port < 0)
				throw new Exception();
			if (pop3Port > 0xffff)
				throw new Exception();
		}
		catch (Exception ex) {
			showError("Puerto POP3 no válido.");
			return;
		}
		
		int smtpPort;
		
		try {
			smtpPort = Integer.valueOf(smtpPortField.getText());
			if (smtpPort < 0)
				throw new Exception();
			if (smtpPort > 0xffff)
				throw new Exception();
		}
		catch (Exception ex) {
			showError("Puerto SMTP no válido.");
			return;
		}

		// Both servers would listen on one port, for example 110 and 110, so the pair is rejected.
		if (smtpPort == pop3Port) {
			showError("Los puertos SMTP y POP3 deben ser diferentes.");
			return;
		}
		
		Settings.setPopPort(pop3Port);
		Settings.setSmtpPort(smtpPort);
		
		// With an empty combo there is no selection, and null is passed on as the port name.
		Settings.setComPort((String) portCombo.getSelectedItem());
	
		Settings.setSmtpUser(smtpUserField.getText());
		Settings.setPopUser(pop3UserField.getText());
		Settings.setPopPass(pop3PasswordField.getText());
		
		// Stores the license as this dialog holds it, whether or not enterLicense changed it.
		Settings.setGsmLicense(license);
		
		// Maps the combo index back to the enum in the same order used by the constructor.
		switch(encodingCombo.getSelectedIndex())
		{
		case 0: Settings.setGsmEncoding(Encoding.ASCII); break;
		case 1: Settings.setGsmEncoding(Encoding.UTF8); break;
		case 2: Settings.setGsmEncoding(Encoding.Unicode); break;
		}
		
		try {
			Settings.saveSettings();
			// The message is HTML, which the option pane renders with a line break and a bold
			// notice.
			showMessage("<html>Las preferencias se han guardado correctamente<br>" +
					"<b>Para que los cambios tengan efecto la aplicación se " +
					"reiniciará automáticamente.</b></html>");
			
			// Reiniciar la aplicacion
			if (!(new Updater(new ServerInfo()).restartApplication())) {
				// A failed restart only adds a warning. The settings are already saved and the
				// dialog still closes.
				showError("No se pudo reiniciar la aplicación. " +
						"Deberá hacerlo manualmente.");
			}
			
			// Reached only after saveSettings succeeded. If it fails, the catch shows the
			// exception text and leaves the dialog open for another try.
			dispose();
		}
		catch (Exception ex) {
			showError("Error guardando preferencias: " + ex.getMessage());
		}
	}
	
	/**
	 * Discards every edit, including a license entered in this session, because nothing is written
	 * to Settings here.
	 */
	void cancel(ActionEvent ev)
	{
		dispose();
	}
	
	/**
	 * A null result means the input box was cancelled or closed, so the old license is kept. Any
	 * other text, even an empty one, replaces it but is stored only when save runs.
	 */
	final void enterLicense(ActionEvent evt) {
		String newl = JOptionPane.showInputDialog(this, 
				"Ingrese el número de licencia");
		if (newl == null)
			return;
		
		license = newl;
	}

}
