package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeArray;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

/**Entity definitions for Ad Campaign
 * 
 */
public class AdCampaign extends EGEntity {
    /**
     * Name of AdCampaign entity on the server
     */
    public static final String ENTITY_NAME = "adcampaigns";
    /**
     * Names of AdCampaign field types on the server
     */
    public interface AdcCampaignFields extends EGEntity.CommonFields {
        /**
         * Each advert is a reference keyed on the LONG "id" attribute. Category also refers to
         * campaigns through AdCampaign.ID, so changing that definition affects both.
         */
        String ADVERTS = "adverts";
        String NAME = "name";
     }
    /**
     * Default reference type for this object
     */
    protected static final EGAttribute ID = new EGAttribute("id", EGAttribute.Type.LONG);
    /**
     * Attribute definitions for this object
     */

    @SuppressWarnings("boxing")
    protected static final EGAttribute[] ATTRS = {
        new EGAttributeArray(AdcCampaignFields.ADVERTS, new EGAttributeReference(AdcCampaignFields.ADVERTS, ID)), 
        new EGAttributeReference("createdBy", USERNAME),
        new EGAttributeReference("modifiedBy", USERNAME),
        new EGAttribute("createdDate", EGAttribute.Type.DATE),
        new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
        new EGAttribute("id", EGAttribute.Type.LONG, true),
        new EGAttribute("_id", EGAttribute.Type.STRING)
    };

    /**
     * All instances pass the same static ATTRS array to the superclass.
     */
    public AdCampaign() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Returns a new AdCampaign, never this instance.
     */
    @Override
    public EGEntity createInstance() {
        return new AdCampaign();
    }
    
}
