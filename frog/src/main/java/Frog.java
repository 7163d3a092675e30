import java.awt.image.BufferedImage;

// class for frog that is arranged on the board and manages positioning etc.
public class Frog {
	/**
	 * Top-left corner of the image; move and setTarget turn a centre point into this corner.
	 */
	int xpos,ypos;
	int xtarg,ytarg;
	int xhome,yhome;
	int position;
	BufferedImage[] imageP;
	int status;
	int movement;
	int blinktime=0;
	boolean onPad;
	
	public boolean onPad() {return onPad;}
	public void setPad(boolean set) {onPad=set;}
	
	/**
	 * imageP[0] is the frog itself, and getImageOverlay also reads imageP[1] to imageP[3], so at
	 * least four images are needed.
	 */
	public Frog(int x, int y, int pos, BufferedImage pimage[]) {
		xpos=x;
		ypos=y;
		xhome=x;
		yhome=y;
		position=pos;
		// Status 0 means not yet placed; only then do isClicked and goHome react.
		status=0;
		imageP=pimage;
		xtarg=xpos;
		ytarg=ypos;
		movement=0;
		onPad=false;
	}
	
	public BufferedImage getImage() {
		return imageP[0];
	}
	public BufferedImage getImageOverlay() {
		// Blinktime counts down from 15, so frames 2 to 13 play overlays 1,2,3,2,1. Frames 0, 1,
		// 14 and 15 show no overlay; for example, blinktime 8 gives imageP[3].
		int frameTable[] = new int[18];
		frameTable[2]=1;frameTable[3]=1;
		frameTable[4]=2;frameTable[5]=2;frameTable[6]=2;
		frameTable[7]=3;frameTable[8]=3;frameTable[9]=3;
		frameTable[10]=2;frameTable[11]=2;
		frameTable[12]=1;frameTable[13]=1;
		int frameNum=frameTable[blinktime & 0x0f];
		if ( frameNum==0 ) return null; 
		return imageP[frameNum];
	}
	public int getX() { return xpos;}
	public int getY() { return ypos;}
	
	private void blink()
	{
		// A blink already in progress is not restarted.
		if ( blinktime<1 ) blinktime=15;
	}
	
	public boolean isMoving() {
		if ( movement>0 ) return true;
		return false;
	}
	
	/**
	 * Leaves movement alone, so when the frog is not moving the next updateFrog jumps straight to
	 * the new point.
	 */
	public synchronized void move(int x, int y) {
		xtarg=x-imageP[0].getWidth()/2;
		ytarg=y-imageP[0].getHeight()/2;
	}
	
	public void setTarget(int x, int y) {
		xtarg=x-imageP[0].getWidth()/2;
		ytarg=y-imageP[0].getHeight()/2;
		movement=10;
		// Any status above 0 counts as placed.
		status++;
		blink();
	}
	
	//test if frog is clicked on (only while it has not been placed yet)
	public boolean isClicked(int x, int y) {
		// pixel modifiers for accurate click detection
		int ignorex=35,ignorey=15,shifty=-10,shiftx=-4;
		// The hit box is 35 px narrower on each side, 15 px shorter top and bottom, and shifted 4
		// px left and 10 px up.
		if ( status==0 && x>xpos+ignorex+shiftx && x<xpos+imageP[0].getWidth()-ignorex+shiftx &&
				y>ypos+ignorey+shifty && y<ypos+imageP[0].getHeight()-ignorey+shifty )
			return true;
		return false;
	}
	//measures the square distance of the frog's shifted centre from the origin; x and y are not used
	public int getDistance(int x, int y) {
		// pixel modifiers for accurate click detection
		int ignorex=35,ignorey=15,shifty=-10,shiftx=-4;
		int xo = xpos+imageP[0].getWidth()/2-ignorex+shiftx;
		int yo = ypos+imageP[0].getHeight()/2-ignorey+shifty;
		return xo*xo+yo*yo;
	}
	// advance blinking and movement by one step
	public void updateFrog(boolean canblink) 
	{
		if ( canblink && Math.random()<0.002 ) blink();
		if ( blinktime>0 ) blinktime--;
		
		if ( movement>0 ) 
		{			
				double xm=xtarg-xpos;
			double ym=ytarg-ypos;
			double dist = Math.sqrt(xm*xm+ym*ym);
			dist/=movement;
			// Each step covers at most a tenth of the remaining offset. With an offset of 100,0
			// and movement 10, the step is 100*0.1+1 = 11 px.
			if ( dist>0.1 ) dist=0.1;
			xm*=dist;
			ym*=dist;
			// The extra pixel keeps the frog moving once the tenth becomes smaller than one pixel.
			if ( xm>0.0 ) xm+=1.0;
			if ( xm<0.0 ) xm-=1.0;
			if ( ym>0.0 ) ym+=1.0;
			if ( ym<0.0 ) ym-=1.0;

			xpos+=((int)(xm));
			ypos+=((int)(ym));
			movement--;

		} else {
			// When the steps run out, the frog snaps exactly onto the target.
			xpos=xtarg;ypos=ytarg;
		}
		
		
	}
	public void goHome() { // if not placed yet, go home
		if ( status>0) return;
		xtarg=xhome;
		ytarg=yhome;
		// A slow return of 96 steps.
		movement=96;
	}

	public void grabbed() { // Called when grabbed
		blink();
		movement=14;
	}
	
	
	
	

}
