/*
 * Describes the locations entity: a name and import key plus an embedded mapPosition group holding
 * vectors, colours, label, z-index, type, rotation and a reference to a map. The nested table is
 * built first and then embedded in ATTRS, which the constructor passes with the entity name to
 * EGEntity; createInstance returns a fresh Location.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeEmbedded;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

public class Location extends EGEntity
{
	public interface LocationFields extends CommonFields
	{
		String NAME = "name";
		String IMPORT_KEY = "importKey";
		String MAP_POSITION = "mapPosition";
		/**
		 * Constants from here down carry a MAP_POSITION_ prefix but their string values do not, so
		 * inside the mapPosition group the stored keys are plain names such as "vectors" and
		 * "label".
		 */
		String MAP_POSITION_VECTORS = "vectors";
		String MAP_POSITION_COLOUR = "colour";
		String MAP_POSITION_MAP = "map";
		String MAP_POSITION_LABEL = "label";
		String MAP_POSITION_Z_INDEX = "zIndex";
		String MAP_POSITION_VERSION = "version";
		String MAP_POSITION_LABEL_COLOUR = "labelColour";
		String MAP_POSITION_TYPE = "type";
		String MAP_POSITION_VECTOR_FORMAT = "vectorsFormat";
		String MAP_POSITION_ROTATION = "rotation";
	}
	
	/**
	 * Typed STRING, unlike the LONG ID declared in the favourite classes; here it is used only by
	 * the map reference inside mapPosition, and it hides any supertype ID.
	 */
	protected final static EGAttribute ID = new EGAttribute("id", EGAttribute.Type.STRING);
	/**
	 * Must be declared before ATTRS, which embeds it; a later declaration would be an illegal
	 * forward reference in the static initializer.
	 */
	protected static final EGAttribute[] MAP_POSITION_ATTRS =
	{
		new EGAttribute(LocationFields.MAP_POSITION_VECTORS, EGAttribute.Type.STRING),
		new EGAttribute(LocationFields.MAP_POSITION_COLOUR, EGAttribute.Type.STRING),
		new EGAttribute(LocationFields.MAP_POSITION_LABEL, EGAttribute.Type.STRING),
		new EGAttributeReference(LocationFields.MAP_POSITION_MAP, ID),
		new EGAttribute(LocationFields.MAP_POSITION_Z_INDEX, EGAttribute.Type.LONG),
		new EGAttribute(LocationFields.MAP_POSITION_VERSION, EGAttribute.Type.LONG),
		new EGAttribute(LocationFields.MAP_POSITION_LABEL_COLOUR, EGAttribute.Type.STRING),
		new EGAttribute(LocationFields.MAP_POSITION_TYPE, EGAttribute.Type.LONG),
		new EGAttribute(LocationFields.MAP_POSITION_VECTOR_FORMAT, EGAttribute.Type.LONG),
		new EGAttribute(LocationFields.MAP_POSITION_ROTATION, EGAttribute.Type.LONG)			
	};
	
	/**
	 * Has no "id" attribute, and name is the only entry given a third argument of true;
	 * Exhibitor's locations array refers to these records through references on NAME.
	 */
	protected static final EGAttribute[] ATTRS =
	{
		new EGAttribute(LocationFields.NAME, EGAttribute.Type.STRING, true),
		new EGAttribute(LocationFields.IMPORT_KEY, EGAttribute.Type.STRING),
		new EGAttributeEmbedded(LocationFields.MAP_POSITION, MAP_POSITION_ATTRS),
		new EGAttributeReference("createdBy", USERNAME),
		new EGAttributeReference("modifiedBy", USERNAME),
		new EGAttribute("createdDate", EGAttribute.Type.DATE),
		new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
		new EGAttribute("_id", EGAttribute.Type.STRING)
	};

	public static final String ENTITY_NAME = "locations";

	public Location()
	{
		super(ENTITY_NAME, ATTRS);
	}
	
	//
	// return an instance of this object
	//
	@Override
	public EGEntity createInstance()
	{
		return new Location();
	}
}
