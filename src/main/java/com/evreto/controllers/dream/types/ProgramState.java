/*
 * Maps program status codes, exchanged as IDD integers, to internal states and back, and answers
 * which operator actions and status groups apply to each state. fromIDD and toIDD are inverse
 * tables that have to be kept in step by hand. The predicates are separate switch tables over the
 * same constants, so a new constant needs a case in each or it drops into that table's default
 * branch. Most GenericState methods give fixed answers; the meaning that depends on the state
 * lives in the program-only predicates. Each result depends only on the constant it is called on.
 */
package com.evreto.controllers.dream.types;

import com.google.common.collect.Lists;
import com.evreto.server.core.GenericState;

import java.util.List;

/** ProgramState types. */
public enum ProgramState implements GenericState {
	/**
	 * Constant order only affects ordinal() and list(); wire codes come from explicit switches,
	 * because the codes skip 1 and jump from 15 to 0x21.
	 */
	NOT_READY,
	RUNNING_WITH_PROBLEMS,
	WAIT_PRESSURE,
	WAIT,
	FINISHED_WITH_PROBELMS,
	RUNNING,
	BETWEEN_CYCLES,
	FROZEN,
	WAIT_CONDITION,
	FINISHED_WITH_LEFT,
	SCHEDULED_TODAY,
	SCHEDULED,
	READY_CONDITION,
	FINISHED,
	INCOMPLETE,
	CYCLING_ERROR,
	RUNNING_BEFORE_RESET,
	WAITING_BEFORE_RESET;

	
	/** Converts IDD Values to our internal values. */
	public static ProgramState fromIDD(int value) {
		// Code 1 and anything outside 0, 2..15 and 0x21..0x23 fall to the default, e.g. 1 becomes
		// NOT_READY and toIDD then sends it back as 0, while 0x22 (34) becomes
		// RUNNING_BEFORE_RESET and returns as 0x22.
		switch (value) {
		case 0:
			return NOT_READY;
		case 2:
			return RUNNING_WITH_PROBLEMS;	
		case 3:
			return WAIT_PRESSURE;
		case 4:
			return WAIT;
		case 5:
			return FINISHED_WITH_PROBELMS;		
		case 6:
			return RUNNING;
		case 7:
			return BETWEEN_CYCLES;
		case 8:
			return FROZEN;	
		case 9:
			return WAIT_CONDITION;	
		case 10:
			return FINISHED_WITH_LEFT;	
		case 11:
			return SCHEDULED_TODAY;
		case 12:
			return SCHEDULED;	
		case 13:
			return READY_CONDITION;
		case 14:
			return FINISHED;	
		case 15:
			return INCOMPLETE;
		case 0x21:
			return CYCLING_ERROR;	
		case 0x22:
			return RUNNING_BEFORE_RESET;
		case 0x23:
			return WAITING_BEFORE_RESET;

			
		default:
			// return an un-active state, if received an unsupported state.
			return NOT_READY;
		}
	}
	
	@Override
	public int toIDD() {
		// Must stay the exact inverse of fromIDD for every constant; ordinal() can't stand in
		// because positions differ from codes, e.g. CYCLING_ERROR sits at position 15 but encodes
		// as 0x21.
		switch (this) {
		case NOT_READY:
			return 0;
		case RUNNING_WITH_PROBLEMS:
			return 2;
		case WAIT_PRESSURE:
			return 3;
		case WAIT:
			return 4;
		case FINISHED_WITH_PROBELMS:
			return 5;
		case RUNNING:
			return 6;
		case BETWEEN_CYCLES:
			return 7;
		case FROZEN:
			return 8;
		case WAIT_CONDITION:
			return 9;
		case FINISHED_WITH_LEFT:
			return 10;
		case SCHEDULED_TODAY:
			return 11;
		case SCHEDULED:
			return 12;
		case READY_CONDITION:
			return 13;
		case FINISHED:
			return 14;
		case INCOMPLETE:
			return 15;
		case CYCLING_ERROR:
			return 0x21;
		case RUNNING_BEFORE_RESET:
			return 0x22;
		case WAITING_BEFORE_RESET:
			return 0x23;
		// Reached only by a constant that has no case here, which would then encode as 0, the same
		// as NOT_READY.
		default:
			return 0;
		}
	}
	
	// True if the program is running, with or without problems.
	public boolean isRunning() {
		// Both states also answer true to isIrrigating and to canSkip.
		switch (this) {
		case RUNNING_WITH_PROBLEMS:
		case RUNNING:
			return true;

		default:
			return false;
		}
	}
	
	// True if there might be water flow out of station.
	public boolean isIrrigating() {
		// These seven states are exactly the ones where canStop is true; WAIT_PRESSURE, WAIT,
		// BETWEEN_CYCLES, WAIT_CONDITION and CYCLING_ERROR are also true in isWaiting, so the two
		// checks can both hold.
		switch (this) {
		case RUNNING_WITH_PROBLEMS:
		case WAIT_PRESSURE:
		case WAIT:
		case RUNNING:
		case BETWEEN_CYCLES:
		case WAIT_CONDITION:
		case CYCLING_ERROR:
			return true;
		default:
			return false;
		}
	}
	
	// True if there is no water flow and valves are closed.
	public boolean isWaiting() {
		// FROZEN is the only waiting state that is not also irrigating.
		switch (this) {
			case WAIT_PRESSURE:
			case WAIT:
			case BETWEEN_CYCLES:
			case FROZEN:
			case WAIT_CONDITION:
			case CYCLING_ERROR:
				return true;
	
			default:
				return false;
		}
	}
	
	// True if running state is between cycles.
	public boolean isCycling() {
		// Both states are also irrigating and waiting, and CYCLING_ERROR is also a problem state.
		switch (this) {
		case BETWEEN_CYCLES:
		case CYCLING_ERROR:
			return true;

		default:
			return false;
		}
	}
	
	// True if there is a problem or error.
	public boolean isProblem() {
		// isError returns false even for these states, so callers looking for program trouble have
		// to use this method.
		switch (this) {
		case RUNNING_WITH_PROBLEMS:
		case FINISHED_WITH_PROBELMS:
		case CYCLING_ERROR:
			return true;

		default:
			return false;
		}
	}
	
	// True if program can change its state from the current one to 'RUNNING'.
	public boolean canStart() {
		// Start and stop never overlap: each state true here is false in canStop and the reverse,
		// and NOT_READY and FROZEN are false in both, so neither action is offered for them.
		switch (this) {
		case NOT_READY:
			return false;
		case RUNNING_WITH_PROBLEMS:
			return false;
		case WAIT_PRESSURE:
			return false;
		case WAIT:
			return false;
		case FINISHED_WITH_PROBELMS:
			return true;
		case RUNNING:
			return false;
		case BETWEEN_CYCLES:
			return false;
		case FROZEN:
			return false;
		case WAIT_CONDITION:
			return false;
		case FINISHED_WITH_LEFT:
			return true;
		case SCHEDULED_TODAY:
			return true;
		case SCHEDULED:
			return true;
		case READY_CONDITION:
			return true;
		case FINISHED:
			return true;
		case INCOMPLETE:
			return true;
		case CYCLING_ERROR:
			return false;
		case RUNNING_BEFORE_RESET:
			return true;
		case WAITING_BEFORE_RESET:
			return true;		
		default:
			return false;
		}
	}
	
	// True if can change current state to STOP.
	public boolean canStop() {
		// True for exactly the seven states where isIrrigating is true.
		switch (this) {
		case NOT_READY:
			return false;
		case RUNNING_WITH_PROBLEMS:
			return true;
		case WAIT_PRESSURE:
			return true;
		case WAIT:
			return true;
		case FINISHED_WITH_PROBELMS:
			return false;
		case RUNNING:
			return true;
		case BETWEEN_CYCLES:
			return true;
		case FROZEN:
			return false;
		case WAIT_CONDITION:
			return true;
		case FINISHED_WITH_LEFT:
			return false;
		case SCHEDULED_TODAY:
			return false;
		case SCHEDULED:
			return false;
		case READY_CONDITION:
			return false;
		case FINISHED:
			return false;
		case INCOMPLETE:
			return false;
		case CYCLING_ERROR:
			return true;
		case RUNNING_BEFORE_RESET:
			return false;
		case WAITING_BEFORE_RESET:
			return false;
		default:
			return false;
		}
	}
	
	// True if state is running and can jump to next station.
	public boolean canSkip() {
		// True only for the two states where isRunning is true; waiting states inside a run, such
		// as WAIT or BETWEEN_CYCLES, can't skip.
		switch (this) {
		case NOT_READY:
			return false;
		case RUNNING_WITH_PROBLEMS:
			return true;
		case WAIT_PRESSURE:
			return false;
		case WAIT:
			return false;
		case FINISHED_WITH_PROBELMS:
			return false;
		case RUNNING:
			return true;
		case BETWEEN_CYCLES:
			return false;
		case FROZEN:
			return false;
		case WAIT_CONDITION:
			return false;
		case FINISHED_WITH_LEFT:
			return false;
		case SCHEDULED_TODAY:
			return false;
		case SCHEDULED:
			return false;
		case READY_CONDITION:
			return false;
		case FINISHED:
			return false;
		case INCOMPLETE:
			return false;
		case CYCLING_ERROR:
			return false;
		case RUNNING_BEFORE_RESET:
			return false;
		case WAITING_BEFORE_RESET:
			return false;
		default:
			return false;
		}
	}
	
	// True if the program can be frozen from the current state.
	public boolean canFreeze() {
		// True for every state except NOT_READY and FROZEN; canUnFreeze is true only for FROZEN,
		// so each state other than NOT_READY allows exactly one of freeze or unfreeze.
		switch (this) {
		case NOT_READY:
			return false;
		case RUNNING_WITH_PROBLEMS:
			return true;
		case WAIT_PRESSURE:
			return true;
		case WAIT:
			return true;
		case FINISHED_WITH_PROBELMS:
			return true;
		case RUNNING:
			return true;
		case BETWEEN_CYCLES:
			return true;
		case FROZEN:
			return false;
		case WAIT_CONDITION:
			return true;
		case FINISHED_WITH_LEFT:
			return true;
		case SCHEDULED_TODAY:
			return true;
		case SCHEDULED:
			return true;
		case READY_CONDITION:
			return true;
		case FINISHED:
			return true;
		case INCOMPLETE:
			return true;
		case CYCLING_ERROR:
			return true;
		case RUNNING_BEFORE_RESET:
			return true;
		case WAITING_BEFORE_RESET:
			return true;
		default:
			return false;
		}
	}
	
	// True if the program can be unfrozen from the current state.
	public boolean canUnFreeze() {
		switch (this) {
		case NOT_READY:
			return false;
		case RUNNING_WITH_PROBLEMS:
			return false;
		case WAIT_PRESSURE:
			return false;
		case WAIT:
			return false;
		case FINISHED_WITH_PROBELMS:
			return false;
		case RUNNING:
			return false;
		case BETWEEN_CYCLES:
			return false;
		case FROZEN:
			return true;
		case WAIT_CONDITION:
			return false;
		case FINISHED_WITH_LEFT:
			return false;
		case SCHEDULED_TODAY:
			return false;
		case SCHEDULED:
			return false;
		case READY_CONDITION:
			return false;
		case FINISHED:
			return false;
		case INCOMPLETE:
			return false;
		case CYCLING_ERROR:
			return false;
		case RUNNING_BEFORE_RESET:
			return false;
		case WAITING_BEFORE_RESET:
			return false;
		default:
			return false;
		}
	}
	
	// True if the program can be completed from the current state.
	public boolean canCompletion() {
		// Does not look at the state, so even NOT_READY and FROZEN report true.
		return true;
	}
	
	/**
	 * The GenericState overrides below give fixed answers except isEnabled; no program state
	 * reports open, close, connection or error here.
	 */
	@Override
	public boolean canClose() {
		return  false;
	}

	@Override
	public boolean canOpen() {
		return false;
	}

	@Override
	public boolean isConnected() {
		return false;
	}

	/**
	 * Only FROZEN is disabled; NOT_READY and all finished states still report enabled.
	 */
	@Override
	public boolean isEnabled() {
		// A frozen program counts as disabled.
		return this != FROZEN; 
	}

	@Override
	public boolean isError() {
		return false;
	}

	@Override
	public boolean isOpened() {
		return false;
	}

	/**
	 * Builds a new list on each call, holding all 18 constants in declaration order; the receiver
	 * only picks the enum, so any constant returns the same contents.
	 */
	@Override
	public List<GenericState> list() {
		List<GenericState> stateList = Lists.newArrayList();
		for (GenericState state : ProgramState.values()) {
			stateList.add(state);
		}

		return stateList;
	}
}
