/*
 * Declares the exhibitortypes entity as a name plus a flat attribute table, both passed to
 * EGEntity by the constructor, with createInstance returning a new, separately constructed
 * ExhibitorType.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

public class ExhibitorType extends EGEntity
{
	public interface ExhibitorTypeFields extends CommonFields
	{
		String NAME = "name";
		String IMPORT_KEY = "importKey";
		String COLOUR = "colour";
		String ICON_URL = "iconUrl";
	}

	public static final String ENTITY_NAME = "exhibitortypes";
	/**
	 * Has no "id" attribute, and name is the only entry given a third argument of true; Exhibitor
	 * points at these records through a reference on NAME.
	 */
	protected static final EGAttribute[] ATTRS =
	{
		new EGAttribute(ExhibitorTypeFields.NAME, EGAttribute.Type.STRING, true),
		new EGAttribute(ExhibitorTypeFields.IMPORT_KEY, EGAttribute.Type.STRING),
		new EGAttribute(ExhibitorTypeFields.COLOUR, EGAttribute.Type.STRING),
		new EGAttribute(ExhibitorTypeFields.ICON_URL, EGAttribute.Type.STRING),
		new EGAttributeReference("createdBy", USERNAME),
		new EGAttributeReference("modifiedBy", USERNAME),
		new EGAttribute("createdDate", EGAttribute.Type.DATE),
		new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
		new EGAttribute("_id", EGAttribute.Type.STRING)
	};

	public ExhibitorType()
	{
		super(ENTITY_NAME, ATTRS);
	}
	
	//
	// return an instance of this object
	//
	@Override
	public EGEntity createInstance()
	{
		return new ExhibitorType();
	}
}
