/*
 * Checks that every PluginState converts to its IDD code and back to the same state.
 */
package com.evreto.controllers.dream.types;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PluginStateTest {

	@Test
	public void everyStateRoundTripsThroughItsIddCode() {
		for (PluginState state : PluginState.values()) {
			assertEquals(state, PluginState.fromIDD(state.toIDD()));
		}
	}
}
