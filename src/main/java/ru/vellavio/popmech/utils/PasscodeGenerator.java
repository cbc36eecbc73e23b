/*
 * Turns the current time in seconds into a string by mapping each decimal digit to a token from
 * one of two ten-entry tables, picking the table at random for every digit. A lazily created
 * singleton keeps lastTime and passcode between calls. getPasscode reuses the stored code until
 * more than deathTime (300 seconds) has passed, getNewPasscode always regenerates, and clearTime
 * forces the next getPasscode to regenerate.
 */
package ru.vellavio.popmech.utils;

import java.util.Date;
import java.util.Random;

public class PasscodeGenerator {
	private static PasscodeGenerator passgen;
	private final String[] simbols0={"SYMBOL_A0","SYMBOL_A1","SYMBOL_A2","SYMBOL_A3","SYMBOL_A4","SYMBOL_A5","SYMBOL_A6","SYMBOL_A7","SYMBOL_A8","SYMBOL_A9"};
	private final String[] simbols1={"SYMBOL_B0","SYMBOL_B1","SYMBOL_B2","SYMBOL_B3","SYMBOL_B4","SYMBOL_B5","SYMBOL_B6","SYMBOL_B7","SYMBOL_B8","SYMBOL_B9"};
	private long lastTime=0;
	private long deathTime=5*60;//5min
	private String passcode;
	private String symbol;
	private int rand;
	private int[] time_array;
	
	private PasscodeGenerator(){
		
	}
	
	/**
	 * The second null check inside the lock stops two threads that both passed the first check
	 * from each creating an instance.
	 */
	public static PasscodeGenerator getInstance(){
		if(passgen==null)
			synchronized (PasscodeGenerator.class) {
				if(passgen==null)
					passgen=new PasscodeGenerator();
			}
		return passgen;
	}
	
	private String generatePasscode(long Secs){
		passcode="";
		time_array=dateToIntArray(Secs);
		for(int i=0;i<time_array.length;i++){
			if(genSeed()==0)
				symbol=simbols0[time_array[i]];
			else
				symbol=simbols1[time_array[i]];
			passcode=passcode.concat(symbol);
		}
			
		return passcode;
	}
	
	private int genSeed(){
		rand=new Random().nextInt(2);
		return rand;
	}
	
	/**
	 * Fills a ten-slot array from the right, so 123 gives [0,0,0,0,0,0,0,1,2,3]. A value with more
	 * than ten digits would drive i to -1 and throw ArrayIndexOutOfBoundsException.
	 */
	private int[] dateToIntArray(long Secs){
		int i=9;
		long tmp;
		time_array=new int[10];
		while(Secs>0){
			tmp=Secs%10;
			time_array[i]=(int)tmp;
			Secs=Secs/10;
			i--;
		}
		return time_array;
	}
	
	public	void clearTime(){
		this.lastTime=0;
	}
	
	public String getNewPasscode(){
		lastTime=new Date().getTime()/1000;
		passcode=generatePasscode(lastTime);
		return passcode;
	}
	
	/**
	 * Unlike generatePasscode, this uses only as many digits as the time has, with no zero
	 * padding, and its own copy of the tables. (tmp+1)%2 just swaps 0 and 1, so each pick stays
	 * random.
	 */
	public String getPasscodeByOzerovTechnique(){
		String[][] simbols={{"SYMBOL_A0","SYMBOL_A1","SYMBOL_A2","SYMBOL_A3","SYMBOL_A4","SYMBOL_A5","SYMBOL_A6","SYMBOL_A7","SYMBOL_A8","SYMBOL_A9"},
				{"SYMBOL_B0","SYMBOL_B1","SYMBOL_B2","SYMBOL_B3","SYMBOL_B4","SYMBOL_B5","SYMBOL_B6","SYMBOL_B7","SYMBOL_B8","SYMBOL_B9"}};
		long nowTime=new Date().getTime()/1000;
		Random random_num=new Random();
		int tmp=1;
		int d;
		StringBuilder simb=new StringBuilder();
		while(nowTime!=0){
			tmp=random_num.nextInt(2);
			tmp=(tmp+1)%2;
			d=(int)nowTime%10;
			simb.insert(0, simbols[tmp][d]);
			nowTime=nowTime/10;
		}
		return simb.toString();
	}
	
	public String getPasscode(){
		if(lastTime==0){
			lastTime=new Date().getTime()/1000;
			passcode=generatePasscode(lastTime);
		}
		else{
			long tmpLastTime=new Date().getTime()/1000;
			// The comparison is strict, so a code exactly 300 seconds old is still reused.
			if((tmpLastTime-lastTime)>deathTime){
				lastTime=tmpLastTime;
				passcode=generatePasscode(lastTime);
			}
		}
		return passcode;
	}
}
