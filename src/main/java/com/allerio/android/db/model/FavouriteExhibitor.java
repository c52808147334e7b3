/*
 * Records a visitor's favourite exhibitor for the favouriteexhibitors entity, using the same
 * layout as the other favourite classes: the constructor passes entity name and attribute table to
 * EGEntity, and createInstance returns a new instance. The exhibitor link is a reference through
 * this class's ID, typed LONG like the "id" attribute Exhibitor declares.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

public class FavouriteExhibitor extends EGEntity
{
	public interface FavouriteExhibitorFields extends CommonFields
	{
		String EXHIBITOR = "exhibitor";
		String IMPORT_BATCH = "importBatch";
		String VISITOR = "visitor";
		String IMPORT_KEY = "importKey";
	}

	/**
	 * Declared before ATTRS so the static initializer below can name it.
	 */
	protected final static EGAttribute ID = new EGAttribute("id", EGAttribute.Type.LONG);
	/**
	 * Visitor is a plain LONG value rather than a reference, so nothing here resolves it to
	 * another entity.
	 */
	protected static final EGAttribute[] ATTRS =
	{
		new EGAttributeReference(FavouriteExhibitorFields.EXHIBITOR, ID),
		new EGAttribute(FavouriteExhibitorFields.IMPORT_BATCH, EGAttribute.Type.STRING),
		new EGAttribute(FavouriteExhibitorFields.VISITOR, EGAttribute.Type.LONG),
		new EGAttribute(FavouriteExhibitorFields.IMPORT_KEY, EGAttribute.Type.STRING),
		new EGAttribute("_namespace", EGAttribute.Type.STRING),
		new EGAttributeReference("createdBy", USERNAME),
		new EGAttributeReference("modifiedBy", USERNAME),
		new EGAttribute("createdDate", EGAttribute.Type.DATE),
		new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
		new EGAttribute("id", EGAttribute.Type.LONG, true),
		new EGAttribute("_id", EGAttribute.Type.STRING)
	};
	
	public static final String ENTITY_NAME = "favouriteexhibitors";

	public FavouriteExhibitor()
	{
		super(ENTITY_NAME, ATTRS);
	}
	//
	// return an instance of this object
	//
	@Override
	public EGEntity createInstance()
	{
		return new FavouriteExhibitor();
	}
}
