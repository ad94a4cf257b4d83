/*
 * Declares per-ID Seasoned items, seasons and FertRecipe entries, plus object maintenance (remove,
 * update, cleanup, attribute lookup) and replaceTarget taking old and new int serials.
 */
package com.evreto.server.core;

import com.evreto.commons.types.ID;
import com.evreto.server.core.data.NPK;

import java.util.List;

public interface AnalysisLibrary extends Initializable {

	public abstract void cleanup();
	
	public abstract void remove(String oid);
	
	public abstract void update(Identifiable obj);
	
	public abstract Seasoned addSeasoned(Seasoned s);
	
	public abstract List<Seasoned> getSeasoned(ID sid);
	
	public abstract Seasoned findSeasoned(String oid);
	
	public abstract void removeSeasoned(ID sid);
	
	/**
	 * A season is added with a tag and a start/end pair, and removeSeason identifies one by the
	 * same ID and tag.
	 */
	public abstract Season addSeason(ID sid, String tag, long start, long end);

	public abstract List<Season> getSeasons(ID sid);

	public abstract Season findSeason(String oid);

	public abstract void removeSeason(ID sid, String tag);

	public abstract void removeSeasons(ID sid);

	public abstract List<FertRecipe> getRecipies(ID sid);

	public abstract FertRecipe findRecipe(ID sid, long time);

	/**
	 * Takes an ID, a time and a float amount; findRecipe takes the same ID and time.
	 */
	public abstract NPK getNPK(ID sid, long time, float amount);

	public abstract String id2display(String oid);

	public abstract Object getAttributeValue(String oid, String attr);
	
	public abstract void replaceTarget(int oldSerial, int newSerial);
}
