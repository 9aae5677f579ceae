/*
 * Waits for the parent lock, retrying after each wake-up until it is acquired or the given time
 * runs out. Each acquire and release is logged at level 2 with the caller's frame.
 */
package jp.co.obtezo.lgpki;

import java.util.Date;

//
//	TimeoutMutex（拡張Mutex）
//	タイムアウト付きでロックの獲得を待てる Mutex。
//
public class TimeoutMutex extends AutoRecoverMutex {

	//	コンストラクタ
	public TimeoutMutex(boolean InitialStat) {
		super(InitialStat);
	}

	//
	//	millis ミリ秒までロックの獲得を待つ。負数なら無期限に待つ。
	//
		public synchronized boolean tryAcquire(long millis) throws LgpkiException {
			long prev = new Date().getTime();

			while(true){
				if(super.tryAcquire()){
					try {
						// CALLER names the method that called tryAcquire; logging errors are
						// swallowed so they never change the result.
						ErrorLog.log(2, new StringBuffer().append("Mutex Locked by ").
								append(Thread.currentThread().getName()).toString(),
								new MethodInfo(MethodInfo.CALLER()).getMethodNameWithOptionalInfo());
					} catch (LgpkiException f) {}
					return true;
				}
				if(millis < 0){
					try{wait();}catch(InterruptedException f){}
					continue;
				}
				// Remaining time counts from the first attempt: with millis 500 and 200 ms spent,
				// it waits 300 ms more.
				long spendTime = new Date().getTime() - prev;
				long restTime = millis - spendTime;
				if(restTime <= 0) {
					// Timeout is reported with code 32900001.
					ErrorLog.outerError("32900001","TIMEOUT occured."
							,new MethodInfo(MethodInfo.CURRENT())
					.getMethodNameWithOptionalInfo());
				}
				try{wait(restTime);}catch(InterruptedException f){}

			}

		}


		public synchronized boolean tryRelease() {

			boolean ret= false ;
			if( ret= super.tryRelease() ) {
				try {
					ErrorLog.log(2, new StringBuffer().append("Mutex Released by ").
							append(Thread.currentThread().getName()).toString(),
							new MethodInfo(MethodInfo.CALLER()).getMethodNameWithOptionalInfo());
				} catch (LgpkiException f) {}
			}
			return ret ;
		}

	}
