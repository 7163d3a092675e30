/**
 * Smooths the frame time of a game loop, in milliseconds. One step counts for at most a tenth of a
 * second, so a long pause does not make the game jump.
 */
public class MyTimer {
	double maxStep=100;
	double average=-1;

	public double updateAverage(double time){
		if (time>maxStep) time=maxStep;
		if (time<0) time=0;
		if (average<0) average=time;
		// Each call gives the new step a fifth of the weight, so an average of 50 and a step of
		// 100 give 60.
		average=average*0.8+time*0.2;
		return average;
	}
}
