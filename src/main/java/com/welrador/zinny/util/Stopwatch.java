package com.welrador.zinny.util;

/**
 * API 호출 시간을 잽니다.
 */
public class Stopwatch {

	private final String name;
	private final long startMs;
	private long stopMs = -1;

	private Stopwatch(String name) {
		this.name = name;
		this.startMs = System.currentTimeMillis();
	}

	public static Stopwatch start(String name) {
		return new Stopwatch(name);
	}

	public void stop() {
		stopMs = System.currentTimeMillis();
	}

	public String getName() {
		return name;
	}

	/**
	 * @return 시작부터 stop 까지, 아직 멈추지 않았으면 지금까지의 시간 (ms)
	 */
	public long getDurationMs() {
		long end = stopMs < 0 ? System.currentTimeMillis() : stopMs;
		return end - startMs;
	}
}
