/*
 * Resolves path strings to objects inside an Oasis DeviceImage. Two matchers are registered: one
 * maps a bare type name to the first object of that type's container, the other maps "type/number"
 * to the object at that index.
 */
package com.evreto.controllers.oasis.idd;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;
import com.evreto.commons.idd.ImageMapper;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ObjectType;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.ImageMatcher;

public class OasisImageMapper extends ImageMapper {

	public OasisImageMapper() {
			
		matchers.add(new RootMatcher());
		matchers.add(new IndexMatcher());
	}
	
	class RootMatcher implements ImageMatcher {
		
		private Pattern pattern;
		
		public RootMatcher() {
			
			// The pattern accepts every path, taking the whole string, slashes included, as the
			// type name.
			pattern = Pattern.compile("^(?<type>.*)$",flags);
		}

		@Override
		public DeviceObject match(DeviceImage image, String path) {

			try {
				Matcher matcher = pattern.matcher(path);
				if (!matcher.find())
					return null;
	
				// match object type
				ObjectType type = ObjectType.fromString(matcher.group("type"));
				
				// return object
				return image.getObject(type.toIDD(DeviceType.OASIS), 0);
				
			}
			catch(Exception e) {
				// Any parsing or lookup failure is reported as no match.
				return null;
			}
		}
	}
	
	class IndexMatcher implements ImageMatcher {

		private Pattern pattern;
		
		public IndexMatcher() {
			
			// The greedy type group takes everything up to the last slash, so "a/b/7" gives type
			// "a/b" and id "7"; an empty or non-numeric id makes parseInt throw, which ends in
			// null.
			pattern = Pattern.compile("^(?<type>.*)/(?<id>.*)?$",flags);
		}
		
		@Override
		public DeviceObject match(DeviceImage image, String path) {

			try {
				Matcher matcher = pattern.matcher(path);
				if (!matcher.find())
					return null;
	
				// match object index
				int id = Integer.parseInt(matcher.group("id"));
	
				// match object type
				ObjectType type = ObjectType.fromString(matcher.group("type"));
				
				// return object
				return image.getObject(type.toIDD(DeviceType.OASIS), id);
			}
			catch(Exception e) {
				return null;
			}
		}
	}
}
