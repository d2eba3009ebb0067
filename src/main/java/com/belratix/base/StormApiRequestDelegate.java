package com.belratix.base;

/**
 * Receives the answer to one game server call, on the main thread.
 */
public interface StormApiRequestDelegate {
	void apiCalledWithResult(StormHashMap callResult);
}
