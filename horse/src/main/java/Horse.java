/*
 * Simulates a racing horse. setSpeed sets a target that updateHorse approaches each tick while
 * moving x by the speed, integrating jump height and advancing an animation counter. getFrame
 * turns that counter and the speeds into an image index for getImage. Fences read getX, getZ and
 * getSize and call collide to cut the speed.
 */
import java.awt.image.BufferedImage;

public class Horse
{
	double xpos;
	double ypos;
	
	int position;
	
	int xtarg,ytarg;
	  // current target.
	
	int xhome,yhome;
	  // home position.
	
	BufferedImage[] imageP;

	int status,	movement;

	int blinktime;
	 // how long to show the blink image for.

	boolean onPad;
	int hsize;
	
	int initx,inity;
	
	public boolean onPad() {return onPad;}
	public void setPad(boolean set) {onPad=set;}
	
	public int getSize() {return hsize;}
	
	public Horse(int x,int y,int pos,BufferedImage[] pimage,int hs)
		{
		hsize=hs;
		blinktime=(int)(Math.random()*32);
		initx=x;
		inity=y;
		xpos=x;
		ypos=y;
		position=pos;
		status=0;
		imageP=pimage;
		movement=0;
		
		onPad=false;
		
		animFrame=2;
		}
	
	public void reset()
		{
		blinktime=(int)(Math.random()*32);
		xpos=initx;
		ypos=inity;
		status=0;
		movement=0;
		animFrame=2;
		}
	
	double animFrame=0;
	
	void getFrame()
		{
		int[]blinkframesb={1,1,2,2,2,2,3,3,3,4,4,5,5,6,6,1,1};
		int[]blinkframesc={2,2,2,3,3,3,4,4,4,5,5,5,5,1,1,2,2};

		int []blinkframes=new int[17];
		{
		blinkframes[0]=0;
		blinkframes[1]=0;
		blinkframes[2]=1;
		
		blinkframes[3]=1;
		blinkframes[4]=2;

		blinkframes[5]=2;
		blinkframes[6]=3;

		blinkframes[7]=3;
		blinkframes[8]=3;

		blinkframes[9]=4;
		blinkframes[10]=4;

		blinkframes[11]=5;
		blinkframes[12]=5;
		
		blinkframes[13]=6;
		blinkframes[14]=6;
		
		blinkframes[15]=7;
		blinkframes[16]=7;
		}

		int fr=(int)animFrame;
		// Clearing bit 0 moves the frame every two counter units, and clearing the sign bit keeps
		// the index non-negative: animFrame 5.7 gives fr 4 and frame blinkframes[4]=2.
		fr&=0x7ffffffe;
		
		int frame=blinkframes[fr%blinkframes.length];
		
		// With a low target speed the slower tables apply, and below 30 the second check overrides
		// the first.
		if(targetSpeed<10)
			{
			if(speed<80)
				frame=blinkframesb[fr%blinkframes.length];
			if(speed<30)
				frame=blinkframesc[fr%blinkframes.length];
			}
		lastFrame=frame;
		
		}
	
	public BufferedImage getImage() 
		{
		getFrame();
		return imageP[lastFrame];
		}

	double animRate=0.2f;
	int lastFrame;
	
	public double getX() {return xpos;}
	public double getY() {return ypos;}

	private void blink()
		{
		if(blinktime==0)
			blinktime=15;
		}
	public boolean isMoving()
		{
		if(movement>0)return true;
		return false;
		}

		public synchronized void move(int x,int y)
		{
		xtarg=x-imageP[0].getWidth()/2;
		ytarg=y-imageP[0].getHeight()/2;
		}
		
	public void setTarget(int x,int y)
		{
		xtarg=x-imageP[0].getWidth()/2;
		ytarg=y-imageP[0].getHeight()/2;
		movement=10;
		status++;
		blink();
		}
	
	public boolean isClicked(int x,int y)
		{
		int ignorex=35;
		int ignorey=15;
		int shifty=-10;
		int shiftx=-4;
		
		// Only an unmoved horse can be clicked; the hit box is the image shrunk by 35 and 15 on
		// each side and shifted up 10 and left 4.
		if(status==0)
		if(x>xpos+ignorex+shiftx&&x<xpos+imageP[0].getWidth()-ignorex+shiftx
		&&y>ypos+ignorey+shifty&&y<ypos+imageP[0].getHeight()-ignorey+shifty)
			return true;
		
		return false;
		}

	double zspeed=0.0;
	double zpos=0;
	double gravity=-9.8;
	
	public double getZ() 
		{
		double zp=zpos;
		// Near the ground a small random lift grows with speed, then the height is scaled by
		// 122.8, the units Fence.checkHit compares.
		if(zp<0.1)zp+=(Math.random()*speed)/14070;
		return zp*122.8;
		}

	public double getZP() 
		{
		return zpos;
		}	
	
	void jumping(double time)
		{
		// Constant-acceleration step, v·t + g·t²/2 with g negative; dropping below zero lands the
		// horse and clears its vertical speed.
		double s=zspeed*time+gravity*time*time/2;
		zspeed+=gravity*time;
		zpos+=s;
		
		if(zpos<0.0)
			{
			zpos=0.0;
			zspeed=0;
			}
		}
	
	double speed=0.0;
	double targetSpeed=0.0;

	public double getSpeed() {return speed;}
	public void setSpeed(double sp) {targetSpeed=sp;}
	public void collide(double sp) {speed*=sp;}
	
	public void jump() 
		{
		if(speed>50&&zpos<0.0001&&zspeed<1.0)
		zspeed=4;
		}
	
	public void jumplet() 
		{
		if(speed>50&&zpos<0.0001&&zspeed<0.25)
		zspeed=0.95;
		}
	
	double accel=220;
	double decel=-75;

	public void updateHorse(double time)
	{
	getFrame();
	
	jumping(time);
	
	if(targetSpeed>speed)
		{
		// Speed moves toward the target and is clamped at it: from 0 toward 100 at time 0.1 it
		// becomes 22.
		speed+=accel*time;
		if(targetSpeed<speed)speed=targetSpeed;
		}
	else if(targetSpeed<speed)
		{
		speed+=decel*time;
		if(targetSpeed>speed)speed=targetSpeed;
		}
		
	xpos+=speed*time*3/2;
	
	if(zpos>0.1)
		{
		// Airborne, the counter freezes once frame 7 shows; slow on the ground it ticks 15 per
		// second until frame 2 shows.
		if(lastFrame!=7)animFrame+=speed*time*animRate;
		}
	else {
		if(speed<24)
			{
			if(lastFrame!=2)animFrame+=15*time;
			}
		else animFrame+=speed*time*animRate;
	}
	}
	
	public void goHome()
		{
		if(status>0)return;
		xtarg=xhome;
		ytarg=yhome;
		movement=96;
		}
	
	public void grabbed()
		{
		blink();
		movement=14;
		}	
}
