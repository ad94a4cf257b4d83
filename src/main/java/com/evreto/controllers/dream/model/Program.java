/*
 * Models one irrigation program of a device as a set of indexed image fields plus an ordered list
 * of sequence units, each holding sequence valves with their own fields. Program fields use
 * container 32 signatures and valve fields container 33, shaped "32:<program>.33:<valve>.<index>".
 * The valve part is the valve's flat position across all units, and setField, handleStateUpdate,
 * getPath and reindex all rely on that position. Most setters write a field and then announce it
 * through FieldNotifier. Schedule fields (start times, days cycle, run list) feed willRunOn and
 * getPlannedRuns, and updateSequenceField rewrites the textual sequence field whenever the unit
 * list is replaced or cleared.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DosageType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ScheduleType;
import com.evreto.commons.types.StateType;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.dream.idd.ImageHelper;
import com.evreto.controllers.dream.types.CyclingMode;
import com.evreto.controllers.dream.types.Modification;
import com.evreto.controllers.dream.types.ProgramActivationType;
import com.evreto.controllers.dream.types.ProgramState;
import com.evreto.controllers.dream.types.ScheduleAction;
import com.evreto.controllers.dream.types.StartReason;
import com.evreto.controllers.dream.types.StopReason;
import com.evreto.controllers.dream.types.WaitReason;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.ImageFieldsFilter;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.data.ProgramLog;
import com.evreto.server.core.events.DeviceStateEvent;
import com.evreto.server.core.events.Events;
import com.evreto.server.core.events.StateUpdateEvent;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.springframework.util.StringUtils;

@SuppressWarnings("serial")
public class Program extends DeviceObject implements Serializable, Editable {

	/**
	 * Association of valve-duration-dosage to irrigation-unit. Order is 
	 * important.
	 */
	private List<SequenceUnit> sequence;

	/**
	 * Derives the short id from the IDD index, so index 4 gives "P4", and starts with an empty
	 * sequence; the field set comes from the DeviceObject base.
	 */
	public Program( ID id ) {
		super(id);
		id.setSid("P" + id.getIddIndex());
		this.sequence = new ArrayList<SequenceUnit>();
	}

	/**
	 * If new id is the same, field signatures are cloned. Otherwise new 
	 * signatures are created based on the new index.
	 */
	public Program duplicate(ID newID) {
		//create a clone of the program
		Program clone = new Program(newID);
		// The copy gets the same device, a clone of the field set and a new list holding each
		// unit's clone(); setSequence then refreshes the copy's sequence field.
		clone.setDevice(device);
		clone.fields = getFields().clone();
		List<SequenceUnit> cloneSequence = Lists.newArrayList();
		for (SequenceUnit unit : sequence) {
			cloneSequence.add(unit.clone());
		}
		clone.setSequence(cloneSequence);

		// With an unchanged id the cloned signatures already carry this program index, so no
		// rewrite is needed.
		if (id.equals(newID))
			return clone;

		//signature replacement
		String oldPattern = "32:" + id.getIddIndex();
		// Rewrites the program part of every signature, in program fields and in each sequence
		// valve's fields: moving from index 2 to 5 turns "32:2.33:0.7" into "32:5.33:0.7".
		String newPattern = "32:" + newID.getIddIndex();
		for ( ImageField field : clone.fields.values() ) {
			String signature = field.getSignature();
			signature = StringUtils.replace(signature, oldPattern, newPattern);
			field.setSignature(signature);   
		}
		for (SequenceUnit unit : clone.sequence) {
			for (SequenceValve svalve : unit.getValves()) {
				for ( ImageField field : svalve.getFields().values() ) {
					String signature = field.getSignature();
					signature = StringUtils.replace(signature, oldPattern, newPattern);
					field.setSignature(signature);   
				}
			}
		}
		return clone;
	}

	public void clearFilteredFields(ImageFieldsFilter filter) {
		// A null filter clears nothing. Only fields that hold a value are tested, taken from the
		// program and from its sequence valves, and each cleared field is announced.
		if (filter == null)
			return;

		for ( ImageField field : getFields(false) ) {
			if ( filter.accept(field) ) {
				field.clear();
				FieldNotifier.notify( field );   
			}
		}
	}

	@Override
	public void setFields(Collection<ImageField> collection) {
		for (ImageField field : collection) {
			setField(field);
		}
	}

	@Override
	public void setField(ImageField field) {
		// Container 32 fields belong to the program itself; container 33 fields are routed to a
		// sequence valve, and fields of any other container are ignored.
		if (field.getContainer() == 32) {
			fields.setField( field );
		} 
		else if (field.getContainer() == 33) {
			// A valve signature must split into three dot-separated parts; the middle part
			// "33:<v>" gives the flat valve position, so "32:4.33:2.7" targets the third sequence
			// valve. Malformed or unmatched signatures are dropped without error.
			String[] parts = StringUtils.tokenizeToStringArray(field.getSignature(), ".");
			if (parts.length != 3)
				return;  //invalid signature

			int valveIndex  = Integer.parseInt( StringUtils.split(parts[1], ":") [1] );
			SequenceValve svalve = getSequenceValve(valveIndex);
			if (svalve == null)
				return; //valve is not found

			svalve.getFields().setField(field);
		}
	}

	@Override
	public boolean isSettings( int index ) {
		// No field index of a program is treated as a settings field.
		return false;
	} 

	@Override
	public String getName()	 {
		return getStringValue( 120 );
	}

	@Override
	public void setName(String name)	{
		// A null name falls back to the display string, so the name field is never written as
		// null.
		setFieldValue( 120, name != null ? name : getDisplayString() );
	}

	@Override
	public GenericState getGenericState()	{
		return getState();
	}

	@Override
	public Collection<ID> getAssociatedLines() {
		// The tree set removes lines shared by several valves and keeps the result ordered by ID.
		Set<ID> set = Sets.newTreeSet();
		for (SequenceValve sv : getSequenceValves() )
			set.addAll( sv.getValve().getAssociatedLines() );
		return set;
	}

	@Override
	public void validate()	{
		// Throws IllegalArgumentException on the first participating valve the device image cannot
		// resolve; returns normally when all resolve or the sequence is empty.
		DeviceImage image = device.getImage();
		for ( ID vid : getParticipatingValves() ) {
			Object object = image.getObject(vid);
			if (object == null)
				throw new IllegalArgumentException("participating valve is absent in image");
		}
	} 

	@Override
	public boolean isUsed() {
		// A program counts as used only when its sequence renders to a non-empty string.
		return !getSequenceString().isEmpty();
	}

	public int getPriority() {
		return getIntValue( 100 );
	}

	public boolean setPriority( int priority )	{
		return setFieldValue( 100, priority );
	}

	public ProgramState getState() {
		return ProgramState.fromIDD( getIntValue( 115 ) );
	}

	public void setState( ProgramState state ) {
		// A missing field makes this a no-op; otherwise the IDD code is written and announced. The
		// start-reason, stop-reason and last-run-state setters follow the same pattern.
		ImageField field = fields.getField( 115 );
		if (field == null)
			return;

		field.setValue( state.toIDD() );
		FieldNotifier.notify( field );
	}

	@Override
	public void resetState() {
		// Puts the program back to NOT_READY before resetting every sequence valve's own state.
		setState( ProgramState.NOT_READY );
		for (SequenceValve svalve : getSequenceValves() )
			svalve.resetState();
	}

	public StartReason getStartReason()	{
		return StartReason.fromIDD( getIntValue( 131 ) );
	}

	public void setStartReason( StartReason type ) {
		ImageField field = fields.getField( 131 );
		if (field == null)
			return;

		field.setValue( type.toIDD() );
		FieldNotifier.notify( field );
	}

	public StopReason getStopReason()	{
		return StopReason.fromIDD( getIntValue( 132 ) );
	}

	public void setStopReason( StopReason type ) {
		ImageField field = fields.getField( 132 );
		if (field == null)
			return;

		field.setValue( type.toIDD() );
		FieldNotifier.notify( field );
	}

	public int getCondition( ProgramActivationType atype ) {
		switch (atype) {
		case START:
			return getStartCondition();
		case STOP:
			return getStopCondition();
		case ENABLE:
			return getEnableCondition();
		case DISABLE:
			return getDisableCondition();
		default:
			break;
		}
		// Reached for any activation type outside the four handled, so callers receive -1 as "no
		// condition".
		return -1;
	}

	public void setCondition(ProgramActivationType atype, int condition) {
		switch (atype) {
		case START:
			setStartCondition(condition);
			break;
		case STOP:
			setStopCondition(condition);
			break;
		case ENABLE:
			setEnableCondition(condition);
			break;
		case DISABLE:
			setDisableCondition(condition);
			break;
		// Unlisted activation types are ignored and nothing is written.
		default:
			break;
		}
	}

	public int getStartCondition() {
		return getIntValue( 101 );
	}

	public boolean setStartCondition(int condition) {
		return setFieldValue( 101, condition );
	}

	public int getStopCondition() {
		return getIntValue( 102 );
	}

	public boolean setStopCondition( int condition ) {
		return setFieldValue( 102, condition );
	}

	public int getEnableCondition() {
		return getIntValue( 103 );
	}

	public boolean setEnableCondition( int condition ) {
		return setFieldValue( 103, condition );
	}

	public int getDisableCondition() {
		return getIntValue( 104 );
	}

	public boolean setDisableCondition( int condition ) {
		return setFieldValue( 104, condition );
	}

	public ProgramState getLastRunState() {
		return ProgramState.fromIDD( getIntValue( 130 ) );
	}

	public void setLastRunState(ProgramState state)	{
		ImageField field = fields.getField( 130 );
		if (field == null)
			return;

		field.setValue(state.toIDD());
		FieldNotifier.notify( field );
	}


	public int getStartTime() {
		return getIntValue( 105 );
	}

	public List<Integer> getStartTimes() {
		List<Integer> times = Lists.newArrayList();
		// One entry per slot of the start-time field, zero slots included; getPlannedRuns skips
		// the zeros.
		int size = getField(105).getLength();
		for (int i = 0; i < size; i++) 
			times.add( getStartTime( i ) );
		return times;
	}

	public int getStartTime( int pos ) {
		return getIntValueAt( 105, pos );
	}

	public boolean setStartTime( int time ) {
		return setStartTime(time, 0);
	}

	public boolean setStartTime( int time, int pos ) {
		return setFieldValueAt( 105, pos, time );
	}

	public boolean setStartTime( String csv ) {
		return setStartTime( csv, false );
	}

	public boolean setStartTime( String csv, boolean validate ) {
		// Blank input clears every start-time slot and counts as success.
		if ( !StringUtils.hasText(csv) ) {
			getField(105).clear();
			return true;
		}
		try {
			// Tokens split on spaces or commas fill slots from 0 upward: "360, 720" writes 360 to
			// slot 0 and 720 to slot 1, and later slots keep their old values. Without validate, a
			// slot the field refuses is skipped; a non-numeric token returns false after earlier
			// slots were already written.
			String[] split = StringUtils.tokenizeToStringArray(csv, " ,");
			for (int i = 0; i < split.length; i++) {
				if ( !setStartTime( Integer.parseInt( split[i] ), i ) && validate )
					return false;
			}
			return true;

		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Add a start time in first null valued slot.
	 *  
	 * @param time
	 * @return success status
	 */
	public boolean addStartTime( int time ) {
		// A zero value marks a free slot: with slots [360, 0, 720, 0] the time goes into slot 1.
		// Returns false when every slot from 1 on is taken or the field has only one slot.
		int size = getField(105).getLength();
		for (int i = 1; i < size; i++) { //start from the second slot
			if ( getStartTime(i) == 0) { //place is free
				setStartTime( time, i );
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes start time at the specified position by shifting the rest 
	 * of elements left.
	 *  
	 * @param pos
	 */
	public void removeStartTime( int pos ) {
		// With slots [300, 600, 900, 0] and pos 1: slot 1 is cleared, 900 and 0 shift left into
		// slots 1 and 2, and the last slot is zeroed, giving [300, 900, 0, 0].
		setStartTime( 0, pos );
		int size = getField(105).getLength();
		for (int i = pos; i < size - 1; i++) {
			setStartTime( getStartTime(i+1), i ); //shift left
		}
		setStartTime( 0, size - 1 );
	}

	public int getStopTime() {
		return getIntValue( 106 );
	}

	public boolean setStopTime( int time ) {
		return setFieldValue( 106, time );
	}


	public int getDaysCycle() {
		return getIntValue( 109 );
	}

	public boolean setDaysCycle(int days) {
		return setFieldValue(109, days);
	}


	public int getLeftCycleDays() {
		return getIntValue( 110 );
	}

	public boolean setLeftCycleDays(int days) {
		return setLeftCycleDays(days, false) != null;
	}

	public ImageField setLeftCycleDays(int days, boolean clone) {
		// Returns null when the field is absent or rejects the value, and then nothing is
		// announced; otherwise returns the live field, or a copy when clone is set. The boolean
		// overload reduces this to a non-null check; the cycles-left and between-cycles variants
		// work the same way.
		ImageField field = fields.getField(110);
		if (field == null)
			return null;

		if (!field.setValue((long) days))
			return null;

		FieldNotifier.notify( field );
		return clone ? field.clone() : field;   
	}


	public int getCurrentValveIndex() {
		return getIntValue(116);
	}

	public SequenceUnit getCurrentUnit() {
		int vi = getCurrentValveIndex();
		// Index 0 while not irrigating means no current valve; any other combination is resolved
		// as a flat position, so a non-zero index is looked up even outside irrigation.
		if (!getState().isIrrigating() && vi == 0)
			return null;
		return getUnitByValvePosition( vi );
	}

	public SequenceUnit getUnitByValvePosition( int position ) {
		// Positions count valves across all units in order: with units A(v0, v1) and B(v2),
		// position 2 returns B. A position past the last valve gives null.
		int index = 0;
		for (SequenceUnit unit : sequence) {
			for (SequenceValve sv : unit.getValves()) {
				if ( index++ == position )
					return unit;    
			}
		}
		return null;
	}

	public List<ScheduleAction> getRunList() {
		List<ScheduleAction> list = Lists.newArrayList();

		// Each character of the stored value is one day's action decoded by
		// ScheduleAction.fromIDD; an absent field yields an empty list.
		ImageField field = fields.getField( 113 );
		if (field == null)
			return list;

		String rlist = field.getValue().toString();
		for (int i = 0; i < rlist.length(); i ++) 
			list.add( ScheduleAction.fromIDD( rlist.charAt(i) ) );
		return list;
	}

	public ScheduleAction getDayAction(int day) {
		try {
			List<ScheduleAction> runlist = getRunList();
			// Any failure, such as a day outside the list, maps to NOTHING instead of throwing.
			return runlist.get(day);
		} catch (Exception e) {
			return ScheduleAction.NOTHING;
		}
	}

	public List<Integer> getRunListIdd() {
		List<Integer> list = Lists.newArrayList();
		for ( ScheduleAction action : getRunList() )
			list.add( action.toIDD() );
		return list;
	}

	public void setRunList( List<ScheduleAction> list ) {
		ImageField field = fields.getField( 113 );
		if (field == null)
			return;

		// Concatenates each action's IDD code with no separator; getRunList reads the value back
		// one character per day.
		String value = "";
		for ( ScheduleAction action : list )
			value += action.toIDD();

		field.setValue(value);
		FieldNotifier.notify( field );
	}

	public boolean setRunList( String string ) {
		try {       
			// Without commas each character is decoded as an action and written through
			// setRunList(List), so "1020" becomes four actions. A list longer than the device
			// run-list size is rejected.
			if ( !string.contains(",") ) {
				List<ScheduleAction> actions = Lists.newArrayList();
				for (int i = 0; i < string.length(); i ++) 
					actions.add( ScheduleAction.fromIDD( string.charAt(i) ) );
				if ( actions.size() > getRunlistSize() )
					return false;
				setRunList( actions );
				return true;
			} 
			// With commas the tokens are trimmed, joined and stored as raw text, so "1, 0, 2" is
			// stored as "102", with the same size cap. Any exception yields false.
			String[] split = StringUtils.tokenizeToStringArray(string, " ,");
			String runlist = "";    
			for (String token : split)
				runlist += token.trim();

			if ( runlist.length() > getRunlistSize() )
				return false;

			return setFieldValue( 113, runlist );

		} catch (Exception e) {
			return false;
		}
	}

	public void setRunListAction( ScheduleAction action, int day ) {
		List<ScheduleAction> rlist = getRunList();
		// A negative day applies the action to every day; a day past the end leaves the list
		// unchanged, though it is still written back and announced.
		if (day < 0) {
			for (int i = 0; i < rlist.size(); i++) 
				rlist.set(i, action);
		} else if (day >= 0 && day < rlist.size() ) {
			rlist.set(day, action);
		}
		setRunList( rlist );
	}

	public boolean resetRunList() {
		return setFieldValue(113, "");
	}

	public int getCyclesPerStart() {
		return getIntValue( 107 );
	}

	public boolean setCyclesPerStart( int cycles ) {
		return setFieldValue( 107, cycles );
	}

	public int getLeftCyclesPerStart() {
		return getIntValue(119);
	}

	public boolean setLeftCyclesPerStart( int cycles ) {
		return setLeftCyclesPerStart(cycles, false) != null;
	}

	public ImageField setLeftCyclesPerStart( int cycles, boolean clone ) {
		ImageField field = fields.getField( 119 );
		if (field == null)
			return null;

		if (!field.setValue( (long) cycles ))
			return null;

		FieldNotifier.notify( field );
		return clone ? field.clone() : field;   
	}


	public int getCurrentDayCycle() {
		return getIntValue( 117 );
	}

	public boolean setCurrentDayCycle( int cycle ) {
		return setFieldValue( 117, cycle );
	}

	public int getTimeBetweenCycles() {
		return getIntValue( 108 );
	}

	public boolean setTimeBetweenCycles( int time ) {
		return setFieldValue( 108, time );
	}

	public int getLeftBetweenCycles() {
		return getIntValue( 118 );
	}

	public boolean setLeftBetweenCycles( int time ) {
		return setLeftBetweenCycles(time, false) != null;
	}

	public ImageField setLeftBetweenCycles( int time, boolean clone ) {
		ImageField field = fields.getField( 118 );
		if (field == null)
			return null;

		if (!field.setValue( (long) time ))
			return null;

		FieldNotifier.notify( field );
		return clone ? field.clone() : field;   
	}


	public boolean setCompletion( boolean completion ) {
		return setFieldValue( 122, completion );
	}

	public boolean getCompletion( ) {
		return getIntValue( 122 ) > 0;
	}

	public ScheduleType getScheduleType() {
		// A positive days cycle wins over a run list, so a program holding both reports CYCLIC.
		if (getDaysCycle() > 0)
			return ScheduleType.CYCLIC;

		if (!getRunList().isEmpty())
			return ScheduleType.RUNLIST;

		return ScheduleType.NONE;
	}

	public void setScheduleType( ScheduleType type ) {
		// Clears run list, days cycle and remaining days first, so the chosen type starts clean.
		// CYCLIC then seeds a one-day cycle, RUNLIST a full-size list of NOTHING, and NONE zeroes
		// the first start time and the stop time.
		resetSchedule();

		switch ( type ) {
		case CYCLIC:
			setDaysCycle(1);
			break;

		case RUNLIST:
			int rlistSize = getRunlistSize();
			List<ScheduleAction> rlist = Lists.newArrayList();
			for (int i = 0; i < rlistSize; i++)
				rlist.add( ScheduleAction.NOTHING );
			setRunList(rlist);
			break;

		case NONE:
			setStartTime(0);
			setStopTime(0);
			break;
		default:
			break;
		}
	}

	public void resetSchedule() {
		resetRunList();
		setDaysCycle(0);
		setLeftCycleDays(0);
	}

	public Collection<ImageField> getScheduleFields() {
		return Lists.newArrayList( 
			getField(109), 
			getField(113), 
			getField(110), 
			getField(105), 
			getField(106) 
			);
	}

	/**
	 * Returns current run-list size in days.
	 * 
	 * @return run-list size in hosting {@link Dream}
	 */
	public int getRunlistSize() {
		// The hosting device is cast to Dream; the run-list length comes from it.
		return ((Dream)device).getRlistSize();
	}

	public WaitReason getWaitReason() {
		return WaitReason.fromIDD( getIntValue( 123 ) );
	}

	@Override
	public Modification getModification() {
		return Modification.fromIDD( getIntValue( 200 ) );
	}

	@Override
	public void setModification( Modification modification ) {
		// Cases fall through. From NEW or DELETED, MODIFIED and RESTRUCTURED requests are ignored;
		// from MODIFIED another MODIFIED is ignored; from RESTRUCTURED a MODIFIED request is
		// ignored, so a restructure is not downgraded. Every other request is stored: MODIFIED
		// followed by RESTRUCTURED stores RESTRUCTURED, and from NONE any value is stored.
		Modification current = getModification();

		switch ( current ) {
		case NEW:
		case DELETED:
			if ( modification.equals(Modification.MODIFIED) || modification.equals(Modification.RESTRUCTURED) )
				return;

		case MODIFIED:
			if ( modification.equals( Modification.MODIFIED ) )
				return;

		case RESTRUCTURED:
			if ( modification.equals( Modification.MODIFIED ) )
				return;
		default:
			break;
		}
		setFieldValue( 200, modification.toIDD() );
	}

	@Override
	public boolean isDeleted() {
		return getModification().equals( Modification.DELETED );
	}

	@Override
	public boolean isDirty() {
		return !getModification().equals( Modification.NONE );
	}

	@Override
	public boolean isNew() {
		return getModification().equals( Modification.NEW );
	}


	public Modification compare( Program other ) {
		// Equal programs give NONE and a different unit count gives RESTRUCTURED. Otherwise the
		// first unit comparison that is not none is returned, and MODIFIED when every unit
		// compares as none.
		if ( this.equals(other) )
			return Modification.NONE;

		//check sequence
		if (this.sequence.size() != other.sequence.size())
			return Modification.RESTRUCTURED;

		for (int i = 0; i < this.sequence.size(); i++) {
			SequenceUnit unit = this.sequence.get(i);
			Modification modification = unit.compare( other.getSequence().get(i) );
			if ( !modification.isNone() )
				return modification;
		}
		//no changes in structure have been detected, so program was modified
		return Modification.MODIFIED;
	}


	public Collection<ImageField> getFields( boolean includeZeros ) {
		return getFields( includeZeros, includeZeros );
	}

	/**
	 * The two flags filter zero-valued fields separately for program fields and for sequence-valve
	 * fields; program fields come first, then valve fields in sequence order.
	 */
	public Collection<ImageField> getFields( boolean includeProgramZeros, boolean includeSequenceValvesZeros ) {
		List<ImageField> set = Lists.newArrayList();
		for (ImageField field : fields.values()) {
			if (includeProgramZeros)
				set.add(field);
			else if (field.hasValue())
				set.add(field);
		}

		List<SequenceValve> svalves = getSequenceValves();
		for (SequenceValve svalve : svalves) {
			set.addAll( svalve.getFields( includeSequenceValvesZeros ) );
		}

		return set;
	}


	public Collection<ImageField> getDifferenceFields( Program other ) {
		//prepare some maps for quick access
		Map<String, ImageField> thisMap = Maps.newHashMap();
		Map<String, ImageField> otherMap = Maps.newHashMap();

		// Both programs' fields, zeros included, are indexed by signature for lookup.
		for (ImageField field : getFields(true))
			thisMap.put        (field.getSignature(), field);
		for (ImageField field : other.getFields(true))
			otherMap.put      (field.getSignature(), field);

		//refresh the sequence fields of both programs
		updateSequenceField();
		other.updateSequenceField();

		Set<ImageField> ret = Sets.newHashSet();

		// Only signatures present in both programs are compared, and the modification field is
		// skipped. For each mismatch the other program's field is returned; signatures found only
		// in the other program are not reported.
		for ( String signature : thisMap.keySet() ) {
			ImageField thisField = thisMap.get(signature);
			if (thisField.getIndex() == 200)
				continue; //skip modification field

			ImageField otherField = otherMap.get(signature);
			if (otherField == null)
				continue; //not found - skip field

			if ( !thisField.equals(otherField) )
				ret.add(otherField);
		}
		return ret;
	}


	public List<SequenceUnit> getSequence() {
		return sequence;
	}

	public void setSequence( List<SequenceUnit> sequence ) {
		// Stores the given list itself rather than a copy, then rewrites the sequence field.
		this.sequence = sequence;
		updateSequenceField(); 
	}

	public void clearSequence() {
		this.sequence.clear();
		updateSequenceField();
	}     

	public void updateSequenceField() {
		// An absent sequence field makes this a no-op.
		ImageField field = fields.getField( 121 );
		if (field == null)
			return;

		String previous = field.getValue().toString();

		StringBuffer buff = new StringBuffer();
		int size = sequence.size();

		// Joins each unit's IDD string with " > ", so two units give "<first> > <second>". The
		// field is written and announced only when the text differs, so an unchanged sequence
		// produces no notification.
		for ( int i = 0; i < size; i++ ) {
			SequenceUnit unit = sequence.get(i);
			buff.append( unit.toIDDString() );
			if (i+1 < size)
				buff.append(" > ");
		}

		if ( !buff.toString().equals(previous) ) {
			field.setValue( buff.toString() );
			FieldNotifier.notify( field );
		}
	}


	public List<ID> getParticipatingValves() {
		List<ID> ret = Lists.newArrayList();
		// Keeps sequence order and repeats a valve that appears in several units.
		for ( SequenceUnit unit : sequence ) {
			for ( Valve valve : unit.getParticipatingValves() )
				ret.add( valve.getId() );
		}
		return ret;
	}

	public List<SequenceValve> getSequenceValves() {
		List<SequenceValve> ret = Lists.newArrayList();
		for ( SequenceUnit unit : sequence )
			ret.addAll( unit.getValves() );
		return ret;
	}

	public Set<ID> getParticipatingLines() {
		Set<ID> ret = Sets.newTreeSet();
		// Valves without a line are skipped; the tree set removes repeats and orders the IDs.
		for ( SequenceUnit unit : sequence ) {
			for ( SequenceValve sv : unit.getValves() ) {
				Line line = sv.getLine();
				if (line != null)
					ret.add( line.getId() );
			}
		}
		return ret;
	}

	public List<SequenceUnit> getSequenceUnitsByValve( Valve valve ) {
		List<SequenceUnit> ret = Lists.newArrayList();
		for ( SequenceUnit unit : sequence ) {
			if ( unit.contains(valve) )
				ret.add( unit );
		}
		return ret;
	}

	public String getSequenceString() {
		StringBuffer buff = new StringBuffer();
		int size = sequence.size();

		for ( int i = 0; i < size; i++ ) {
			SequenceUnit unit = sequence.get(i);
			buff.append( unit.toString() );
			if (i+1 < size)
				buff.append(" > ");
		}

		return buff.toString();
	}


	public String getSequenceStringIDD() {
		StringBuffer buff = new StringBuffer();
		int size = sequence.size();

		for ( int i = 0; i < size; i++ ) {
			SequenceUnit unit = sequence.get(i);
			buff.append( unit.toIDDString() );
			if (i+1 < size)
				buff.append(" > ");
		}

		return buff.toString();
	}

	public int getNofSequenceValves() {
		int ret = 0;
		for ( SequenceUnit unit : sequence )
			ret += unit.getValves().size();
		return ret;
	}

	public boolean hasDuplicatedValves() {
		List<String> list = Lists.newArrayList();
		// Two sequence valves count as duplicates when their toString(false) forms match,
		// whichever units hold them.
		for (SequenceValve sv : getSequenceValves() ) {
			String string = sv.toString( false );
			if ( list.contains( string ) )
				return true;
			list.add( string ); 
		}
		return false;
	}

	public void setDefaultDosageModes() {
		for (SequenceUnit unit : sequence)
			unit.setDefaultDosageModes();
	}

	/**
	 * Reindex all signatures to match valve index in current sequence
	 */
	public void reindex() {
		// Valve fields are renumbered by flat position in the current sequence: program index 3,
		// second valve, field 7 gives "32:3.33:1.7". After units are reordered, this keeps
		// setField and handleStateUpdate reaching the right valve. It ends by refreshing the
		// sequence field.
		int vid = 0; //vid = valve index
		for (SequenceValve sv : getSequenceValves() ) {
			Map<Integer, ImageField> map = sv.getFields().getFields();  
			for (ImageField field : map.values()) {
				String signature = String.format("%d:%d.%d:%d.%d", 
						32, 
						id.getIddIndex(), 
						33, 
						vid,
						field.getIndex());
				field.setSignature(signature);
			}
			vid++;
		}

		updateSequenceField();
	}

	public SequenceUnit getSequenceUnit( SequenceValve valve ) {
		for (SequenceUnit unit : sequence)
			for (SequenceValve sv : unit.getValves())
				if (sv.equals(valve))
					return unit;
		return null;
	}

	/**
	 * Search always start from the program's beginning.
	 * 
	 * @param index
	 * @return
	 */
	public SequenceValve getSequenceValve(int index) {
		// Counts valves across all units; a negative index or one past the last valve gives null.
		int currIndex = 0;
		for (SequenceUnit unit : sequence)
			for (SequenceValve sv : unit.getValves()) {
				if (currIndex == index)
					return sv;
				currIndex ++;
			}
		return null;
	}


	public SequenceValve getSequenceValve(Valve valve) {
		for (SequenceUnit unit : sequence)
			for (SequenceValve sv : unit.getValves())
				if (sv.getValve().equals(valve))
					return sv;
		return null;
	}


	public List<SequenceValve> getSequenceValves(String string) {
		List<SequenceValve> list = Lists.newArrayList();
		if (string == null)
			return list;

		// A single trailing letter A to G is stripped before matching. Every valve whose
		// toString(false) equals the rest is returned, possibly several.
		if ( string.substring(string.length()-1).matches("[ABCDEFG]") )
			string = string.substring(0, string.length()-1);

		for (SequenceUnit unit : sequence) {
			for (SequenceValve sv : unit.getValves()) {
				if ( sv.toString( false ).equals(string) )
					list.add( sv );
			}
		}
		return list;
	}

	public void addSequenceUnit( SequenceUnit unit ) {
		// Unlike setSequence this does not refresh the sequence field; updateSequenceField must
		// follow when the stored text has to match.
		sequence.add( unit );
	}

	public boolean isIrrigating() {
		// Requires both an irrigating state and a resolvable current unit.
		return getState().isIrrigating() && getCurrentUnit() != null;
	}

	public void defaultRunlist() {
		List<ScheduleAction> list = Lists.newArrayList();
		// Always writes 14 days of NOTHING, regardless of getRunlistSize.
		for (int i = 0; i < 14; i++) 
			list.add(ScheduleAction.NOTHING);
		setRunList(list);
	}

	public boolean hasSchedule() {
		return getScheduleType() != ScheduleType.NONE;
	}

	public boolean hasFertilization(boolean central) {
		for (SequenceUnit unit : sequence)
			if (unit.hasFertilization(central))
				return true;
		return false;
	}

	public int getPlannedDuration() {
		int duration = 0;
		for (SequenceUnit unit : sequence)
			duration += unit.getPlannedDuration(DosageType.WATER, 0);
		return duration;
	}

	/**
	 * Returns a list of plans to run in the future, including a start to endTime 
	 * of planned run as well as number of cycle. Valve settings according to currently
	 * used settings. Only runs starting after <i>from</i> are included.
	 * 
	 * @param from
	 * @param until
	 * @return
	 */
	public List<ProgramLog> getPlannedRuns( long from, long until ) {
		List<ProgramLog> list = Lists.newArrayList();
		for ( ProgramLog entry : getPlannedRuns(until) ) {
			// The comparison is strict, so a run starting exactly at from is excluded.
			if ( entry.getStartTime() > from )
				list.add(entry);
		}
		return list;
	}


	/**
	 * Returns a list of plans to run in the future, including a start to endTime 
	 * of planned run as well as number of cycle. Valve settings according to currently
	 * used settings.
	 * 
	 * @param until
	 * @return
	 */
	public List<ProgramLog> getPlannedRuns(long until) {
		// Day arithmetic runs in the device time zone.
		DateTimeZone dtz = DateTimeZone.forTimeZone( device.getTimeZone() );
		final DateTime now = new DateTime(dtz);

		// fdt is today's midnight and udt the midnight after the until day, so an until at any
		// time tomorrow gives nofDays 2, today and tomorrow.
		final DateTime fdt = new DateTime(dtz).withTimeAtStartOfDay(); //zerofy the time
		DateTime udt = new DateTime(until, dtz).withTimeAtStartOfDay().plusHours(24); //zerofy the time
		int nofDays = Days.daysBetween( fdt, udt  ).getDays();

		List<ProgramLog> runs = Lists.newArrayList();
		// The duration is computed once, so every entry has the same length.
		long duration = getPlannedDuration();

		for (int day = 0; day < nofDays; day++) {
			if ( !willRunOn(day) )
				continue;

			// Start times are minutes after midnight, converted by 60000 to milliseconds; zero
			// slots are unused.
			for (int start : getStartTimes() ) {
				if (start == 0)
					continue;
				int cycles = getCyclesPerStart();

				// Fewer than two cycles per start produces one entry per start, skipped when
				// already past.
				if (cycles < 2) { //standard run
					long startTime = fdt.plusDays(day).getMillis() + start*60000;
					if ( now.isAfter(startTime) ) 
						continue; //past

					ProgramLog entry = new ProgramLog();
					entry.setProgramID( id );
					entry.setStartTime( startTime );
					entry.setEndTime( entry.getStartTime() + duration );
					entry.setState( ProgramState.SCHEDULED );
					entry.setCycle( 1 ); //a single cycle

					runs.add( entry );
					continue; //end of flow for single cycle
				}

				for (int i = 0; i < cycles; i++) {
					// Cycle i starts i times the time between cycles, taken as seconds, after the
					// start: start 360, three cycles and 600 give 06:00, 06:10 and 06:20. Past
					// cycles are skipped one by one, so a partly elapsed start keeps its later
					// cycles.
					long startTime = fdt.plusDays(day).getMillis() + start*60000 + i*getTimeBetweenCycles()*1000;
					if ( now.isAfter(startTime) )
						continue; //past 
					ProgramLog entry = new ProgramLog();
					entry.setProgramID( id );
					entry.setStartTime( startTime );
					entry.setEndTime( entry.getStartTime() + duration );
					entry.setState( ProgramState.SCHEDULED );
					entry.setCycle( i+1 ); //starts with 1

					runs.add( entry );
				}
			}
		}
		return runs;
	}

	/**
	 * @param day day offset, 0 = today
	 * @return <b>true</b> if the program is scheduled to run on the given day
	 */
	public boolean willRunOn(int day) {
		int leftDays = getLeftCycleDays();

		switch ( getScheduleType() ) {
		// With 2 days left and a 3-day cycle, days 0 and 1 are false, day 2 is true, and then days
		// 5, 8 and so on. The modulo divisor is positive because CYCLIC requires a positive days
		// cycle.
		case CYCLIC: {
			if (leftDays > day)
				return false;
			if (leftDays == day)
				return true;
			return ( (day - leftDays) % getDaysCycle() ) == 0;
		}

		case RUNLIST: {
			int rlistSize = getRunlistSize();
			
			// The offset is shifted by the device's current run-list day, counted from 1, and
			// wraps by the list size: with size 14 and current day 13, offset 3 becomes 15 and
			// maps to index 1.
			day = day + ( (Dream)device ).getRlistCurrentDay() - 1;
			
			int index = day;
			if (day >= rlistSize)
				index = day % rlistSize;

			return ( getDayAction(index) != ScheduleAction.NOTHING );
		}

		default:
			return false;
		}

	}

	public boolean hasWaterLeft() {
		for (SequenceValve valve : getSequenceValves()) {
			if (valve.hasWaterLeft())
				return true;
		}
		return false;
	}

	public CyclingMode getCyclingMode() {
		// An absent field reports REGULAR mode.
		ImageField field = fields.getField(124);

		if ( field != null )
			return CyclingMode.fromIDD( field.getIntValue() );

		return CyclingMode.REGULAR;
	}

	public void setCyclingMode( CyclingMode mode ) {
		ImageField field = fields.getField(124);
		if (field != null) {
			field.setValue( mode.toIDD() );
			FieldNotifier.notify( field );
		}
	}

	/**
	 * @return the current radiation set index, 0 if there is no such field
	 */
	public int getRadiationSet() {
		ImageField field = fields.getField(125);
		// Returns 0 when the field is absent, as for the time-since-cycle-start and
		// accumulated-radiation getters below.
		return field != null ? field.getIntValue() : 0;
	}

	public void setRadiationSet(int index) {
		ImageField field = fields.getField(125);
		if (field != null) {
			field.setValue( index );
			FieldNotifier.notify( field );
			// Also switches the cycling mode, REGULAR for set 0 and RADIATION for any other;
			// nothing happens when the field is absent.
			setCyclingMode( index == 0 ? CyclingMode.REGULAR : CyclingMode.RADIATION );
		}
	}

	public int getTimeSinceCycleStart() {
		ImageField field = fields.getField(126);
		return field != null ? field.getIntValue() : 0;
	}

	public float getRadiationAcc() {
		ImageField field = fields.getField(127);
		return field != null ? field.getFloatValue() : 0f;
	}

	// --- implementations ---

	/**
	 * Sequence valve signature pattern 32:<i>program</i>.33:<i>valve</i>.<i>field-index</i>
	 */
	@Override
	public void handleStateUpdate( StateUpdateEvent update ) throws DreamException {
		final String signature = update.getFieldSignature();
		final String[] parts = StringUtils.tokenizeToStringArray(signature, ".");

		// Two parts "32:<p>.<index>" address a program field handled by the base class. Three
		// parts go to the sequence valve at the flat position in the middle part. Any other shape,
		// or a position with no valve, raises DreamException.
		if (parts.length == 2) { //program - use super handler
			super.handleStateUpdate( update );
			return;
		} 

		if (parts.length == 3) {
			int valveIndex  = Integer.parseInt( StringUtils.split(parts[1], ":") [1] );
			SequenceValve svalve = getSequenceValve(valveIndex);
			if (svalve == null)
				throw new DreamException( update + " - sequence valve is no found for index " + valveIndex );

			svalve.handleStateUpdate( update );
			return;
		}

		throw new DreamException( update + " - discarded" ); //invalid signature
	}

	@Override
	public void postProcessUpdate( StateUpdateEvent update ) throws DreamException {
		switch ( update.getFieldIndex() ) {
		// A change of the field read by getState pulses a device state event of type IRRIGATION.
		case 115:
			Events.pulse( new DeviceStateEvent( id, StateType.IRRIGATION ) );
			break;

		default:
			break;
		}
	}

	@Override
	public void save( OutputStream os ) throws Exception {
		// Writes program fields first, then each sequence valve in flat order.
		fields.save(os);
		for (SequenceValve svalve : getSequenceValves() ) 
			svalve.save(os);
	}

	@Override
	public JsonBag save( PassFilter filter ) {
		// Unused programs and programs the filter rejects give an empty bag; a null filter admits
		// the program.
		if ( !isUsed() ) //skip empty programs
			return new JsonBag();

		if ( filter != null && !filter.auth(this) ) //empty data when filter rejects
			return new JsonBag();

		// Fields 128, 129 and 138 are scaled by 1000 into longs; the other values go out as
		// stored. The keys match those jsonName2index maps back to indices.
		JsonBag bag = super.save(filter)
				.append( "waitReason", getWaitReason().toIDD() )
				.append( "priority", getPriority() )
				.append( "completion", getCompletion() )
				.append( "startTime", getStartTimes() )
				.append( "stopTime", getStopTime() )

				.append( "lastStopTime", getIntValue( 128 ) * 1000L )
				.append( "lastRunTime", getIntValue( 138 ) * 1000L )
				.append( "lastRunState", getLastRunState().toIDD() )
				.append( "lastRunType", getStartReason().toIDD() )
				.append( "nextRunTime", getIntValue( 129 ) * 1000L )

				.append( "cyclesPerStart", getCyclesPerStart() )
				.append( "timeBetweenCycles", getTimeBetweenCycles() )

				.append( "daysCycle", getDaysCycle() )
				.append( "leftIrrigDay", getLeftCycleDays() )
				.append( "runList", getRunListIdd() )

				.append( "currentValve", getCurrentValveIndex() )
				.append( "currentDayCycle", getCurrentDayCycle() )
				.append( "cyclesLeft", getLeftCyclesPerStart() )
				.append( "timeSinceCycleStart", getTimeSinceCycleStart() )
				.append( "timeLeftBetweenCycles", getLeftBetweenCycles() )

				.append( "startCondition", getStartCondition() )
				.append( "stopCondition", getStopCondition() )
				.append( "enableCondition", getEnableCondition() )
				.append( "disableCondition", getDisableCondition() )

				.append( "sequence", getSequenceString() )
				.append( "valves", getSequenceValves() );

		return bag;
	}

	@Override
	public boolean setUserValue(int index, String value) {
		try {                       
			// Any Throwable, including a bad number, yields false.
			switch (index) {
			case 101:
			case 102:
			case 103:
			case 104:
				// Condition indices go through bindCondition rather than the plain setters, so
				// they are checked against condition records.
				return bindCondition(index2atype(index), Integer.parseInt(value));

			case 105:
				// On Sapir devices a bracketed start-time list is written with validation;
				// otherwise a single number sets slot 0.
				if ( device.getType().isSapir() && value.startsWith("[") && value.endsWith("]") )
					return setStartTime( value.substring(1, value.length()-1), true );
				return setStartTime( Integer.parseInt( value ) );

			case 122:
				Boolean completion = Utils.string2boolean(value);
				// A value string2boolean cannot read returns false without writing.
				return completion == null ? false : setCompletion( completion );
			
			default:
				return super.setUserValue(index, value);
			}

		} catch (Throwable e) {
			return false;
		}              
	}

	/**
	 * @param atype
	 * @param cid
	 * @return
	 */
	public boolean bindCondition( ProgramActivationType atype, int cid ) {
		// On Sapir devices the id is checked by getSapirConditionIndex; elsewhere it is the
		// condition index itself. A negative index fails, and index 0 skips the lookup and only
		// stores cid.
		int index = device.getType().isSapir() ? getSapirConditionIndex(atype, cid) : cid;
		if (index < 0)
			return false;

		if (index > 0) {
			Condition condition = ImageHelper.getConditionByIndex(device.getImage(), index);
			if (condition == null)
				return false; //no condition record

			if ( !condition.isValid() )
				return false; //condition is invalid in some ways

			// For Sapir a zero cid disables the condition that was bound before and a positive one
			// enables it; the field then stores cid, so zero also clears the binding.
			if ( device.getType().isSapir() ) //enable when (cid > 0), otherwise as is
				condition.setEnabled(cid > 0);
		}
		setCondition(atype, cid);
		return true;
	}

	private int getSapirConditionIndex( ProgramActivationType atype, int cid ) {
		// A zero id resolves to the currently bound index; any other id must equal this program's
		// own computed index, else -1.
		if (cid == 0) 
			return getCondition(atype); //use current value when cid is reset 

		int calcId = calcSapirConditionIndex(atype);
		if (cid != calcId)
			return -1; //invalid index	
		return cid;
	}

	private int calcSapirConditionIndex( ProgramActivationType atype ) {
		// Each program owns a block of indices, one per activation type: program index p and type
		// ordinal o give (p-1) * typeCount + o + 1, so program 1's first type is 1.
		return (getId().getIddIndex()-1) * ProgramActivationType.values().length + atype.ordinal() + 1;
	}

	@Override
	public Object getUserValueAt(int index, int pos, String def) {
		ImageField field = fields.getField(index);
		// A nonexistent field returns def. The run list comes back as IDD codes, the sequence as
		// readable text, fields 128, 129 and 138 scaled by 1000, and others by position.
		if (field == null)
			return def;

		switch (index) {
		case 113:
			return getRunListIdd();

		case 121:
			return getSequenceString();
			
		case 128:      
		case 129:
		case 138:
			return getIntValue(index) * 1000L;	
			
		default:
			return field.getUserValueAt(pos); 
		}
	}

	@Override
	public String getPath(Object... context) {
		// Without context the path names the program position; a three-part valve signature adds
		// the flat valve position, so "32:4.33:2.7" at position 0 gives "programs[0].valves[2]".
		if (context.length == 0)
			return String.format("programs[%d]", getPosition());
		
		String signature = context[0].toString();
		String[] parts = StringUtils.tokenizeToStringArray(signature, ".");
		if ( parts.length == 3) {
			int valveIndex  = Integer.parseInt( StringUtils.split(parts[1], ":") [1] );
			return String.format("programs[%d].valves[%d]", getPosition(), valveIndex);
		}
		return String.format("programs[%d]", getPosition());
	}

	@Override
	public boolean setUserValueAt(int index, int pos, String value) {
		// Any parse or write failure returns false; pos is used only for start times and single
		// run-list actions.
		try {
			switch (index) {		
			case 100: 
				return setPriority( Integer.parseInt( value ) );

			case 101:		
				return setStartCondition( Integer.parseInt( value ) );

			case 102: 
				return setStopCondition( Integer.parseInt( value ) );

			case 103:		
				return setEnableCondition( Integer.parseInt( value ) );

			case 104:		
				return setDisableCondition( Integer.parseInt( value ) );

			case 105: 
				// A bracketed start-time list is written slot by slot without validation; a plain
				// number sets slot pos.
				if ( value.startsWith("[") && value.endsWith("]") )
					return setStartTime( value.substring(1, value.length()-1) );
				return setStartTime( Integer.parseInt( value ), pos );

			case 106: 
				return setStopTime( Integer.parseInt( value ) );

			case 109: 
				return setDaysCycle( Integer.parseInt( value ) );

			case 110: 
				return setLeftCycleDays( Integer.parseInt( value ) );

			case 113: 
				
				// "[]" clears the run list. Other input may hold only spaces, brackets, commas and
				// digits 0 to 3, and anything else throws and returns false. Bracketed or
				// multi-character text replaces the whole list; a single digit sets day pos, or
				// every day when pos is negative.
				if ( value.equals("[]") ) {
					resetRunList();
					return true;
				}
				if ( !value.matches("[ \\[,0-3\\]]+") )
					throw new IllegalArgumentException();
				
				if ( value.startsWith("[") && value.endsWith("]") )
					return setRunList( value.substring(1, value.length()-1) );
				
				if ( value.length() > 1 ) //csv trail
					return setRunList(value);
				
				int act = Integer.parseInt( value ); //will throw number format exception
				setRunListAction( ScheduleAction.fromIDD(act), pos ); 
				return true;

			case 107:
				return setCyclesPerStart( Integer.parseInt( value ) );

			case 108:
				return setTimeBetweenCycles( Integer.parseInt( value ) );

			case 118: 
				return setLeftBetweenCycles( Integer.parseInt( value ) );

			case 119:
				return setLeftCyclesPerStart( Integer.parseInt( value ) );

			case 122:
				// Text longer than one character is read as a boolean word, so "true" sets
				// completion and any other word clears it; a single digit sets it when above 0.
				if ( value.length() > 1 ) //textual boolean
					return setCompletion(Boolean.parseBoolean( value ) );
				return setCompletion( Integer.parseInt( value ) > 0 );
				
			case 201:
				// setScheduleType resets the schedule fields before seeding the new type.
				ScheduleType type = ScheduleType.fromIDD( Integer.parseInt( value ) );
				setScheduleType( type );
				return true;
				
			default:
				return super.setUserValueAt(index, pos, value);
			}

		} catch (Throwable e) {
			return false;
		}              
	}

	/**
	 * Allowed only while the program is enabled and not irrigating.
	 */
	public boolean isSequenceModificationAllowed( ) {
		ProgramState ps = getState();
		return ps.isEnabled() && !ps.isIrrigating();
	}

	/**
	 * Returns whether a field of a given index can be modified (by UI client). 
	 * 
	 * @param index
	 * @return
	 */
	public boolean isFieldModificationEnabled( int index ) {
		Dream dream = (Dream)device;

		// The run list is editable only without a days cycle and the remaining days only with one,
		// so only one schedule kind is editable at a time. Conditions are editable on Sapir or
		// with option 152, priority with option 151, and cycle fields with option 150 outside
		// RADIATION mode. Any other index is editable.
		switch (index) {
		case 113: //enabled only if cyclic scheduling is not set
			return getDaysCycle() == 0;	
		case 101:
		case 102:
		case 103:
		case 104:
			return 	device.getType().isSapir() || dream.isOptionEnabled( 152 );	
			
		case 100:
			return dream.isOptionEnabled( 151 );	
			
		case 107:
		case 108:
		case 118:
		case 119:
			
			return (dream.isOptionEnabled( 150 ) && 
					getCyclingMode() != CyclingMode.RADIATION);
			
		case 110: //enabled only if cyclic scheduling is set
			return getDaysCycle() > 0;	

		default:
			return true;
		}
	}

	public static ProgramActivationType index2atype(int index) {
		// Any index other than 101 to 104 gives null; setUserValue calls this only for those four.
		switch (index) {
		case 101:
			return ProgramActivationType.START;

		case 102:
			return ProgramActivationType.STOP;

		case 103:
			return ProgramActivationType.ENABLE;

		case 104:
			return ProgramActivationType.DISABLE;
		default:
			return null;
		}
	}

	public static int jsonName2index( String jsonName ) {
		// Case-insensitive inverse of the JSON keys written by save, with "alias" also mapping to
		// the name field. Null, empty or unknown names, including output-only keys such as
		// lastRunTime, give 0.
		if ( jsonName == null || jsonName.isEmpty() )
			return 0;

		if ( jsonName.equalsIgnoreCase("priority") )
			return 100; 
		
		if ( jsonName.equalsIgnoreCase("startCondition") )
			return 101;
		
		if ( jsonName.equalsIgnoreCase("stopCondition") )
			return 102;
		
		if ( jsonName.equalsIgnoreCase("enableCondition") )
			return 103;
		
		if ( jsonName.equalsIgnoreCase("disableCondition") )
			return 104;
		
		if ( jsonName.equalsIgnoreCase("startTime") )
			return 105;
		
		if ( jsonName.equalsIgnoreCase("stopTime") )
			return 106;
		
		if ( jsonName.equalsIgnoreCase("cyclesPerStart") )
			return 107;
		
		if ( jsonName.equalsIgnoreCase("timeBetweenCycles") )
			return 108;
		
		if ( jsonName.equalsIgnoreCase("daysCycle") )
			return 109;
		
		if ( jsonName.equalsIgnoreCase("leftIrrigDay") )
			return 110;
		
		if ( jsonName.equalsIgnoreCase("runList") )
			return 113;
		
		if ( jsonName.equalsIgnoreCase("timeLeftBetweenCycles") )
			return 118;
		
		if ( jsonName.equalsIgnoreCase("cyclesLeft") )
			return 119;
		
		if ( jsonName.equalsIgnoreCase("name") || jsonName.equalsIgnoreCase("alias") )
			return 120;

		if ( jsonName.equalsIgnoreCase("sequence") )
			return 121;
		
		if ( jsonName.equalsIgnoreCase("completion") )
			return 122;

		
		return 0;
	}

}
