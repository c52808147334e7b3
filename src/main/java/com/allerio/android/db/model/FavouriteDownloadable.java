/*
 * Records that a visitor has favourited a downloadable, for the favouritedownloadables entity. The
 * constructor gives EGEntity the entity name and attribute table, and createInstance builds a new
 * instance through that same constructor. The downloadable is a reference matched on this class's
 * long ID, while the visitor is stored as a bare LONG value with no reference wrapper.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

public class FavouriteDownloadable extends EGEntity
{
	public interface FavouriteDownloadableFields extends CommonFields
	{
		String DOWNLOADABLE = "downloadable";
		String IMPORT_BATCH = "importBatch";
		String VISITOR = "visitor";
		String IMPORT_KEY = "importKey";
	}
	
	/**
	 * Must stay above ATTRS, which reads it during static initialization; moving it below would be
	 * an illegal forward reference. It hides any ID from the supertype.
	 */
	protected final static EGAttribute ID = new EGAttribute("id", EGAttribute.Type.LONG);
	/**
	 * Along with the other favourite entities, carries a "_namespace" string absent from the
	 * non-favourite tables here.
	 */
	protected static final EGAttribute[] ATTRS =
	{
		new EGAttributeReference(FavouriteDownloadableFields.DOWNLOADABLE, ID),
		new EGAttribute(FavouriteDownloadableFields.IMPORT_BATCH, EGAttribute.Type.STRING),
		new EGAttribute(FavouriteDownloadableFields.VISITOR, EGAttribute.Type.LONG),
		new EGAttribute(FavouriteDownloadableFields.IMPORT_KEY, EGAttribute.Type.STRING),
		new EGAttribute("_namespace", EGAttribute.Type.STRING),
		new EGAttributeReference("createdBy", USERNAME),
		new EGAttributeReference("modifiedBy", USERNAME),
		new EGAttribute("createdDate", EGAttribute.Type.DATE),
		new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
		new EGAttribute("id", EGAttribute.Type.LONG, true),
		new EGAttribute("_id", EGAttribute.Type.STRING)
	};
	
	public static final String ENTITY_NAME = "favouritedownloadables";

	public FavouriteDownloadable()
	{
		super(ENTITY_NAME, ATTRS);
	}
	//
	// return an instance of this object
	//
	@Override
	public EGEntity createInstance()
	{
		return new FavouriteDownloadable();
	}

}
