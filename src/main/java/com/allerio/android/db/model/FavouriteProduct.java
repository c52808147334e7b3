/*
 * Records a visitor's favourite product for the favouriteproducts entity, with the constructor
 * handing name and attribute table to EGEntity and createInstance producing fresh copies. The
 * product link is a reference on this class's long ID; the visitor, import batch and import key
 * are plain values.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

public class FavouriteProduct extends EGEntity
{
	public interface FavouriteProductFields extends CommonFields
	{
		String PRODUCT = "product";
		String IMPORT_BATCH = "importBatch";
		String VISITOR = "visitor";
		String IMPORT_KEY = "importKey";
	}
	
	/**
	 * Sits above ATTRS because the static initializer there names it; it also hides any supertype
	 * ID.
	 */
	protected final static EGAttribute ID = new EGAttribute("id", EGAttribute.Type.LONG);
	protected static final EGAttribute[] ATTRS =
	{
		new EGAttributeReference(FavouriteProductFields.PRODUCT, ID),
		new EGAttribute(FavouriteProductFields.IMPORT_BATCH, EGAttribute.Type.STRING),
		new EGAttribute(FavouriteProductFields.VISITOR, EGAttribute.Type.LONG),
		new EGAttribute(FavouriteProductFields.IMPORT_KEY, EGAttribute.Type.STRING),
		new EGAttribute("_namespace", EGAttribute.Type.STRING),
		new EGAttributeReference("createdBy", USERNAME),
		new EGAttributeReference("modifiedBy", USERNAME),
		new EGAttribute("createdDate", EGAttribute.Type.DATE),
		new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
		new EGAttribute("id", EGAttribute.Type.LONG, true),
		new EGAttribute("_id", EGAttribute.Type.STRING)
	};
	
	public static final String ENTITY_NAME = "favouriteproducts";

	public FavouriteProduct()
	{
		super(ENTITY_NAME, ATTRS);
	}

	/**
	 * Each call returns a new object from the no-argument constructor, so it carries the same
	 * entity name and shared ATTRS array.
	 */
	@Override
	public EGEntity createInstance()
	{
		return new FavouriteProduct();
	}

}
