/*
 * Resolves Android resource ids for icons, colours, underlays and strings from names built at run
 * time. Most lookups build a resource name from a prefix, an icon-set namespace and a name, then
 * read the matching static field of the app's generated R.drawable class through reflection,
 * falling back to a caller-supplied default. Three unmodifiable maps, built once when the class
 * loads, give colour and underlay ids per icon-set name. getDrawables and getStrings enumerate R
 * fields by name prefix and suffix, and getResourceClass locates the R subclass that every
 * reflective lookup here goes through.
 */
package com.allerio.android.db.config;

import android.content.Context;
import android.util.Pair;

import com.allerio.android.AlleRioApplication;
import com.allerio.android.R;
import com.allerio.android.utils.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceMaps {
	
	/**
	 * Grid icon colour sets
	 */
	public static final String ICON_SET_BLACK = "black";
	public static final String ICON_SET_WHITE = "white";
	public static final String ICON_SET_RED = "red";
	public static final String ICON_SET_BLUE = "blue";
	public static final String ICON_SET_SILVER = "silver";
	public static final String ICON_SET_GREEN = "green";
	public static final String ICON_SET_PURPLE = "purple";
	public static final String ICON_SET_LIME = "lime";
	public static final String ICON_SET_ORANGE = "orange";
	public static final String ICON_SET_LINE_BLACK = "line_black";
	public static final String ICON_SET_LINE_WHITE = "line_white";
	public static final String ICON_SET_LINE_RED = "line_red";
	public static final String ICON_SET_LINE_BLUE = "line_blue";
	public static final String ICON_SET_LINE_SILVER = "line_silver";
	public static final String ICON_SET_LINE_GREEN = "line_green";
	public static final String ICON_SET_LINE_PURPLE = "line_purple";
	public static final String ICON_SET_LINE_LIME = "line_lime";
	public static final String ICON_SET_LINE_ORANGE = "line_orange";
	public static final String ICON_SET_BG_BLUE = "bg_blue";
	public static final String ICON_SET_BG_CYAN = "bg_cyan";
	public static final String ICON_SET_BG_NAVY = "bg_navy";
	public static final String ICON_SET_BG_GREY = "bg_grey";
	
	/**
	 * Colours for tinting icons
	 */
	private static final Map<String, Integer> COLOUR_MAP_ICONS = populateIconColourMap();
	
	/**
	 * Covers every icon set, including white, silver and the bg_ sets, so a font colour can be
	 * found for namespaces that have no tint colour in the icon map.
	 */
	private static final Map<String, Integer> COLOUR_MAP_FONT = populateFontColourMap();
	
	/**
	 * Only the three bg_ sets blue, cyan and navy have an underlay drawable here.
	 */
	private static final Map<String, Integer> COLOUR_MAP_UNDERLAY = populateUnderlayColourMap();
	
	/**
	 * Unknown namespaces and the sets left out of the icon map (white, silver, their line_
	 * variants and every bg_ set) return defaultId unchanged.
	 */
	protected static Integer getColourFilterColourId(String namespace, Integer defaultId) {
		return COLOUR_MAP_ICONS.containsKey(namespace) ? COLOUR_MAP_ICONS.get(namespace) : defaultId;
	}
	
	/**
	 * Get the generated list of drawables in Genie Mobile
	 * @param startWith
	 * @param endWith
	 * @return
	 */
	public static List<Pair<String, Integer>> getDrawables(String startWith, String endWith) {
		// Each pair holds a drawable's field name and its resource id, in the order reflection
		// lists the fields.
		List<Pair<String, Integer>> actualDrawables = new ArrayList<Pair<String, Integer>>();
		
		// Get drawables
		Class<?> rClassDrawable = getResourceClass(".R.drawable");
		// Every public field of the generated drawable class is a resource name whose int value is
		// the resource id.
		Field[] drawableArray = rClassDrawable.getFields();
		for (Field dr : drawableArray) {
			try {
				String drawableName = dr.getName();
				// Both tests must pass, so startWith "list_" with endWith "" keeps every name
				// starting list_, because every string ends with the empty string.
				if (drawableName.startsWith(startWith) && drawableName.endsWith(endWith)) {
					// The fields are static, so getInt takes a null instance.
					Pair<String, Integer> icons = new Pair<String, Integer>(dr.getName(), (Integer) dr.getInt(null));
					actualDrawables.add(icons);
				}
			} catch (IllegalArgumentException ex) {
				// Ignore, skip over field
			} catch (IllegalAccessException ex) {
                // Ignore, skip over field
			}
		}
		
		return actualDrawables;
	}
	
	/**
	 * Like getColourFilterColourId but backed by the fuller font map, so bg_grey, for example,
	 * yields the silver colour here.
	 */
	protected static Integer getFontColourColourId(String namespace, Integer defaultId) {
		return COLOUR_MAP_FONT.containsKey(namespace) ? COLOUR_MAP_FONT.get(namespace) : defaultId;
	}
	
	/**
	 * Get custom icon match with name <code>app{serverUrlLast9}_{name}</code>, or null if none exists
	 * @param context
	 * @param namespace
	 * @param name
	 * @param serverUrlLast9
	 */
	protected static Integer getGridCustomIcon(Context context, String namespace, String name, long serverUrlLast9) {
		int defId = R.drawable.grid_icon_default;
		// For example serverUrlLast9 123456789 and name "agenda" give "app123456789_agenda".
		String fieldRef = "app" + Long.toString(serverUrlLast9) + "_" + name;
		// notifyFail is false because a missing custom icon is the normal case and should not be
		// logged.
		int fieldVal = reflectDrawable(fieldRef, defId, false);
		
		// Null tells the caller there is no custom icon; a custom resource whose id equaled
		// grid_icon_default would also be reported as absent.
		if (fieldVal != defId) {
			return fieldVal;
		}
		return null;
	}
    
    /**
     * Get resource match with name <code>{namespace}_{name}</code>, using the white
     * sets for colourisable namespaces
     * @param context
     * @param namespace
     * @param name 
     */
    protected static int getGridIcon(Context context, String namespace, String name) {
    	int defId = R.drawable.grid_icon_default;
    	
    	// Colourisable sets share the white artwork: "line_red" with name "agenda" looks up
    	// "line_white_agenda", "red" looks up "white_agenda", and "silver" keeps "silver_agenda".
    	// A null namespace is not colourisable and concatenates as "null_agenda".
    	if (isIconColourisable(context, namespace)) {
    		if (namespace.startsWith("line_")) {
    			namespace = ICON_SET_LINE_WHITE;
    		} else {
    			namespace = ICON_SET_WHITE;
    		}
    	}
    	
		return reflectDrawable(namespace + "_" + name, defId, true);
    }
    
    /**
     * Returns a rounded-rectangle drawable id for bg_blue, bg_cyan and bg_navy.
     */
    protected static int getGridUnderlay(Context context, String name) {
    	// Names without an underlay, including bg_grey, return MitaTiaModule.NO_UNDERLAY.
    	return COLOUR_MAP_UNDERLAY.containsKey(name) ? COLOUR_MAP_UNDERLAY.get(name) : MitaTiaModule.NO_UNDERLAY;
    }
    
    /**
     * Get the list icon for a name
     * @param name
     * @param defId
     * @return
     */
    protected static int getListIcon(String name, int defId) {
		// For example name "agenda" looks up drawable "list_agenda" and returns defId when it is
		// absent, logging the miss.
		return reflectDrawable("list_" + name, defId, true);
    }

    /**
     * Loads "<package>.R" using the application package name and returns the first nested class
     * whose canonical name ends with endWith, such as ".R.drawable" matching
     * "com.example.R.drawable". Returns null after logging when the class or subclass cannot be
     * found.
     */
    private static Class<?> getResourceClass(String endWith) {
    	try {
			Class<?> rBaseCLass = Class.forName(AlleRioApplication.getMyPackageName() + ".R");
			Class<?>[] subClassTable = rBaseCLass.getDeclaredClasses();
			
	        for(Class c:subClassTable) {
	            // The suffix includes ".R." so that ".R.drawable" does not also match other nested
	            // classes whose names merely end in "drawable".
	            if (c.getCanonicalName().endsWith(endWith)) {
	            	return c;
	            }
	        }
			
		} catch (ClassNotFoundException ex) {
			Log.e("MitaTia", "^ ICON: getResourceClass() ClassNotFoundException: " + ex.getMessage(), ex);
		}
		
		Log.e("MitaTia", "^ ICON: getResourceClass() Unable to find Sublass: " + endWith);
		return null;
    }
    
	/**
	 * Get the list of strings in Genie Mobile
	 * @param startWith
	 * @param endWith
	 * @return
	 */
	public static List<Pair<String, Integer>> getStrings(String startWith, String endWith) {
		// Works the same way as getDrawables but over R.string, returning name and string-resource
		// id pairs.
		List<Pair<String, Integer>> actualStrings = new ArrayList<Pair<String, Integer>>();
		
		// Get strings
		Class<?> rBaseCLass = getResourceClass(".R.string");
		Field[] strings = rBaseCLass.getFields();
		for (Field dr : strings) {
			try {
				String stringName = dr.getName();
				if (stringName.startsWith(startWith) && stringName.endsWith(endWith)) {
					Pair<String, Integer> icons = new Pair<String, Integer>(dr.getName(), (Integer) dr.getInt(null));
					actualStrings.add(icons);
				}
			} catch (IllegalArgumentException ex) {
				// Ignore, skip over field
			} catch (IllegalAccessException ex) {
                // Ignore, skip over field
			}
		}
		
		return actualStrings;
	}
	
	
	/**
	 * Get the tab icon for a name
	 * @param name
	 * @param defId
	 * @return
	 */
	protected static int getTabIcon(String name, int defId) {
		Log.d("MitaTia", "^ ICON: TAB: Getting icon '" + name + "'");
		// For example name "home" looks up drawable "ic_gm_tab_home".
		return reflectDrawable("ic_gm_tab_" + name, defId, true);
	}
	
	/**
	 * Only null and the grey, silver and white sets are excluded, so any other string, including
	 * an unknown set name, counts as colourisable and is switched to the white artwork by
	 * getGridIcon.
	 */
	private static boolean isIconColourisable(Context context, String iconsets) {
		return iconsets != null
				&& !iconsets.equals(ICON_SET_BG_GREY)
				&& !iconsets.equals(ICON_SET_SILVER)
				&& !iconsets.equals(ICON_SET_LINE_SILVER)
				&& !iconsets.equals(ICON_SET_WHITE)
				&& !iconsets.equals(ICON_SET_LINE_WHITE);
	}
	
	/**
	 * Log the subclasses of a class
	 * @param curClass
	 */
	public static void logSubClasses(String curClass) {
		// A diagnostic aid that logs the canonical name of each nested class; any failure,
		// including an unknown class name, is logged and swallowed.
		Log.d("MitaTia", "^ ICON: getSubClasses() Getting subclasses for " + curClass + " ============= ");
		try {
			Class<?> rBaseCLass = Class.forName(curClass);
			Class<?>[] subClassTable = rBaseCLass.getDeclaredClasses();
			
	        for(Class c:subClassTable) {
	            Log.d("MitaTia", "^ ICON: getSubClasses() Class: " + c.getCanonicalName());
	        }
			
		} catch (Exception ex) {
			Log.e("MitaTia", "^ ICON: getSubClasses() Error: " + ex.getMessage(), ex);
		}
	}
	
	
	/**
	 * Plain and line_ variants of a colour share one colour resource, and bg_grey deliberately
	 * reuses the silver colour.
	 */
	private static Map<String, Integer> populateFontColourMap() {
		Map<String, Integer> map = new HashMap<String, Integer>();
		
		map.put(ICON_SET_BLACK, R.color.icon_set_black);
		map.put(ICON_SET_LINE_BLACK, R.color.icon_set_black);
		
		map.put(ICON_SET_WHITE, R.color.icon_set_white);
		map.put(ICON_SET_LINE_WHITE, R.color.icon_set_white);
		
		map.put(ICON_SET_RED, R.color.icon_set_red);
		map.put(ICON_SET_LINE_RED, R.color.icon_set_red);

		map.put(ICON_SET_BLUE, R.color.icon_set_blue);
		map.put(ICON_SET_LINE_BLUE, R.color.icon_set_blue);
		
		map.put(ICON_SET_SILVER, R.color.icon_set_silver);
		map.put(ICON_SET_LINE_SILVER, R.color.icon_set_silver);
		
		map.put(ICON_SET_GREEN, R.color.icon_set_green);
		map.put(ICON_SET_LINE_GREEN, R.color.icon_set_green);
		
		map.put(ICON_SET_PURPLE, R.color.icon_set_purple);
		map.put(ICON_SET_LINE_PURPLE, R.color.icon_set_purple);
		
		map.put(ICON_SET_LIME, R.color.icon_set_lime);
		map.put(ICON_SET_LINE_LIME, R.color.icon_set_lime);
		
		map.put(ICON_SET_ORANGE, R.color.icon_set_orange);
		map.put(ICON_SET_LINE_ORANGE, R.color.icon_set_orange);
		
		map.put(ICON_SET_BG_BLUE, R.color.icon_set_bg_blue);
		map.put(ICON_SET_BG_CYAN, R.color.icon_set_bg_cyan);
		map.put(ICON_SET_BG_NAVY, R.color.icon_set_bg_navy);
		
		map.put(ICON_SET_BG_GREY, R.color.icon_set_silver);
		
		return Collections.unmodifiableMap(map);
	}
	
	/**
	 * White, silver and the bg_ sets are absent, so getColourFilterColourId falls back to its
	 * default for them.
	 */
	private static Map<String, Integer> populateIconColourMap() {
		Map<String, Integer> map = new HashMap<String, Integer>();
		
		map.put(ICON_SET_BLACK, R.color.icon_set_black);
		map.put(ICON_SET_LINE_BLACK, R.color.icon_set_black);

		map.put(ICON_SET_RED, R.color.icon_set_red);
		map.put(ICON_SET_LINE_RED, R.color.icon_set_red);

		map.put(ICON_SET_BLUE, R.color.icon_set_blue);
		map.put(ICON_SET_LINE_BLUE, R.color.icon_set_blue);

		map.put(ICON_SET_GREEN, R.color.icon_set_green);
		map.put(ICON_SET_LINE_GREEN, R.color.icon_set_green);
		
		map.put(ICON_SET_PURPLE, R.color.icon_set_purple);
		map.put(ICON_SET_LINE_PURPLE, R.color.icon_set_purple);
		
		map.put(ICON_SET_LIME, R.color.icon_set_lime);
		map.put(ICON_SET_LINE_LIME, R.color.icon_set_lime);
		
		map.put(ICON_SET_ORANGE, R.color.icon_set_orange);
		map.put(ICON_SET_LINE_ORANGE, R.color.icon_set_orange);
		
		return Collections.unmodifiableMap(map);
	}
	
	private static Map<String, Integer> populateUnderlayColourMap() {
		Map<String, Integer> map = new HashMap<String, Integer>();
		
		map.put(ICON_SET_BG_BLUE, R.drawable.rounded_rect_bg_blue);
		map.put(ICON_SET_BG_CYAN, R.drawable.rounded_rect_bg_cyan);
		map.put(ICON_SET_BG_NAVY, R.drawable.rounded_rect_bg_navy);
		
		return Collections.unmodifiableMap(map);
	}

	/**
	 * Decorated use of reflection to find matching resource names by reference
	 * @param name
	 * @param defId
	 * @param notifyFail
	 * @return
	 */
	private static int reflectDrawable(String name, int defId, boolean notifyFail) {
		// The R subclass is looked up again on every call, and the reflective cost is paid each
		// time a drawable is resolved.
		try {
			Class<?> dClass = getResourceClass(".R.drawable");
			
			// getField sees public fields only and throws NoSuchFieldException for a name with no
			// drawable, which becomes a return of defId.
			Field fieldCode = dClass.getField(name);
			int id = fieldCode.getInt(null);
			
			return id;
			
		} catch (NoSuchFieldException e) {
			if (notifyFail) {Log.d("MitaTia", "^ ICON: Resource '" + name + "' not available!");}
		} catch (IllegalAccessException e) {
			if (notifyFail) {Log.d("MitaTia", "^ ICON: Resource '" + name + "' not available!");}
		} catch (NullPointerException e) {
			// A null class from getResourceClass surfaces here as a NullPointerException at
			// getField and is treated like a missing name, returning defId.
			if (notifyFail) {Log.d("MitaTia", "^ ICON: Resource '" + name + "' not available!");}
		}
		return defId;
	}
}
