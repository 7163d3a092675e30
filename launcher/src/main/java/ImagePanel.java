import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Shows one image at its own size; with no image the panel stays empty.
 */
public class ImagePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	BufferedImage image;

	public ImagePanel(BufferedImage image) {
		this.image=image;
		if (image!=null)
			setPreferredSize(new Dimension(image.getWidth(),image.getHeight()));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image!=null)
			g.drawImage(image,0,0,null);
	}
}
