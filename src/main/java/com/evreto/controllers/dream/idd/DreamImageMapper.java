package com.evreto.controllers.dream.idd;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;
import com.evreto.commons.idd.ImageMapper;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.controllers.dream.model.Interface;
import com.evreto.controllers.dream.model.Line;
import com.evreto.controllers.dream.model.Program;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.ImageMatcher;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Resolves a slash- or bracket-style path into an object of a device image by trying each
 * registered matcher in turn. Every matcher returns null instead of throwing, so one that cannot
 * handle a path simply passes it on to the next.
 */
public class DreamImageMapper extends ImageMapper {

	/**
	 * The matchers are inner classes and read this field when match runs, not when they are built.
	 * It must therefore be injected before find is first called, or the central site lookups throw
	 * and those matchers return null.
	 */
	@Autowired protected ImageHelper imageHelper;
		
	/**
	 * Order matters, because find returns the first non-null result. Overlapping patterns still
	 * work: for "lines/1/fertSite/ferts/2/fertMeter", LocalFertMatcher runs first and captures fid
	 * "2/fertMeter". That fails to parse as a number, so it returns null and LocalFmMatcher gets
	 * the path.
	 */
	public DreamImageMapper() {
		// RootMatcher runs first and matches any path containing a slash. It only returns an
		// object when the text before the last slash parses as an ObjectType and the last segment
		// is a number.
		matchers.add(new RootMatcher());
		matchers.add(new ValveMatcher());
		matchers.add(new SequenceMatcher());
		matchers.add(new LineWmMatcher());
		matchers.add(new LinePmMatcher());
		matchers.add(new SourceWmMatcher());
		matchers.add(new PumpMatcher());
		matchers.add(new RtuMatcher());
		
		matchers.add(new CentralFilterMatcher());
		matchers.add(new CentralDsMatcher());
		matchers.add(new CentralDpMatcher());
		matchers.add(new LocalFilterSiteMatcher());
		matchers.add(new LocalFilterMatcher());
		matchers.add(new LocalDsMatcher());
		matchers.add(new LocalDpMatcher());
		
		matchers.add(new CentralFertMatcher());
		matchers.add(new CentralFmMatcher());
		matchers.add(new CentralAgMatcher());
		matchers.add(new CentralBoosterMatcher());
		matchers.add(new CentralEcphMatcher());
		matchers.add(new CentralFertSetMatcher());
		matchers.add(new LocalFertSiteMatcher());
		matchers.add(new LocalFertMatcher());
		matchers.add(new LocalFmMatcher());
		matchers.add(new LocalAgMatcher());
		matchers.add(new LocalBoosterMatcher());
		matchers.add(new LocalEcphMatcher());
		matchers.add(new LocalFertSetMatcher());
	}
	
	/**
	 * Returns null for a null device or path, or when no matcher resolves the path.
	 */
	@Override
	public DeviceObject find(Device d, String path) {
		
		// Basic validation
		if ((d == null) || (path == null))
			return null;
		
		// Normalize path
		if (path.contains("[") || path.contains("]")) {
			// Bracket form is rewritten into slash form step by step. For example,
			// "lines[3].valves[2]" becomes "lines[3/valves[2]", then "lines/3/valves/2]", then
			// "lines/3/valves/2/", and finally the trailing slash is cut. The "]." pair must be
			// replaced first; otherwise it would turn into two slashes and leave an empty segment.
			path = path.replaceAll("\\]\\.","/");
			path = path.replaceAll("\\[", "/");
			path = path.replaceAll("\\]", "/");
			// Dots are converted only inside this block, so a dotted path without brackets, such
			// as "lines.3.valves.2", reaches the matchers unchanged. Every pattern needs "/", so
			// such a path matches nothing.
			path = path.replaceAll("\\.", "/");
			if (path.endsWith("/"))
				path = path.substring(0, path.length()-1);
		}
		
		DeviceImage image = d.getImage();
		
		// Use all matchers
		//
		for (ImageMatcher m: matchers) {
			// The first non-null result wins, and later matchers are not consulted.
			DeviceObject result = m.match(image, path);
			if (result != null)
				return result;
		}		
		
		// No result
		//
		return null;
	}
	

	
	/**
	 * Root matcher
	 */
	class RootMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public RootMatcher() {
			// Both groups are greedy. For "lines/3/valves/2", type becomes "lines/3/valves" and id
			// becomes "2", so multi-segment paths reach this matcher too and rely on the type
			// lookup or the switch failing.
			pattern = Pattern.compile("^(?<type>.*)/(?<id>.*)?$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				// Extract path
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				// A non-numeric or empty id throws here. The catch below turns that into null.
				int id = Integer.parseInt(m.group("id"));
				ObjectType type = ObjectType.fromString(m.group("type"));
				
				// Special ids
				switch (type) {
				
					// These three types are looked up through imageHelper, and the id is passed as
					// given, without the +1 applied below.
					case FILTERSITE: return imageHelper.getCentralFilterSite(image, id);
					case FERTSITE: return imageHelper.getCentralFertSite(image, id);
					case WATERMETER: return imageHelper.getFreeWatermeter(image, id);
					
				}
				
				// Find all similar objects and select the one with the requested ID
				return image.getObject(type.toIDD(), id+1);
			}
			catch (Exception e) {
				// Any failure, whether from parsing, lookup, casting or a null object, means this
				// matcher does not apply.
				return null;
			}
		}
		
	}

	
	/**
	 * IDD string for the IDD is "lines.n.valves.m"
	 */
	class ValveMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public ValveMatcher() {
			// The trailing "s?" accepts both singular and plural segment names, such as
			// "line/2/valve/0". Because the groups are ".*", a path with extra segments puts
			// slashes into lid or vid, parseInt fails, and the path is rejected.
			pattern = Pattern.compile("^lines?/(?<lid>.*)/valves?/(?<vid>.*)$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int lid = Integer.parseInt(m.group("lid"));
				int vid = Integer.parseInt(m.group("vid"));
				
				// Use IDD to locate objects
				//
				Line l = (Line) image.getObject(4, lid+1);
				return l.getValve(vid);
				
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}
		
	}
	
	
	/**
	 * IDD string for the IDD is "programs.n.valves.m"
	 */
	class SequenceMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public SequenceMatcher() {
			// Unlike most patterns here, "valves" must be plural.
			pattern = Pattern.compile("^programs?/(?<pid>.*)/valves/(?<vid>.*)$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int pid = Integer.parseInt(m.group("pid"));
				int vid = Integer.parseInt(m.group("vid"));
				
				// Use IDD to locate objects
				//
				Program p = (Program) image.getObject(32, pid+1);
				return p.getSequenceValve(vid);
				
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}
		
	}
		
	
	/**
	 * IDD string is lines.n.pressureMeter
	 */
	class LinePmMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public LinePmMatcher() {
			pattern = Pattern.compile("^lines?/(?<id>.*)/pressureMeter$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int id = Integer.parseInt(m.group("id"));
				
				// Line
				Line l = (Line) image.getObject(4, id+1);
				return l.getPressureMeter();
				
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}
		
	}

	
	/**
	 * IDD string is lines.n.waterMeter
	 */
	class LineWmMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public LineWmMatcher() {
			pattern = Pattern.compile("^lines?/(?<id>.*)/waterMeter$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int id = Integer.parseInt(m.group("id"));
				
				// Line
				Line l = (Line) image.getObject(4, id+1);
				return l.getWaterMeter();
				
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}
		
	}
	
	
	/**
	 * IDD string is lines.n.filterSite
	 */
	class LocalFilterSiteMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public LocalFilterSiteMatcher() {
			pattern = Pattern.compile("^lines?/(?<sid>.*)/filterSite$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int sid = Integer.parseInt(m.group("sid"));
				
				// Local filter site
				Line l = (Line) image.getObject(4, sid+1);
				return l.getLocalFilterSite();
				
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}
		
	}
	

	/**
	 * IDD string is lines.n.filterSite.filters.m
	 */
	class LocalFilterMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public LocalFilterMatcher() {
			pattern = Pattern.compile("^lines?/(?<sid>.*)/filterSite/filters/(?<fid>.*)$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int sid = Integer.parseInt(m.group("sid"));
				int fid = Integer.parseInt(m.group("fid"));
				
				// Local fs
				Line l = (Line) image.getObject(4, sid+1);
				// If the line has no local filter site, the next call throws and the path resolves
				// to null.
				FilterSite fs = l.getLocalFilterSite();
				return fs.getFilter(fid);
				
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}
		
	}
	

	/**
	 * IDD string is lines.n.filterSite.dsValve
	 */
	class LocalDsMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public LocalDsMatcher() {
			pattern = Pattern.compile("^lines?/(?<sid>.*)/filterSite/dsValve$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int sid = Integer.parseInt(m.group("sid"));
				
				// Local fs
				Line l = (Line) image.getObject(4, sid+1);
				FilterSite fs = l.getLocalFilterSite();
				return fs.getDownstreamValve();
				
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}
		
	}
	
	
	/**
	 * IDD string is lines.n.filterSite.dpSensor
	 */
	class LocalDpMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public LocalDpMatcher() {
			pattern = Pattern.compile("^lines?/(?<sid>.*)/filterSite/dpSensor$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int sid = Integer.parseInt(m.group("sid"));
				
				// Local fs
				Line l = (Line) image.getObject(4, sid+1);
				FilterSite fs = l.getLocalFilterSite();
				return fs.getDpSensor();
				
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}
		
	}
	

	/**
	 * IDD string is lines.n.fertSite
	 */
	class LocalFertSiteMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public LocalFertSiteMatcher() {
			pattern = Pattern.compile("^lines?/(?<sid>.*)/fertSite$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int sid = Integer.parseInt(m.group("sid"));
				
				// Fertigger
				Line l = (Line) image.getObject(4, sid+1);
				return l.getLocalFertSite();
				
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}
		
	}
	

	/**
	 * IDD string is lines.n.fertSite.ferts.m
	 */
	class LocalFertMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public LocalFertMatcher() {
			pattern = Pattern.compile("^lines?/(?<sid>.*)/fertSite/ferts?/(?<fid>.*)$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int sid = Integer.parseInt(m.group("sid"));
				int fid = Integer.parseInt(m.group("fid"));
				
				// Fertigger
				Line l = (Line) image.getObject(4, sid+1);
				FertSite fs = l.getLocalFertSite();
				return fs.getFertilizer(fid);
				
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}
		
	}

	
	/**
	 * IDD string is lines.n.fertSite.sets.m
	 */
	class LocalFertSetMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public LocalFertSetMatcher() {
			pattern = Pattern.compile("^lines?/(?<sid>.*)/fertSite/sets?/(?<id>.*)$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int sid = Integer.parseInt(m.group("sid"));
				int id = Integer.parseInt(m.group("id"));
				
				// Fertigger
				Line l = (Line) image.getObject(4, sid+1);
				FertSite fs = l.getLocalFertSite();
				return fs.getSet(id);
				
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}
		
	}

	
	/**
	 * IDD string is lines.n.fertSite.ecph
	 */
	class LocalEcphMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public LocalEcphMatcher() {
			pattern = Pattern.compile("^lines?/(?<sid>.*)/fertSite/ecph$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int sid = Integer.parseInt(m.group("sid"));
				
				// Fertigger
				Line l = (Line) image.getObject(4, sid+1);
				FertSite fs = l.getLocalFertSite();
				return fs.getEcphUnit();
				
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}
		
	}
	
	
	/**
	 * IDD string is lines.n.fertSite.ferts.m.fertMeter
	 */
	class LocalFmMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public LocalFmMatcher() {
			pattern = Pattern.compile("^lines?/(?<sid>.*)/fertSite/ferts?/(?<fid>.*)/fertMeter$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int sid = Integer.parseInt(m.group("sid"));
				int fid = Integer.parseInt(m.group("fid"));
				
				// Fertigger
				Line l = (Line) image.getObject(4, sid+1);
				FertSite fs = l.getLocalFertSite();
				// A missing fertilizer makes getFertMeter throw, which yields null.
				return fs.getFertilizer(fid).getFertMeter();
				
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}
		
	}
	

	/**
	 * IDD string is lines.n.fertSite.ferts.m.agitator
	 */
	class LocalAgMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public LocalAgMatcher() {
			pattern = Pattern.compile("^lines?/(?<sid>.*)/fertSite/ferts?/(?<fid>.*)/agitator$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int sid = Integer.parseInt(m.group("sid"));
				int fid = Integer.parseInt(m.group("fid"));
				
				// Fertigger
				Line l = (Line) image.getObject(4, sid+1);
				FertSite fs = l.getLocalFertSite();
				// A missing fertilizer makes getAgitator throw, which yields null.
				return fs.getFertilizer(fid).getAgitator();
				
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}
		
	}
	

	/**
	 * IDD string is lines.n.fertSite.booster
	 */
	class LocalBoosterMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public LocalBoosterMatcher() {
			pattern = Pattern.compile("^lines?/(?<sid>.*)/fertSite?/booster$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int sid = Integer.parseInt(m.group("sid"));
				
				// Fertigger
				Line l = (Line) image.getObject(4, sid+1);
				FertSite fs = l.getLocalFertSite();
				return fs.getBooster();
				
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}
		
	}
	
	
	/**
	 * IDD string is interfaces.n.rtus.m
	 */
	class RtuMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public RtuMatcher() {
			pattern = Pattern.compile("^interfaces?/(?<cid>.*)/rtus?/(?<rid>.*)$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int cid = Integer.parseInt(m.group("cid"));
				int rid = Integer.parseInt(m.group("rid"));
				
				// Get rtu
				Interface c = (Interface) image.getObject(26, cid+1);
				return c.getRtus().get(rid);
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}

	}
	
	
	/**
	 * IDD string is sources.n.waterPumps.m
	 */
	class PumpMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public PumpMatcher() {
			pattern = Pattern.compile("^sources?/(?<id>.*)/waterPumps?/(?<pid>.*)$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int id = Integer.parseInt(m.group("id"));
				int pid = Integer.parseInt(m.group("pid"));
				
				// Get pump
				WaterSource ws = (WaterSource) image.getObject(7, id+1);
				return ws.getPump(pid);
				
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}

	}
	
	
	/**
	 * IDD string is sources.n.waterMeter
	 */
	class SourceWmMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public SourceWmMatcher() {
			pattern = Pattern.compile("^sources?/(?<id>.*)/waterMeter$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int id = Integer.parseInt(m.group("id"));
				
				// Get water meter
				WaterSource ws = (WaterSource) image.getObject(7, id+1);
				return ws.getWaterMeter();	
				
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}

	}
		
	
	/**
	 * IDD string is filterSites.n.filters.m
	 */
	class CentralFilterMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public CentralFilterMatcher() {
			// Central filter sites are resolved through imageHelper rather than by an image type
			// code. Paths under "lines/..." never reach here, because each pattern is anchored at
			// its first segment.
			pattern = Pattern.compile("^filterSites?/(?<sid>.*)/filters?/(?<fid>.*)$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int sid = Integer.parseInt(m.group("sid"));
				int fid = Integer.parseInt(m.group("fid"));
				
				// Central filter site
				FilterSite fs = imageHelper.getCentralFilterSite(image, sid);
				return fs.getFilter(fid);
				
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}

	}
	

	/**
	 * IDD string is filterSites.n.dsValve
	 */
	class CentralDsMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public CentralDsMatcher() {
			pattern = Pattern.compile("^filterSites?/(?<sid>.*)/dsValve$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int sid = Integer.parseInt(m.group("sid"));
				
				// Central filter site
				FilterSite fs = imageHelper.getCentralFilterSite(image, sid);
				return fs.getDownstreamValve();
				
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}

	}
	
	
	/**
	 * IDD string is filterSites.n.dpSensor
	 */
	class CentralDpMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public CentralDpMatcher() {
			pattern = Pattern.compile("^filterSites?/(?<sid>.*)/dpSensor$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int sid = Integer.parseInt(m.group("sid"));
				
				// Central filter site
				FilterSite fs = imageHelper.getCentralFilterSite(image, sid);
				return fs.getDpSensor();
				
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}

	}

	
	/**
	 * IDD string is fertSites.n.ferts.m
	 */
	class CentralFertMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public CentralFertMatcher() {
			// This pattern also matches fert meter and agitator paths, with fid holding
			// "m/fertMeter". That fails parseInt, so those paths fall through to CentralFmMatcher
			// and CentralAgMatcher.
			pattern = Pattern.compile("^fertSites?/(?<sid>.*)/ferts?/(?<fid>.*)$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int sid = Integer.parseInt(m.group("sid"));
				int fid = Integer.parseInt(m.group("fid"));
				
				// Fertigger
				FertSite fs = imageHelper.getCentralFertSite(image, sid);
				return fs.getFertilizer(fid);
				
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}

	}
	
	
	/**
	 * IDD string is fertSites.n.sets.m
	 */
	class CentralFertSetMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public CentralFertSetMatcher() {
			// The "sets?" segment accepts both "set" and "sets".
			pattern = Pattern.compile("^fertSites?/(?<sid>.*)/sets?/(?<id>.*)$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int sid = Integer.parseInt(m.group("sid"));
				int id = Integer.parseInt(m.group("id"));
				
				// Fertigger
				FertSite fs = imageHelper.getCentralFertSite(image, sid);
				return fs.getSet(id);
				
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}

	}

	
	/**
	 * IDD string is fertSites.n.ferts.m.fertMeter
	 */
	class CentralFmMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public CentralFmMatcher() {
			pattern = Pattern.compile("^fertSites?/(?<sid>.*)/ferts?/(?<fid>.*)/fertMeter$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int sid = Integer.parseInt(m.group("sid"));
				int fid = Integer.parseInt(m.group("fid"));
				
				// Fertigger
				FertSite fs = imageHelper.getCentralFertSite(image, sid);
				
				return fs.getFertilizer(fid).getFertMeter();
				
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}

	}
	

	/**
	 * IDD string is fertSites.n.ferts.m.agitator
	 */
	class CentralAgMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public CentralAgMatcher() {
			pattern = Pattern.compile("^fertSites?/(?<sid>.*)/ferts?/(?<fid>.*)/agitator$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int sid = Integer.parseInt(m.group("sid"));
				int fid = Integer.parseInt(m.group("fid"));
				
				// Fertigger
				FertSite fs = imageHelper.getCentralFertSite(image, sid);
				
				return fs.getFertilizer(fid).getAgitator();
				
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}

	}
	

	/**
	 * IDD string is fertSites.n.booster
	 */
	class CentralBoosterMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public CentralBoosterMatcher() {
			pattern = Pattern.compile("^fertSites?/(?<sid>.*)/booster$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int sid = Integer.parseInt(m.group("sid"));
				
				// Fertigger
				FertSite fs = imageHelper.getCentralFertSite(image, sid);
				
				return fs.getBooster();
				
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}

	}
	
	
	/**
	 * IDD string is fertSites.n.ecph
	 */
	class CentralEcphMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public CentralEcphMatcher() {
			pattern = Pattern.compile("^fertSites?/(?<sid>.*)/ecph$", flags);
		}
		
		public DeviceObject match(DeviceImage image, String path) {
			try {
				
				// Extract path
				//
				Matcher m = pattern.matcher(path);
				if (!m.find())
					return null;
				int sid = Integer.parseInt(m.group("sid"));
				
				// Fertigger
				FertSite fs = imageHelper.getCentralFertSite(image, sid);
				
				return fs.getEcphUnit();
				
			}
			catch(Exception e) {
				// Path did not match or invalid path
				return null;
			}
		}

	}
	
}
