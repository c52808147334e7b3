/*
 * Records a visitor's favourite point of interest under the entity name "favouritepoi". The
 * constructor passes that name and the attribute table to EGEntity, and createInstance returns a
 * new FavouritePoi built the same way. The poi is a reference matched on this class's long ID; the
 * visitor is a bare LONG.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

public class FavouritePoi extends EGEntity
{
	public interface FavouritePoiFields extends CommonFields
	{
		String POI = "poi";
		String IMPORT_BATCH = "importBatch";
		String VISITOR = "visitor";
		String IMPORT_KEY = "importKey";
	}
	
	/**
	 * Has to precede ATTRS, whose static initializer reads it; it hides any ID from the supertype.
	 */
	protected final static EGAttribute ID = new EGAttribute("id", EGAttribute.Type.LONG);
	protected static final EGAttribute[] ATTRS =
	{
		new EGAttributeReference(FavouritePoiFields.POI, ID),
		new EGAttribute(FavouritePoiFields.IMPORT_BATCH, EGAttribute.Type.STRING),
		new EGAttribute(FavouritePoiFields.VISITOR, EGAttribute.Type.LONG),
		new EGAttribute(FavouritePoiFields.IMPORT_KEY, EGAttribute.Type.STRING),
		new EGAttribute("_namespace", EGAttribute.Type.STRING),
		new EGAttributeReference("createdBy", USERNAME),
		new EGAttributeReference("modifiedBy", USERNAME),
		new EGAttribute("createdDate", EGAttribute.Type.DATE),
		new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
		new EGAttribute("id", EGAttribute.Type.LONG, true),
		new EGAttribute("_id", EGAttribute.Type.STRING)
	};
	
	/**
	 * Unlike the other favourite entity names, this one has no trailing "s", so lookups by name
	 * must use it exactly.
	 */
	public static final String ENTITY_NAME = "favouritepoi";

	public FavouritePoi()
	{
		super(ENTITY_NAME, ATTRS);
	}
	//
	// return an instance of this object
	//
	@Override
	public EGEntity createInstance()
	{
		return new FavouritePoi();
	}

}
