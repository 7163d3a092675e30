/*
 * Lays out the launcher window's content: a header with the instruction label and a classpath
 * image on the right, the EntryPanel form in the centre, and an exit button at the bottom right.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class MainPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public MainPanel() {
		setLayout(new BorderLayout());
		JPanel top = new JPanel();
		top.setLayout(new BorderLayout());

		JPanel right = new ImagePanel(Util.loadImage("/files/sm.png"));

		top.add(right,BorderLayout.EAST);
		JLabel title = new JLabel("<html><br>Please type the details below and then <i>Start the Game</i><hr><br>");
		top.add(title,BorderLayout.CENTER);
		add(top,BorderLayout.NORTH);
		
		JPanel centre = new EntryPanel();
		add(centre,BorderLayout.CENTER);
		
		JButton quit = new JButton("Exit Bright Owl Game Launcher");
		JPanel qP = new JPanel();
		qP.setLayout(new BorderLayout());
		qP.add(quit,"East");
		add(qP,BorderLayout.SOUTH);
		// MainWindow.exit deletes any extracted game jar before ending the JVM.
		quit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MainWindow.exit();
			}
		});
		setBorder(new EmptyBorder(6,6,6,6));
	}

}
