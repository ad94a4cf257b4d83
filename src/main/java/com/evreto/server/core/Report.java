package com.evreto.server.core;

import com.google.common.collect.Lists;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.OptionsBag;
import com.evreto.commons.types.ReportType;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Represents a report profile defined by owner of the report so as to generate regularly.
 */
public class Report implements Identifiable, Serializable {

	private String id = "";
	private String cls = getClass().getName();
	private String name = "";
	private ReportType type = ReportType.NONE;
	private boolean aggregated;
	private OptionsBag params = new OptionsBag();
	private List<Integer> serialNumbers = Lists.newArrayList();
	private DeviceType deviceType = DeviceType.DREAM;
	private ReportSchedule schedule = ReportSchedule.none();
	
	/**
	 * Creates a new report with its unique ID.
	 * 
	 * @param dids
	 * 		The device IDs to include on this report.
	 * @return The report object.
	 */
	public static Report newReport(ID... dids) {
		Report report = new Report();
		report.setId(UUID.randomUUID().toString());
		for (ID did : dids) {
			// Every ID contributes its serial number, but the device type of the last one wins, so
			// all IDs should share a type.
			report.serialNumbers.add(did.getIddIndex());
			report.deviceType = did.getDeviceType();
		}
		return report;
	}

	/**
	 * Duplicates an existing report object.
	 * 
	 * @param source
	 * 		The source report to duplicate.
	 * @return The duplicate report.
	 */
	public static Report duplicate(Report source) {
		// A new ID is generated and then overwritten with the source ID, so the duplicate keeps
		// the same identity.
		Report report = newReport(source.getDeviceIDs().toArray(new ID[0]));
		report.setId(source.getId().toString());
		report.setName(source.getName());
		report.setType(source.getType());
		report.setAggregated(source.isAggregated());
		for (Map.Entry<String, String> entry : source.getParams().entrySet()) {
			report.getParams().put(entry.getKey(), entry.getValue());
		}
		report.setSchedule(ReportSchedule.duplicate(source.getSchedule()));
		return report;
	}

	@Override
	public Object getId() {
		return id;
	}

	@Override
	public String toString() {
		// Only the first six characters of the ID are shown.
		String idpart = id != null ? id : "";
		int len = idpart.length();
		idpart = len > 6 ? idpart.substring(0, 6) : idpart;
		return String.format("%s (%s), [id=%s..]", name, type, idpart);
	}

	public boolean isScheduled() {
		// A report without a schedule counts as scheduled.
		return schedule == null ? true : schedule.isScheduled();
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCls() {
		return cls;
	}

	public ReportType getType() {
		return type;
	}

	public void setType(ReportType reportType) {
		this.type = reportType;
	}

	public OptionsBag getParams() {
		return params;
	}

	public void setParams(OptionsBag options) {
		this.params = options;
	}

	public ReportSchedule getSchedule() {
		return schedule;
	}

	public void setSchedule(ReportSchedule schedule) {
		this.schedule = schedule;
	}
	
	public List<Integer> getSerialNumbers() {
		return serialNumbers;
	}

	public void setSerialNumbers(List<Integer> serialNumbers) {
		this.serialNumbers = serialNumbers;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * Retrieves {@link ID} from encapsulated values of {@link DeviceType} 
	 * and a serial number.
	 */
	public ID getDeviceID() {
		if (serialNumbers.isEmpty()) {
			// With no serial numbers, an ID with serial 0 is returned.
			return new ID(deviceType, 0L);
		}
		return new ID(deviceType, serialNumbers.get(0).intValue());
	}
	
	/**
	 * Retrieves all device IDs for this report.
	 * 
	 * @return A list of IDs.
	 */
	public List<ID> getDeviceIDs() {
		List<ID> list = Lists.newArrayList();
		for (int serial : serialNumbers) {
			list.add(new ID(deviceType, serial));
		}
		return list;
	}
	
	public boolean isAggregated() {
		return aggregated;
	}

	public void setAggregated(boolean aggregated) {
		this.aggregated = aggregated;
	}

	/**
	 * Updates old serial number with new one.
	 * 
	 * @param oldNumber
	 * 		The old serial number to replace.
	 * @param newNumber
	 * 		The new serial number to replace with.
	 */
	public void replaceSerial(int oldNumber, int newNumber) {
		List<Integer> serials = getSerialNumbers();
		// Removes by value, not by index, through the Integer overload; the new number is
		// appended, so its position changes.
		serials.remove(Integer.valueOf(oldNumber));
		serials.add(newNumber);
		params.replaceSerial(OptionsBag.Key.ids, oldNumber, newNumber);
	}
}
