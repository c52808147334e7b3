/*
 * Defines the "subsessions" entity for the EGEntity framework. A static ATTRS array lists its text
 * fields, tag and speaker reference arrays, a single session reference, an embedded running time,
 * a priority, downloadables and audit fields. Construction hands ENTITY_NAME and ATTRS to the
 * superclass, and createInstance repeats that through the no-argument constructor.
 * SubsessionFields offers the attribute names as string constants.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeArray;
import com.allerio.android.db.entityfactory.EGAttributeEmbedded;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

public class Subsession extends EGEntity
{
	/**
	 * Declared before ATTRS on purpose: static initialisers run top to bottom, and the speaker,
	 * session and downloadable references below read it.
	 */
	protected static final EGAttribute ID = new EGAttribute ("id", EGAttribute.Type.STRING);
	
	/**
	 * NAME, USERNAME and RUNNING_TIME_ATTRS are inherited; the tags array targets NAME rather than
	 * ID, and session is a lone reference, not an array.
	 */
	protected static final EGAttribute[] ATTRS =
	{
		new EGAttribute ("name", EGAttribute.Type.STRING),
		new EGAttribute ("fullDescription", EGAttribute.Type.STRING),
		new EGAttribute ("briefDescription", EGAttribute.Type.STRING),
		new EGAttributeArray ("tags", new EGAttributeReference ("tags", NAME)),
		new EGAttributeArray ("speakers", new EGAttributeReference ("speakers", ID)),
		new EGAttributeArray ("keySpeakers", new EGAttributeReference ("keySpeakers", ID)),
		new EGAttributeReference ("session", ID),
		new EGAttribute ("importKey", EGAttribute.Type.STRING),
		new EGAttributeEmbedded ("runningTime", RUNNING_TIME_ATTRS),
		new EGAttribute ("priority", EGAttribute.Type.LONG),
		new EGAttribute ("addToAgendaMessage", EGAttribute.Type.STRING),
		new EGAttributeArray ("downloadables", new EGAttributeReference ("downloadables", ID)),
		new EGAttributeReference ("createdBy", USERNAME),
		new EGAttributeReference ("modifiedBy", USERNAME),
		new EGAttribute ("createdDate", EGAttribute.Type.DATE),
		new EGAttribute ("modifiedDate", EGAttribute.Type.DATE),
		new EGAttribute ("id", EGAttribute.Type.LONG, true),
		new EGAttribute ("_id", EGAttribute.Type.STRING)
	};

	public static final String ENTITY_NAME = "subsessions";



	public Subsession()
	{
		super (ENTITY_NAME, ATTRS);
	}


	
	@Override
	public EGEntity createInstance()
	{
		return new Subsession ();
	}



	/**
	 * The values duplicate names written in ATTRS, so a rename has to touch both places.
	 */
	public interface SubsessionFields extends CommonFields
	{
		public static final String NAME = "name";
		public static final String SPEAKERS = "speakers";
		public static final String KEY_SPEAKERS = "keySpeakers";
		public static final String TAGS = "tags";
		public static final String FULL_DESCRIPTION = "fullDescription";
		public static final String BRIEF_DESCRIPTION = "briefDescription";
		public static final String IMPORT_KEY = "importKey";
		public static final String DOWNLOADABLES = "downloadables";
		public static final String RUNNING_TIME = "runningTime";
		public static final String ADD_TO_AGENDA_MESSAGE = "addToAgendaMessage";
		public static final String PRIORITY = "priority";
		public static final String SESSION = "session";
	}
}
