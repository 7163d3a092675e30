/*
 * Holds a pad's image and its current, home and target coordinates, gives its centre from the
 * image size, and tests whether a click falls on it.
 */
import java.awt.image.BufferedImage;

public class Pad {
	int xpos,ypos,xtarg,ytarg,xhome,yhome;
	int position;
	BufferedImage imageP;
	int status,movement;

	public Pad(int x,int y,int pos,BufferedImage pimage){
		xpos=x;
		ypos=y;
		xhome=xpos; yhome=ypos;
		position=pos;
		status=0;
		imageP=pimage;
		xtarg=xpos;
		ytarg=ypos;
		movement=0;
	}

	public BufferedImage getImage(){
		return imageP;
	}

	public int getX(){return xpos;}
	public int getY(){return ypos;}

	public int getXm(){
		return xpos+imageP.getWidth()/2;}
	public int getYm(){return ypos+imageP.getHeight()/2;}


	// Hit test against the image bounds, shrunk and shifted to the visible part of the pad
	public boolean isClicked(int x,int y){
		int ignorex=25;
		int ignorey=35;
		int shifty=-25;
		int shiftx=-4;
		if (x>xpos+ignorex+shiftx && x<xpos+imageP.getWidth()-ignorex+shiftx  && y>ypos+ignorey+shifty && y<ypos+imageP.getHeight()-ignorey+shifty ){return true;} else return false;
	}
}
