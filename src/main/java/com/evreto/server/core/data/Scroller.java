/*
 * Receives values one at a time through process and exposes a result list.
 */
package com.evreto.server.core.data;

import java.util.List;

public interface Scroller<T> {
	boolean process(T value);
	List<T> getResult();
}
