/*
 * Splash screen: a background thread waits up to 3000 ms on its own monitor, then closes this
 * screen and opens HomeActivity. A touch wakes the thread early. A back press interrupts it, and
 * the interrupt is logged, so HomeActivity never opens.
 */
package com.valdetro.thubstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.evsabex.constants.Country;
import com.bugsense.trace.BugSenseHandler;
import com.vellevia.util.VelleviaLog;

public class MainActivity extends Activity {
	Thread splashTread;
	protected final int _splashTime = 3000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BugSenseHandler.initAndStartSession(getApplicationContext(), "YOUR_BUGSENSE_API_KEY");
		setContentView(R.layout.main);

		Country.getCountry(this);
		splashTread = new Thread() {
			@Override
			public void run() {
				try {
					synchronized(this){
						// The timed wait is on the thread object itself, the same monitor
						// onTouchEvent notifies, so a touch wakes it early.
						wait(_splashTime);		 
						finish();
						startActivity(new Intent(MainActivity.this, HomeActivity.class));
					}
				}
				catch(InterruptedException e) { 
					VelleviaLog.addError(getApplicationContext(), e);
				} catch (Exception e) {
					VelleviaLog.addError(getApplicationContext(), e);
				}
			}
		};

		splashTread.start();
	}

	// a touch ends the splash wait early
	@Override
	public boolean onTouchEvent(MotionEvent evt)
	{
		if(evt.getAction() == MotionEvent.ACTION_DOWN)
		{
			synchronized(splashTread){
				splashTread.notifyAll();
			}
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(splashTread.isAlive()){
			// Interrupting during the wait lands in the InterruptedException handler, which skips
			// starting HomeActivity.
			splashTread.interrupt();
		}
		finish();

	}
	private void navigateTo(Class class_name) {
		startActivity(new Intent(this, class_name));
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BugSenseHandler.closeSession(this);
	}
}
