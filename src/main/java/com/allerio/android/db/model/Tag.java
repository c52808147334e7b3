/*
 * Defines the "tags" entity: a name, an import key, a root flag, a parent reference and an array
 * of child references, all keyed by the inherited NAME descriptor, plus audit fields. The
 * constructor and createInstance both hand ENTITY_NAME and ATTRS to EGEntity.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeArray;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

public class Tag extends EGEntity
{
	/**
	 * Unlike the speaker and subsession models, no id entry appears here; name is the only entry
	 * passing true as the third argument.
	 */
	protected static final EGAttribute[] ATTRS =
	{
		new EGAttribute ("name", EGAttribute.Type.STRING, true),
		new EGAttribute ("importKey", EGAttribute.Type.STRING),
		new EGAttribute ("isRootParent", EGAttribute.Type.BOOLEAN),
		new EGAttributeReference ("parent", NAME),
		new EGAttributeArray ("children", new EGAttributeReference ("children", NAME)),
		new EGAttributeReference ("createdBy", USERNAME),
		new EGAttributeReference ("modifiedBy", USERNAME),
		new EGAttribute ("createdDate", EGAttribute.Type.DATE),
		new EGAttribute ("modifiedDate", EGAttribute.Type.DATE),
		new EGAttribute ("_id", EGAttribute.Type.STRING)
	};

	public static final String ENTITY_NAME = "tags";


	
	public Tag()
	{
		super (ENTITY_NAME, ATTRS);
	}
	


	@Override
	public EGEntity createInstance()
	{
		return new Tag ();
	}



	public interface TagFields extends CommonFields
	{
		public static final String NAME = "name";
		public static final String IMPORT_KEY = "importKey";
		public static final String PARENT = "parent";
		public static final String IS_ROOT_PARENT = "isRootParent";
		public static final String CHILDREN = "children";
	}
}
