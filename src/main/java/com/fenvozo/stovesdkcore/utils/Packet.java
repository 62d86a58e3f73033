package com.fenvozo.stovesdkcore.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Request ids: a counter that starts at the load time in ms, so ids are unique within the process
 * (safe from any thread) and do not repeat those of an earlier start.
 */
public class Packet {

	private static final AtomicLong SEQUENCE = new AtomicLong(System.currentTimeMillis());

	public static String nextID() {
		return String.valueOf(SEQUENCE.incrementAndGet());
	}
}
