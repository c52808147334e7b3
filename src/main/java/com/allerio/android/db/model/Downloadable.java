/*
 * Maps the server's "downloadables" entity, which describes a file with its name, MIME type, URL,
 * size, file name, hash, type and thumbnail, plus a reference to a permission group. The
 * constructor passes the entity name and ATTRS to EGEntity, and createInstance, declared above it,
 * returns a new Downloadable. DOWNLOAD_FOLDER sits in the same interface as a path constant, not
 * as a server key paired in ATTRS.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

/**
 * Entity definitions for Downloadable
 */
public class Downloadable extends EGEntity {
    /**
     * Name of Downloadable entity on the server
     */
    public static final String ENTITY_NAME = "downloadables";
    /**
     * Names of Downloadable field types on the server
     */
    public interface DownloadableFields extends EGEntity.CommonFields {
        String NAME = "name";
        String IMPORT_KEY = "importKey";
        String MIME_TYPE = "mimeType";
        String DOWNLOAD_URL = "downloadUrl";
        /**
         * The server key is "size", and ATTRS types it as STRING, so its value is described as
         * text, not a number.
         */
        String FILE_SIZE = "size";
        String FILE_NAME = "fileName";
        /**
         * md5Hash is also a plain string attribute.
         */
        String MD5_HASH = "md5Hash";
        String FILE_TYPE = "fileType";
        String THUMBNAIL_URL = "thumbnailUrl";
        /**
         * Stored as a reference through the local ID, which is typed STRING in this class.
         */
        String PERMISSIONGROUP = "permissionGroup";

        String FULL_DESCRIPTION = "fullDescription";
        String EXHIBITORS = "exhibitors";

        /** Folder for downloaded files */
        String DOWNLOAD_FOLDER = "/MyEvent/";
    }
    /**
     * Default reference type for this object
     */
    protected static final EGAttribute ID = new EGAttribute("id", EGAttribute.Type.STRING);
    /**
     * Attribute definitions for this object
     */

    @SuppressWarnings("boxing")
    protected static final EGAttribute[] ATTRS = {
        new EGAttribute(DownloadableFields.NAME, EGAttribute.Type.STRING),
        new EGAttribute(DownloadableFields.IMPORT_KEY, EGAttribute.Type.STRING),
        new EGAttribute(DownloadableFields.MIME_TYPE, EGAttribute.Type.STRING),
        new EGAttribute(DownloadableFields.DOWNLOAD_URL, EGAttribute.Type.STRING),
        new EGAttribute(DownloadableFields.FILE_SIZE, EGAttribute.Type.STRING),
        new EGAttribute(DownloadableFields.FILE_NAME, EGAttribute.Type.STRING),
        new EGAttribute(DownloadableFields.MD5_HASH, EGAttribute.Type.STRING),
        new EGAttribute(DownloadableFields.FILE_TYPE, EGAttribute.Type.STRING),
        new EGAttribute(DownloadableFields.THUMBNAIL_URL, EGAttribute.Type.STRING),
        new EGAttributeReference(DownloadableFields.PERMISSIONGROUP, ID),
        new EGAttribute(DownloadableFields.FULL_DESCRIPTION, EGAttribute.Type.STRING),
        new EGAttributeReference("createdBy", USERNAME),
        new EGAttributeReference("modifiedBy", USERNAME),
        new EGAttribute("createdDate", EGAttribute.Type.DATE),
        new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
        new EGAttribute("id", EGAttribute.Type.LONG, true),
        new EGAttribute("_id", EGAttribute.Type.STRING)
    };

    /**
     * Declared before the constructor, which Java allows. It returns a new Downloadable built from
     * the same static ATTRS.
     */
    @Override
    public EGEntity createInstance() {
        return new Downloadable();
    }

    /**
     * Every instance is constructed from the one static ATTRS array and the entity name.
     */
    public Downloadable() {
        super(ENTITY_NAME, ATTRS);
    }

}
