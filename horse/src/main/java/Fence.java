/*
 * Models one fence a horse can knock down. checkHit tests a horse's height and distance against
 * the fence; a hit starts a fall and slows the horse. updateFence then grows the fall angle, and
 * reset stands the fence up at a new x.
 */
import java.awt.image.BufferedImage;

public class Fence 
{
	double xpos;
	double ypos;
	
	int xtarg,ytarg;
	  // current target.
	
	int xhome,yhome;
	  // home position.
	
	BufferedImage imageP;

	int status,	movement;

	int blinktime;

	boolean onPad;
	
	public boolean onPad() {return onPad;}
	
	double position=0.0;
	boolean falling=false;
	
	int fenceNum;
	
	 int lastFrame;
	 
	 public double getPosition()
	 	{
	 	double rotate=position;
	 	if(rotate<0)rotate=0.0;
	 	if(rotate>1.5705)rotate=1.5705;
	 	return rotate;
	 	}
	 
	public void setPad(boolean set) {onPad=set;}
	
	public void fall()  {falling=true;}

	
	public Fence(int x,int y,int pos,BufferedImage pimage)
		{
		falling=false;
		xpos=x;
		ypos=y;
		fenceNum=pos;
		status=0;
		imageP=pimage;

		movement=0;
		
		onPad=false;
		position=0;
		}
	
	public BufferedImage getImage() {return imageP;}
	
	public double getX() {return xpos;}
	public double getY() {return ypos;}

	double zspeed=0.0;
	double zpos=0.0;
	double gravity=0.3266666666666667;
	
	public double getZ() 
		{
		return zpos;
		}
	
	public boolean checkHit(Horse h)
		{
		// compare the horse's x position to the fence.
		double offset=getX()-h.getX();
		int size=h.getSize();

		// A hit needs a low horse, a standing fence and an offset in a window set by the horse's
		// size with integer division: size 90 gives 30 < offset < 50.
		if(h.getZ()<10&&
				falling==false&&position==0)
		if(offset<(size*5/9)&&offset>(size/3))
		{
		falling=true;
		h.collide(0.3);
		return true;
		}
		
		return false;
		}
	
	public void reset(double xp)  {
	falling=false;
	position=0.0;
	xpos=xp;
	}
			
	public void updateFence(double time)
	{
	if(falling)
		{
		// Grows 8 per second and is capped at 3.14, while getPosition reports at most 1.5705.
		position+=time*8;
		if(position>3.14)position=3.14;
		}
	}	
}
