/*
 * Checks DataRetentionPolicy presets and per-type limits. Strict keeps one day, each later preset
 * keeps at least as long as the one before, and full reaches each type's cap. setRetention clamps
 * days to the cap and drops zero, and PROGRAM_LOG reads 0 even after 5 is set.
 */
package com.evreto.server.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evreto.controllers.dream.types.ObservationType;

import java.util.EnumSet;
import java.util.Set;

import org.junit.Test;

public class DataRetentionPolicyTest {

	/**
	 * The types every preset keeps, and exactly the key set of each preset's retention map.
	 */
	private static final Set<ObservationType> KEPT = EnumSet.of(ObservationType.SYSTEM_EVENT, ObservationType.ANALOG,
			ObservationType.DIGITAL, ObservationType.WATER_ACC, ObservationType.WATER_TIME_ACC, ObservationType.FERT_ACC,
			ObservationType.RAD_ACC, ObservationType.COMM_RROR);

	@Test
	public void presetsGoFromNoneUpToTheCaps() {
		DataRetentionPolicy[] presets = { DataRetentionPolicy.strict(), DataRetentionPolicy.compact(),
				DataRetentionPolicy.normal(), DataRetentionPolicy.full() };
		for (ObservationType type : KEPT) {
			assertEquals(type.name(), 1, presets[0].getRetention(type));
			for (int i = 1; i < presets.length; i++) {
				assertTrue(type.name(), presets[i].getRetention(type) >= presets[i - 1].getRetention(type));
			}
			// For each kept type, the full preset equals the cap that getMaxDays gives.
			assertEquals(type.name(), presets[3].getMaxDays(type), presets[3].getRetention(type));
		}
		for (DataRetentionPolicy preset : presets) {
			assertEquals(KEPT, preset.getRetention().keySet());
			assertFalse(preset.isNone());
		}
		assertTrue(DataRetentionPolicy.none().isNone());
	}

	@Test
	public void clampsToTheTypeCapAndDropsNonPositiveDays() {
		DataRetentionPolicy policy = DataRetentionPolicy.normal();
		policy.setRetention(ObservationType.DIGITAL, 365);
		policy.setRetention(ObservationType.ANALOG, 0);
		policy.setRetention(ObservationType.PROGRAM_LOG, 5);

		assertEquals(90, policy.getRetention(ObservationType.DIGITAL));
		assertFalse(policy.getRetention().containsKey(ObservationType.ANALOG));
		assertEquals(0, policy.getRetention(ObservationType.PROGRAM_LOG));
		// DIGITAL was clamped from 365 to its cap of 90, so the removal time is now minus 90 days,
		// with one second allowed for drift.
		long cutoff = System.currentTimeMillis() - 90 * 24 * 3600000L;
		assertEquals(cutoff, policy.getRemoveTime(ObservationType.DIGITAL), 1000);
	}
}
