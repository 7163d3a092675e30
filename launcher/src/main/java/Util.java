/*
 * Reads an image from the classpath; on an IOException the trace is printed and null is returned.
 */
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Util
{
	public static BufferedImage loadImage(String filename) {
		BufferedImage image = null;
		try {
			image = ImageIO.read(
					Util.class.getResourceAsStream(filename));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

}
