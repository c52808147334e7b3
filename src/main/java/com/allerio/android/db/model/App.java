package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

/**
 * Entity definitions for App
 */
public class App extends EGEntity {
    /**
     * Name of App entity on the server
     */
    public static final String ENTITY_NAME = "apps";
    /**
     * Names of App field types on the server
     */
    public interface AppFields extends EGEntity.CommonFields{
        String NAME = "name";
        /**
         * Current version is a reference keyed on NAME, not on an "id" attribute.
         */
        String CURRENT_VERSION = "currentVersion";
    }
    /**
     * Attribute definitions for this object
     */

    @SuppressWarnings("boxing")
    protected static final EGAttribute[] ATTRS = {
        new EGAttribute(AppFields.NAME, EGAttribute.Type.STRING),
        new EGAttributeReference(AppFields.CURRENT_VERSION, NAME),
        new EGAttribute("_id", EGAttribute.Type.STRING),
        new EGAttribute("id", EGAttribute.Type.LONG, true)
    };

    /**
     * App defines no ID of its own; its "id" attribute is the one flagged true.
     */
    public App() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Returns a new App.
     */
    @Override
    public EGEntity createInstance() {
        return new App();
    }
    
}
