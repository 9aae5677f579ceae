/*
 * Extends MinimalMutex with a daemon thread that, every holderCheckInterval milliseconds, checks
 * whether the thread returned by getHolder() has died and, if so, calls init() under this object's
 * lock. The activateHolderChecker flag and the interval are shared with that thread only through
 * synchronized accessors. stopAutoRecover clears the flag, and the loop ends after its current
 * sleep.
 */
package jp.co.obtezo.lgpki;

public class AutoRecoverMutex extends MinimalMutex implements Runnable {

	private int holderCheckInterval = 500;

	private boolean activateHolderChecker;

	
	public AutoRecoverMutex(boolean autoRecover) {
		setActivateHolderChecker(false);
		if(autoRecover) {
			startAutoRecover();
		}
	}
	
	
	/**
	 * Non-positive values are ignored: passing 0 leaves the interval at 500 and returns 500.
	 */
	public synchronized int changeHolderCheckInterval(int interval) {
		if(interval > 0) {
			setHolderCheckInterval(interval);
		}
		return getHolderCheckInterval();
	}
	
	public synchronized void stopAutoRecover() {
		setActivateHolderChecker(false);
	}
	

	private synchronized void startAutoRecover() {
		if(this.isActivateHolderChecker() == true) {
			return;
		}
		this.setActivateHolderChecker(true);
		Thread autoRecoverThread = new Thread(this, "HolderWatcher");
		autoRecoverThread.setDaemon(true);
		autoRecoverThread.start();
	}
	
	private synchronized boolean isActivateHolderChecker() {
		return this.activateHolderChecker;
	}

	private synchronized int getHolderCheckInterval() {
		return this.holderCheckInterval;
	}
	
	private synchronized boolean setActivateHolderChecker(boolean activateHolderChecker) {
		this.activateHolderChecker = activateHolderChecker;
		return isActivateHolderChecker();
	}
	
	private synchronized int setHolderCheckInterval(int holderCheckInterval) {
		this.holderCheckInterval = holderCheckInterval;
		return getHolderCheckInterval();
	}

	
	public void run() {
		while(this.isActivateHolderChecker() == true) {
			// Testing and resetting under one lock keeps other synchronized calls on this object
			// from running between the liveness test and init().
			synchronized (this) {
				if(null != getHolder() && false == this.getHolder().isAlive()) {
					this.init();
				}
			}
			try {
				Thread.sleep(this.getHolderCheckInterval());
			} catch (InterruptedException ex) {
			}
		}
	}
}
