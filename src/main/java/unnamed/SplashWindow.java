/*
 * Shows a borderless window with a bold banner from ServerInfo above a logo image, sized to the
 * image plus a margin and centred on the screen. showSplash builds one kept on top of other
 * windows, whose logo hides the window when it is pressed. Only mousePressed reacts; the other
 * mouse callbacks are empty.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

public class SplashWindow extends JWindow implements MouseListener
{

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		// Hides the window but does not dispose it.
		this.setVisible(false);
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
	}
	
	/**
	 * Returns null, after printing the path to standard error, when the resource is not found.
	 */
	protected ImageIcon loadImage(String imagePath, String description) {
        URL imgURL = getClass().getResource(imagePath);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
            System.err.println("Couldn't find file: " + imagePath);
            return null;
        }
    }
	
	public static void showSplash()
	{
		// Passing false registers the mouse listener, so a press on the logo dismisses this
		// splash.
		SplashWindow sw = new SplashWindow(false);
		sw.setAlwaysOnTop(true);
		sw.setVisible(true);
	}
	
	public SplashWindow(boolean showAlways)
	{
		String texto = ServerInfo.getBannerText();
		
		setLayout(new BorderLayout());
		
        // cargando imagen
        JPanel splashPanel = new JPanel();
        splashPanel.setLayout(new BorderLayout());
        Icon icon = loadImage("/Splash/logo_nexo_color.gif", "Splash");
        // cargando el logotipo
        JLabel logo = new JLabel(icon, SwingConstants.CENTER);
        // With showAlways true no listener is added, and the window stays until other code hides
        // it.
        if(!showAlways)
        {
           logo.addMouseListener(this);
        }
        logo.setBackground(Color.white);
        setBackground(Color.white);
        splashPanel.add(logo, BorderLayout.CENTER);
        splashPanel.setBackground(Color.white);
  
        // agregando titulo
        JLabel bannerText = new JLabel(texto, SwingConstants.CENTER);
        Font bannerFont = bannerText.getFont();
        bannerText.setFont(new Font(bannerFont.getFontName(), Font.BOLD, 16));
        bannerText.setBackground(new Color(240, 240, 240));
        bannerText.setBorder(BorderFactory.createEtchedBorder());
        bannerText.setOpaque(true);
        
        
        splashPanel.add(bannerText, BorderLayout.NORTH);
        
        splashPanel.setBorder(BorderFactory.createEtchedBorder());
        
        // The window is 80 pixels wider and taller than the image, for example 300 by 200 gives
        // 380 by 280. A null icon from loadImage fails here, so the logo resource must exist.
        setSize(icon.getIconWidth() + 80, icon.getIconHeight() + 80);	
        
        this.getContentPane().setBackground(Color.white);
        
        // Centrar en la pantalla
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        
        // Centres the window on the screen; for example, a 380 by 280 window on 1920 by 1080 goes
        // to (770, 400).
        setLocation((dim.width - getWidth()) / 2,
        		(dim.height - getHeight()) / 2);
        		
        add(splashPanel, BorderLayout.CENTER);
        doLayout();
	}
}
