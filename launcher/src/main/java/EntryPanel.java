/*
 * Builds the game entry form: a name field, a game number field, a start button and a hidden error
 * panel. Each edit to either field calls changed(), which recomputes whether the button is
 * enabled. Pressing the button passes the raw text of both fields to MainWindow.startGame, which
 * shows the shared Error panel when no game can be started.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class EntryPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	
	JTextField name = new JTextField(20);
	JTextField number = new JTextField(6);
	/**
	 * Static so MainWindow.startGame can show or hide it without holding this panel; each new
	 * EntryPanel adds one more label to it.
	 */
	static JPanel Error = new JPanel();

	public EntryPanel() {
		setLayout(new GridLayout(0, 1));
		JPanel nameP = new JPanel();
		nameP.setLayout(new BorderLayout());
		nameP.add(name,BorderLayout.WEST);
		nameP.setBorder(new TitledBorder("Your name"));
		JPanel numP = new JPanel();
		numP.setLayout(new BorderLayout());
		numP.add(number,BorderLayout.WEST);
		numP.setBorder(new TitledBorder("Game Number"));

		JPanel startP = new JPanel();
		startP.setLayout(new BorderLayout());
		startP.add(start,BorderLayout.WEST);
		// Both fields start empty, so the button starts disabled until changed() sees text in
		// each.
		start.setEnabled(false);

		name.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				changed();
			}

			public void removeUpdate(DocumentEvent e) {
				changed();
			}

			public void insertUpdate(DocumentEvent e) {
				changed();
			}
		});
		number.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				changed();
			}

			public void removeUpdate(DocumentEvent e) {
				changed();
			}

			public void insertUpdate(DocumentEvent e) {
				changed();
			}
		});
		
		Error.add(new JLabel("<html>Sorry, that game number cannot be found.<br>Please check the number or try again later"));
		Error.setBorder(new LineBorder(Color.RED,3));
		Error.setVisible(false);
		// Placed beside the button, so the message appears next to it once startGame makes it
		// visible.
		startP.add(Error,BorderLayout.CENTER);
		
		startP.setBorder(new EmptyBorder(6, 6, 6, 6));
		start.setBackground(new Color(70,180,80));
		add(nameP);
		add(numP);
		add(startP);

		start.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MainWindow.startGame(name.getText(),number.getText());
			}
		});
	}

	/**
	 * Field initializers run before the constructor body, so start already exists when the
	 * constructor adds and disables it.
	 */
	final JButton start = new JButton("Start the Game");

	/**
	 * A zero product means at least one field is empty: name "Ann" with an empty number gives 3 *
	 * 0 = 0, so the button is disabled.
	 */
	public void changed() {

		// enabled only when both fields are non-empty
		if ((((name.getText()).length() *
				(number.getText()).length()) == 0)) {
			start.setEnabled(false);
		} else {
			start.setEnabled(true);
		}

	}

				 
}
