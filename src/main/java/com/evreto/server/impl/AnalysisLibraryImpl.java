/*
 * Keeps seasons and seasoned groups in two concurrent maps keyed by id strings, filled only
 * through update and read back by findSeason, findSeasoned and id2display. Every other library
 * operation throws UnsupportedOperationException, and initialize and terminate do nothing, so the
 * maps keep their entries for the object's lifetime.
 */
package com.evreto.server.impl;

import com.evreto.commons.types.ID;
import com.evreto.server.core.AnalysisLibrary;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.FertRecipe;
import com.evreto.server.core.Identifiable;
import com.evreto.server.core.Season;
import com.evreto.server.core.Seasoned;
import com.evreto.server.core.data.NPK;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
 * Seasons and seasoned groups (crops, plots) in memory, by id.
 */
public class AnalysisLibraryImpl implements AnalysisLibrary {

	/**
	 * Keyed by the group id's toString form, which is the string that findSeasoned and id2display
	 * look up.
	 */
	private final Map<String, Seasoned> seasoned = Maps.newConcurrentMap();
	/**
	 * Keyed by the season's own id string as getId returns it.
	 */
	private final Map<String, Season> seasons = Maps.newConcurrentMap();

	@Override
	public void initialize() throws DreamException {
	}

	@Override
	public void terminate() throws DreamException {
	}

	@Override
	public void update(Identifiable obj) {
		// Season is tested first, so an object that is both a Season and a Seasoned is filed only
		// as a season; a later object with the same id replaces the earlier one.
		if (obj instanceof Season) {
			seasons.put(((Season) obj).getId(), (Season) obj);
		} else if (obj instanceof Seasoned) {
			seasoned.put(obj.getId().toString(), (Seasoned) obj);
		} else {
			// Any other type is refused with its class name; a null argument fails both tests and
			// ends here with a NullPointerException from getClass.
			throw new UnsupportedOperationException(obj.getClass().getName());
		}
	}

	@Override
	public Seasoned findSeasoned(String oid) {
		// Gives null for an id never passed to update; findSeason does the same on its own map.
		return seasoned.get(oid);
	}

	@Override
	public Season findSeason(String oid) {
		return seasons.get(oid);
	}

	/**
	 * A season or seasoned group shows by its name; any other id as it is.
	 */
	@Override
	public String id2display(String oid) {
		// Seasons are looked up first, so an id found in both maps shows the season's name.
		if (seasons.containsKey(oid)) {
			return seasons.get(oid).getName();
		}
		return seasoned.containsKey(oid) ? seasoned.get(oid).getName() : oid;
	}

	@Override
	public void cleanup() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void remove(String oid) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Seasoned addSeasoned(Seasoned s) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Seasoned> getSeasoned(ID sid) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeSeasoned(ID sid) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Season addSeason(ID sid, String tag, long start, long end) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Season> getSeasons(ID sid) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeSeason(ID sid, String tag) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeSeasons(ID sid) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<FertRecipe> getRecipies(ID sid) {
		throw new UnsupportedOperationException();
	}

	@Override
	public FertRecipe findRecipe(ID sid, long time) {
		throw new UnsupportedOperationException();
	}

	@Override
	public NPK getNPK(ID sid, long time, float amount) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getAttributeValue(String oid, String attr) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void replaceTarget(int oldSerial, int newSerial) {
		throw new UnsupportedOperationException();
	}

}
