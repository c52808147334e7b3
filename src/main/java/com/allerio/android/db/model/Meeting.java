/*
 * Describes the meetings entity: a name, an embedded runningTime group, an event day matched by
 * NAME, a description and free-text location, arrays of visitor references and visitor-name
 * references, and a deletable flag. The constructor passes the entity name and this table to
 * EGEntity, and createInstance returns a new Meeting built through it.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeArray;
import com.allerio.android.db.entityfactory.EGAttributeEmbedded;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

public class Meeting extends EGEntity
{
	public interface MeetingFields extends CommonFields
	{
		String NAME = "name";
		String RUNNING_TIME = "runningTime";
		String EVENT_DAY = "eventDay";
		String FULL_DESCRIPTION = "fullDescription";
		String LOCATION = "location";
		String VISITORS = "visitors";
		String VISITOR_NAMES = "visitorNames";
		String IS_DELETABLE = "isDeletable";
	}
	
	/**
	 * STRING-typed, and used by the visitors array reference below; declared before ATTRS so the
	 * static initializer can name it.
	 */
	protected final static EGAttribute ID = new EGAttribute("id", EGAttribute.Type.STRING);
	/**
	 * Omits the createdBy and modifiedBy references that the other tables here carry, and
	 * isDeletable is the only BOOLEAN attribute among these entities. RUNNING_TIME_ATTRS and NAME
	 * are not declared in this class, so they resolve from its supertypes.
	 */
	protected static final EGAttribute[] ATTRS =
	{
		new EGAttribute(MeetingFields.NAME, EGAttribute.Type.STRING),
		new EGAttributeEmbedded(MeetingFields.RUNNING_TIME, RUNNING_TIME_ATTRS),
		new EGAttributeReference(MeetingFields.EVENT_DAY, NAME),
		new EGAttribute(MeetingFields.FULL_DESCRIPTION, EGAttribute.Type.STRING),
		new EGAttribute(MeetingFields.LOCATION, EGAttribute.Type.STRING),
		new EGAttributeArray(MeetingFields.VISITORS, new EGAttributeReference(MeetingFields.VISITORS, ID)),
		new EGAttributeArray(MeetingFields.VISITOR_NAMES, new EGAttributeReference(MeetingFields.VISITOR_NAMES, NAME)),
		new EGAttribute(MeetingFields.IS_DELETABLE, EGAttribute.Type.BOOLEAN),
		new EGAttribute("id", EGAttribute.Type.LONG, true),
		new EGAttribute("createdDate", EGAttribute.Type.DATE),
		new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
		new EGAttribute("_id", EGAttribute.Type.STRING)
	};
	
	public static final String ENTITY_NAME = "meetings";

	public Meeting()
	{
		super(ENTITY_NAME, ATTRS);
	}
	
	//
	// return an instance of this object
	//
	@Override
	public EGEntity createInstance()
	{
		return new Meeting();
	}
}
