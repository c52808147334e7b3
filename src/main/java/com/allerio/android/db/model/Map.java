/*
 * Describes the maps entity: a name, import key and image URL, camera coordinates and minimum
 * zoom, a rotation offset, a type and a sequence number, all numbers held as LONG. The constructor
 * passes the entity name and this table to EGEntity, and createInstance returns a new Map built
 * the same way. Location's mapPosition group points at maps through its own map reference.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

public class Map extends EGEntity 
{
	public interface MapFields extends CommonFields
	{
		String NAME = "name";
		String IMPORT_KEY = "importKey";
		String IMAGE_URL = "imageUrl";
		String CAMERA_X = "cameraX";
		String CAMERA_Y = "cameraY";
		String CAMERA_Z = "cameraZ";
		String CAMERA_MIN_Z = "cameraMinZ";
		String ROTATION_OFFSET = "rotationOffset";
		String MAP_TYPE = "type";
		String SEQ_NO = "seqNo";
	}
	
	/**
	 * Plain int values 0 and 1 named for the two map kinds; the "type" attribute they sit beside
	 * is declared LONG, so comparisons against a stored value mix int and long.
	 */
	public final static int MAP_TYPE_STATIC = 0;
	public final static int MAP_TYPE_INTERACTIVE = 1;
	
	/**
	 * The MAP_TYPE constant's key is "type", not "mapType". Here "id" comes last, after "_id", and
	 * is the only entry with a third argument of true.
	 */
	protected final static EGAttribute[] ATTRS =
	{
  	  	new EGAttribute(MapFields.NAME, EGAttribute.Type.STRING),
  	  	new EGAttribute(MapFields.IMPORT_KEY, EGAttribute.Type.STRING),
  	  	new EGAttribute(MapFields.IMAGE_URL, EGAttribute.Type.STRING),
  	  	new EGAttribute(MapFields.CAMERA_X, EGAttribute.Type.LONG),
  	  	new EGAttribute(MapFields.CAMERA_Y, EGAttribute.Type.LONG),
  	  	new EGAttribute(MapFields.CAMERA_Z, EGAttribute.Type.LONG),
  	  	new EGAttribute(MapFields.CAMERA_MIN_Z, EGAttribute.Type.LONG),
  	  	new EGAttribute(MapFields.ROTATION_OFFSET, EGAttribute.Type.LONG),
  	  	new EGAttribute(MapFields.MAP_TYPE, EGAttribute.Type.LONG),
  	  	new EGAttribute(MapFields.SEQ_NO, EGAttribute.Type.LONG),
		new EGAttributeReference("createdBy", USERNAME),
		new EGAttributeReference("modifiedBy", USERNAME),
		new EGAttribute("createdDate", EGAttribute.Type.DATE),
		new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
		new EGAttribute("_id", EGAttribute.Type.STRING),
  	  	new EGAttribute("id", EGAttribute.Type.LONG, true)
	};
		
	public static final String ENTITY_NAME = "maps";

	public Map()
	{
		super(ENTITY_NAME, ATTRS);
	}

	//
	// return an instance of this object
	//
	@Override
	public EGEntity createInstance()
	{
		return new Map();
	}
}
