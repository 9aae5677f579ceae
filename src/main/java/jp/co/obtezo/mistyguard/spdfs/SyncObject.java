/*
 * Lock contract for synchronization objects: lock waits up to a timeout in milliseconds and
 * reports whether it succeeded.
 */
package jp.co.obtezo.mistyguard.spdfs;

public
interface SyncObject
{
	/**
	 * 同期オブジェクトのロックを行います.
	 * 
	 * @param	タイムアウト値( msec 単位 )
	 * 
	 * @retval	true	ロック成功
	 * @retval	false	ロック失敗
	 */
	public boolean	lock(int timeOut);
	
	
	/**
	 * 現在ロックしている同期オブジェクトを解除します.
	 * 
	 * @return	成否
	 */
	public boolean	unlock();
}
