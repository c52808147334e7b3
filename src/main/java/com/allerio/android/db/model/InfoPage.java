/*
 * Describes the infopages entity, whose records carry html, name, import key, type and url strings
 * plus audit fields. The constructor passes the entity name and attribute table to EGEntity, and
 * createInstance returns a new InfoPage built the same way.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

public class InfoPage extends EGEntity
{
	public interface InfoPageFields extends CommonFields
	{
		String HTML = "html";
		String NAME = "name";
		String IMPORT_KEY = "importKey";
		String TYPE = "type";
		String URL = "url";
	}
		
	public static final String ENTITY_NAME = "infopages";
	/**
	 * No reference here is matched by id, so unlike the favourite classes no local ID field is
	 * declared. The only references are createdBy and modifiedBy, matched on USERNAME from the
	 * supertype; "id" is the single entry with a third argument of true.
	 */
	protected static final EGAttribute[] ATTRS =
	{
		new EGAttribute(InfoPageFields.HTML, EGAttribute.Type.STRING),
		new EGAttribute(InfoPageFields.NAME, EGAttribute.Type.STRING),
		new EGAttribute(InfoPageFields.IMPORT_KEY, EGAttribute.Type.STRING),
		new EGAttribute(InfoPageFields.TYPE, EGAttribute.Type.STRING),
		new EGAttribute(InfoPageFields.URL, EGAttribute.Type.STRING),
		new EGAttributeReference("createdBy", USERNAME),
		new EGAttributeReference("modifiedBy", USERNAME),
		new EGAttribute("createdDate", EGAttribute.Type.DATE),
		new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
		new EGAttribute("id", EGAttribute.Type.LONG, true),
		new EGAttribute("_id", EGAttribute.Type.STRING)			
	};
	
	public InfoPage()
	{
		super(ENTITY_NAME, ATTRS);
	}

	//
	// return an instance of this object
	//
	@Override
	public EGEntity createInstance()
	{
		return new InfoPage();
	}
	
}
