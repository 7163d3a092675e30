import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The rules editor that Edit Rules shows in place of the grid: the rules file as plain text in the
 * editor's text area. Save Rules writes it back to the same file; both buttons return to the grid.
 */
public class Rules extends JPanel implements ActionListener {

	Main main;
	String file;

	JButton saveButton = new JButton("Save Rules");
	JButton backButton = new JButton("Return to Editor");

	public Rules(Main m) {
		main = m;
		setLayout(new BorderLayout());
		// A Swing component has only one parent, so this takes main's text area out of any
		// container it was in before.
		add(new JScrollPane(main.enterText), BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(saveButton);
		buttonPanel.add(backButton);
		add(buttonPanel, BorderLayout.SOUTH);

		saveButton.addActionListener(this);
		backButton.addActionListener(this);
	}

	public void loadRules(String f) throws IOException {
		// Set before opening, so Save Rules writes to this path even if reading it fails.
		file = f;
		FileReader in = new FileReader(file);
		main.enterText.read(in, file);
		in.close();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == saveButton) {
			try {
				FileWriter out = new FileWriter(file);
				main.enterText.write(out);
				out.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		// Reached for both buttons, even after a failed save, whose error is only printed.
		main.stopRules();
	}
}
