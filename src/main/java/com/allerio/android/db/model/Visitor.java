/*
 * Defines the "visitors" entity: name, import key, audit references and dates, plus two identifier
 * entries, "id" as a LONG and "_id" as a STRING. The constructor gives ENTITY_NAME and ATTRS to
 * EGEntity, and createInstance returns a new Visitor built the same way.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

public class Visitor extends EGEntity
{
	protected static final EGAttribute ID = new EGAttribute ("id", EGAttribute.Type.STRING);
	
	protected static final EGAttribute[] ATTRS =
	{
		new EGAttribute ("name", EGAttribute.Type.STRING, true),
		new EGAttribute ("importKey", EGAttribute.Type.STRING),
		new EGAttributeReference ("createdBy", USERNAME),
		new EGAttributeReference ("modifiedBy", USERNAME),
		new EGAttribute ("createdDate", EGAttribute.Type.DATE),
		new EGAttribute ("modifiedDate", EGAttribute.Type.DATE),
		new EGAttribute ("id", EGAttribute.Type.LONG, true),
		new EGAttribute ("_id", EGAttribute.Type.STRING)
	};
	
	public static final String ENTITY_NAME = "visitors";
	


	public Visitor()
	{
		super (ENTITY_NAME, ATTRS);
	}
	


	@Override
	public EGEntity createInstance()
	{
		return new Visitor ();
	}
	

	
	/**
	 * Holds the string names of the name and import key attributes in ATTRS.
	 */
	public interface TagFields extends CommonFields
	{
		public static final String NAME = "name";
		public static final String IMPORT_KEY = "importKey";
	}
	
}
