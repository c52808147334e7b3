/*
 * Maps the server's "articles" entity for EGEntity. Keys from the fields interface are paired in
 * ATTRS with string, long, boolean and date types. The constructor hands the entity name and ATTRS
 * to the base, and createInstance returns a new Article. Articles link to their groups through an
 * array of references by NAME, which matches ArticleGroup flagging its own name attribute.
 */
package com.allerio.android.db.model;

import com.allerio.android.db.entityfactory.EGAttribute;
import com.allerio.android.db.entityfactory.EGAttributeArray;
import com.allerio.android.db.entityfactory.EGAttributeReference;
import com.allerio.android.db.entityfactory.EGEntity;

/**
 * Entity definitions for Article
 */
public class Article extends EGEntity {
    /**
     * Name of Article entity on the server
     */
    public static final String ENTITY_NAME = "articles";
    /**
     * Names of Article field types on the server
     */
    public interface ArticleFields extends EGEntity.CommonFields {
        /**
         * liveStatus and type are LONG attributes, not strings.
         */
        String LIVE_STATUS = "liveStatus";
        String HTML = "html";
        String NAME = "name";
        String TYPE = "type";
        String AUTHOR = "author";
        String BRIEF = "brief";
        String IMPORT_KEY = "importKey";
        /**
         * Each group element is a reference by NAME rather than by ID.
         */
        String ARTICLE_GROUPS = "articleGroups";
        /**
         * Both image URLs are plain string attributes.
         */
        String THUMB_IMAGE_URL = "thumbImageUrl";
        String MAIN_IMAGE_URL = "mainImageUrl";
        String FEATURED = "featured";
        /**
         * Typed DATE in ATTRS, where it is listed after shareUrl.
         */
        String TIMESTAMP = "timestamp";
        String SHARE_URL = "shareUrl";
        String THUMB_IMAGE = "thumbImage";
        String MAIN_IMAGE = "mainImage";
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
        new EGAttribute(ArticleFields.LIVE_STATUS, EGAttribute.Type.LONG),
        new EGAttribute(ArticleFields.HTML, EGAttribute.Type.STRING),
        new EGAttribute(ArticleFields.NAME, EGAttribute.Type.STRING),
        new EGAttribute(ArticleFields.TYPE, EGAttribute.Type.LONG),
        new EGAttribute(ArticleFields.AUTHOR, EGAttribute.Type.STRING),
        new EGAttribute(ArticleFields.BRIEF, EGAttribute.Type.STRING),
        new EGAttribute(ArticleFields.IMPORT_KEY, EGAttribute.Type.STRING),
        new EGAttributeArray(ArticleFields.ARTICLE_GROUPS, new EGAttributeReference(ArticleFields.ARTICLE_GROUPS, NAME)),
        new EGAttribute(ArticleFields.THUMB_IMAGE_URL, EGAttribute.Type.STRING),
        new EGAttribute(ArticleFields.MAIN_IMAGE_URL, EGAttribute.Type.STRING),
        new EGAttribute(ArticleFields.FEATURED, EGAttribute.Type.BOOLEAN),
        new EGAttribute(ArticleFields.SHARE_URL, EGAttribute.Type.STRING),
        new EGAttribute(ArticleFields.TIMESTAMP, EGAttribute.Type.DATE),
        new EGAttributeReference("createdBy", USERNAME),
        new EGAttributeReference("modifiedBy", USERNAME),
        new EGAttribute("createdDate", EGAttribute.Type.DATE),
        new EGAttribute("modifiedDate", EGAttribute.Type.DATE),
        new EGAttribute("id", EGAttribute.Type.LONG, true),
        new EGAttribute("_id", EGAttribute.Type.STRING)
    };

    public Article() {
        super(ENTITY_NAME, ATTRS);
    }

    /**
     * Lets base-class code obtain a new Article built from the same static ATTRS.
     */
    @Override
    public EGEntity createInstance() {
        return new Article();
    }
   
}
