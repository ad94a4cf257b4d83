/*
 * Models a filter site as a device object whose settings and runtime values live in indexed image
 * fields, with typed getters and setters for each index. It also holds object links: a list of
 * filter slots sized from field 100 by setFields, an optional dp sensor and downstream valve, and
 * the lines it serves. The central flag decides how position, path, location and display text are
 * derived: central sites use their own position, local sites use their first line. State field 112
 * drives getCurrentFilter and, when updated, pulses a flushing state event. save writes these
 * values and links to a JSON bag.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.StateType;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.types.FilterSiteMode;
import com.evreto.controllers.dream.types.FilterSiteState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.events.DeviceStateEvent;
import com.evreto.server.core.events.Events;
import com.evreto.server.core.events.StateUpdateEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FilterSite extends DeviceObject {

	/**
	 * Defaults to central; setLine overwrites it on each non-null line, so the last call decides
	 * the kind.
	 */
	private boolean central = true;

	// Position is used for central sites, otherwise the first line's position
	private int position = 0;
	/**
	 * Lines attached through setLine, kept without duplicates in the order added; the first one
	 * supplies position, path, location and display text for a local site.
	 */
	private List<Line> lines = Lists.newArrayList();

	// Associative references
	private List<Filter> filters = Lists.newArrayList();
	private DpSensor dpSensor;
	private DownstreamValve downstreamValve;
	// end associative refs

	public FilterSite(ID id) {
		super(id);
	}

	@Override
	public boolean isSite() {
		return true;
	}

	@Override
	public boolean isSettings(int index) {
		// Planned and remaining times are runtime values, not settings
		switch (index) {
			case 105:
			case 106:
			case 107:
			case 108:
			case 113:
			case 114:
			case 115:
			case 121:
				 return false;
			default:
				 // Every other index is left to the base class to classify.
				 return super.isSettings(index);
		}
	}

	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);

		// The sid is rebuilt from the IDD index, e.g. index 3 gives FILTERSITE3.
		id.setSid("FILTERSITE"+id.getIddIndex());
		// The slot list is replaced by getNofFilters() null entries, so filters linked before this
		// call are dropped and must be set again through setFilter; with field 100 at 4 the list
		// holds four nulls.
		filters = Lists.newArrayList();
		filters.addAll(Arrays.asList(new Filter[getNofFilters()]));
	}

	@Override
	public Collection<ID> getAssociatedLines() {
		// Ids follow the order in which lines were added.
		List<ID> ids = Lists.newArrayList();
		for ( Line line : lines ) {
			ids.add(line.getId());
		}
		return ids;
	}

	@Override
	public int getPosition() {
		if ( central ) {
			return position;
		}
		// A local site with no line reports -1.
		return lines.isEmpty() ? -1 : lines.get(0).getPosition() ;
	}

	@Override
	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public DeviceObject getLocation() {
		// Central sites have no location; a local site is located on its first line and expects at
		// least one to be present.
		return isCentral() ? null : lines.get(0);
	}

	@Override
	public void remove() {
		// References are cleared only where they point at this site, so links to other sites
		// survive, and this happens before the base removal runs.
		for ( Line line : lines ) {
			if ( this.equals(line.getCentralFilterSite()) ) line.setCentralFilterSite(null);
			if ( this.equals(line.getLocalFilterSite()) ) line.setLocalFilterSite(null);
		}
		super.remove();
	}

	@Override
	public JsonBag save(PassFilter filter) {
		// A filter that rejects this site yields an empty bag rather than a partial one; a null
		// filter saves everything.
		if ( filter != null && ! filter.auth(this) ) {
			return new JsonBag();
		}
		// Saved by position below, -1 when the site is not flushing or the stored index is out of
		// range.
		Filter currentFilter = getCurrentFilter();
		JsonBag bag = super.save(filter)
			.append("mode", Long.valueOf(getMode().toIDD()))
			.append("dpDelay", getDpDelay())
			.append("maxLoops", getMaxLoops())
			.append("intervalPlanned", getIntervalPlanned())
			.append("intervalLeft", getIntervalLeft())
			.append("flushTime", getFlushTimePlanned())
			.append("flushLeft", getFlushTimeLeft())
			.append("pauseTime", getPausePlanned())
			.append("pauseLeft", getPauseLeft())
			.append("predwellTime", getPreDwellPlanned())
			.append("predwellLeft", getPreDwellLeft())
			.append("firstFilterTime", getSpecialTime())
			.append("betweenVolume", getBetweenVolume())
			.append("accTime", getAccumulationByTime())
			.append("accDP", getAccumulationByDp())
			.append("dpLoopsCount", getDpCounter())
			.append("currentFilter", currentFilter != null ? currentFilter.getPosition() : -1)
			.append("dpSensor", dpSensor)
			.append("dsValve", downstreamValve)
			.append("filters", filters);
		return bag;
	}

	@Override
	public String getPath(Object ... args) {
		// Central sites get an indexed path, e.g. position 2 gives filterSites[2]; a local site
		// nests under its first line's path.
		return central ? String.format("filterSites[%d]", getPosition()) : String.format("%s.filterSite", lines.get(0).getPath());
	}

	public GenericState getGenericState() {
		return getState();
	}

	public List<DeviceObject> getOutputs() {
		List<DeviceObject> list = Lists.newArrayList();
		// Null filter slots are copied too, so callers may see null entries; the downstream valve
		// is appended last and only when set.
		list.addAll(filters);
		if ( downstreamValve != null ) list.add(downstreamValve);
		return list;
	}

	public List<Filter> getFilters() {
		return filters;
	}

    public List<ID> getFilterIDs() {
        List<ID> ret = new ArrayList<ID>();
        // A filter slot not yet filled is null and is skipped.
        for ( Filter filter : filters ) {
            if ( filter != null ) ret.add(filter.getId());
        }
        return ret;
    }

	public Filter getFilter(int position) {
		// Out-of-range positions give null, as does a slot that has not been filled.
		if ( position >= 0 && position < filters.size() ) {
			return filters.get(position);
		}
		return null;
	}

	public void setFilter(Filter filter) {
		// The filter's own position picks the slot, bounded by field 100 rather than by the list
		// size; a filter outside that range is ignored and not linked back.
		int position = filter.getPosition();
		if ( position >= 0 & position < getNofFilters() ) {
			filters.set(position, filter);
			filter.setFilterSite(this);
		}
	}

	public DpSensor getDpSensor() {
		return dpSensor;
	}

	public void setDpSensor(DpSensor sensor) {
		// Links both ways, then mirrors the sensor's IDD index into field 120, writing 0 when the
		// sensor is cleared; without that field only the object link changes.
		this.dpSensor = sensor;
		if ( dpSensor != null ) dpSensor.setSite(this);
		ImageField field = fields.getField(120);
		if ( field != null ) field.setValue(( dpSensor != null ) ? dpSensor.getId().getIddIndex() : 0);
	}

	public void setDownstreamValve(DownstreamValve valve) {
		// Same pattern as setDpSensor, with field 119 holding the valve's IDD index, or 0 when
		// cleared.
		downstreamValve = valve;
		if ( downstreamValve != null ) downstreamValve.setFilterSite(this);
		ImageField field = fields.getField(119);
		if ( field != null ) field.setValue(( downstreamValve != null ) ? downstreamValve.getId().getIddIndex() : 0);
	}

	public DownstreamValve getDownstreamValve() {
		return downstreamValve;
	}

	public List<Line> getLines() {
		return lines;
	}

	public void setLine( Line line, boolean central ) {
		// A null line changes nothing; otherwise the central flag follows the argument even when
		// the line is already listed.
		if ( line != null ) {
			this.central = central;
			if ( ! lines.contains(line) ) {
				lines.add(line);
			}
		}
	}

	public String getName() {
		return getStringValue(111);
	}

	public void setName(String name) {
		setFieldValue(111, name);
	}

	public ImageField getNameField() {
		return fields.getField(111);
	}

	public void generateName() {
		if ( central ) {
			// Names are 1-based, so central position 0 becomes Central filter site 1.
			setName(String.format("Central filter site %d", getPosition()+1 ));
		} else {
			setName(String.format("Local filter site %d", lines.isEmpty() ? "Line ?" : lines.get(0).getPosition()+1 ));
		}
	}

	public String getDisplayString() {
		if ( central ) {
			// Uses the stored position directly, shown 1-based; local sites defer to their first
			// line's display string, or Line ? when there is none.
			return String.format("Central %d", position+1);
		} else {
			return lines.isEmpty() ? "Line ?" : lines.get(0).getDisplayString();
		}
	}

	@Override
	public boolean setUserValueAt(int index, int pos, String value) {
		// Planned and remaining times are parsed as longs and routed through their typed setters,
		// so the remaining-time ones also call FieldNotifier; any failure, a bad number included,
		// surfaces as IllegalArgumentException.
		try {
			switch (index) {
				case 105:
					 return setIntervalPlanned(Long.parseLong(value));
				case 106:
					 return setFlushTimePlanned(Long.parseLong(value));
				case 107:
					 return setPausePlanned(Long.parseLong(value));
				case 113:
					 return setIntervalLeft(Long.parseLong(value));
				case 114:
					 return setFlushTimeLeft(Long.parseLong(value));
				case 115:
				     return setPauseLeft(Long.parseLong(value));
				default:
					 return super.setUserValueAt(index, pos, value);
			}
		} catch (Throwable t) {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public Object getUserValueAt(int index, int pos, String dlft) {
		ImageField field = fields.getField(index);
		if ( field == null ) {
			// A missing field returns the caller's default.
			return dlft;
		}
		switch (index) {
			case 118:
				// Answered through getCurrentFilter, so it reads -1 whenever the site is not
				// flushing, whatever value is stored.
				Filter currentFilter = getCurrentFilter();
				return (currentFilter != null) ? currentFilter.getPosition() : -1;
			default:
				return field.getUserValueAt(pos);
		}
	}

	///////////////////////////////////////////
	// Direct mappings
	///////////////////////////////////////////
	public boolean isCentral() {
		return central;
	}

	public int getNofFilters() {
		return getIntValue(100);
	}

	public void setNofFilters(int nof) {
		ImageField field = fields.getField(100);
		if ( field != null ) field.setValue(nof);
		// Grows the slot list with null entries to match, e.g. going from 2 to 5 adds three nulls;
		// a smaller count leaves the existing slots in place.
		if ( nof > filters.size() ) {
			filters.addAll(Arrays.asList(new Filter[nof-filters.size()]));
		}
	}

	public FilterSiteMode getMode() {
		return FilterSiteMode.fromIDD(getIntValue(102));
	}

	public boolean setMode(FilterSiteMode mode) {
		return setFieldValue(102, mode.toIDD());
	}

	public long getDpDelay() {
		return getIntValue(103);
	}

	public boolean setDpDelay(long value) {
		return setFieldValue(103, value);
	}

	public long getMaxLoops() {
		return getIntValue(104);
	}

	public boolean setMaxLoops(long value) {
		return setFieldValue(104, value);
	}

	public long getIntervalPlanned() {
		return getIntValue(105);
	}

	public boolean setIntervalPlanned(long value) {
		return setFieldValue(105, value);
	}

	public long getIntervalLeft() {
		return getIntValue(113);
	}

	public boolean setIntervalLeft(long value) {
		// True when the field exists and took the value.
		return setIntervalLeft(value, false) != null ;
	}

	/**
	 * Writes the remaining interval and notifies listeners only when the field exists and accepts
	 * the value; null marks either failure. With clone set, the caller gets a copy instead of the
	 * live field.
	 */
	public ImageField setIntervalLeft(long value, boolean clone) {
		ImageField field = fields.getField(113);
		if ( field == null ) return null;
		if ( ! field.setValue(value) ) {
			return null;
		}
		FieldNotifier.notify(field);
		return clone ? field.clone() : field ;
	}

	public long getFlushTimePlanned() {
		return getIntValue(106);
	}

	public boolean setFlushTimePlanned(long value) {
		return setFieldValue(106, value);
	}

	public long getFlushTimeLeft() {
		return getIntValue(114);
	}

	public boolean setFlushTimeLeft(long value) {
		return setFlushTimeLeft(value, false) != null ;
	}

	/**
	 * Same pattern as setIntervalLeft, for the remaining flush time in field 114.
	 */
	public ImageField setFlushTimeLeft(long value, boolean clone) {
		ImageField field = fields.getField(114);
		if ( field == null ) return null;
		if ( ! field.setValue(value) ) {
			return null;
		}
		FieldNotifier.notify(field);
		return clone ? field.clone() : field ;
	}

	public long getPausePlanned() {
		return getIntValue(107);
	}

	public boolean setPausePlanned(long value) {
		return setFieldValue(107, value);
	}

	public long getPauseLeft() {
		return getIntValue(115);
	}

	public boolean setPauseLeft(long value) {
		return setPauseLeft(value, false) != null ;
	}

	/**
	 * Same pattern as setIntervalLeft, for the remaining pause in field 115.
	 */
	public ImageField setPauseLeft(long value, boolean clone) {
		ImageField field = fields.getField(115);
		if ( field == null ) return null;
		if ( ! field.setValue(value) ) {
			return null;
		}
		FieldNotifier.notify(field);
		return clone ? field.clone() : field ;
	}

	public long getPreDwellPlanned() {
		return getIntValue(108);
	}

	public boolean setPreDwellPlanned(long value) {
		return setFieldValue(108, value);
	}

	public long getPreDwellLeft() {
		return getIntValue(121);
	}

	public boolean setPreDwellLeft(long value) {
		return setPreDwellLeft(value, false) != null ;
	}

	/**
	 * Same pattern as setIntervalLeft, for the remaining pre-dwell time in field 121.
	 */
	public ImageField setPreDwellLeft(long value, boolean clone) {
		ImageField field = fields.getField(121);
		if ( field == null ) return null;
		if ( ! field.setValue(value) ) {
			return null;
		}
		FieldNotifier.notify(field);
		return clone ? field.clone() : field ;
	}

	public long getSpecialTime() {
		return getIntValue(109);
	}

	public boolean setSpecialTime(long value) {
		return setFieldValue(109, value);
	}

	public long getBetweenVolume() {
		return getIntValue(110);
	}

	public boolean setBetweenVolume(long value) {
		return setFieldValue(110, value);
	}

	public void resetState() {
		ImageField field = fields.getField(112);
		// Puts field 112 back to CLOSED without calling FieldNotifier; nothing happens when the
		// field is absent.
		if ( field != null ) field.setValue(FilterSiteState.CLOSED.toIDD());
	}

	@Override
	public void postProcessUpdate(StateUpdateEvent update) throws DreamException {
		// Only a change to state field 112 raises an event, sent as a flushing device state; other
		// indices pass silently.
		switch ( update.getFieldIndex() ) {
			case 112:
				 Events.pulse(new DeviceStateEvent(id, StateType.FLUSHING));
				 break;
		}
	}

	public FilterSiteState getState() {
		return FilterSiteState.fromIDD(getIntValue(112));
	}

	public boolean isFlushing() {
		return getState().isFlushing();
	}

	public long getAccumulationByTime() {
		return getIntValue(116);
	}

	public boolean setAccumulationByTime(long value) {
		return setFieldValue(116, value);
	}

	public long getAccumulationByDp() {
		return getIntValue(117);
	}

	public boolean setAccumulationByDp(long value) {
		return setFieldValue(117, value);
	}

	public long getDpCounter() {
		return getIntValue(122);
	}

	public Filter getCurrentFilter() {
		// Only a flushing site has a current filter. Null is returned otherwise, or when field 118
		// is missing or its index falls outside the slots; the slot itself may also be null.
		if ( ! isFlushing() ) return null;
		ImageField field = fields.getField(118);
		if ( field == null ) return null;
		int filterIndex = field.getIntValue();
		if ( filters.isEmpty() || filterIndex < 0 || filterIndex >= filters.size() ) {
			return null;
		}
		return filters.get(filterIndex);
	}

	@Override
	public Collection<ID> getChildren(ObjectType type) {
		// The type argument is not consulted: filters come first, then the sensor and the valve
		// when they are set.
		List<ID> ids = Lists.newArrayList();
		// Filter slots that are still null are left out.
		ids.addAll(getFilterIDs());
		if ( dpSensor != null ) ids.add(dpSensor.getId());
		if ( downstreamValve != null ) ids.add(downstreamValve.getId());
		return ids;
	}

}
