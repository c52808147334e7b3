/*
 * Defines the "visitorgroups" entity with only a name, an import key and the audit fields, passing
 * ENTITY_NAME and ATTRS to EGEntity on construction; createInstance returns a new VisitorGroup
 * through that same constructor.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

public class VisitorGroup extends EGEntity
{
	protected static final EGAttribute[] ATTRS =
	{
		new EGAttribute ("name", EGAttribute.Type.STRING, true),
		new EGAttribute ("importKey", EGAttribute.Type.STRING),
		new EGAttributeReference ("createdBy", USERNAME),
		new EGAttributeReference ("modifiedBy", USERNAME),
		new EGAttribute ("createdDate", EGAttribute.Type.DATE),
		new EGAttribute ("modifiedDate", EGAttribute.Type.DATE),
		new EGAttribute ("_id", EGAttribute.Type.STRING)
	};
	
	public static final String ENTITY_NAME = "visitorgroups";
	
	
	
	public VisitorGroup()
	{
		super (ENTITY_NAME, ATTRS);
	}

	
	
	@Override
	public EGEntity createInstance()
	{
		return new VisitorGroup ();
	}
	

	
	/**
	 * Constant values must keep matching the name strings in ATTRS, since neither is derived from
	 * the other.
	 */
	public interface TagFields extends CommonFields
	{
		public static final String NAME = "name";
		public static final String IMPORT_KEY = "importKey";
	}
}
