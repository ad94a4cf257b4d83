/*
 * Builds system events from raw device input and later turns stored events into readable text. The
 * makeEvent overloads parse a comma-separated record, a state update or a connectivity change into
 * a time, an event type and a parameter list. Each of them that yields an event passes it to the
 * typed overload, which fills severity, facility, urgency and contexts from the template and
 * stores the parameters as one comma-joined string. humanize splits that string again, fills the
 * localized message, swaps context placeholders for parameter values, names the objects they refer
 * to and rewrites object-ID parameters as object paths. The repository, localizer and template are
 * injected through the setters at the end, and initialize checks them.
 */
package com.evreto.commons.idd;

import com.google.common.collect.Lists;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.CheckInitialized;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.SystemLocalizer;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.dream.model.Condition;
import com.evreto.controllers.dream.types.FreezeReason;
import com.evreto.controllers.dream.types.WaitReason;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.SystemEventsFactory;
import com.evreto.server.core.data.SystemEvent;
import com.evreto.server.core.events.ConnectivityEvent;
import com.evreto.server.core.events.StateUpdateEvent;

import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

public class SystemEventsFactoryImpl implements SystemEventsFactory {

	private Logger log = Logger.getLogger(this.getClass().getName());

	@CheckInitialized
	private DeviceRepository repository;

	@CheckInitialized
	private SystemLocalizer localizer;

	@CheckInitialized
	private SystemEventsTemplate template;

	@Override
	public void initialize() throws DreamException {
		// Checks the fields marked CheckInitialized, which the setters at the end of the class
		// fill.
		Utils.checkFieldsInitialized(this);
	}

	@Override
	public void terminate() throws DreamException {
		log.trace("terminated");
	}

	@Override
	public SystemEvent humanize(SystemEvent event, Locale locale) {
		try {
			ID did = IDUtils.makeDeviceID(event.getDeviceID());
			Device device = repository.getDevice(did);

			List<String> params = Lists.newArrayList();
			// makeEvent stored the parameters comma-joined, so splitting restores the list that
			// ${n} placeholders index from 1.
			String[] split = StringUtils.commaDelimitedListToStringArray(event.getParams());
			for (String p : split) {
				params.add(p);
			}

			resolveMessage(device, event, params, locale);

			// Repeats the placeholder substitution done when the event was made; a context that
			// was already replaced holds no ${ and is left as it is.
			setContexts(event, params);

			/* Handle DeviceObject contexts */
			resolveContext(device, event, true, locale);
			// Called once for the context and once for the subcontext; each turns a reason code or
			// object ID into readable text.
			resolveContext(device, event, false, locale);

			/* Replace object IDs in the parameters with object paths */
			resolvePaths(device, event);
		} catch (Exception e) {
			// A failing step is only logged, and the event is returned with whatever the earlier
			// steps already filled in.
			log.warn(String.format("humanize() failed for %s", event), e);
		}
		return event;
	}

	@Override
	public void postprocess(SystemEvent event) {
		/* Evaluate system event configuration from the template */
		event.setSeverity(template.getSeverity(event.getDeviceType(), event.getType()));
		event.setFacility(template.getFacility(event.getDeviceType(), event.getType()));
		event.setUrgency(template.getUrgency(event.getDeviceType(), event.getType()));

		// Recomputes the template-driven fields and contexts of an event that already carries its
		// comma-joined parameters.
		List<String> params = Lists.newArrayList();
		String[] split = StringUtils.commaDelimitedListToStringArray(event.getParams());
		for (String p : split) {
			params.add(p);
		}

		evaluateContexts(event, params);
	}

	@Override
	public SystemEvent makeEvent(ID deviceID, SystemEventType type, long time, List<String> params) {
		SystemEvent event = new SystemEvent();
		try {
			event.setType(type);
			event.setTime(time);
			event.setDeviceID(deviceID.getUid());
			event.setDeviceType(deviceID.getDeviceType());

			/* Evaluate system event configuration from the template */
			event.setSeverity(template.getSeverity(event.getDeviceType(), event.getType()));
			event.setFacility(template.getFacility(event.getDeviceType(), event.getType()));
			event.setUrgency(template.getUrgency(event.getDeviceType(), event.getType()));

			/* Prepare contexts */
			evaluateContexts(event, params);

			/* Store parameters decoded */
			if (params != null && !params.isEmpty()) {
				// Params stay unset when the list is null or empty, as for a connectivity event
				// that is not dead.
				event.setParams(StringUtils.collectionToCommaDelimitedString(params));
			}
		} catch (Exception e) {
			// Failures are logged and the partly filled event is returned rather than thrown.
			log.error(String.format("makeEvent() failed for %s", event), e);
		}
		return event;
	}

	@Override
	public SystemEvent makeEvent(ID deviceID, String string) throws DreamException {
		String[] split = StringUtils.tokenizeToStringArray(string, ",");
		// Field 0 is seconds, scaled to milliseconds; field 2 is a key:code pair whose code picks
		// the type; fields from 3 on are parameters. Example: "100,x,t:12,a,b" gives time 100000,
		// code 12 and params [a, b]. The tokenizer drops empty fields, which shifts later
		// positions. Too few fields or non-numeric numbers end in an unchecked exception, not
		// DreamException.
		long time = Long.parseLong(split[0]) * 1000;
		int typeCode = Integer.parseInt(StringUtils.tokenizeToStringArray(split[2], ":")[1]);
		SystemEventType type = SystemEventType.fromIDD(typeCode);

		/* Make sure the event type is valid */
		if (type == SystemEventType.UNKNOWN) {
			throw new DreamException(String.format("Unexpected system event type in %d: %s",
					deviceID.getIddIndex(), string));
		}

		/* Convert the rest of the string into a parameters list */
		List<String> params = Lists.newArrayList();
		for (int i = 3; i < split.length; i++) {
			params.add(split[i]);
		}
		return makeEvent(deviceID, type, time, params);
	}

	@Override
	public SystemEvent makeEvent(StateUpdateEvent update) throws DreamException {

		/* Make sure this is a system event */
		if (!update.isSystemEvent() || !update.isDream()) {
			// Updates failing either check yield null, not an exception.
			return null;
		}

		/* Convert object ID into system event type */
		int index = update.getObjectID().getIddIndex();
		// Here the type comes from the object's index, so the value holds only the time and the
		// parameters: "100,a,b" gives time 100000 and params [a, b].
		SystemEventType type = SystemEventType.fromIDD(index);

		/* Check for unexpected system event type */
		if (type == SystemEventType.UNKNOWN) {
			throw new DreamException(String.format("Unexpected system event: %s", update));
		}

		String value = update.getFieldValue();
		if (value == null || value.isEmpty()) {
			throw new DreamException(String.format("Malformed system event: %s", update));
		}

		String[] split = StringUtils.tokenizeToStringArray(value, ",");
		long time = Long.parseLong(split[0]) * 1000;

		/* Convert the rest of the string into a parameters list */
		List<String> params = Lists.newArrayList();
		for (int i = 1; i < split.length; i++) {
			params.add(split[i]);
		}

		return makeEvent(update.getDeviceID(), type, time, params);
	}

	@Override
	public SystemEvent makeEvent(ConnectivityEvent event) throws DreamException {
		List<String> params = null;
		if (event.isDead() && event.getTarget() != null) {
			params = Lists.newArrayList();
			// The single parameter is the target's max offline time, as a string.
			params.add(event.getTarget().getMaxOfflineTime() + "");
		}
		// Stamped with the current time, which is already in milliseconds, so there is no scaling
		// as in the string forms.
		return makeEvent(event.getDeviceID(), event.toSystemEventType(), System.currentTimeMillis(), params);
	}

	private int getParamNumber(String variable) {
		// Returns the number inside the first braces, or -1 when the text lacks ${ or }; "${2}"
		// gives 2. Non-numeric content between the braces throws NumberFormatException.
		if (variable == null || variable.isEmpty() || !variable.contains("${") || !variable.contains("}")) {
			return -1;
		}

		int from = variable.indexOf("{") + 1;
		int to = variable.indexOf("}");
		return Integer.parseInt(variable.substring(from, to));
	}

	private List<Integer> getParamNumbers(String variable) {
		List<Integer> ret = Lists.newArrayList();
		if (variable == null || variable.isEmpty() || !variable.contains("${") || !variable.contains("}")) {
			return ret;
		}

		// Walks the brace pairs from left to right, so "${1} of ${3}" gives [1, 3]. Pairs whose
		// content is not a number, such as ${units}, are skipped by the empty catch.
		int from = variable.indexOf("{");
		int to = variable.indexOf("}");
		do {
			try {
				ret.add(Integer.parseInt(variable.substring(from + 1, to)));
			} catch (NumberFormatException e) {
			}
			// The next search starts at the previous closing brace, and the loop ends once either
			// brace is no longer found.
			from = variable.indexOf("{", to);
			to = variable.indexOf("}", from);
		} while (from != -1 && to != -1);

		return ret;
	}

	private void resolveMessage(Device device, SystemEvent event, List<String> params, Locale locale) {
		// The text comes from the localizer, keyed by device prefix and event code.
		String message = template.getMessage(event.getDeviceType(), event.getType(), locale);

		/* For each parameter number in the message - resolve the parameter */
		List<Integer> pnumbers = getParamNumbers(message);
		for (int pnum : pnumbers) {
			/* If there aren't enough parameters - continue */
			if (params.size() <= pnum - 1) {
				continue;
			}

			/* Take the parameter and if it's an object ID - resolve it */
			String param = params.get(pnum - 1);
			// A parameter with a colon is read as an object reference. It becomes the localized
			// type name plus index, or the object's own name when the device image holds that
			// object.
			if (device != null && param.contains(":")) {
				ID oid = IDUtils.makeID(device.getId(), param);
				param = String.format("%s %d", localizer.denum(oid.getType(), locale), oid.getIddIndex());

				DeviceObject object = device.getImage().getObject(oid);
				if (object != null) {
					param = object.getName();
				}
			}

			/* Update the message parameter */
			message = StringUtils.replace(message, "${" + pnum + "}", param);
		}

		/* Resolve units */
		message = resolveUnits(device, event, message, locale);

		// Units are filled last because getParamNumbers skips ${units}.
		event.setMessage(message);
	}

	/**
	 * For a CONDITION_ACTIVE event whose first parameter names a condition object on the device,
	 * appends the localized condition text after a dash. Any failure leaves the message unchanged.
	 */
	protected void resolveCondition(Device device, SystemEvent event, List<String> params, Locale locale) {
		try {
			if (event.getType() != SystemEventType.CONDITION_ACTIVE) {
				return;
			}

			if (device == null || params.isEmpty()) {
				return;
			}

			ID oid = IDUtils.makeID(device.getId(), params.get(0));
			if (oid == null || !oid.isTypeOf(ObjectType.CONDITION)) {
				return;
			}

			DeviceObject o = device.getImage().getObject(oid);
			if (o == null) {
				return;
			}

			String display = localizer.localizeCondition((Condition) o, locale);
			event.setMessage(String.format("%s - %s", event.getMessage(), display));
		} catch (Exception e) {
			// Ignore
		}
	}

	private String resolveUnits(Device device, SystemEvent event, String message, Locale locale) {
		// Without a device, metric units are used. Only the listed event types get ${units}
		// filled; for other types any such placeholder stays.
		boolean usaUnits = device != null ? device.isUsaUnits() : false;

		switch (event.getType()) {

		case HIGH_FLOW:
		case LOW_FLOW:
			Units units = usaUnits ? Units.GM : Units.M3H;
			return StringUtils.replace(message, "${units}", localizer.denum(units, locale));

		case FERT_LEACK:
		case FERT_LEACK_END:
			units = usaUnits ? Units.G : Units.L;
			return StringUtils.replace(message, "${units}", localizer.denum(units, locale));

		case NETWORK_LEAK:
		case NETWORK_LEAK_END:
		case LOCAL_LEACK:
		case LOCAL_LEACK_END:
		case SOURCE_LEACK:
		case WATER_LEAK:
			units = usaUnits ? Units.THG : Units.M3;
			return StringUtils.replace(message, "${units}", localizer.denum(units, locale));

		case EC_HIGH:
		case EC_LOW:
			return StringUtils.replace(message, "${units}", localizer.denum(Units.MSIMENSCM, locale));

		case PH_HIGH:
		case PH_LOW:
			return StringUtils.replace(message, "${units}", localizer.denum(Units.PH, locale));

		default:
			break;
		}
		return message;
	}

	private void evaluateContexts(SystemEvent event, List<String> params) {
		// A template context is either fixed text or a ${n} placeholder, which setContexts swaps
		// for the n-th parameter.
		event.setContext(template.getContext(event.getDeviceType(), event.getType(), true));
		event.setSubcontext(template.getContext(event.getDeviceType(), event.getType(), false));
		setContexts(event, params);
	}

	private void setContexts(SystemEvent event, List<String> params) {
		int num = getParamNumber(event.getContext());
		// num - 1 turns the 1-based placeholder into a list index. Context "${2}" with params [a,
		// b] becomes "b", but with only [a] it keeps "${2}".
		if (num != -1 && params.size() > num - 1) {
			event.setContext(params.get(num - 1));
		}
		num = getParamNumber(event.getSubcontext());
		if (num != -1 && params.size() > num - 1) {
			event.setSubcontext(params.get(num - 1));
		}
	}

	private void resolveContext(Device device, SystemEvent event, boolean context, Locale locale) {
		/* We only resolve non empty contexts */
		String what = context ? event.getContext() : event.getSubcontext();
		// Null or blank contexts are left alone.
		if (!StringUtils.hasText(what)) {
			return;
		}

		/* Special handling for a subcontext on wait conflict */
		if (!context && event.getType().equals(SystemEventType.WAIT_CONFLICT)) {
			// These three cases read the value as a numeric reason code; a non-numeric value
			// becomes the NONE name, unlocalized.
			try {
				WaitReason reason = WaitReason.fromIDD(Integer.parseInt(what));
				event.setSubcontext(localizer.denum(reason, locale));
			} catch (NumberFormatException e) {
				event.setSubcontext(WaitReason.NONE.toString());
			}
			return;
		}

		/* Special handling for a context on system freeze */
		if (context && event.getType().equals(SystemEventType.SYS_FREEZE)) {
			try {
				FreezeReason reason = FreezeReason.fromIDD(Integer.parseInt(what));
				event.setContext(localizer.denum(reason, locale));
			} catch (NumberFormatException e) {
				event.setContext(FreezeReason.NONE.toString());
			}
			return;
		}

		/* Special handling for a subcontext on line freeze */
		if (!context && event.getType().equals(SystemEventType.LINE_FREEZE)) {
			try {
				FreezeReason reason = FreezeReason.fromIDD(Integer.parseInt(what));
				event.setSubcontext(localizer.denum(reason, locale));
			} catch (NumberFormatException e) {
				event.setSubcontext(FreezeReason.NONE.toString());
			}
			return;
		}

		/* General default handling */
		ID oid = IDUtils.makeID(device, what);
		if (oid != null) {
			what = String.format("%s %d", localizer.denum(oid.getType(), locale), oid.getIddIndex());

			/* Try to resolve to a real object's name */
			DeviceObject object = device.getImage().getObject(oid);
			if (object != null) {
				what = object.getName();
			}
		}

		/* Update the proper context */
		if (context) {
			event.setContext(what);
		} else {
			event.setSubcontext(what);
		}
	}

	private void resolvePaths(Device device, SystemEvent event) {
		try {
			String params = event.getParams();

			/* Check against devices and empty parameter issues */
			if (device == null || StringUtils.isEmpty(params)) {
				// Nothing to do without a device or stored parameters.
				return;
			}

			DeviceImage image = device.getImage();
			ID did = device.getId();
			// Works on the event's stored params string, not on the list resolveMessage used, so
			// the message keeps object names while params gain paths.
			String[] split = StringUtils.commaDelimitedListToStringArray(event.getParams());

			/* Replace each parameter that names a known object with the object's path */
			for (int i = 0; i < split.length; i++) {
				String p = split[i];
				// Each parameter naming a known object is replaced by its path on its own, so
				// other parameters in the params string are left untouched.
				DeviceObject o = image.getObject(IDUtils.makeID(did, p));
				if (o != null) {
					split[i] = o.getPath();
				}
			}
			// Rejoined with commas in the original order; an exception before this point leaves
			// params as they were.
			params = StringUtils.arrayToCommaDelimitedString(split);
			event.setParams(params);
		} catch (Exception e) {
			/* Ignore */
		}
	}

	/* IOC */

	public void setRepository(DeviceRepository repository) {
		this.repository = repository;
	}

	public void setLocalizer(SystemLocalizer localizer) {
		this.localizer = localizer;
	}

	public void setTemplate(SystemEventsTemplate template) {
		this.template = template;
	}
}
