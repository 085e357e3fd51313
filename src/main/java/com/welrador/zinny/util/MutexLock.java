package com.welrador.zinny.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 한 번 열리는 잠금입니다. 다른 스레드가 {@link #unlock()} 할 때까지 {@link #lock()} 에서 기다리며, lock 보다 먼저 온
 * unlock 도 잃지 않습니다.
 */
public class MutexLock<T> {

	private final CountDownLatch latch = new CountDownLatch(1);
	private volatile T content;

	public static <T> MutexLock<T> createLock() {
		return new MutexLock<T>();
	}

	/**
	 * unlock 될 때까지 기다립니다.
	 */
	public void lock() {
		try {
			latch.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * unlock 될 때까지 최대 timeoutMs 동안 기다립니다.
	 * @return 시간 안에 unlock 되었는지 여부
	 */
	public boolean lock(long timeoutMs) {
		try {
			return latch.await(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	public void unlock() {
		latch.countDown();
	}

	public void unlock(T content) {
		this.content = content;
		latch.countDown();
	}

	public boolean isLock() {
		return latch.getCount() > 0;
	}

	public void setContent(T content) {
		this.content = content;
	}

	public T getContent() {
		return content;
	}
}
