/*
 * Holds a chain of groups built back to front, since push inserts at the head, so the last group
 * pushed is rendered first. Stations are flattened in group order, and the state queries read
 * them, taking state from the first station. The text form, groups joined by " > ", also serves as
 * identity for equality, hashing and ordering.
 */
package com.evreto.controllers.oasis.model;

import com.google.common.collect.Lists;
import com.evreto.controllers.oasis.types.OutputState;
import com.evreto.controllers.oasis.types.StationState;

import java.util.List;

public class Sequence implements Comparable<Sequence> {
	private List<Group> sequence = Lists.newArrayList();

	public void push(Group group) {
		// Pushing A then B yields "B > A".
		sequence.add(0, group);
	}

	public List<Station> getStations() {
		List<Station> list = Lists.newArrayList();
		for (Group group : sequence) {
			list.addAll(group.getStations());
		}
		return list;
	}

	public boolean isRunning() {
		for (Station station : getStations()) {
			// Only an output opened by program counts; a manually opened one does not.
			if (station.getOutput().getState().isOpenedByProgram()) {
				return true;
			}
		}
		return false;
	}

	public StationState getState() {
		for (Station station : getStations()) {
			// Returns the first station's state; an empty sequence reports FINISHED.
			return station.getState();
		}
		return StationState.FINISHED;
	}

	public OutputState getIoState() {
		for (Station station : getStations()) {
			return station.getOutput().getState();
		}
		return OutputState.CLOSED;
	}

	/**
	 * Equality and hashCode both use the rendered text, so hash-based collections match
	 * equal sequences.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Sequence)) {
			return false;
		}
		return toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public int compareTo(Sequence other) {
		// Text order, consistent with equals since both compare toString.
		return toString().compareTo(other.toString());
	}

	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		int size = sequence.size();
		for (int i = 0; i < size; i++) {
			Group group = sequence.get(i);
			buff.append(group.toString());
			if (i + 1 < size) {
				buff.append(" > ");
			}
		}
		return buff.toString();
	}

	public String toHtmlString() {
		StringBuffer buff = new StringBuffer();
		int size = sequence.size();
		for (int i = 0; i < size; i++) {
			Group group = sequence.get(i);

			if (!group.isRunning()) {
				buff.append(group.toString());
			} else {
				// Only running groups are wrapped in bold blue markup; separators match toString.
				buff.append(String.format("<b><font color='blue'>%s</font></b>", group.toString()));
			}

			if (i + 1 < size) {
				buff.append(" > ");
			}
		}
		return buff.toString();
	}
}
