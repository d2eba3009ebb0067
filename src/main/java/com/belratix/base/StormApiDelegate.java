package com.belratix.base;

/**
 * Told of every game server answer: willReceiveResult before the caller's request delegate gets
 * it, didReceiveResult after.
 */
public interface StormApiDelegate {
	void willReceiveResult(StormHashMap callResult);

	void didReceiveResult(StormHashMap callResult);
}
