/*
 * Paints a custom background under ordinary text-pane rendering. Each line gets a stripe,
 * alternating white and light grey, and each word that starts with fixChar gets a teal box behind
 * it. Painting then hands over to the superclass so the text is drawn on top. A "bold" button at
 * the bottom applies bold styling.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Scanner;

import javax.swing.JButton;
import javax.swing.JTextPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

// source code view
class JSyntaxArea extends JTextPane {
	/**
	 * Words whose first character is this one get the highlight box.
	 */
	static char fixChar=':';
    StyledDocument document=null;
    MutableAttributeSet defaultSyntax=new SimpleAttributeSet();
    MutableAttributeSet highlightSyntax=new SimpleAttributeSet();
    
    public void paintComponent(Graphics g) {
    	Graphics2D g2 = (Graphics2D) g;
    	g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		int lineHeight = g.getFontMetrics().getHeight();
		int y=0;
		int x=0;
		
		y=getInsets().top;
		String s=getText();
		// java.util.Scanner's to control drawing
		Scanner sg = new Scanner(s);
		// draw up to 400 rows
		for ( int i=0;  i<400; i++) {
			// Once the text runs out of tokens, rows stay empty, but the loop still paints stripes
			// until it passes the component's height.
			String line="";
			// see if there is another line left
			if ( sg.hasNext() ) line = sg.nextLine();
			Scanner words=new Scanner(line);
			// draw next line below previous
			x=0;
			// fill rectangle for this line, with alternate white/grey line
			g2.setColor((i%2==0)?Color.white:Color.lightGray);
			g2.fillRect(x+3, y, getWidth()-6, lineHeight);
			x=0;
			while ( words.hasNext() ) {
				// The added space means the measured width includes the gap to the next word, so x
				// moves past the word and its separator.
				String w = words.next()+" ";
				int wordwidth =  g.getFontMetrics().stringWidth(w);
				char firstChar=w.charAt(0);
				if ( firstChar==fixChar)
				{
					g2.setColor(new Color(97,190,197));
					g2.fillRect(x+4, y, wordwidth-2, lineHeight);
				}
				x+=wordwidth;
			}
			y+=lineHeight;
			// quit once past the bottom of the component
			if ( y>getHeight() ) break;
		}
		// Runs last so the text is drawn over the stripes and boxes; setOpaque(false) keeps the
		// superclass from filling its background over them.
		super.paintComponent(g);
    }
	public JSyntaxArea() {
		setFont(new Font("Serif", Font.PLAIN, 16));
		
		JButton button = new JButton("bold");
		setLayout(new BorderLayout());
		add(button,BorderLayout.SOUTH);
		button.addActionListener(new ActionListener() {
		   public void actionPerformed(ActionEvent e) {
		      // With a null event, the action works on the text component that most recently had
		      // focus.
		      new StyledEditorKit.BoldAction().actionPerformed(null);
		   }
		});
		
		setOpaque(false);
	}
}
