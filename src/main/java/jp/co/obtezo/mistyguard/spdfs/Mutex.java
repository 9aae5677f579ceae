/*
 * Wraps a named native mutex. lock creates the handle on first use and waits up to timeOut, unlock
 * releases it, and destroy closes the handle so that a later lock starts again from creation. The
 * locked flag prevents waiting twice and tells destroy whether to release first.
 */
package jp.co.obtezo.mistyguard.spdfs;

// CloseHandleによるハンドル解放対応
public class Mutex implements SyncObject {
  protected static final int NO_HANDLE = 0;

  protected int mutexHandle = NO_HANDLE; // JNIに返すハンドル値

  protected String name; // Windows側のオブジェクト名
  protected boolean locked = false; // ロック成功したかどうかのフラグ

  static {
    System.loadLibrary("spdfsmtx");
  }
  // NTのCreateMutexを行う。 CloseHandleはこのクラスのfinalizeまたはdestroyで行う
  protected static native int createMutex(String name);

  // NTのWaitForSingleObjectを行う
  protected static native boolean lockMutex(int handle, int timeOut);

  // NTの ReleaseMutex
  protected static native boolean unlockMutex(int handle);

  // NTの CloseHandle
  protected static native boolean destroyMutex(int handle);

  public Mutex(String name) {
    this.name = name;
  }

  // finalizeでCloseHandleを行わないと、余分なハンドルが残りつづけてしまう
  protected void finalize() {
    destroy();
  }

  // WaitForSingleObjectに成功しているかどうかのフラグを返す
  public boolean isLocked() {
    return locked;
  }

  public boolean lock(int timeOut) {
    boolean retVal = true;

    // JNIのCreateMutex相当
    // ハンドル未生成の場合はlock時に生成する
    if (mutexHandle == 0) {
      mutexHandle = createMutex(this.name);
    }

    // When the lock is already held, a second call returns true without waiting again; nested
    // locks are not counted, so one unlock releases them all.
    if (locked == true) {
    } // すでにlock済みの場合、ここでtrueなので
    else {
      // Mutexハンドルを渡してロックをかける
      retVal = lockMutex(mutexHandle, timeOut);
      if (retVal == true) {
        locked = true;
      }
    }

    return retVal;
  }

  // JNI コール時のAPI引数用ハンドル値取得
  int getMutexHandle() {
    return mutexHandle;
  }

  public boolean unlock() {

    // The flag is cleared before the native release, and the method returns true even when the
    // release fails; in that case destroy closes the handle, which forces a new one at the next
    // lock.
    locked = false;

    if (!unlockMutex(mutexHandle)) {
      // 解放できなかった場合、とりあえずデストラクタをコール
      destroy();
    }

    return true;
  }

  // destroy後に再び使う場合のために切替フラグを戻す
  public void destroy() {

    if (locked)
      unlock();

    if (mutexHandle != NO_HANDLE) {
      destroyMutex(mutexHandle);
      mutexHandle = NO_HANDLE;
    }
  }

}
