/*
 * Single-holder lock that records the owning thread in holder, with null meaning free. All methods
 * synchronize on the instance, so each check and update happens as one step. Release clears holder
 * and calls notify to wake one thread waiting on this object's monitor.
 */
package jp.co.obtezo.lgpki;

//
//  java.lang.Thread のインスタンスを用いて単純にロックをトグルするだけのクラス。
//
public class MinimalMutex {
	
	//	現在ロックを持っているスレッド
	private Thread holder;
	
	//
	//	コンストラクタ
	//		
	protected MinimalMutex() {init();}

	//
	//	ロックを獲得する。すでにロックされている場合は獲得せず、falseを返す。
	//
	public synchronized boolean tryAcquire() throws LgpkiException {
		//
		//	他スレッドがロックを保持しているのならここで処理はリターンして
		//	false を返す。
		//	自スレッドがすでに保持しているのなら（デッドロックの可能性あり）
		//	E33900001 を出す。
		//
		if (isLockedByOtherThread()) {return false;}
		else if (isLockedByThisThread())	{
			// A second acquire by the thread that already holds the lock is reported with code
			// 33900001.
			ErrorLog.outerError("33900001", "FATAL: DEADLOCK DETECTED.",new MethodInfo(MethodInfo.CURRENT())
				.getMethodNameWithOptionalInfo());
		}

		//
		//	自スレッドをロックの保持スレッドとして設定する。
		//
		attachOne();
		return true;
	}

	//
	//	ロックを解除するだけのメソッド。
	//	他スレッドが保持している場合は解除しない。
	//
	//		戻り値　true		解放に成功
	//				false	解放に失敗
	//  
	//
	public synchronized boolean tryRelease() {
		// Succeeds when the caller holds the lock or when nobody does, so releasing a free lock
		// also returns true.
		if (isLockedByOtherThread()) return false;
		releaseOne();
		return true;
	}
	
	//
	//	保持スレッド "holder" をクリアし、待機中のスレッドに通知する。
	//
	protected synchronized void init() {
		// Runs from the constructor, so a new mutex starts unlocked.
		setHolder(null);
		notify();
	}

	//
	//	holder 変数の取得
	//
	protected synchronized Thread getHolder() {
		return holder;
	}

	//
	//	holder 変数の変更
	//
	private synchronized Thread setHolder(Thread e) {
		holder = e;
		return getHolder();
	}
	
	//
	//	MinimalMutex自体がロックされているのかどうかを返す。
	//
	private synchronized boolean isLocked() {
		//	ロックしているスレッドがそもそもいるのかどうか
		return !(holder == null);
	}
	
	//
	//	ロックしているスレッドが自スレッドかどうかをboolean値で返す。
	//
	private synchronized boolean isLockedByThisThread() {
		//
		//	自スレッドが保持しているいないを返す。
		//
		return (holder == Thread.currentThread());
	}
	
	//
	//	ロックしているスレッドが自スレッド以外かどうかをboolean値で返す。
	//
	private synchronized boolean isLockedByOtherThread() {
		// True only when some thread holds the lock and that thread is not the caller.
		return this.isLocked() &&
		   ! (this.isLockedByThisThread());

	}

	//
	//	holder フィールドに現在のスレッドを入れる。
	//
	private synchronized void attachOne() {
		setHolder(Thread.currentThread());
	}

	//
	//	holderインスタンス変数に null を代入して、notifyする。
	//
	private synchronized void releaseOne() {
		setHolder(null);
		notify();
	}
}
