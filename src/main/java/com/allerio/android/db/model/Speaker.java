/*
 * Describes the "speakers" entity as a fixed list of attribute descriptors handed to EGEntity. The
 * list holds plain strings, two embedded groups, several arrays of references, audit fields and
 * two identifier entries. The no-argument constructor passes ENTITY_NAME and ATTRS up to the
 * superclass, and createInstance builds further objects the same way, so every Speaker shares the
 * one static ATTRS array. SpeakerFields repeats the attribute names as string constants for
 * callers.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeArray;
import com.allerio.android.db.entityfactory.EGAttributeEmbedded;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

public class Speaker extends EGEntity
{
	/**
	 * Must stay above ATTRS: static fields initialise in source order, so moving it below would
	 * leave every reference in ATTRS that uses it pointing at null.
	 */
	protected static final EGAttribute ID = new EGAttribute ("id", EGAttribute.Type.STRING);

	/**
	 * CONTACT_ATTRS, ADDRESS_ATTRS and USERNAME are inherited, not declared here; each array entry
	 * wraps a reference carrying the same name as the array, with ID as its target.
	 */
	protected static final EGAttribute[] ATTRS =
	{
		new EGAttribute ("companyName", EGAttribute.Type.STRING),
		new EGAttribute ("title", EGAttribute.Type.STRING),
		new EGAttribute ("fullDescription", EGAttribute.Type.STRING),
		new EGAttribute ("briefDescription", EGAttribute.Type.STRING),
		new EGAttribute ("shareUrl", EGAttribute.Type.STRING),
		new EGAttribute ("firstNames", EGAttribute.Type.STRING),
		new EGAttribute ("lastNames", EGAttribute.Type.STRING),
		new EGAttribute ("jobTitle", EGAttribute.Type.STRING),
		new EGAttribute ("mugShotUrl", EGAttribute.Type.STRING),
		new EGAttributeEmbedded ("contact", CONTACT_ATTRS),
		new EGAttributeEmbedded ("address", ADDRESS_ATTRS),
		new EGAttributeArray ("keySpeakerAtSubSessions", new EGAttributeReference ("keySpeakerAtSubSessions", ID)),
		new EGAttributeArray ("speakerAtSessions", new EGAttributeReference ("speakerAtSessions", ID)),
		new EGAttributeArray ("keySpeakerAtSessions", new EGAttributeReference ("keySpeakerAtSessions", ID)),
		new EGAttributeArray ("coChairAtSessions", new EGAttributeReference ("coChairAtSessions", ID)),
		new EGAttributeArray ("leadChairAtSessions", new EGAttributeReference ("leadChairAtSessions", ID)),
		new EGAttributeArray ("speakerAtSubSessions", new EGAttributeReference ("speakerAtSubSessions", ID)),
		new EGAttributeArray ("downloadables", new EGAttributeReference ("downloadables", ID)),
		new EGAttributeReference ("createdBy", USERNAME),
		new EGAttributeReference ("modifiedBy", USERNAME),
		new EGAttribute ("createdDate", EGAttribute.Type.DATE),
		new EGAttribute ("modifiedDate", EGAttribute.Type.DATE),
		new EGAttribute ("id", EGAttribute.Type.LONG, true),
		new EGAttribute ("_id", EGAttribute.Type.STRING)
	};

	/**
	 * Passed to EGEntity alongside ATTRS; it is public, so other code can name the entity without
	 * building a Speaker.
	 */
	public static final String ENTITY_NAME = "speakers";

	
	public Speaker()
	{
		super (ENTITY_NAME, ATTRS);
	}


	/**
	 * Returns a fresh Speaker through the no-argument constructor, so code that only holds an
	 * EGEntity can create another object of the same kind.
	 */
	@Override
	public EGEntity createInstance()
	{
		return new Speaker ();
	}



	/**
	 * Each constant must match the name string of its entry in ATTRS exactly, since the two are
	 * separate literals; rename both together.
	 */
	public interface SpeakerFields extends CommonFields
	{
		public static final String TITLE = "title";
		public static final String FULL_DESCRIPTION = "fullDescription";
		public static final String BRIEF_DESCRIPTION = "briefDescription";
		public static final String MUGSHOT_URL = "mugShotUrl";
		public static final String FIRST_NAMES = "firstNames";
		public static final String LAST_NAMES = "lastNames";
		public static final String SHARE_URL = "shareUrl";
		public static final String COMPANY_NAME = "companyName";
		public static final String JOB_TITLE = "jobTitle";
		public static final String CONTACT = "contact";
		public static final String ADDRESS = "address";
		public static final String KEY_SPEAKER_AT_SUBSESSIONS = "keySpeakerAtSubSessions";
		public static final String SPEAKER_AT_SUBSESSIONS = "speakerAtSubSessions";
		public static final String SPEAKER_AT_SESSIONS = "speakerAtSessions";
		public static final String CO_CHAIR_AT_SESSIONS = "coChairAtSessions";
		public static final String KEY_SPEAKER_AT_SESSIONS = "keySpeakerAtSessions";
		public static final String LEAD_CHAIR_AT_SESSIONS = "leadChairAtSessions";
		public static final String DOWNLOADABLES = "downloadables";
	}
}
