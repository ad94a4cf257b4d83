/*
 * Reads an XML resource that gives severity, facility, urgency and context attributes for each
 * device type and event code, and answers lookups against it. A lookup selects the device
 * element's event child by XPath, and when nothing matches, defaults apply: ERROR severity, SYSTEM
 * facility, urgency 0 and null contexts. Message text comes from the localizer instead, keyed by a
 * device prefix and the event code. initialize loads the document root, so it must run before any
 * lookup.
 */
package com.evreto.commons.idd;

import com.evreto.commons.types.DeviceType;
import com.evreto.commons.utils.CheckInitialized;
import com.evreto.commons.utils.JsonBag;
import com.evreto.commons.utils.SystemLocalizer;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.dream.types.SystemEventFacility;
import com.evreto.controllers.dream.types.SystemEventSeverity;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.Initializable;

import java.util.Locale;
import java.util.List;

import org.dom4j.Element;
import org.springframework.util.StringUtils;

public class SystemEventsTemplate implements Initializable {

	private Element root;

	@CheckInitialized
	private String resource;

	@CheckInitialized
	private SystemLocalizer localizer;

	@Override
	public void initialize() throws DreamException {
		Utils.checkFieldsInitialized(this);
		try {
			root = Utils.readResourceDocument(resource);
		} catch (Exception e) {
			// Load errors are wrapped so callers see only DreamException.
			throw new DreamException(e);
		}
	}

	@Override
	public void terminate() throws DreamException {
	}

	public SystemEventSeverity getSeverity(DeviceType device, SystemEventType type) {
		Element element = select(device, type);
		// A matching element whose severity attribute is missing or is not a constant name makes
		// valueOf throw.
		return element != null ? SystemEventSeverity.valueOf(element.attributeValue("severity")) :
			SystemEventSeverity.ERROR;
	}

	public SystemEventFacility getFacility(DeviceType device, SystemEventType type) {
		Element element = select(device, type);
		return element != null ? SystemEventFacility.valueOf(element.attributeValue("facility")) :
			SystemEventFacility.SYSTEM;
	}

	public int getUrgency(DeviceType device, SystemEventType type) {
		Element element = select(device, type);
		try {
			// A missing or non-numeric urgency falls back to 0, as a missing element does.
			return element != null ? Integer.parseInt(element.attributeValue("urgency")) : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	public String getContext(DeviceType device, SystemEventType type, boolean context) {
		Element element = select(device, type);
		if (element == null) {
			return null;
		}
		String value = element.attributeValue(context ? "context" : "subcontext");
		// Blank attributes read as null, so callers test only for null.
		return StringUtils.hasText(value) ? value : null;
	}

	public String getMessage(DeviceType device, SystemEventType type, Locale locale) {
		// An OASIS device and code 7, for example, give the key "osysevent.msg.7".
		String key = String.format("%s.msg.%d", getPrefix(device), type.toIDD());
		return localizer.get(key, locale);
	}

	public Element select(DeviceType device, SystemEventType type) {
		String xpath = String.format("device[@type='%s']/event[@id='%d']",
				device.isDreamOrSapir() ? DeviceType.DREAM.name() : device.name(), type.toIDD());
		return (Element) root.selectSingleNode(xpath);
	}

	public JsonBag toJSON() {
		JsonBag ret = new JsonBag();

		// Flattens the document into entries keyed "type.id", keeping only the placeholder number
		// of each context, so "${2}" becomes 2; urgency is not included.
		for (Element de : (List<Element>) root.selectNodes("device")) {
			String dtype = de.attributeValue("type");
			for (Element ee : (List<Element>) de.selectNodes("event")) {
				JsonBag ebag = new JsonBag()
					.append("severity", ee.attributeValue("severity"))
					.append("facility", ee.attributeValue("facility"));

				String temp = ee.attributeValue("context");
				int from = temp != null ? temp.indexOf("{") : -1;
				int to = temp != null ? temp.indexOf("}") : -1;
				if (from >= 0 && to >= 0) {
					ebag.append("context", Integer.parseInt(temp.substring(from + 1, to)));
				}

				temp = ee.attributeValue("subcontext");
				from = temp != null ? temp.indexOf("{") : -1;
				to = temp != null ? temp.indexOf("}") : -1;
				if (from >= 0 && to >= 0) {
					ebag.append("subcontext", Integer.parseInt(temp.substring(from + 1, to)));
				}

				ret.put(String.format("%s.%s", dtype, ee.attributeValue("id")), ebag);
			}
		}

		return ret;
	}

	private String getPrefix(DeviceType device) {
		switch (device) {
			case DREAM:
				return "sysevent";
			case OASIS:
				return "osysevent";
		}
		// Every device type other than OASIS uses the DREAM prefix.
		return "sysevent";
	}

	/* IOC */

	public void setResource(String resource) {
		this.resource = resource;
	}

	public void setLocalizer(SystemLocalizer localizer) {
		this.localizer = localizer;
	}
}
