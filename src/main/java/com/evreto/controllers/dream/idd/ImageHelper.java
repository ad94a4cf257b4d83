/*
 * Looks up and edits objects in the device images the repository holds. It resolves lines, sites,
 * fertilizers, meters and sensors by ID or position, checks range expressions and sequence
 * strings, and builds, reindexes, duplicates and deletes irrigation programs from sequence text.
 * Most lookups start from repository.getImage(did, online). When the image or object is missing,
 * lookups return null, an empty collection or a default, while program creation throws
 * DreamException, ServerException or ControllerNackException. Program edits run in a fixed order:
 * build the sequence, authorize it, reindex its fields, save the fields through the adapter, mark
 * the modification NONE, then add the program to the image. Sensor site updates remove emptied
 * sites from both the image and the location service.
 */
package com.evreto.controllers.dream.idd;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.evreto.commons.idd.Fields;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.SiteType;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.IDUtils;
import com.evreto.commons.utils.Utils;
import com.evreto.controllers.dream.model.Accumulatable;
import com.evreto.controllers.dream.model.Condition;
import com.evreto.controllers.dream.model.Contact;
import com.evreto.controllers.dream.model.Davis;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.EcphUnit;
import com.evreto.controllers.dream.model.FertMeter;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.Fertilizer;
import com.evreto.controllers.dream.model.FertilizerSet;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.controllers.dream.model.Interface;
import com.evreto.controllers.dream.model.Line;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.model.SequenceUnit;
import com.evreto.controllers.dream.model.SequenceValve;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.controllers.dream.model.ValveGroup;
import com.evreto.controllers.dream.model.VirtualWaterMeter;
import com.evreto.controllers.dream.model.WaterMeter;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.controllers.dream.types.AccType;
import com.evreto.controllers.dream.types.ContactType;
import com.evreto.controllers.dream.types.FertDosageMode;
import com.evreto.controllers.dream.types.FertInjectorMode;
import com.evreto.controllers.dream.types.Modification;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.controllers.dream.types.SequenceUnitType;
import com.evreto.controllers.dream.types.ValveDosageMode;
import com.evreto.controllers.dream.types.WaterMeterType;
import com.evreto.server.core.AnalysisLibrary;
import com.evreto.server.core.Authorizer;
import com.evreto.server.core.ControllerNackException;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceAdapter;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.FieldFactory;
import com.evreto.server.core.LocationService;
import com.evreto.server.core.NoTargetException;
import com.evreto.server.core.ObjectSite;
import com.evreto.server.core.ProgramDuplicateFieldsFilter;
import com.evreto.server.core.Season;
import com.evreto.server.core.Seasoned;
import com.evreto.server.core.SeasonedItem;
import com.evreto.server.core.ServerException;
import com.evreto.server.core.User;
import com.evreto.server.core.data.ConsumptionType;
import com.evreto.server.core.data.Consumptions;
import com.evreto.server.core.events.Events;
import com.evreto.server.core.events.SequenceEvent;
import com.evreto.server.reports.model.ReportColumnType;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Stateless apart from the Spring-injected collaborators, so one instance can serve many callers;
 * every method reads current state from the repository on each call.
 */
public class ImageHelper
{
  /**
   * Source of device images and devices; every lookup goes through it, sometimes with the online
   * flag set and sometimes not.
   */
  @Autowired private DeviceRepository repository;
  /**
   * Builds fresh program field lists by program index, and per-valve sequence field lists by
   * program index and the valve's position in the sequence.
   */
  @Autowired private FieldFactory dreamFieldFactory;
  /**
   * Resolves seasoned items and seasons for area sums, and display text for crop, plot and recipe
   * IDs.
   */
  @Autowired private AnalysisLibrary analysisLibrary;
  /**
   * Sends field updates to the device, either as ImageField collections or as "signature:value ="
   * text lines.
   */
  @Autowired private DeviceAdapter adapter;

  /**
   * Decides whether a user may use a newly built sequence; a refusal aborts the program change
   * before anything is saved.
   */
  @Autowired protected Authorizer authorizer;
  /**
   * Location service whose entry for a site is removed whenever that site is dropped from the
   * image for being empty.
   */
  @Autowired protected LocationService gis;

  /**
   * Returns the device for each ID the repository lists, in listing order, with no filtering.
   */
  public Collection<Device> getOnlineTargets()
  {
    Collection<Device> targets = Lists.newArrayList();
    for(ID did: repository.listDevices())
    {
      targets.add(repository.getDevice(did));
    }
    return targets;
  }

  /**
   * A missing image yields a new empty HashSet; otherwise the set comes straight from the image.
   */
  public <T extends Comparable> Set<T> getObjects(ID did, boolean online, Class<T> type)
  {
    DeviceImage image = repository.getImage(did, online);
    if(image == null)
      return Sets.newHashSet();
    return image.getObjects(type);
  }

  /**
   * Returns null for IDs that are not lines instead of attempting the cast, and reads the online
   * image.
   */
  public Line findLine(ID lid)
  {
    if(lid.isTypeOf(ObjectType.LINE) == false)
      return null;
    DeviceImage image = repository.getImage(lid.getDeviceID(), true);
    if(image == null)
      return null;
    return (Line)image.getObject(lid);
  }

  /**
   * Resolves an object hanging off line lid, using the same container number 4 that the
   * display-string parser uses for lines. pos is read only for VALVE, FERT, AGITATOR and FILTER;
   * the other types take the single object of the line or of its local site. A missing device,
   * line or local site, or an unlisted type, yields null.
   */
  public DeviceObject getLineObject(Device device, int lid, int pos, ObjectType type)
  {
    if(device == null)
      return null;
    Line line = (Line)device.getImage().getObject(4, lid);
    if(line == null)
      return null;
    // FERT, BOOSTER, AGITATOR and ECPH go through the line's local fert site, and FILTER, DP and
    // DOWNSTREAMVALVE through its local filter site. Each of these branches returns null when that
    // site is absent.
    switch(type)
    {
      case WATERMETER:
        return line.getWaterMeter();
      case PM:
        return line.getPressureMeter();
      case FILTERSITE:
        return line.getLocalFilterSite();
      case FERTSITE:
        return line.getLocalFertSite();
      case MAINVALVE:
        return line.getMainValve();
      case VALVE:
        return line.getValve(pos);
      case FERT:
      {
        FertSite site = line.getLocalFertSite();
        return site != null ? site.getFertilizer(pos) : null;
      }

      case BOOSTER:
      {
        FertSite site = line.getLocalFertSite();
        return site != null ? site.getBooster() : null;
      }
      case AGITATOR:
      {
        FertSite site = line.getLocalFertSite();
        if(site != null)
        {
          Fertilizer fert = site.getFertilizer(pos);
          return fert != null ? fert.getAgitator() : null;
        }
        return null;
      }
      case ECPH:
      {

        FertSite site = line.getLocalFertSite();
        return site != null ? site.getEcphUnit() : null;
      }
      case FILTER:
      {
        FilterSite site = line.getLocalFilterSite();
        return site != null ? site.getFilter(pos) : null;
      }
      case DP:
      {
        FilterSite site = line.getLocalFilterSite();
        return site != null ? site.getDpSensor() : null;
      }
      case DOWNSTREAMVALVE:
      {
        FilterSite site = line.getLocalFilterSite();
        return site != null ? site.getDownstreamValve() : null;
      }

      default:
        return null;
    }
  }

  /**
   * sid is the zero-based position among central filter sites, as counted by getCentralFilterSite,
   * not an object index. Types other than FILTER, DP and DOWNSTREAMVALVE yield null.
   */
  public DeviceObject getCentralFilterObject(Device device, int sid, int pos, ObjectType type)
  {
    FilterSite site = getCentralFilterSite(device.getImage(), sid);
    if(site == null)
      return null;
    switch(type)
    {
      case FILTER:
        return site.getFilter(pos);
      case DP:
        return site.getDpSensor();
      case DOWNSTREAMVALVE:
        return site.getDownstreamValve();

      default:
        return null;
    }
  }

  /**
   * sid is the zero-based position among central fert sites. FERTMETER is served only here,
   * reached through the fertilizer at pos, so a missing fertilizer gives null rather than an
   * error.
   */
  public DeviceObject getCentralFertObject(Device device, int sid, int pos, ObjectType type)
  {
    FertSite site = getCentralFertSite(device.getImage(), sid);
    if(site == null)
      return null;
    switch(type)
    {
      case FERT:
        return site.getFertilizer(pos);
      case BOOSTER:
        return site.getBooster();
      case AGITATOR:
      {
        Fertilizer fert = site.getFertilizer(pos);
        return fert != null ? fert.getAgitator() : null;
      }
      case ECPH:
        return site.getEcphUnit();
      case FERTMETER:
      {
        Fertilizer fert = site.getFertilizer(pos);
        return fert != null ? fert.getFertMeter() : null;
      }

      default:
        return null;
    }
  }

  /**
   * Builds one text update per program that sets field 121 of that program to 0, in the same
   * "signature:0 =" form deleteProgram sends. findProgram throws for any missing device, wrong ID
   * type or missing program, so a single bad ID aborts the whole batch.
   */
  public Collection<String> makeDeletedProgramsSignature(ID did, Collection<ID> pids) throws DreamException
  {
    List<String> signatures = Lists.newArrayList();
    for(ID pid: pids)
    {
      Program program = findProgram(pid);
      ImageField field = program.getField(121);
      signatures.add(String.format("%s:0 =", field.getSignature()));
    }

    return signatures;
  }


  /**
   * Reads the offline image and checks three things in order: the image exists, the ID is a
   * program ID, and the program exists. Each failure throws DreamException with its own message.
   */
  public Program findProgram(ID pid) throws DreamException
  {
    DeviceImage image = repository.getImage(pid.getDeviceID(), false);
    if(image == null)
      throw new DreamException("no such device " + pid.getDeviceID());
    if(pid.getType().equals(ObjectType.PROGRAM) == false)
      throw new DreamException("expecting program id, not " + pid);
    Program program = (Program)image.getObject(pid);
    if(program == null)
      throw new DreamException("no such program " + pid);
    return program;
  }

  /**
   * A null or empty expression is accepted. Other types must be comma-separated numbers or ranges
   * that start with 1-9 and have no trailing comma; for example "1-3,5" passes, while "0", "1,,2"
   * and "3," fail. The (?!$) lookahead is what forbids the trailing comma. When no online image
   * exists, only the format is checked. Otherwise Utils.isRangeValid judges the expression against
   * the number of objects of that type.
   */
  public void validateExpression(int serial, String expression, Class type) throws IllegalArgumentException
  {
    if(StringUtils.isEmpty(expression))
      return;

    if(type == WaterSource.class)
    {
      validateWaterSourcesExpression(serial, expression);
    }
    else
    {
      // Each repetition is one number, an optional "-number", and a comma only if more text
      // follows.
      if(expression.matches("^([1-9][0-9]*(\\-[1-9][0-9]*)?(,(?!$))?)+$") == false)
        throw new IllegalArgumentException(String.format("expression '%s' is not valid", expression));

      DeviceImage image = repository.getImage(new ID(serial), true);
      if(image == null)
        return;
      int nofObjects = image.getObjects(type).size();
      if(Utils.isRangeValid(nofObjects, expression) == false)
        throw new IllegalArgumentException(String.format("%s has no objects to satisfy expression%n'%s'",
            image.getDevice().getName(), expression));
    }
  }

  /**
   * Water sources are written as letters A-I, for example "A-C,E", with the same range and comma
   * rules as numeric expressions. The text is converted with Utils.convertExpression, and the
   * converted form must pass the numeric pattern and the range check against the water source
   * count. Error messages still show the original letters.
   */
  public void validateWaterSourcesExpression(int serial, String expression) throws IllegalArgumentException
  {
    if(StringUtils.isEmpty(expression))
      return;

    if(expression.matches("^([A-I][A-I]*(\\-[A-I][A-I]*)?(,(?!$))?)+$") == false)
      throw new IllegalArgumentException(String.format("expression '%s' is not valid", expression));

    String converted = Utils.convertExpression(expression);
    if(converted.matches("^([1-9][0-9]*(\\-[1-9][0-9]*)?(,(?!$))?)+$") == false)
      throw new IllegalArgumentException(String.format("expression '%s' is not valid", expression));

    DeviceImage image = repository.getImage(new ID(serial), true);
    if(image == null)
      return;
    int nofObjects = image.getObjects(WaterSource.class).size();
    if(Utils.isRangeValid(nofObjects, converted) == false)
      throw new IllegalArgumentException(String.format("%s has no objects to satisfy expression%n'%s'",
          image.getDevice().getName(), expression));
  }

  /**
   * index is zero-based among free meters, counted in the set's iteration order. With two free
   * meters, index 1 returns the second and index 2 returns null.
   */
  public WaterMeter getFreeWatermeter(DeviceImage image, int index)
  {
    if(image == null)
      return null;
    List<WaterMeter> meters = Lists.newArrayList();
    for(WaterMeter wm: image.getObjects(WaterMeter.class))
    {
      if(wm.getType().isFree())
        meters.add(wm);
    }
    return (index >= 0 && index < meters.size()) ? meters.get(index) : null;
  }

  /**
   * LINE and SOURCE share one scan: the first non-free meter whose location has position index is
   * returned, without comparing the meter's type to the requested one. For FREE, index is instead
   * a zero-based list position passed to getFreeWatermeter.
   */
  public WaterMeter getWatermeter(DeviceImage image, WaterMeterType type, int index)
  {
    if(image == null)
      return null;
    switch(type)
    {
      case LINE:
      case SOURCE:
        for(WaterMeter wm: image.getObjects(WaterMeter.class))
        {
          if(wm.getType().isFree())
            continue;
          DeviceObject location = wm.getLocation();
          if(location == null)
            continue;
          if(location.getPosition() == index)
            return wm;
        }
        break;

      case FREE:
        return getFreeWatermeter(image, index);
    }

    return null;
  }

  /**
   * index is zero-based among central filter sites in the set's iteration order; local sites are
   * skipped and do not shift the count.
   */
  public FilterSite getCentralFilterSite(DeviceImage image, int index)
  {
    if(image == null)
      return null;
    List<FilterSite> sites = Lists.newArrayList();
    for(FilterSite site: image.getObjects(FilterSite.class))
    {
      if(site.isCentral() == true)
      {
        sites.add(site);
      }
    }

    return (index >= 0 && index < sites.size()) ? sites.get(index) : null;
  }

  /**
   * True only when all four hold: a fertilizer exists at injector on the matching site, the device
   * has option 161 enabled, the sequence valve's dosage mode for that injector is not NONE, and
   * the valve's fert limit is zero or below. Each missing piece answers false.
   */
  public boolean isFertLimit(SequenceValve svalve, int injector, boolean central)
  {
    Fertilizer fert = valve2fert(svalve.getValve(), injector, central);
    if(fert == null)
      return false;

    Dream dream = (Dream)fert.getDevice();
    if(dream == null)
      return false;
    if(dream.isOptionEnabled(161) == false)
      return false;

    FertDosageMode mode = svalve.getFertDosageMode(injector, central);
    if(FertDosageMode.NONE == mode)
      return false;
    return svalve.getValve().getFertLimit(injector, central) <= 0;
  }

  /**
   * index is zero-based among central fert sites in iteration order, the same counting
   * getCentralFertObject relies on.
   */
  public FertSite getCentralFertSite(DeviceImage image, int index)
  {
    if(image == null)
      return null;
    List<FertSite> sites = Lists.newArrayList();
    for(FertSite site: image.getObjects(FertSite.class))
    {
      if(site.isCentral() == true)
      {
        sites.add(site);
      }
    }

    return (index >= 0 && index < sites.size()) ? sites.get(index) : null;
  }

  /**
   * Null-safe chain from valve to line to the central or local fert site to the fertilizer at
   * position; a break anywhere yields null. Static, so it needs no injected state.
   */
  public static Fertilizer valve2fert(Valve valve, int position, boolean central)
  {
    if(valve == null)
      return null;
    Line line = valve.getLine();
    if(line == null)
      return null;
    FertSite site = central ? line.getCentralFertSite() : line.getLocalFertSite();
    if(site == null)
      return null;

    return site.getFertilizer(position);
  }

  /**
   * Returns a new empty list when the chosen site is absent; otherwise the collection comes
   * straight from the site.
   */
  public Collection<Fertilizer> valve2ferts(Valve valve, boolean central)
  {
    Line line = valve.getLine();
    FertSite site = central ? line.getCentralFertSite() : line.getLocalFertSite();
    if(site == null)
      return Lists.newArrayList();

    return site.getFertilizers();
  }

  /**
   * Collects the fertilizer IDs of the valve's line from both getFertIDs(true) and
   * getFertIDs(false) into a TreeSet, so IDs are sorted and listed once. A null ID, a missing
   * image, a non-valve ID, or a missing valve or line gives an empty set.
   */
  @SuppressWarnings("unchecked")
  public Collection<ID> valve2ferts(ID id)
  {
    Set<ID> fids = Sets.newTreeSet();
    if(id == null)
      return fids;
    DeviceImage image = repository.getImage(id.getDeviceID(), true);
    if(image == null)
      return fids;
    if((id != null) && id.isTypeOf(ObjectType.VALVE))
    {
      Valve valve = (Valve)image.getObject(id);
      if(valve == null)
        return fids;
      Line line = valve.getLine();
      if(line == null)
        return fids;
      
      fids.addAll(line.getFertIDs(true));
      fids.addAll(line.getFertIDs(false));
    }
    return fids;  
  }
  /**
   * Unions the fertilizers of every valve in the group. The TreeSet removes fertilizers shared by
   * valves on the same line, so two valves on one line contribute that line's fertilizers once.
   * Non-group IDs give an empty set.
   */
  @SuppressWarnings("unchecked")
  public Collection<Fertilizer> group2ferts(ID id, boolean central)
  {
    Set<Fertilizer> fids = Sets.newTreeSet();
    if(id == null)
      return fids;
    DeviceImage image = repository.getImage(id.getDeviceID(), true);
    if(image == null)
      return fids;
    if((id != null) && id.isTypeOf(ObjectType.VALVEGROUP))
    {
      ValveGroup group = (ValveGroup)image.getObject(id);
      if(group == null)
        return fids;

      for(Valve valve: group.getValves())
      {
        fids.addAll(valve2ferts(valve, central));
      }
    }
    return fids;
  }

  /**
   * Maps a fert meter ID to the ID of its fertilizer. Any other ID type, or a missing image, meter
   * or fertilizer, gives null.
   */
  @SuppressWarnings("unchecked")
  public ID fm2fert(ID id)
  {
    if((id != null) && id.isTypeOf(ObjectType.FERTMETER))
    {
      DeviceImage image = repository.getImage(id.getDeviceID(), true);
      if(image == null)
        return null;
      FertMeter meter = (FertMeter)image.getObject(id);
      if(meter == null)
        return null;

      Fertilizer fert = meter.getFertilizer();
      return fert != null ? fert.getId() : null;
    }
    return null;
  }

  /**
   * Any exception on the way, such as an unparsable object ID or an object that is not a
   * Fertilizer, is swallowed and reported as null.
   */
  public Fertilizer seasoned2fertilizer(Device device, SeasonedItem item)
  {
    try
    {
      ID fid = IDUtils.makeID(device, item.getOid());
      return (Fertilizer)device.getImage().getObject(fid);
    }
    catch(Exception e)
    {
      return null;
    }
  }

  /**
   * VALVE gives that valve's area. CROP and PLOT sum the areas of the valves in the seasoned
   * entry's items whose season contains the from-until span. For example, valve A of area 2.5 in a
   * matching season plus valve B of area 1.0 in a non-matching season gives 2.5. Missing valves
   * add 0, and other types return 0.
   */
  public float getArea(ID oid, long from, long until)
  {
    float area = 0;
    if(oid == null)
      return area;
    DeviceImage image = repository.getImage(oid.getDeviceID(), true);
    if(image == null)
      return area;

    switch(oid.getType())
    {
      case VALVE:
      {
        Valve valve = (Valve)image.getObject(oid);
        area = valve != null ? valve.getArea() : 0.0f;
        break;
      }

      case CROP:
      case PLOT:
      {
        ID did = oid.getDeviceID();
        // The seasoned entry is looked up by the ID's string part, and each item's valve ID is
        // rebuilt from the device ID plus the item's object reference.
        Seasoned seasoned = analysisLibrary.findSeasoned(oid.getSid());
        if(seasoned == null)
          break;
        for(SeasonedItem item: seasoned.getItems())
        {
          Season season = analysisLibrary.findSeason(item.getSeason());
          if(season != null && season.contains(from, until))
          {
            ID vid = IDUtils.makeID(did, item.getOid());
            Valve valve = (Valve)image.getObject(vid);
            area += (valve != null ? valve.getArea() : 0.0f);
          }
        }
      }

      default:
        break;
    }

    return area;
  }

  /**
   * Falls back to M3 when no online image exists; otherwise returns the device's units for setting
   * 261.
   */
  public Units getWaterAccUnits(ID did)
  {
    DeviceImage image = repository.getImage(did, true);
    if(image == null)
      return Units.M3;
    return image.getDevice().getUnits(261);
  }

  /**
   * Every object in the image that can accumulate is reset for the given accumulation type; a
   * missing image makes this a no-op.
   */
  public void resetAccumulations(ID did, AccType type)
  {
    DeviceImage image = repository.getImage(did, true);
    if(image == null)
      return;
    for(Accumulatable object: image.getIterable(Accumulatable.class))
    {
      object.resetAccumulations(type);
    }
  }

  /**
   * Falls back to UTC, converted from Joda's zone, when no online image exists.
   */
  public TimeZone getTimeZone(ID did)
  {
    DeviceImage image = repository.getImage(did, true);
    if(image == null)
      return DateTimeZone.UTC.toTimeZone();
    return image.getDevice().getTimeZone();
  }

  /**
   * Picks the valve line's central or local fert site and returns its EC/pH unit, or null when the
   * valve or site is absent.
   */
  public EcphUnit valve2ecph(Valve valve, boolean central)
  {
    if(valve == null)
      return null;
    Line line = valve.getLine();
    FertSite site = central ? line.getCentralFertSite() : line.getLocalFertSite();
    if(site == null)
      return null;

    return site.getEcphUnit();
  }

  /**
   * Answers REGULAR unless an EC/pH unit exists and isProcessControl is true for at least one of
   * its two flags; only then is the unit's own mode for this injector used.
   */
  public FertInjectorMode getEcphInjectorMode(Valve valve, int injector, boolean central)
  {
    EcphUnit ecph = valve2ecph(valve, central);
    if(ecph == null)
      return FertInjectorMode.REGULAR;

    if((ecph.isProcessControl(true) == false) && (ecph.isProcessControl(false) == false))
      return FertInjectorMode.REGULAR;

    return ecph.getInjectorMode(injector);
  }

  /**
   * Builds the dosage modes a user may pick for one injector. A missing device gives an empty
   * array. Otherwise NONE comes first. Option 255 restricts the choice to the two bulk modes. A
   * non-regular EC/pH injector allows only LITRE_M3, and only when its option is enabled. A
   * regular injector gets every mode whose central or local option field is enabled. LITRE is then
   * stripped depending on how the unit runs.
   */
  public FertDosageMode[] getEnabledFertDosageModes(SequenceUnit unit, Valve valve, int injector, boolean central)
  {
    List<FertDosageMode> modes = Lists.newArrayList();
    Dream dream = (Dream)repository.getDevice(valve.getDeviceID());
    if(dream == null)
      return modes.toArray(new FertDosageMode[modes.size()]);

    modes.add(FertDosageMode.NONE);
    if(dream.isOptionEnabled(255))
    {
      modes.add(FertDosageMode.BULK_TIME);
      modes.add(FertDosageMode.BULK_LITRE);
    }
    else
    {
      if(getEcphInjectorMode(valve, injector, central) != FertInjectorMode.REGULAR)
      {
        if(dream.isOptionEnabled(FertDosageMode.LITRE_M3.toOptionField(central)))
          modes.add(FertDosageMode.LITRE_M3);
      }
      else
      {
        for(FertDosageMode mode : FertDosageMode.values())
        {
          if(dream.isOptionEnabled(mode.toOptionField(central)))
            modes.add(mode);
        }
      }
    }
    //LITRE mode is kept only for working-together units, or for multiline units on local fertigation
    if(((unit.isWorkingTogether() == true) || (unit.isMultilineLine() == true)) == false ||
        (central == true && (unit.isWorkingTogether() == false) && unit.isMultilineLine() == true))
    {
      // For example, a unit that is neither working together nor multiline loses LITRE. A
      // multiline unit that is not working together keeps it for local fertigation but loses it
      // when central is true. List.remove drops only the first LITRE entry.
      List<FertDosageMode> list = Lists.newArrayList(modes);
      list.remove(FertDosageMode.LITRE);
      return list.toArray(new FertDosageMode[list.size()]);
    }

    return modes.toArray(new FertDosageMode[modes.size()]);
  }

  /**
   * Modes whose option field is 0 are always offered; every other mode needs its option enabled on
   * the device. Modes keep the enum order, and a missing device gives an empty array.
   */
  public ValveDosageMode[] getEnabledValveDosageModes(ID did)
  {
    List<ValveDosageMode> modes = Lists.newArrayList();
    Dream dream = (Dream)repository.getDevice(did);
    if(dream == null)
      return modes.toArray(new ValveDosageMode[modes.size()]);

    for(ValveDosageMode mode : ValveDosageMode.values())
    {
      int optionField = mode.toOptionField();
      if(optionField == 0)
      {
        modes.add(mode);
      }
      else
      {
        if(dream.isOptionEnabled(optionField))
        {
          modes.add(mode);
        }
      }
    }

    return modes.toArray(new ValveDosageMode[modes.size()]);
  }

  /**
   * A missing device reads as every option disabled; the sequence validators rely on this.
   */
  public boolean isOptionEnabled(ID did, int option)
  {
    Dream dream = (Dream)repository.getDevice(did);
    return dream != null ? dream.isOptionEnabled(option) : false;
  }

  /**
   * Visits devices in the order Utils.sortIDs gives their IDs, reading offline images, and keeps
   * only PESSL sites, so sites come grouped by device in that order.
   */
  public List<ObjectSite> getRemoteWeatherSites()
  {
    List<ObjectSite> sites = Lists.newArrayList();

    List<ID> dids = Lists.newArrayList(repository.listDevices());
    Utils.sortIDs(dids);
    for(ID did: dids)
    {
      for(ObjectSite site: getObjects(did, false, ObjectSite.class))
      {
        if(site.getType() == SiteType.PESSL)
        {
          sites.add(site);
        }
      }
    }

    return sites;
  }

  /**
   * Keeps only sites whose type reports itself as weather, from the offline image.
   */
  public List<ObjectSite> getWeatherSites(ID did)
  {
    List<ObjectSite> sites = Lists.newArrayList();

    for(ObjectSite site: getObjects(did, false, ObjectSite.class))
    {
      if(site.getType().isWeather() == true)
      {
        sites.add(site);
      }
    }

    return sites;
  }

  /**
   * Moves a sensor between object sites to match its new data source. An empty ds detaches the
   * sensor, dropping its old site from the image and location service if it empties, then clears
   * the data source. When ds maps to no site ID, or to the sensor's current site, only the data
   * source is stored. Otherwise the sensor joins the target site, which is created from ds if
   * absent, and leaves its old site. The old site is dropped when it empties.
   */
  public void updateDataSource(Sensor sensor, String ds)
  {
    DeviceImage image = repository.getImage(sensor.getDeviceID(), false);
    if(image == null)
      return;

    if(StringUtils.isEmpty(ds))
    {
      ObjectSite site = (ObjectSite)image.getObject(sensor.getSiteID());
      if(site != null)
      {
        site.remove(sensor);
        if(site.isEmpty())
        {
          image.removeObject(site);
          gis.removeLocationOf(site.getId());
        }
      }
      sensor.setDatasource(ds);

      return;
    }

    ID siteID = IDUtils.makeObjectSiteID(sensor.getDeviceID(), ds);
    ID sensorSiteID = sensor.getSiteID();
    if((siteID == null) || siteID.equals(sensorSiteID))
    {
      sensor.setDatasource(ds);
      return;
    }

    //datasource changed
    ObjectSite sensorSite = (ObjectSite)image.getObject(sensorSiteID);
    // The recorded site object may be missing from the image; then there is nothing to detach
    // from, so the sensor is only attached to the target.
    if(sensorSite == null)
    {
      sensorSite = (ObjectSite)image.getObject(siteID);
      if(sensorSite == null)
      {
        sensorSite = ObjectSite.fromDataSource(sensor.getDeviceID(), ds);
        image.addObject(sensorSite);
      }
      sensorSite.add(sensor);
      sensor.setDatasource(ds);

      return;
    }

    ObjectSite site = (ObjectSite)image.getObject(siteID);
    if(site == null)
    {
      site = ObjectSite.fromDataSource(sensor.getDeviceID(), ds);
      image.addObject(site);
    }
    // The sensor is added to the new site before it leaves the old one, and the data source is
    // written last in every branch.
    site.add(sensor);
    sensorSite.remove(sensor);
    if(sensorSite.isEmpty())
    {
      image.removeObject(sensorSite);
      gis.removeLocationOf(sensorSite.getId());
    }
    sensor.setDatasource(ds);
  }

  /**
   * Moves a sensor to the site matching its new site name. The current site is fetched before the
   * name changes, because getSiteID is read again after setSiteName to find the new site. An empty
   * name detaches the sensor and drops the emptied site. With no current site, the new site is
   * found or created from the sensor. An unchanged name does nothing. Otherwise the sensor leaves
   * the old site, dropping it if empty, and joins the new one.
   */
  public void updateSensorSite(Sensor sensor, String siteName)
  {
    DeviceImage image = repository.getImage(sensor.getDeviceID(), false);
    if(image == null)
      return;

    ObjectSite site = (ObjectSite)image.getObject(sensor.getSiteID());
    if(StringUtils.isEmpty(siteName))
    {
      sensor.setSiteName(siteName);
      if(site == null)
        return;

      site.remove(sensor);
      if(site.isEmpty())
      {
        image.removeObject(site);
        gis.removeLocationOf(site.getId());
      }
      return;
    }

    if(site == null)
    {
      sensor.setSiteName(siteName);
      site = (ObjectSite)image.getObject(sensor.getSiteID());
      if(site == null)
      {
        site = ObjectSite.fromSensor(sensor);
        image.addObject(site);
      }
      site.add(sensor);
      return;
    }

    if(siteName.equals(sensor.getSiteName()))
      return;

    // Detaching must happen before setSiteName, since site was found through the old name.
    site.remove(sensor);
    if(site.isEmpty())
    {
      image.removeObject(site);
      gis.removeLocationOf(site.getId());
    }
    sensor.setSiteName(siteName);
    site = (ObjectSite)image.getObject(sensor.getSiteID());
    if(site == null)
    {
      site = ObjectSite.fromSensor(sensor);
      image.addObject(site);
    }
    site.add(sensor);
  }

  /**
   * Groups the offline image's sensors by type. Each group is a TreeSet, so sensors come sorted by
   * their natural order, and sensors that compare equal are kept once.
   */
  public Map<SensorType, Collection<Sensor>> getSensorTypes(ID did)
  {
    Map<SensorType, Collection<Sensor>> types = Maps.newHashMap();

    for(Sensor sensor: getObjects(did, false, Sensor.class))
    {
      Collection<Sensor> type = types.get(sensor.getType());
      if(type == null)
      {
        type = Sets.newTreeSet();
        types.put(sensor.getType(), type);
      }
      type.add(sensor);
    }

    return types;
  }

  /**
   * Returns the first sensor of the given type in the site's iteration order, or null.
   */
  public Sensor pickSensorFromSite(ID did, ObjectSite site, SensorType type)
  {
    for(Sensor sensor: site.getObjects(Sensor.class))
    {
      if(sensor.getType().equals(type))
        return sensor;
    }
    return null;
  }

  /**
   * False for non-sensor IDs, a missing offline image or a missing sensor; otherwise the sensor's
   * own virtual flag.
   */
  public boolean isVirtualSensor(ID oid)
  {
    if(oid.isTypeOf(ObjectType.SENSOR) == false)
      return false;
    DeviceImage image = repository.getImage(oid.getDeviceID(), false);
    if(image == null)
      return false;
    Sensor sensor = (Sensor)image.getObject(oid);
    return sensor != null ? sensor.isVirtual() : false;
  }

  /**
   * Returns zero, one or two IDs, the rain sensor first. A rain sensor is included only when a
   * Davis station exists: the station's own rain sensor, or else the first DAILY_RAIN sensor on
   * the device. The first evapotranspiration sensor is added whether or not a station exists.
   */
  public List<ID> getWaterBalanceSensors(ID did)
  {
    List<ID> ids = Lists.newArrayList();
    Davis station = getDavis(did);
    if(station != null)
    {
      Sensor sensor = station.getRainSensor();
      if(sensor == null)
        sensor = getSensorByType(did, SensorType.DAILY_RAIN);
      if(sensor != null)
        ids.add(sensor.getId());
    }
    //also add ET
    Sensor sensor = getSensorByType(did, SensorType.EVAPOTRANSPIRATION);
    if(sensor != null)
      ids.add(sensor.getId());

    return ids;
  }

  /**
   * Tries indexes 1 to the device's maximum for the type and returns the first whose object is
   * absent or not in use. For example, with a maximum of 3, index 1 used and index 2 absent, the
   * result ends in 2. Null means every slot is taken, and a missing device throws DreamException.
   */
  public ID getFirstAvailableID(ObjectType type, ID did)
  {
    Dream device = (Dream)repository.getDevice(did);
    if(device == null)
      throw new DreamException("Invalid device ID specified");

    DeviceImage image = device.getImage();
    int max = device.getMaxNumberOf(type);

    for(int i = 1; i <= max; i++)
    {
      ID oid = new ID(did, type.toIDD(), i);
      DeviceObject o = image.getObject(oid);
      if((o == null) || (o.isUsed() == false))
        return oid;
    }

    return null; // no ID available
  }

  /**
   * An empty sequence deletes the program and returns the same, now cleared, object. Otherwise the
   * edit is built on a duplicate with the same ID, so a parse error or refused authorization
   * leaves the stored program untouched. reindexProgram then carries per-valve settings over from
   * the original before the fields are saved and the duplicate replaces it in the image.
   */
  public Program modifySequence(User user, Device device, int pid, String sequence)
  {
    // Container 32 holds programs here, the same container the create methods use when they build
    // program IDs.
    Program program = (Program)device.getImage().getObject(32, pid);
    if(program == null)
      throw new IllegalArgumentException(String.format("program %d doesn't exists", pid));

    if(StringUtils.isEmpty(sequence))
    {
      deleteProgram(program);
      return program;
    }

    Program modified = program.duplicate(program.getId());
    createSequenceFromDisplay(modified, sequence);
    if(authorizer.authorizeUsage(modified, user) == false)
      throw new IllegalArgumentException("not authorized sequence");

    reindexProgram(modified, program);

    Collection<ImageField> fields = modified.getFields(true, false);
    adapter.saveFields(device.getId(), fields, false);
    modified.setModification(Modification.NONE);
    device.getImage().addObject(modified);

    return modified;
  }

  /**
   * pid is passed to createProgram, so a pid of 0 or below takes the first free program index and
   * a positive pid must be free. The new program is saved to the device and added to the image
   * only after authorization passes.
   */
  public Program addProgram(User user, Device device, int pid, String sequence, String name)
  {
    if(StringUtils.isEmpty(sequence))
      throw new IllegalArgumentException("sequence string mustn't be empty");

    Program program = createProgram(device.getId(), pid);
    program.setName(name);

    createSequenceFromDisplay(program, sequence);
    if(authorizer.authorizeUsage(program, user) == false)
      throw new IllegalArgumentException("not authorized sequence");

    Collection<ImageField> fields = program.getFields(false);
    adapter.saveFields(device.getId(), fields, false);
    program.setModification(Modification.NONE);
    device.getImage().addObject(program);

    return program;
  }

  /**
   * The device update goes first, setting field 121 to 0. Then the local sequence is cleared and a
   * DELETED SequenceEvent is pulsed; the program object itself stays in the image.
   */
  public void deleteProgram(Program program)
  {
    if(program == null)
      return;

    Collection<String> updates = Lists.newArrayList();
    updates.add(String.format("%s:0 =", program.getField(121).getSignature()));

    adapter.saveFieldsAsText(program.getDeviceID(), updates, false);
    program.clearSequence();
    Events.pulse(new SequenceEvent(program.getId(), Modification.DELETED));
  }

  /**
   * The new index must lie between 1 and the device's maximum for setting 101, and any program
   * already there must have an empty sequence. The program's ID index is then changed in place,
   * its fields are reset and replaced by fresh ones for the new index, and its sequence is
   * cleared. Callers must rebuild the sequence afterwards. Failures in these steps are rethrown as
   * DreamException.
   */
  public void changeProgramIndex(Program program, int index) throws DreamException
  {
    Dream device = (Dream)repository.getDevice(program.getDeviceID());
    if(device == null)
    {
      throw new DreamException(String.format("no device %d found", program.getDeviceID().getIddIndex()));
    }

    if((index > device.getMaxNumber(101)) || (index <= 0))
    {
      throw new ServerException("program index is not valid", 110);
    }

    Program p = (Program)device.getImage().getObject(32, index);
    if((p != null) && ((p.getSequence().isEmpty() == false)))
    {
      throw new ServerException(String.format("program %d already exists", index), 110);
    }

    try
    {
      program.getId().setIddIndex(index);
      program.getFields().reset();// reset original states
      program.clearSequence();

      List<ImageField> fields = dreamFieldFactory.createFields(32, index);
      program.setFields(fields);
    }
    catch(Exception e)
    {
      throw new DreamException(e);
    }
  }

  /**
   * A positive index must not exceed the maximum for setting 101 and must not hold a program with
   * a non-empty sequence; both failures throw ServerException code 110. An index of 0 or below
   * takes the first available program slot, and a full device throws code 111. For example, with
   * programs 1 and 2 in use, index 0 yields program 3. The result is not added to the image.
   */
  public Program createProgram(ID deviceID, int index) throws DreamException
  {
    Dream device = (Dream)repository.getDevice(deviceID);
    if(device == null)
      throw new DreamException("Invalid device ID specified");

    int maxProgram = device.getMaxNumber(101);
    if(index > 0)
    {
      if(index > maxProgram)
      {
        throw new ServerException(String.format("program index must be less than %d", maxProgram),
            110);
      }
      Program program = (Program)device.getImage().getObject(32, index);
      if((program != null) && ((program.getSequence().isEmpty() == false)))
      {
        throw new ServerException(String.format("program %d already exists", index),
            110);
      }
      return createDefaultProgram(deviceID, index);
    }

    //get the first free index
    ID pid = getFirstAvailableID(ObjectType.PROGRAM, deviceID);
    if(pid == null)
    {
      throw new ServerException(String.format("Maximum number '%d' of allocated programs reached", maxProgram),
          111);
    }

    return createDefaultProgram(deviceID, pid.getIddIndex());
  }

  /**
   * Builds an unsaved program marked NEW, with fresh fields, default dosage modes and the name
   * "Program <index>". It is not added to the image, and any failure is rethrown as
   * DreamException.
   */
  public Program createDefaultProgram(ID did, int index) throws DreamException
  {
    ID pid = new ID(did, 32, index);
    Program program = new Program(pid);
    program.setDevice(repository.getDevice(did));

    try
    {
      List<ImageField> fields = dreamFieldFactory.createFields(32, index);
      program.setFields(fields);
      program.setName("Program " + pid.getIddIndex());
      program.setModification(Modification.NEW);
      program.setDefaultDosageModes();
    }
    catch(Exception e)
    {
      throw new DreamException(e);
    }

    return program;
  }


  /**
   * Scans the fields for the first non-null one in container 32 at index 121 and reads its value
   * as the sequence text. The program first gets fresh default fields so createSequence has
   * per-program fields to work with, and the supplied fields are set afterwards. The program is
   * added to the offline image. Without such a field, the fields are logged and DreamException is
   * thrown, and any failure inside is rethrown as DreamException.
   */
  public Program createProgram(ID pid, Collection<ImageField> fields) throws DreamException
  {
    try
    {
      Logger.getLogger(getClass()).trace(String.format("create program: %s", StringUtils.join(fields, ",")));
      for(ImageField field : fields)
      {
        if(field == null)
          continue;
        if(field.getContainer() == 32 && field.getIndex() == 121)
        {
          DeviceImage image = repository.getImage(pid.getDeviceID(), false);
          Program program = new Program(pid);
          program.setDevice(image.getDevice());
          program.setFields(dreamFieldFactory.createFields(32, pid.getIddIndex()));
          String sequence = field.getValue().toString();
          createSequence(program, sequence, true);
          program.setFields(fields);

          image.addObject(program);

          return program;
        }
      }
    }
    catch(Exception e)
    {
      throw new DreamException(e);
    }

    Logger.getLogger(getClass()).error(String.format("missing sequence field: %s", StringUtils.join(fields, ",")));
    throw new DreamException("no sequence field provided");
  }


  /**
   * Builds a program at index with no check for an existing one and adds it to the offline image,
   * replacing whatever the image keeps under that ID. Any failure is rethrown as DreamException.
   */
  public Program createProgram(ID deviceID, int index, String sequence, boolean setDefaultDosageModes)
      throws DreamException
  {
    try
    {
      DeviceImage image = repository.getImage(deviceID, false);
      ID pid = new ID(deviceID, 32, index);
      Program program = new Program(pid);
      program.setDevice(image.getDevice());
      program.setFields(dreamFieldFactory.createFields(32, index));

      createSequence(program, sequence, setDefaultDosageModes);
      image.addObject(program);

      return program;
    }
    catch(Exception e)
    {
      throw new DreamException(e);
    }
  }

  /**
   * Parses the device (IDD) form of a sequence. Each '>' token becomes a unit, typed from the
   * whole token, and each token is split on '&' and '+' into object IDs. Only valve groups and
   * valves are accepted, and any other ID, or one that does not resolve, throws DreamException.
   * position runs across the whole program rather than per unit: "a&b>c" gives positions 0, 1 and
   * 2 for the per-valve fields.
   */
  public void createSequence(Program program, String string, boolean setDefaultDosageModes) throws DreamException
  {
    List<SequenceUnit> sequence = Lists.newArrayList();
    // The new empty list is installed before parsing, so a failure part-way leaves the program
    // with the partly built sequence.
    program.setSequence(sequence);
//  tokens are sequence units (separated by '>')
//  each token may contain more than one separated co tokens by either of the:
//    & - working together (unnamed group)
//    + - start together
//    g - named group    w/o & and +
    ID deviceID = program.getDeviceID();
    int position = 0;
    DeviceImage image = repository.getImage(deviceID, false);
    // A null or empty string clears the sequence and skips the default dosage modes and the
    // sequence field update.
    if((string == null) || string.isEmpty())
    {
      program.clearSequence();
      return;
    }
    String[] usplit = StringUtils.split(string, ">");
    for(String ustring: usplit)
    {
      SequenceUnit unit = new SequenceUnit(program);
      unit.setType(SequenceUnitType.fromIDD(ustring));
      sequence.add(unit);

      String[] vsplit = StringUtils.split(ustring, "&+");
      for(String vstring: vsplit)
      {
        ID vid = IDUtils.makeID(deviceID, vstring);
        if(vid == null)
        {
          throw new DreamException(String.format("sequence string format [%s] is invalid in %s",
              ustring, image.getDevice()));
        }
        SequenceValve svalve = null;
        if(vid.getType().equals(ObjectType.VALVEGROUP))
        {
          ValveGroup group = (ValveGroup)image.getObject(vid);
          if(group == null)
          {
            throw new DreamException(String.format("no group [%s] found for building [%s] in %s",
                vid, ustring, image.getDevice()));
          }
          svalve = new SequenceValve(program, unit, group);
        }
        else if(vid.getType().equals(ObjectType.VALVE))
        {
          Valve valve = (Valve)image.getObject(vid);
          if(valve == null)
          {
            throw new DreamException(String.format("no valve [%s] found for building [%s] in %s",
                vid, ustring, image.getDevice()));
          }
          svalve = new SequenceValve(program, valve);
        }
        else
        {
          throw new DreamException(String.format("unexpected object [%s] in sequence [%s] in %s",
              vid, ustring, image.getDevice()));
        }
        List<ImageField> fields = dreamFieldFactory.createSequenceFields(program.getId().getIddIndex(), position);
        svalve.setFields(new Fields(fields));

        unit.addValve(svalve);
        position++;
      }
    }

    // Dosage defaults are optional here; createProgram from supplied fields asks for them, while
    // other callers may pass false.
    if(setDefaultDosageModes == true)
    {
      program.setDefaultDosageModes();
    }
    program.updateSequenceField();
  }

  /**
   * Parses the display form. Units are separated by '>'. Members are "line.valve" or "G<group>",
   * optionally followed by a water source letter A-F, and are joined by '&' (work together) or '+'
   * (start together). Whitespace around tokens is trimmed. Each member is resolved, checked for
   * reuse and given sequence fields numbered across the whole program. Default dosage modes are
   * always applied at the end.
   */
  public void createSequenceFromDisplay(Program program, String string) throws DreamException
  {
    List<SequenceUnit> sequence = Lists.newArrayList();
    program.setSequence(sequence);

//  tokens are sequence units (separated by '>')
//  each token may contain more than one separated by either of the:
//    & - working together
//    + - start together

    ID deviceID = program.getDeviceID();
    int position = 0;
    DeviceImage image = repository.getImage(deviceID, false);

    if(StringUtils.isEmpty(string))
    {
      program.clearSequence();
      return;
    }

    string = string.trim();
    String[] usplit = StringUtils.split(string, ">");
    for(String ustring: usplit)
    {
      ustring = ustring.trim();
      SequenceUnit unit = new SequenceUnit(program);
      unit.setType(SequenceUnitType.fromIDD(ustring));
      sequence.add(unit);

      // Separators and the group letter are detected anywhere in the unit token, so one '&' marks
      // the whole unit as working together.
      boolean workTogether = ustring.matches(".*[&].*");
      boolean startTogether = ustring.matches(".*[+].*");
      boolean groups = ustring.matches(".*[gG].*");
      // Sapir devices reject both '&' and '+'. Options 153, 155 and 154 separately gate '&', '+'
      // and named groups.
      if(deviceID.getDeviceType().isSapir() && (workTogether || startTogether))
      {
        throw new DreamException(String.format("token [%s] is not valid for this device type", ustring));
      }
      if(workTogether && (isOptionEnabled(deviceID, 153) == false))
      {
        throw new DreamException(String.format("token [%s] is not valid because unnamed groups are disabled", ustring));
      }
      if(startTogether && (isOptionEnabled(deviceID, 155) == false))
      {
        throw new DreamException(
            String.format("token [%s] is not valid because 'start together' groups are disabled", ustring));
      }
      if(groups && (isOptionEnabled(deviceID, 154) == false))
      {
        throw new DreamException(String.format("token [%s] is not valid because named groups are disabled", ustring));
      }

      // Groups may not be joined with '&' or '+', and '&' and '+' may not appear in the same unit.
      // "G1+G2" and "1.1&1.2+1.3" fail, while "G1>G2" passes.
      if(groups == true && (workTogether || startTogether))
      {
        throw new DreamException(String.format("token [%s] is not valid", ustring));
      }
      if(workTogether == true && startTogether == true)
      {
        throw new DreamException(String.format("token [%s] is not valid", ustring));
      }

      // The sentinels 0 and -1 let the first valve of a unit pass both checks; later valves must
      // match the line and water source it recorded.
      int lineIndex = 0;
      int wsourceIndex = -1;
      String[] vsplit = StringUtils.split(ustring, "&+");
      for(String vstring: vsplit)
      {
        vstring = vstring.trim();
        DeviceObject object = findSequenceObjectByDisplayString(image, vstring);
        if(object == null)
        {
          throw new DreamException(String.format("sequence object format is invalid - %s", vstring));
        }
        int wsourceIndexFromString = getWaterSourceIndexFromSequenceDisplay(vstring);

        SequenceValve svalve = null;
        if(object instanceof ValveGroup)
        {
          if(((ValveGroup)object).getValves().isEmpty() == true)
          {
            throw new DreamException(String.format("group [%s] doesn't contain valves", ustring));
          }

          validateValvesReuse(program, unit, ((ValveGroup)object).getValves());
          svalve = new SequenceValve(program, unit, (ValveGroup)object);
        }
        else if(object instanceof Valve)
        {
          validateValvesReuse(program, unit, Lists.newArrayList((Valve)object));
          svalve = new SequenceValve(program, (Valve)object);

          // Only plain valves in '&' units are checked; "1.2&1.3" passes, while "1.2&2.1" fails
          // the same-line rule and "1.2A&1.3B" fails the water source rule.
          if(workTogether)
          {
            //checking valves belong to same line
            if(lineIndex == 0 || lineIndex == ((Valve)object).getLineIndex())
            {
            }
            else
            {
              throw new DreamException(String.format("valves in [%s] must belong to the same line", ustring));
            }
            if(wsourceIndex == -1 || wsourceIndex == wsourceIndexFromString)
            {
            }
            else
            {
              throw new DreamException(
                  String.format("valves in [%s] must be connected to the same water source", ustring));
            }
            lineIndex = ((Valve)object).getLineIndex();
            wsourceIndex = wsourceIndexFromString;
          }
        }
        else
        {
          throw new DreamException(
              String.format("unexpected object [%s] in sequence [%s]", object.getId(), ustring));
        }

        List<ImageField> fields = dreamFieldFactory.createSequenceFields(program.getId().getIddIndex(), position);
        svalve.setFields(new Fields(fields));
        // The water source is 0 when the member has no letter suffix.
        svalve.setWaterSource(wsourceIndexFromString);

        unit.addValve(svalve);
        position++;
      }
    }

    program.setDefaultDosageModes();
    program.updateSequenceField();
  }

  /**
   * A valve may not appear twice among the valves the unit already holds. Option 159 then decides
   * whether a valve the program already uses may be used again, so the in-unit check holds even
   * with reuse enabled.
   */
  private void validateValvesReuse(Program program, SequenceUnit unit, List<Valve> valves)
  {
    List<Valve> unitValves = unit.getParticipatingValves();
    for(Valve valve : valves)
    {
      if(unitValves.contains(valve))
      {
        throw new DreamException("duplicate valves in sequence element is not allowed");
      }
    }

    if(isOptionEnabled(program.getDeviceID(), 159))
      return;

    List<ID> programValves = program.getParticipatingValves();
    for(Valve valve : valves)
    {
      // The program's participating valves are IDs, so each candidate is compared by its ID.
      if(programValves.contains(valve.getId()))
      {
        throw new DreamException("reuse valves in sequence is not allowed");
      }
    }
  }

  public DeviceObject findSequenceObjectByDisplayString(DeviceImage image, String string) throws DreamException
  {
    DeviceObject object = null;
    try
    {
      int wsourceIndex = getWaterSourceIndexFromSequenceDisplay(string);
      int nofObjects = image.getObjects(WaterSource.class).size();
      boolean wsource = (wsourceIndex > 0 && wsourceIndex <= nofObjects);

      //token refers to group
      if(string.matches("[Gg].*"))
      {
        int groupIndex = 0;
        if(wsource)
          groupIndex = Integer.parseInt(string.substring(1, string.length() - 1));
        else
          groupIndex = Integer.parseInt(string.substring(1, string.length()));

        object = image.getObject(24, groupIndex);
      }
      else// token refers to valve
      {
        String split[] = StringUtils.split(string, ".");
        int lineIndex = Integer.parseInt(split[0]);
        int valveIndex = 0;
        if(wsource)
          valveIndex = Integer.parseInt(split[1].substring(0, split[1].length() - 1));
        else
          valveIndex = Integer.parseInt(split[1]);
        Line line = (Line)image.getObject(4, lineIndex);
        // Valve numbers in display strings are 1-based, while the line's valve list is 0-based.
        object = line.getValves().get(valveIndex - 1);
      }
    }
    catch(Exception e)
    {
      throw new DreamException(String.format("invalid format [%s] or referring to a non-existing object", string));
    }
    return object;
  }

  /**
   * Maps a final letter A-F, in either case, to 1-6, and any other ending to 0. For example,
   * "1.3c" ends in 'C', and |65 - 67| + 1 = 3.
   */
  public int getWaterSourceIndexFromSequenceDisplay(String string)
  {
    if(string.matches(".*[AaBbCcDdEeFf]"))
    {
      char srcChar = Character.toUpperCase(string.toCharArray()[string.length() - 1]);
      //we're sure it's A-F
      return Math.abs((((int)'A') - srcChar)) + 1;
    }
    return 0;//not refers to a specific water source
  }

  /**
   * Gives every sequence valve fresh fields numbered 0 upward in program order, then syncs its
   * water source. Without an original, default dosage modes are applied. With one, each valve
   * copies the field values of the single original valve with the same string form. When there is
   * no match or more than one, its water dosage mode is set from the valve's own dosage mode. The
   * program's sequence field is rebuilt last.
   */
  public Program reindexProgram(Program program, Program original) throws DreamException
  {
    int programIndex = program.getId().getIddIndex();
    int valveIndex = 0;
    for(SequenceValve svalve: program.getSequenceValves())
    {
      List<ImageField> fields = dreamFieldFactory.createSequenceFields(programIndex, valveIndex++);
      svalve.setFields(new Fields(fields));
      svalve.syncWaterSource();
    }

    if(original == null)
    {
      program.setDefaultDosageModes();
    }
    else
    {
      for(SequenceValve thisValve: program.getSequenceValves())
      {
        List<SequenceValve> svalves = original.getSequenceValves(thisValve.toString());
        if(svalves.size() == 1)
        {
          thisValve.getFields().copyValues(svalves.get(0).getFields());
          thisValve.syncWaterSource();
        }
        else
        {
          thisValve.setWaterDosageMode(thisValve.getValve().getDosageMode());
        }
      }
    }

    program.updateSequenceField();

    return program;
  }

  /**
   * Takes the first index from 1 to the maximum for setting 101 that holds no program or only an
   * unused one, and clones the program there. The clone optionally has filtered fields cleared, is
   * marked NEW, is named "<name> (copy)" and has its state reset. It is neither saved nor added to
   * the image. A full device throws ControllerNackException code 1106, as do a null program and a
   * missing device.
   */
  public Program duplicateProgram(Program program, boolean filter) throws DreamException
  {
    if(program == null)
    {
      throw new ControllerNackException("No program specified", 1106);
    }

    Dream device = (Dream)repository.getDevice(program.getDeviceID());
    if(device == null)
    {
      throw new ControllerNackException("No device found", 1106);
    }

    int maxProgram = device.getMaxNumber(101);
    for(int i = 1; i <= maxProgram; i++)
    {
      //find empty program
      Program temp = (Program)device.getImage().getObject(32, i);
      if(temp != null && temp.isUsed())
        continue;

      ID pid = new ID(device.getDeviceID(), 32, i);
      Program clone = program.duplicate(pid);
      if(filter == true)
        clone.clearFilteredFields(new ProgramDuplicateFieldsFilter());
      clone.setModification(Modification.NEW);
      clone.setName(String.format("%s (copy)", program.getName()));
      clone.resetState();

      return clone;
    }

    throw new ControllerNackException(String.format(
        "This controller may not have more than %d irrigation programs", maxProgram),
        1106);
  }

  /**
   * A shallow copy only takes the name; a null name keeps "<name> (copy)". A deep copy also needs
   * the offline image, throwing NoTargetException without it, then saves all fields to the device,
   * marks the clone NONE and adds it to the image.
   */
  public Program duplicateProgram(Program program, String name, boolean deep) throws DreamException
  {
    Program clone = duplicateProgram(program, false);
    if(deep == false)
    {
      clone.setName((name != null) ? name : clone.getName());
      return clone;
    }
    //else - deep == true
    DeviceImage image = repository.getImage(clone.getDeviceID(), false);
    if(image == null)
      throw new NoTargetException(String.format("controller '%d' is not online", clone.getDeviceID().getIddIndex()));
    clone.setName((name != null) ? name : clone.getName());
    Collection<ImageField> fields = clone.getFields(false);
    adapter.saveFields(clone.getDeviceID(), fields, false);
    clone.setModification(Modification.NONE);
    image.addObject(clone);

    return clone;
  }

  /**
   * Same build steps as createDefaultProgram but with a fixed name; the program is not added to
   * the image.
   */
  public Program createLibraryProgram(ID did, int index) throws DreamException
  {
    ID pid = new ID(did, 32, index);
    Program program = new Program(pid);
    program.setDevice(repository.getDevice(did));

    try
    {
      List<ImageField> fields = dreamFieldFactory.createFields(32, index);
      program.setFields(fields);
      program.setName("Library program");
      program.setModification(Modification.NEW);
      program.setDefaultDosageModes();
    }
    catch(Exception e)
    {
      throw new DreamException(e);
    }

    return program;
  }

  /**
   * The name is saved before clear and restored after it, so only the valve membership is rebuilt.
   * Each comma-separated entry must contain ':'; the part after it is read as a valve index in
   * container 11, and the part before it is not read. For example, "x:3,y:5" adds valves 3 and 5.
   * Indexes with no valve are skipped, while a malformed entry throws.
   */
  public void recreateValveGroup(ValveGroup group, String valves) throws DreamException
  {
    if(group == null)
      return;

    String name = group.getName();
    group.clear();
    group.setName(name);

    DeviceImage image = repository.getImage(group.getDeviceID(), false);
    String split[] = StringUtils.split(valves, ",");
    for(String vstring: split)
    {
      String part[] = StringUtils.split(vstring, ":");
      int vindex = Integer.parseInt(part[1]);
      Valve valve = (Valve)image.getObject(11, vindex);
      if(valve != null)
      {
        group.addValve(valve);
      }
    }
  }

  /**
   * Turns an interface's numeric setup parameter into a label chosen by interface type; values
   * without a label, and other types, give null. For ECPH the parameter is a fert site index: a
   * central site is named by index, and a local one by the CSV of line indexes it serves. A
   * missing image or site reads "unknown fert site".
   */
  public String getInterfaceSetupPrameterString(Interface intf)
  {
    int param = intf.getSetupParameter();
    switch(intf.getType())
    {
      case AC:
      case DC:
        switch(param)
        {
          case 0:
            return "16/8";
          case 1:
            return "32/16";
          case 2:
            return "6/4";
          default:
            return null;
        }

      case RF:
        switch(param)
        {
          case 0:
            return "10 sec";
          case 1:
            return "5 sec";
          case 2:
            return "2.5 sec";
          case 3:
            return "1.2 sec";
          case 4:
            return "RF test mode";
          default:
            return null;
        }
      case ANALOG:
        switch(param)
        {
          case 0:
            return "usual";
          case 1:
            return "Davis meteo station";
          case 2:
            return "THD unit";
          default:
            return null;
        }

      case ECPH:
      {
        ID siteID =
            new ID(intf.getDeviceID(), 16, param);
        DeviceImage image = repository.getImage(intf.getDeviceID(), false);
        if(image == null)
          return "unknown fert site";
        FertSite site = (FertSite)image.getObject(siteID);
        if(site == null)
          return "unknown fert site";
        if(site.isCentral())
          return "Central fertilization site " + param;
        return String.format("Local fertilization sites in lines: %s",
            IDUtils.ids2indexesCsv(site.getAssociatedLines()));
      }

      default:
        return null;
    }
  }

  /**
   * Returns the first Davis object in the set's iteration order, or null when the offline image is
   * missing or has none.
   */
  public Davis getDavis(ID did)
  {
    DeviceImage image = repository.getImage(did, false);
    if(image == null)
      return null;
    Set<Davis> set = image.getObjects(Davis.class);
    if(set.isEmpty())
      return null;

    return set.iterator().next();
  }

  /**
   * Returns the first sensor of the type in iteration order, or null.
   */
  public Sensor getSensorByType(ID did, SensorType type)
  {
    DeviceImage image = repository.getImage(did, false);
    if(image == null)
      return null;

    Iterable<Sensor> sensors = image.getIterable(Sensor.class);
    for(Sensor s: sensors)
    {
      if(s.getType().equals(type))
        return s;
    }

    return null;
  }

  /**
   * Collects the IDs of every sensor of the type into a sorted set, which is empty when the
   * offline image is missing.
   */
  public Set<ID> getSensorsByType(ID did, SensorType type)
  {
    Set<ID> ret = Sets.newTreeSet();
    DeviceImage image = repository.getImage(did, false);
    if(image == null)
      return ret;

    Iterable<Sensor> sensors = image.getIterable(Sensor.class);
    for(Sensor s: sensors)
    {
      if(s.getType().equals(type))
        ret.add(s.getId());
    }

    return ret;
  }

  public Sensor getSensorByDataSource(ID did, String ds)
  {
    return getSensorByDataSource(repository.getImage(did, false), ds);
  }

  /**
   * ds must be non-null, since equals is called on it; sensors with a null data source then simply
   * do not match.
   */
  public Sensor getSensorByDataSource(DeviceImage image, String ds)
  {
    if(image == null)
      return null;

    for(Sensor sensor: image.getIterable(Sensor.class))
    {
      if(ds.equals(sensor.getDatasource()))
        return sensor;
    }

    return null;
  }

  /**
   * Same pattern as getSensorsByType but for contacts, giving a sorted set of matching IDs.
   */
  public Set<ID> getContactsByType(ID did, ContactType type)
  {
    Set<ID> ret = Sets.newTreeSet();
    DeviceImage image = repository.getImage(did, false);
    if(image == null)
      return ret;

    Iterable<Contact> contacts = image.getIterable(Contact.class);
    for(Contact contact: contacts)
    {
      if(contact.getType().equals(type))
        ret.add(contact.getId());
    }

    return ret;
  }
  
  /**
   * A missing offline image gives a new empty set.
   */
  public Collection<ID> getObjectIDs(ID did, ObjectType type)
  {
    DeviceImage image = repository.getImage(did, false);
    if(image == null)
      return Sets.newHashSet();
    return image.getObjectIDs(type);
  }

  /**
   * Lists the positive terms first and the negative terms after them, each group in the map's
   * iteration order. Each term is written as " + x" or " - x", and the first three characters are
   * cut off, so {A: true, B: false} gives "A - B". An invalid or empty formula, or a missing
   * image, gives "". An exception while rendering, such as a missing object, is logged and also
   * gives "".
   */
  public String makeVirtualWatermeterFormula(VirtualWaterMeter vwm)
  {
    if(vwm == null || vwm.isFormulaValid() == false)
      return "";

    Map<ID, Boolean> formula = vwm.getFormula();
    if(formula.isEmpty())
      return "";
    DeviceImage image = repository.getImage(vwm.getDeviceID(), false);
    if(image == null)
      return "";

    List<ID> plusList = Lists.newArrayList();
    List<ID> minusList = Lists.newArrayList();
    for(ID id: formula.keySet())
    {
      if(formula.get(id) == true)
        plusList.add(id);
      else
        minusList.add(id);
    }
    try
    {
      StringBuffer buf = new StringBuffer();
      for(ID id: plusList)
      {
        buf.append(String.format(" + %s", image.getObject(id).getDisplayString()));
      }
      for(ID id: minusList)
      {
        buf.append(String.format(" - %s", image.getObject(id).getDisplayString()));
      }
      return buf.toString().substring(3);
    }
    catch(Exception e)
    {
      Logger.getLogger(getClass()).error(e.getMessage(), e);
      return "";
    }
  }

  /**
   * True as soon as one condition in the image is enabled; a null image or no conditions gives
   * false.
   */
  public boolean hasEnabledConditions(DeviceImage image)
  {
    if(image == null)
      return false;

    Collection<Condition> conds = image.getObjects(Condition.class);
    for(Condition cond: conds)
    {
      if(cond.isEnabled())
        return true;
    }

    return false;
  }

  /**
   * With includeEmpty, the site's own list is returned; otherwise a new list without empty sets is
   * built. A null valve or a missing site gives an empty list.
   */
  public List<FertilizerSet> valve2FertSets(Valve valve, boolean central, boolean includeEmpty)
  {
    if(valve == null)
      return Lists.newArrayList();
    Line line = valve.getLine();
    FertSite site = central ? line.getCentralFertSite() : line.getLocalFertSite();
    if(site == null)
      return Lists.newArrayList();

    if(includeEmpty)
    {
      return site.getSets();
    }

    List<FertilizerSet> sets = Lists.newArrayList();
    for(FertilizerSet set : site.getSets())
    {
      if(set.isEmpty())
        continue;
      sets.add(set);
    }

    return sets;
  }

  /**
   * DREAM gives indexes 212 to 235 inclusive plus 257, 25 values in all. OASIS gives four values,
   * which the TreeSet sorts to 34, 39, 40, 41. Other device types give an empty set.
   */
  public Collection<Integer> getAlarmIndexes(DeviceType dt)
  {
    Set<Integer> ret = Sets.newTreeSet();
    switch(dt)
    {
      case DREAM:
      {
        for(int i = 212; i <= 235; i++)
        {
          ret.add(i);
        }
        ret.add(257);
        break;
      }

      case OASIS:
      {
        ret.add(39);
        ret.add(40);
        ret.add(34);
        ret.add(41);
        break;
      }
      
      default:
        break;
    }
 
    return ret;
  }

  
  /**
   * A null ID gives "", while a missing online image throws IllegalArgumentException. Crops, plots
   * and fert recipes are named by the analysis library from the ID's string part. A device reads
   * "<name>, <sid>", or just the sid when unnamed. Other objects read "<TYPE> <index>" when
   * absent, and otherwise their display string, followed by " (<name>)" when showName is set and
   * the name is non-empty.
   */
  public String id2dispay(ID id, boolean showName)
  {
    if(id == null)
    {
      return "";
    }

    DeviceImage image = repository.getImage(id.getDeviceID(), true);
    if(image == null)
    {
      throw new IllegalArgumentException("no such device " + id.getDeviceID());
    }

    DeviceObject object = image.getObject(id);
    switch(id.getType())
    {
      case CROP:
      case PLOT:
      case FERTRECIPE:
        return analysisLibrary.id2display(id.getSid());

      case DEVICE:
      {
        Device device = image.getDevice();
        if(device == null)
        {
          return "";
        }
        if(device.getName() == null)
          return id.getSid();

        return String.format("%1$s, %2$s", device.getName(), id.getSid());
      }

      default:
      {
        if(object == null)
        {
          return String.format("%s %d", id.getType().toString(), id.getIddIndex());
        }
        if(showName == true)
        {
          String name = object.getName();
          if((name != null) && (name.isEmpty() == false))
          {
            return String.format("%s (%s)", object.getDisplayString(), object.getName());
          }
        }
        return object.getDisplayString();
      }
    }
  }

  /**
   * Gives "" for a null ID, a missing online image or a missing object.
   */
  public String id2path(ID oid)
  {
    if(oid == null)
      return "";
    DeviceImage image = repository.getImage(oid.getDeviceID(), true);
    if(image == null)
      return "";
    DeviceObject o = image.getObject(oid);
    return (o != null ? o.getPath() : "");
  }

  /**
   * Parses the CSV into IDs and keeps only the non-empty paths, in input order.
   */
  public List<String> ids2paths(String csv)
  {
    List<String> paths = Lists.newArrayList();
    if(StringUtils.isEmpty(csv))
      return paths;
    List<ID> ids = IDUtils.fromStrings(csv);
    for(ID id : ids)
    {
      String path = id2path(id);
      if(path.isEmpty() == false)
        paths.add(id2path(id));
    }
    return paths;
  }

  /**
   * Non-fertilizer types keep the name "consumptions". Fertilizer, N, P and K need a FERT or
   * FERTMETER consumer; a meter is followed to its fertilizer, and any other type throws
   * IllegalArgumentException. NPK types get a lowercase suffix, for example "<series>.n".
   */
  public String makeSeriesName(Consumptions consumptions)
  {
    ConsumptionType type = consumptions.getType();
    ID oid = consumptions.getConsumer();
    DeviceImage image = repository.getImage(oid.getDeviceID(), true);
    if(image == null)
      throw new IllegalArgumentException(String.format("device not found: %s", oid.getDeviceID()));

    String series = "consumptions";
    switch(type)
    {
      case FERTILIZER:
      case N:
      case P:
      case K:
        Fertilizer fert = null;

        if(oid.isTypeOf(ObjectType.FERT))
        {
          fert = (Fertilizer)image.getObject(oid);
        }
        else if(oid.isTypeOf(ObjectType.FERTMETER))
        {
          fert = ((FertMeter)image.getObject(oid)).getFertilizer();
        }
        else
        {
          throw new IllegalArgumentException(String.format("unexpected type of object %s", oid));
        }
        series = fert.getSeriesName();
        //add one more level
        if(consumptions.getType().isNPK())
          series = String.format("%s.%s", series, type.name().toLowerCase());
        break;

      default:
        break;
    }

    return series;
  }

  /**
   * Picks consumption units by column type, with or without per-area units; a missing device gives
   * NONE. OBJECT columns report the sensor's own units only when the object ID is a sensor; any
   * other OBJECT ends in the default branch and gives NONE.
   */
  public Units column2Units(ReportColumnType type, ID did, ID oid)
  {
    Dream dream = (Dream)repository.getDevice(did);
    if(dream == null)
      return Units.NONE;

    switch(type)
    {
      case WATER:
        return dream.getConsumptionUnits(ConsumptionType.WATER, false);

      case WATER_PER_AREA:
        return dream.getConsumptionUnits(ConsumptionType.WATER, true);

      case LOCAL_F:
      case CENTRAL_F:
        return dream.getConsumptionUnits(ConsumptionType.FERTILIZER, false);

      case LOCAL_F_PER_AREA:
      case CENTRAL_F_PER_AREA:
        return dream.getConsumptionUnits(ConsumptionType.FERTILIZER, true);

      case LOCAL_N:
      case CENTRAL_N:
      case RECIPE_FERT_N:
        return dream.getConsumptionUnits(ConsumptionType.N, false);

      case CENTRAL_P:
      case LOCAL_P:
      case RECIPE_FERT_P:
        return dream.getConsumptionUnits(ConsumptionType.P, false);

      case CENTRAL_K:
      case LOCAL_K:
      case RECIPE_FERT_K:
        return dream.getConsumptionUnits(ConsumptionType.K, false);

      case RECIPE_FERT:
        return dream.getConsumptionUnits(ConsumptionType.RECIPE, false);

      case RECIPE_FERT_PER_AREA:
        return dream.getConsumptionUnits(ConsumptionType.RECIPE, true);

      case OBJECT:
        if(oid != null && oid.isTypeOf(ObjectType.SENSOR))
        {
          Sensor sensor = (Sensor)dream.getImage().getObject(oid);
          return sensor.getUnits();
        }

      default:
        return Units.NONE;
    }
  }

  /**
   * Whitespace is removed, then StringUtils splits on every character of the separator string,
   * which includes '>', '+' and '&', keeping empty tokens. A doubled or trailing separator, as in
   * "1.1>>1.2" or "1.1&", yields an empty token and is rejected. "1.1&1.2>1.3" counts 3 tokens
   * against the limits: 16 for Sapir, and for Dream 28 without option 253 or 99 with it.
   */
  public void checkSequenceString(Device device, String sequence)
  {
    if(sequence == null)
    {
      throw new IllegalArgumentException("no sequence string");
    }
    String[] tokens = StringUtils.splitPreserveAllTokens(sequence.replaceAll("\\s", ""), "[\\>|\\+|&]");
    for(String token: tokens)
    {
      if(token.isEmpty())
      {
        throw new IllegalArgumentException("valve is missed in the sequence string");
      }
    }
    if(device.getType().isSapir() && tokens.length > 16)
    {
      throw new IllegalArgumentException("too many valves in the sequence string");
    }
    if(device.getType().isDream() && (isOptionEnabled(device.getId(), 253) == false) && tokens.length > 28)
    {
      throw new IllegalArgumentException("too many valves in the sequence string");
    }
    if(device.getType().isDream() && isOptionEnabled(device.getId(), 253) && tokens.length > 99)
    {
      throw new IllegalArgumentException("too many valves in the sequence string");
    }
  }

  /**
   * Static lookup of a condition by index in container 27; a null image gives null.
   */
  public static Condition getConditionByIndex(DeviceImage image, int index)
  {
    if(image == null)
      return null;
    return (Condition)image.getObject(27, index);
  }

  

  /**
   * Uses the repository overload with a true flag; a missing device reads as not using USA units.
   */
  public boolean isUsaUnits(ID did)
  {
    Device device = repository.getDevice(did, true);
    if(device == null)
      return false;
    return device.isUsaUnits();
  }
}
