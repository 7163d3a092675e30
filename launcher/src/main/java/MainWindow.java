import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

public class MainWindow extends JFrame {
	private static final long serialVersionUID = 1L;

	public MainWindow() {
		super("Bright Owl Game Launcher");
		buildGUI();
	}
	
	static File tempFile = null;
	/**
	 * Runs on the event thread, so the UI is blocked during the server request.
	 */
	public static void startGame(String name,String number) {
		
		String response = Connector.getResponse(number);
		EntryPanel.Error.setVisible(false);
		// Any reply starting with "error" in any letter case shows the error panel, and so does no
		// reply at all: a failed request or an empty body.
		if(response==null||response.toLowerCase().trim().startsWith("error")){
			EntryPanel.Error.setVisible(true);
			return;
		}
		// The trimmed reply names a jar bundled under /files/.
		String file = response.trim() + ".jar";
		// A blank reply or a game that is not bundled names no jar: that shows the error panel too.
		InputStream game = MainWindow.class.getResourceAsStream("/files/"+file);
		if(game==null){
			EntryPanel.Error.setVisible(true);
			return;
		}
		try {
			// Only the most recent extracted jar is tracked, so each new start removes the
			// previous one first.
			if (tempFile!=null)tempFile.delete();
			tempFile = File.createTempFile("game", ".jar");
			// extract the bundled game jar and run it in a separate JVM
			Files.copy(game,tempFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			String path = tempFile.getPath();
			// The game number and player name are passed to the game as its two arguments. The
			// child process is started without waiting for it to finish.
			ProcessBuilder pb = new ProcessBuilder("java", "-Xmx256m","-jar", path,number,name);
			// The game writes to the launcher's output: an unread pipe, once full, stops the game.
			pb.inheritIO();
			pb.start();
		} catch (IOException e) {
			EntryPanel.Error.setVisible(true);
		}
	}

	String FONT_TYPE = "arial";
	int DEFAULT_FONT_SIZE = 12;

	Dimension screenSize;

	void buildGUI() {
		final int h= (int)Toolkit.getDefaultToolkit().getScreenSize().getHeight();
		final int w= (int)Toolkit.getDefaultToolkit().getScreenSize().getWidth();

	    screenSize = new Dimension(w,h);
		int size = w;
		if (h>w) size = h;
		// Scale is 256 at a 1024 pixel longest screen side. For example, 1920 gives 480, which
		// gives a 22 point font.
		final int scale=256*size/1024;
		final Font MAIN_FONT = new Font(FONT_TYPE, Font.PLAIN,
				DEFAULT_FONT_SIZE*scale/256);
		try {
			// The font is set through getDefaults so that every component created under this look
			// and feel picks it up.
			UIManager.setLookAndFeel(new NimbusLookAndFeel() {

				private static final long serialVersionUID = 1L;

				@Override
				public UIDefaults getDefaults() {
					UIDefaults ret = super.getDefaults();
					ret.put("defaultFont", MAIN_FONT);
					return ret;
				}
			});
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
		UIDefaults defaults = UIManager.getDefaults();
		defaults.put("Slider.thumbHeight", 20*scale/256);
		defaults.put("Slider.thumbWidth", 15*scale/256);

		MainPanel mainPanel = new MainPanel();
		add(mainPanel);
		pack();
		setLocation(100, 100);
		setVisible(true);
		// The window listener below calls exit(), so closing the window also ends the JVM and
		// removes the temporary jar.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		WindowListener exitListener = new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
		};
		this.addWindowListener(exitListener);

	}

	public static void exit() {
		if (tempFile!=null) tempFile.delete();
		System.exit(0);
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new MainWindow();
			}
		});
	}

}
