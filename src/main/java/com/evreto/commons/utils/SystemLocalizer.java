/*
 * Turns codes and domain objects into localized text through a Spring MessageSource. It builds
 * keys such as enums.<Class>.<value>, field.name.<container>.<index> or rc.<n> and passes them to
 * get, which returns the key itself when no message exists. Device-specific field lookups choose a
 * key prefix from the DeviceType. Location and condition text are assembled from several such
 * lookups. setSource must run before any lookup, since get dereferences the source; initialize
 * checks fields and then drops cached bundles.
 */
package com.evreto.commons.utils;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.Condition;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.controllers.dream.types.ConditionType;
import com.evreto.controllers.dream.types.Location;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.Initializable;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;

public class SystemLocalizer implements Initializable {

	/**
	 * Every lookup goes through this source, so get throws if it was never set.
	 */
	@CheckInitialized
	private MessageSource source;

	public void initialize() throws DreamException {
		Utils.checkFieldsInitialized(this);
		clearCache();
	}

	public void terminate() throws DreamException {
	}

	/**
	 * Only a reloadable resource bundle source has a cache to drop; any other MessageSource and a
	 * null source are left alone.
	 */
	public void clearCache() {
		if (source == null) return;
		if (source instanceof ReloadableResourceBundleMessageSource)
			((ReloadableResourceBundleMessageSource) source).clearCache();
	}

	public void setSource(MessageSource source) {
		this.source = source;
	}

	/**
	 * A missing key yields the code unchanged instead of an exception, so callers detect a miss by
	 * comparing the result with the key, as getState does.
	 */
	public String get(String code, Locale locale) {
		try {
			return source.getMessage(code, null, locale);
		} catch (NoSuchMessageException e) {
			return code;
		}
	}

	/**
	 * Uses the JVM default locale read at call time.
	 */
	public String get(String code) {
		try {
			return source.getMessage(code, null, Locale.getDefault());
		} catch (NoSuchMessageException e) {
			return code;
		}
	}

	/**
	 * The key is the simple class name plus toString, so Location.LINE gives enums.Location.LINE;
	 * null gives an empty string without any lookup.
	 */
	public String denum(Object obj) {
		if (obj == null) return "";
		return get(String.format("enums.%s.%s", obj.getClass().getSimpleName(), obj.toString()), Locale.getDefault());
	}

	public String denum(Object obj, Locale locale) {
		if (obj == null) return "";
		return get(String.format("enums.%s.%s", obj.getClass().getSimpleName(), obj.toString()), locale);
	}

	/**
	 * With us set, the key gains a us segment, e.g. enums.us.Location.LINE, and there is no
	 * fallback to the plain key when that entry is missing.
	 */
	public String denum(Object obj, Locale locale, boolean us) {
		if (obj == null) return "";
		if (us) return get(String.format("enums.us.%s.%s", obj.getClass().getSimpleName(), obj.toString()), locale);
		return get(String.format("enums.%s.%s", obj.getClass().getSimpleName(), obj.toString()), locale);
	}

	/**
	 * Container 3, index 7 gives field.name.3.7; because get already returns the key on a miss,
	 * the signature is returned only when the lookup throws some other exception.
	 */
	public String getFieldName(ImageField field, Locale locale) {
		if (field == null) return "???";
		try {
			return get(String.format("field.name.%d.%d", field.getContainer(), field.getIndex()), locale);
		} catch (Exception e) {
		}
		return field.getSignature();
	}

	/**
	 * The us flag turns the prefix into field.name-us, so container 3, index 7 gives
	 * field.name-us.3.7.
	 */
	public String getFieldName(ImageField field, Locale locale, boolean us) {
		if (field == null) return "???";
		try {
			return get(String.format("field.name%s.%d.%d", us ? "-us" : "", field.getContainer(), field.getIndex()), locale);
		} catch (Exception e) {
		}
		return field.getSignature();
	}

	public String getFieldName(int container, int index, Locale locale) {
		try {
			return get(String.format("field.name.%d.%d", container, index), locale);
		} catch (Exception e) {
		}
		// Reached only when the lookup throws; the text then equals what get returns for a missing
		// key.
		return String.format("field.name.%d.%d", container, index);
	}

	/**
	 * DREAM and SAPIR share the plain field.name keys, OASIS and AGROTAL have their own prefixes,
	 * and F110 and BTF1 share the filtron prefix; any other type gets the plain key without a
	 * lookup. A null dtype fails the switch and lands in the catch, which also returns the plain
	 * key.
	 */
	public String getFieldName(DeviceType dtype, ImageField field, Locale locale) {
		try {
			switch (dtype) {
				case DREAM :
				case SAPIR :
					return get(String.format("field.name.%d.%d", field.getContainer(), field.getIndex()), locale);
				case OASIS :
					return get(String.format("oasis.field.name.%d.%d", field.getContainer(), field.getIndex()), locale);
				case AGROTAL :
					return get(String.format("agrotal.field.name.%d.%d", field.getContainer(), field.getIndex()), locale);
				case F110:
				case BTF1 :
					return get(String.format("filtron.field.name.%d.%d", field.getContainer(), field.getIndex()), locale);
				default :
					return String.format("field.name.%d.%d", field.getContainer(), field.getIndex());
			}
		} catch (Exception e) {
			return String.format("field.name.%d.%d", field.getContainer(), field.getIndex());
		}
	}

	/**
	 * Same prefix choice as the ImageField variant, with container and index passed directly.
	 */
	public String getFieldName(DeviceType dtype, int container, int index, Locale locale) {
		try {
			switch (dtype) {
				case DREAM :
				case SAPIR :
					return get(String.format("field.name.%d.%d", container, index), locale);
				case OASIS :
					return get(String.format("oasis.field.name.%d.%d", container, index), locale);
				case AGROTAL :
					return get(String.format("agrotal.field.name.%d.%d", container, index), locale);
				case F110:
				case BTF1 :
					return get(String.format("filtron.field.name.%d.%d", container, index), locale);
				default :
					return String.format("field.name.%d.%d", container, index);
			}
		} catch (Exception e) {
			return String.format("field.name.%d.%d", container, index);
		}
	}

	/**
	 * Description counterpart of getFieldName using field.desc keys; a null field gives ???.
	 */
	public String getFieldDesc(ImageField field, Locale locale) {
		if (field == null) return "???";
		try {
			return get(String.format("field.desc.%d.%d", field.getContainer(), field.getIndex()), locale);
		} catch (Exception e) {
		}
		return field.getSignature();
	}

	public String getFieldDesc(int container, int index, Locale locale) {
		try {
			return get(String.format("field.desc.%d.%d", container, index), locale);
		} catch (Exception e) {
		}
		return String.format("field.desc.%d.%d", container, index);
	}

	/**
	 * Prefixes match getFieldName with desc in place of name, e.g. OASIS, 2, 5 gives
	 * oasis.field.desc.2.5.
	 */
	public String getFieldDesc(DeviceType dtype, int container, int index, Locale locale) {
		try {
			switch (dtype) {
				case DREAM :
				case SAPIR :
					return get(String.format("field.desc.%d.%d", container, index), locale);
				case OASIS :
					return get(String.format("oasis.field.desc.%d.%d", container, index), locale);
				case AGROTAL :
					return get(String.format("agrotal.field.desc.%d.%d", container, index), locale);
				case F110:
				case BTF1 :
					return get(String.format("filtron.field.desc.%d.%d", container, index), locale);
				default :
					return String.format("field.desc.%d.%d", container, index);
			}
		} catch (Exception e) {
			return String.format("field.desc.%d.%d", container, index);
		}
	}

	public String getFieldDesc(DeviceType dtype, ImageField field, Locale locale) {
		try {
			switch (dtype) {
				case DREAM :
				case SAPIR :
					return get(String.format("field.desc.%d.%d", field.getContainer(), field.getIndex()), locale);
				case OASIS :
					return get(String.format("oasis.field.desc.%d.%d", field.getContainer(), field.getIndex()), locale);
				case AGROTAL :
					return get(String.format("agrotal.field.desc.%d.%d", field.getContainer(), field.getIndex()), locale);
				case F110:
				case BTF1 :
					return get(String.format("filtron.field.desc.%d.%d", field.getContainer(), field.getIndex()), locale);
				default :
					return String.format("field.desc.%d.%d", field.getContainer(), field.getIndex());
			}
		} catch (Exception e) {
			return String.format("field.desc.%d.%d", field.getContainer(), field.getIndex());
		}
	}

	/**
	 * Help text is keyed help.<index>; a miss returns that key from get.
	 */
	public String getHelpIndex(int index, Locale locale) {
		try {
			return get(String.format("help.%d", index), locale);
		} catch (Exception e) {
			return String.format("help.%d", index);
		}
	}

	/**
	 * Tries the shared GenericState entry first and treats a result equal to the key as a miss,
	 * then falls back to the value's own enum key. For value V of enum E, enums.GenericState.V is
	 * tried before enums.E.V. A null state looks up enums.GenericState.null and then gets an empty
	 * string from denum.
	 */
	public String getState(Object state, Locale locale) {
		String code = "enums.GenericState." + state;
		String value = get(code, locale);
		if (!code.equals(value)) return value;
		return denum(state, locale);
	}

	/**
	 * The rc = <n> text appears only if the lookup throws; a missing rc.<n> key comes back as the
	 * key.
	 */
	public String getRC(int rc, Locale locale) {
		try {
			return get(String.format("rc.%d", rc), locale);
		} catch (Exception e) {
			return String.format("rc = %d", rc);
		}
	}

	/**
	 * A site object describes its own location, and other objects use their parent location. Water
	 * meters without a location read as FREE, and virtual water meters always read as VIRT, before
	 * the null check. Positions are zero-based, so a line at position 0 prints as the LINE label
	 * followed by 1.
	 */
	public String getLocation(DeviceObject object, Locale locale) {
		if (object == null) return "";
		DeviceObject location = object.getLocation();
		if (object.isSite()) location = object;
		if (object.getId().isTypeOf(ObjectType.WATERMETER)) {
			if (location == null) return get("enums.Location.FREE", locale);
		}
		if (object.getId().isTypeOf(ObjectType.VIRTWATERMETER)) {
			return get("enums.Location.VIRT", locale);
		}
		if (location == null) return "";
		switch (location.getId().getType()) {
			case LINE :
				return String.format("%s %d", denum(Location.LINE, locale), location.getPosition() + 1);
			case WATERSOURCE :
				return String.format("%s %s", denum(Location.SOURCE, locale), location.getDisplayString());
			case FERTSITE :
				FertSite site1 = (FertSite) location;
				// Central sites take the CFERTS label and others LFERTS, followed by the one-based
				// position.
				String name = denum(site1.isCentral() ? Location.CFERTS : Location.LFERTS, locale);
				return String.format("%s %d", name, site1.getPosition() + 1);
			case FILTERSITE :
				FilterSite site2 = (FilterSite) location;
				name = denum(site2.isCentral() ? Location.CFILTERS : Location.LFILTERS, locale);
				return String.format("%s %d", name, site2.getPosition() + 1);
			// Sensor sites show their own name with no type label.
			case SENSORSITE :
				return location.getName();
			// Any other type is shown as its enum label.
			default :
				return denum(location.getId().getType(), locale);
		}
	}
	
	/**
	 * Loads a template keyed by condition type and fills placeholders with StringUtils.replace,
	 * which replaces every occurrence. ${target} and ${value} are filled only when the condition
	 * has a target, so a condition without one keeps them as written. ${value} gets two decimals,
	 * so 3.456 becomes 3.46 in the default format locale. A missing template key returns the key
	 * itself, which holds no placeholders.
	 */
	public String localizeCondition(Condition condition, Locale locale) {
		if (condition == null || condition.getType() == ConditionType.UNDEFINED) return "";
		String template = get("enums.ConditionTemplate." + condition.getType().name(), locale);
		if (template == null) return "";
		ID target = condition.getTarget();
		if (target != null) {
			template = StringUtils.replace(template, "${target}", "" + target.getIddIndex());
			if (template.contains("${value}")) 
				template = StringUtils.replace(template, "${value}", String.format("%.02f", condition.getAnalogValue()));
		}
		// Expression substitution runs whether or not a target exists.
		if (template.contains("${expression}"))
			template = StringUtils.replace(template, "${expression}", condition.getCombinedExpression());
		return template;
	}

}
