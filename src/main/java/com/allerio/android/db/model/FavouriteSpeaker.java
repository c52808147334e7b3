/*
 * Records a visitor's favourite speaker for the favouritespeakers entity. The constructor hands
 * EGEntity the entity name and static attribute table, and createInstance returns a new
 * FavouriteSpeaker built through it. The speaker is a reference matched on this class's long ID,
 * while the visitor is only a LONG value.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

public class FavouriteSpeaker extends EGEntity
{
	public interface FavouriteSpeakerFields extends CommonFields
	{
		String SPEAKER = "speaker";
		String IMPORT_BATCH = "importBatch";
		String VISITOR = "visitor";
		String IMPORT_KEY = "importKey";
	}
	
	/**
	 * Must be declared before ATTRS, whose initializer uses it by simple name.
	 */
	protected final static EGAttribute ID = new EGAttribute("id", EGAttribute.Type.LONG);
	/**
	 * Every instance shares this one static array; "id" is the only entry with a third argument of
	 * true.
	 */
	protected static final EGAttribute[] ATTRS =
	{
		new EGAttributeReference(FavouriteSpeakerFields.SPEAKER, ID),
		new EGAttribute(FavouriteSpeakerFields.IMPORT_BATCH, EGAttribute.Type.STRING),
		new EGAttribute(FavouriteSpeakerFields.VISITOR, EGAttribute.Type.LONG),
		new EGAttribute(FavouriteSpeakerFields.IMPORT_KEY, EGAttribute.Type.STRING),
		new EGAttribute("_namespace", EGAttribute.Type.STRING),
		new EGAttributeReference("createdBy", USERNAME),
		new EGAttributeReference("modifiedBy", USERNAME),
		new EGAttribute("createdDate", EGAttribute.Type.DATE),
		new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
		new EGAttribute("id", EGAttribute.Type.LONG, true),
		new EGAttribute("_id", EGAttribute.Type.STRING)
	};
	
	public static final String ENTITY_NAME = "favouritespeakers";

	public FavouriteSpeaker()
	{
		super(ENTITY_NAME, ATTRS);
	}
	//
	// return an instance of this object
	//
	@Override
	public EGEntity createInstance()
	{
		return new FavouriteSpeaker();
	}

}
