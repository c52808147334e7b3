/*
 * Maps a collection name from the data source to a new, empty model entity. The caller can then
 * load JSON into it and write it to SQLite. The string overload matches the name case-sensitively
 * against a fixed set of 37 names, and a null or unknown name gives null. The class overload
 * builds the instance by reflection, so any EGEntity subclass with an accessible no-argument
 * constructor can be created without a name.
 */
package com.allerio.android.db.entityfactory;

import com.allerio.android.db.model.AdBanner;
import com.allerio.android.db.model.AdCampaign;
import com.allerio.android.db.model.AgendaItem;
import com.allerio.android.db.model.App;
import com.allerio.android.db.model.AppRef;
import com.allerio.android.db.model.AppRefCategory;
import com.allerio.android.db.model.Article;
import com.allerio.android.db.model.ArticleGroup;
import com.allerio.android.db.model.Category;
import com.allerio.android.db.model.Country;
import com.allerio.android.db.model.DataVersion;
import com.allerio.android.db.model.Downloadable;
import com.allerio.android.db.model.EventDay;
import com.allerio.android.db.model.Exhibitor;
import com.allerio.android.db.model.ExhibitorType;
import com.allerio.android.db.model.FavouriteDownloadable;
import com.allerio.android.db.model.FavouriteExhibitor;
import com.allerio.android.db.model.FavouritePoi;
import com.allerio.android.db.model.FavouriteProduct;
import com.allerio.android.db.model.FavouriteSpeaker;
import com.allerio.android.db.model.InfoPage;
import com.allerio.android.db.model.Location;
import com.allerio.android.db.model.Map;
import com.allerio.android.db.model.Meeting;
import com.allerio.android.db.model.Message;
import com.allerio.android.db.model.PermissionGroup;
import com.allerio.android.db.model.Poi;
import com.allerio.android.db.model.PoiCategory;
import com.allerio.android.db.model.Product;
import com.allerio.android.db.model.ProductCategory;
import com.allerio.android.db.model.ScheduleItem;
import com.allerio.android.db.model.Session;
import com.allerio.android.db.model.SessionCategory;
import com.allerio.android.db.model.Speaker;
import com.allerio.android.db.model.Subsession;
import com.allerio.android.db.model.Tag;
import com.allerio.android.db.model.Track;

public class EGEntityFactory {
    /**
     * Returns null both for a null name and for a name that matches none of the branches, so
     * callers must check the result before using it.
     */
    public EGEntity createInstance(String entityName) {

        EGEntity entity = null;
        if (entityName == null)
            return null;

        // Each comparison uses equals, so case and spelling must match exactly; "Speakers" or
        // "speaker" give null.
        if (entityName.equals("favouritedownloadables")) {
            entity = new FavouriteDownloadable();
        } else if (entityName.equals("favouriteexhibitors")) {
            entity = new FavouriteExhibitor();
        } else if (entityName.equals("favouriteproducts")) {
            entity = new FavouriteProduct();
        } else if (entityName.equals("favouritespeakers")) {
            entity = new FavouriteSpeaker();
        } else if (entityName.equals("favouritepoi")) {
            // The poi names are singular, "favouritepoi" here and "poi" below, unlike the plural
            // forms used for the others.
            entity = new FavouritePoi();
        } else if (entityName.equals("agendaitems")) {
            entity = new AgendaItem();
        } else if (entityName.equals("adbanners")) {
            entity = new AdBanner();
        } else if (entityName.equals("adcampaigns")) {
            entity = new AdCampaign();
        } else if (entityName.equals("maps")) {
            // This Map is the imported model class, not java.util.Map; the import of the model
            // class is what makes the unqualified name resolve here.
            entity = new Map();
        } else if (entityName.equals("locations")) {
            entity = new Location();
        } else if (entityName.equals("apps")) {
            entity = new App();
        } else if (entityName.equals("apprefs")) {
            entity = new AppRef();
        } else if (entityName.equals("apprefcategories")) {
            entity = new AppRefCategory();
        } else if (entityName.equals("articles")) {
            entity = new Article();
        } else if (entityName.equals("articlegroups")) {
            entity = new ArticleGroup();
        } else if (entityName.equals("products")) {
            entity = new Product();
        } else if (entityName.equals("productcategories")) {
            entity = new ProductCategory();
        } else if (entityName.equals("poi")) {
            entity = new Poi();
        } else if (entityName.equals("poicategories")) {
            entity = new PoiCategory();
        } else if (entityName.equals("exhibitors")) {
            entity = new Exhibitor();
        } else if (entityName.equals("exhibitortypes")) {
            entity = new ExhibitorType();
        } else if (entityName.equals("sessions")) {
            entity = new Session();
        } else if (entityName.equals("sessioncategories")) {
            entity = new SessionCategory();
        } else if (entityName.equals("subsessions")) {
            entity = new Subsession();
        } else if (entityName.equals("meetings")) {
            entity = new Meeting();
        } else if (entityName.equals("tracks")) {
            entity = new Track();
        } else if (entityName.equals("scheduleitems")) {
            entity = new ScheduleItem();
        } else if (entityName.equals("eventdays")) {
            entity = new EventDay();
        } else if (entityName.equals("categories")) {
            entity = new Category();
        } else if (entityName.equals("speakers")) {
            entity = new Speaker();
        } else if (entityName.equals("dataversions")) {
            entity = new DataVersion();
        } else if (entityName.equals("countries")) {
            // "countries" creates the entity whose rows the address sections reference by name.
            entity = new Country();
        } else if (entityName.equals("tags")) {
            entity = new Tag();
        } else if (entityName.equals("messages")) {
            entity = new Message();
        } else if (entityName.equals("infopages")) {
            entity = new InfoPage();
        } else if (entityName.equals("downloadables")) {
            entity = new Downloadable();
        } else if (entityName.equals("permissiongroups")) {
            // The last branch; any name that reaches past it leaves entity null.
            entity = new PermissionGroup();
        }

        return entity;
    }

    /**
     * Class.newInstance calls the no-argument constructor, so the subclass must have one that is
     * accessible.
     */
    public EGEntity createInstance(Class<EGEntity> entityClass) {

        try {
            // Each new object is a fresh instance; no instance is cached between calls.
            return entityClass.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        // Reached only after one of the two caught reflection failures, whose stack trace has
        // already been printed.
        return null;
    }
}
