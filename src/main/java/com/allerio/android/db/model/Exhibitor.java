/*
 * Describes the exhibitors entity to the EGEntity machinery: the constructor hands the superclass
 * the entity name and a static attribute table, and createInstance yields fresh copies built the
 * same way. The table mixes plain typed values, embedded groups for contact and address, single
 * references, and arrays that wrap a reference of the same name. Referenced items are matched
 * either by NAME (locations, subcategories, tags, category, type) or by this class's own
 * long-typed ID (visitors, sessions, downloadables).
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeArray;
import com.allerio.android.db.entityfactory.EGAttributeEmbedded;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

public class Exhibitor extends EGEntity
{
	public interface ExhibitorFields extends CommonFields
	{
		String NAME = "name";
		String FULL_DESCRIPTION = "fullDescription";
		String BRIEF_DESCRIPTION = "briefDescription";
		String SHARE_URL = "shareUrl";
		String FEATURED = "featured";
		String CONTACT = "contact";
		String ADDRESS = "address";
		String LOGO_URL = "logoUrl";
		String LOCATIONS = "locations";
		String SUBCATEGORIES = "subcategories";
		String TAGS = "tags";
		String CATEGORY = "category";
		String EXHIBITOR_TYPE = "exhibitorType";
		String VISITORS = "visitors";
		String SESSIONS = "sessions";
		String DOWNLOADABLES = "downloadables";
	}
		
	/**
	 * Declared ahead of ATTRS because Java rejects a static initializer that names a static field
	 * by simple name before its declaration. It also hides any ID visible from the supertype, so
	 * the visitor, session and downloadable references below use this LONG-typed one.
	 */
	protected final static EGAttribute ID = new EGAttribute("id", EGAttribute.Type.LONG);
	/**
	 * The constructor passes this same static array to every Exhibitor. NAME, USERNAME,
	 * CONTACT_ATTRS and ADDRESS_ATTRS are not declared in this class, so they resolve from its
	 * supertypes. Of all entries, only "id" is given a third argument of true.
	 */
	protected static final EGAttribute[] ATTRS =
	{
		new EGAttribute(ExhibitorFields.NAME, EGAttribute.Type.STRING),
		new EGAttribute(ExhibitorFields.FULL_DESCRIPTION, EGAttribute.Type.STRING),
		new EGAttribute(ExhibitorFields.BRIEF_DESCRIPTION, EGAttribute.Type.STRING),
		new EGAttribute(ExhibitorFields.SHARE_URL, EGAttribute.Type.STRING),
		new EGAttribute(ExhibitorFields.FEATURED, EGAttribute.Type.LONG),
		new EGAttributeEmbedded(ExhibitorFields.CONTACT, CONTACT_ATTRS),
		new EGAttributeEmbedded(ExhibitorFields.ADDRESS, ADDRESS_ATTRS),
		new EGAttribute(ExhibitorFields.LOGO_URL, EGAttribute.Type.STRING),
		new EGAttributeArray(ExhibitorFields.LOCATIONS, new EGAttributeReference(ExhibitorFields.LOCATIONS, NAME)),
		new EGAttributeArray(ExhibitorFields.SUBCATEGORIES, new EGAttributeReference(ExhibitorFields.SUBCATEGORIES, NAME)),
		new EGAttributeArray(ExhibitorFields.TAGS, new EGAttributeReference(ExhibitorFields.TAGS, NAME)),
		new EGAttributeReference(ExhibitorFields.CATEGORY, NAME),
		new EGAttributeReference(ExhibitorFields.EXHIBITOR_TYPE, NAME),
		new EGAttributeArray(ExhibitorFields.VISITORS, new EGAttributeReference(ExhibitorFields.VISITORS, ID)),
		new EGAttributeArray(ExhibitorFields.SESSIONS, new EGAttributeReference(ExhibitorFields.SESSIONS, ID)),
		new EGAttributeArray(ExhibitorFields.DOWNLOADABLES, new EGAttributeReference(ExhibitorFields.DOWNLOADABLES, ID)),
		new EGAttributeReference("createdBy", USERNAME),
		new EGAttributeReference("modifiedBy", USERNAME),
		new EGAttribute("createdDate", EGAttribute.Type.DATE),
		new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
		new EGAttribute("id", EGAttribute.Type.LONG, true),
		new EGAttribute("_id", EGAttribute.Type.STRING)
		
	};
	
	public static final String ENTITY_NAME = "exhibitors";

	public Exhibitor()
	{
		super(ENTITY_NAME, ATTRS);
	}

	
	//
	// return an instance of this object
	//
	@Override
	public EGEntity createInstance()
	{
		return new Exhibitor();
	}
}
