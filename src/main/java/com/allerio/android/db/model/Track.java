/*
 * Defines the "tracks" entity with a name, colour, priority, an embedded icon built from the
 * inherited ICON_ATTRS, and audit fields. Its constructor passes ENTITY_NAME and ATTRS to
 * EGEntity, and createInstance makes another Track through that constructor.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeEmbedded;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

public class Track extends EGEntity
{
	protected static final EGAttribute[] ATTRS =
	{
		new EGAttribute ("name", EGAttribute.Type.STRING, true),
		new EGAttribute ("colour", EGAttribute.Type.STRING),
		new EGAttribute ("priority", EGAttribute.Type.LONG),
		new EGAttributeEmbedded ("icon", ICON_ATTRS),
		new EGAttributeReference ("createdBy", USERNAME),
		new EGAttributeReference ("modifiedBy", USERNAME),
		new EGAttribute ("createdDate", EGAttribute.Type.DATE),
		new EGAttribute ("modifiedDate", EGAttribute.Type.DATE),
		new EGAttribute ("_id", EGAttribute.Type.STRING)
	};
	
	public static final String ENTITY_NAME = "tracks";
	
	

	public Track()
	{
		super (ENTITY_NAME, ATTRS);
	}


	
	@Override
	public EGEntity createInstance()
	{
		return new Track ();
	}



	/**
	 * These strings must stay equal to the matching names in ATTRS; nothing ties the two together
	 * at compile time.
	 */
	public interface TrackFields extends CommonFields
	{
		public static final String NAME = "name";
		public static final String COLOUR = "colour";
		public static final String PRIORITY = "priority";
		public static final String ICON = "icon";
	}
}
