-- Schema expected by com.allerio.android for its bundled asset database
--   assets/databases/allerio.db            (primary event,  Datastore.java:63)
--   assets/databases/allerio_secondary.db  (multi-event slot, Datastore.java:64; same schema, may be empty)
-- The fire-and-forget queue uses a separate file, assets/databases/ffqueue.db: see ffqueue.sql.
--
-- Derived only from the app's Java source (db/access/*, db/model/*, db/entityfactory/*, services/*,
-- net/*, utils/help/LocalUserDataSyncHelper.java). No published schema was consulted.
--
-- Conventions the code relies on (EGEntity / EGAttribute* classes):
--  * One table per entity, named by ENTITY_NAME. Rows are written with db.replace() keyed on the
--    model's key attribute (EGEntity.java:248), so the key must be PRIMARY KEY (or UNIQUE) or
--    updates would duplicate rows.
--  * Embedded objects are flattened to <attr>_<field> columns (EGAttributeEmbedded.java:33),
--    e.g. contact_email, address_town, runningTime_from, mapPosition_vectors.
--  * Array attributes live in link tables <entity>_<attr> with columns
--    seqNo, <entity>_<key>, <attr>  (EGAttributeReference.java:63-76, EGEntity.java:258-290).
--  * "_id" in entity tables is the server's object id (TEXT, nullable). The Android cursor _id is
--    always an alias ("id _id" or "0 _id"), never this column.
--  * DATE attributes are stored as 'yyyy-MM-dd HH:mm:ss' text (ScheduleUtils.toSQLDateString);
--    BOOLEAN as 0/1; LONG as INTEGER. References to numeric ids are typed INTEGER here even where
--    the model parses them as STRING (Session.ID etc.), because the code reads them with getLong
--    and compares them with INTEGER ids.
--  * Any ContentValues key without a matching column makes insert/replace fail (silently, -1),
--    so model-written columns are included even where no query reads them ("model only").
--
-- PRAGMA user_version: AlleRioDatabase passes version 39 and forced-upgrade version 24
-- (AlleRioDatabase.java:31,36). An asset with user_version 0 or 39 opens without upgrade scripts.
PRAGMA user_version = 39;




--------------------------------------------------------------------------------------------------
-- Data versioning
--------------------------------------------------------------------------------------------------

-- dataversions: DbData.getDataVersion (max(timestamp) -> timestamp_adjusted), DataSyncService
-- .getCurrentDataVersion, NetworkDownloader.downloadDeltasSince (replace per delta), model DataVersion.
-- The asset must hold a row whose name equals R.string.event_packaged_data_version.
CREATE TABLE dataversions (
    name        TEXT PRIMARY KEY,
    liveStatus  INTEGER,
    timestamp   TEXT,
    _id         TEXT
);

--------------------------------------------------------------------------------------------------
-- Exhibitors
--------------------------------------------------------------------------------------------------

-- exhibitors: DbExhibitors (lists, details, categories, countries), DbProducts (exhibitorName join),
-- DbMapping.getMapLocations, model Exhibitor. Validated table (AlleRioDatabase.tablesForValidation).
-- NOTE: no "locations" column here; DbExhibitors selects unqualified "locations" from
-- exhibitors_locations and would become ambiguous.
CREATE TABLE exhibitors (
    id                  INTEGER PRIMARY KEY,
    _id                 TEXT,
    name                TEXT,
    fullDescription     TEXT,
    briefDescription    TEXT,
    shareUrl            TEXT,
    featured            INTEGER,          -- compared featured=1, read getInt
    logoUrl             TEXT,
    category            TEXT,             -- categories.name
    exhibitorType       TEXT,             -- exhibitortypes.name
    contact_telephone   TEXT,
    contact_telephone2  TEXT,
    contact_fax         TEXT,
    contact_email       TEXT,
    contact_www         TEXT,
    contact_youtubeUrl  TEXT,
    contact_twitter     TEXT,
    contact_linkedIn    TEXT,
    contact_facebook    TEXT,
    contact_blogUrl     TEXT,
    address_county      TEXT,
    address_postCode    TEXT,
    address_address1    TEXT,
    address_address2    TEXT,
    address_address3    TEXT,
    address_town        TEXT,
    address_country     TEXT,             -- countries.name; DbExhibitors.getCountries
    createdBy           TEXT,             -- model only
    modifiedBy          TEXT,             -- model only
    createdDate         TEXT,             -- model only
    modifiedDate        TEXT              -- model only
);

-- exhibitors_locations: DbExhibitors (joins, GROUP_CONCAT(locations), location filter),
-- DbMapping.getMapLocations, model Exhibitor.locations.
CREATE TABLE exhibitors_locations (
    seqNo          INTEGER,
    exhibitors_id  INTEGER,
    locations      TEXT                   -- locations.name
);

-- exhibitors_subcategories: DbExhibitors category filter and getChildCategories(0) exists-check,
-- model Exhibitor.subcategories.
CREATE TABLE exhibitors_subcategories (
    seqNo          INTEGER,
    exhibitors_id  INTEGER,
    subcategories  TEXT                   -- categories.name
);

-- exhibitors_tags: model Exhibitor.tags only (written, never read).
CREATE TABLE exhibitors_tags (
    seqNo          INTEGER,
    exhibitors_id  INTEGER,
    tags           TEXT
);

-- exhibitors_visitors: DbExhibitors.getExhibitorVisitors (ExhibitorDetailsActivity), model Exhibitor.visitors.
CREATE TABLE exhibitors_visitors (
    seqNo          INTEGER,
    exhibitors_id  INTEGER,
    visitors       INTEGER
);

-- exhibitors_sessions: DbSessions.getSessionsForExhibitor, model Exhibitor.sessions.
-- (Same relation as sessions_exhibitors, stored from the exhibitor side.)
CREATE TABLE exhibitors_sessions (
    seqNo          INTEGER,
    exhibitors_id  INTEGER,
    sessions       INTEGER
);

-- exhibitors_downloadables: DbDownloadables.getDownloadableForEntity("exhibitors"), model Exhibitor.downloadables.
CREATE TABLE exhibitors_downloadables (
    seqNo          INTEGER,
    exhibitors_id  INTEGER,
    downloadables  INTEGER
);

-- exhibitortypes: DbExhibitors (LEFT JOIN ... t ON t.name = exhibitors.exhibitorType, t.colour),
-- model ExhibitorType.
CREATE TABLE exhibitortypes (
    name          TEXT PRIMARY KEY,
    _id           TEXT,
    importKey     TEXT,
    colour        TEXT,
    iconUrl       TEXT,
    createdBy     TEXT,
    modifiedBy    TEXT,
    createdDate   TEXT,
    modifiedDate  TEXT
);

--------------------------------------------------------------------------------------------------
-- Categories / tags / countries
--------------------------------------------------------------------------------------------------

-- categories: AlleRioDatabase.buildCategoryTree (parent), DbExhibitors.getChildCategories(0),
-- model Category (sponsor_* and sponsorCampaign are model only).
CREATE TABLE categories (
    name                TEXT PRIMARY KEY,
    _id                 TEXT,
    isRootParent        INTEGER,
    parent              TEXT,
    sponsor_bannerUrl   TEXT,
    sponsor_exhibitor   INTEGER,
    sponsor_infoPage    INTEGER,
    sponsor_linkType    INTEGER,
    sponsor_showBanner  INTEGER,
    sponsorCampaign     INTEGER,
    createdBy           TEXT,
    modifiedBy          TEXT,
    createdDate         TEXT,
    modifiedDate        TEXT
);

-- categories_children: DbExhibitors.getChildCategories(0) exists-check, model Category.children.
CREATE TABLE categories_children (
    seqNo            INTEGER,
    categories_name  TEXT,
    children         TEXT
);

-- productcategories: DbExhibitors.getChildCategories(2), model ProductCategory.
CREATE TABLE productcategories (
    name                TEXT PRIMARY KEY,
    _id                 TEXT,
    isRootParent        INTEGER,
    parent              TEXT,
    sponsor_bannerUrl   TEXT,
    sponsor_exhibitor   INTEGER,
    sponsor_infoPage    INTEGER,
    sponsor_linkType    INTEGER,
    sponsor_showBanner  INTEGER,
    sponsorCampaign     INTEGER,
    createdBy           TEXT,
    modifiedBy          TEXT,
    createdDate         TEXT,
    modifiedDate        TEXT
);

-- productcategories_children: DbExhibitors.getChildCategories(2), model ProductCategory.children.
CREATE TABLE productcategories_children (
    seqNo                   INTEGER,
    productcategories_name  TEXT,
    children                TEXT
);

-- poicategories: DbExhibitors.getChildCategories(5), model PoiCategory.
CREATE TABLE poicategories (
    name                TEXT PRIMARY KEY,
    _id                 TEXT,
    isRootParent        INTEGER,
    parent              TEXT,
    sponsor_bannerUrl   TEXT,
    sponsor_exhibitor   INTEGER,
    sponsor_infoPage    INTEGER,
    sponsor_linkType    INTEGER,
    sponsor_showBanner  INTEGER,
    sponsorCampaign     INTEGER,
    createdBy           TEXT,
    modifiedBy          TEXT,
    createdDate         TEXT,
    modifiedDate        TEXT
);

-- poicategories_children: DbExhibitors.getChildCategories(5), model PoiCategory.children.
CREATE TABLE poicategories_children (
    seqNo               INTEGER,
    poicategories_name  TEXT,
    children            TEXT
);

-- sessioncategories: DbSessions.getSessionCategoryParents/Children (isRootParent=?, parent=?),
-- model SessionCategory.
CREATE TABLE sessioncategories (
    name                TEXT PRIMARY KEY,
    _id                 TEXT,
    isRootParent        INTEGER,          -- compared with '1' / '0'
    parent              TEXT,
    sponsor_bannerUrl   TEXT,
    sponsor_exhibitor   INTEGER,
    sponsor_infoPage    INTEGER,
    sponsor_linkType    INTEGER,
    sponsor_showBanner  INTEGER,
    sponsorCampaign     INTEGER,
    createdBy           TEXT,
    modifiedBy          TEXT,
    createdDate         TEXT,
    modifiedDate        TEXT
);

-- sessioncategories_children: model SessionCategory.children only (written, never read).
CREATE TABLE sessioncategories_children (
    seqNo                   INTEGER,
    sessioncategories_name  TEXT,
    children                TEXT
);

-- tags: DbTags.getTags/getTagParents/getTagChildren (MyProfile, FindPeople), model Tag.
CREATE TABLE tags (
    name          TEXT PRIMARY KEY,
    _id           TEXT,
    importKey     TEXT,
    isRootParent  INTEGER,
    parent        TEXT,
    createdBy     TEXT,
    modifiedBy    TEXT,
    createdDate   TEXT,
    modifiedDate  TEXT
);

-- tags_children: DbTags.getTagParent (tags_name, children), model Tag.children.
CREATE TABLE tags_children (
    seqNo      INTEGER,
    tags_name  TEXT,
    children   TEXT
);

-- countries: model Country, downloaded in DataSyncService.INIT_TYPES; never queried
-- (country lists come from exhibitors/poi.address_country).
CREATE TABLE countries (
    name          TEXT PRIMARY KEY,
    _id           TEXT,
    importKey     TEXT,
    createdBy     TEXT,
    modifiedBy    TEXT,
    createdDate   TEXT,
    modifiedDate  TEXT
);

--------------------------------------------------------------------------------------------------
-- Sessions / schedule
--------------------------------------------------------------------------------------------------

-- sessions: DbSessions (schedule, days, tracks, details, calendar limits, for exhibitor/speaker),
-- DbPermissionGroups.getPermissionGroupFor("sessions"), model Session.
-- NOTE: track, location, permissionGroup are read unqualified in joins with tracks/subsessions/
-- agendaitems, so those tables must not get columns with these names.
CREATE TABLE sessions (
    id                  INTEGER PRIMARY KEY,
    _id                 TEXT,
    name                TEXT,
    fullDescription     TEXT,
    briefDescription    TEXT,
    shareUrl            TEXT,
    location            TEXT,             -- locations.name
    leadChair           INTEGER,          -- speakers.id, read getLong
    track               TEXT,             -- tracks.name
    eventDay            TEXT,             -- eventdays.name
    runningTime_from    TEXT,
    runningTime_to      TEXT,
    addToAgendaMessage  TEXT,
    permissionGroup     INTEGER,          -- permissiongroups.id; BaseDb.appendPermissionsCheck
    createdBy           TEXT,
    modifiedBy          TEXT,
    createdDate         TEXT,
    modifiedDate        TEXT
);

-- sessions_categories: DbSessions.getCategoryFilteredSchedule (catN.categories), model Session.categories.
CREATE TABLE sessions_categories (
    seqNo        INTEGER,
    sessions_id  INTEGER,
    categories   TEXT                     -- sessioncategories.name
);

-- sessions_exhibitors: DbExhibitors.getExhibitors / getExhibitorsPlainList(sessionId), model Session.exhibitors.
CREATE TABLE sessions_exhibitors (
    seqNo        INTEGER,
    sessions_id  INTEGER,
    exhibitors   INTEGER
);

-- sessions_keySpeakers / sessions_speakers / sessions_coChairs: DbSpeakers.getSpeakers
-- (table = "sessions_" + role, join column = role), SessionDetailsActivity, model Session arrays.
CREATE TABLE sessions_keySpeakers (
    seqNo        INTEGER,
    sessions_id  INTEGER,
    keySpeakers  INTEGER
);
CREATE TABLE sessions_speakers (
    seqNo        INTEGER,
    sessions_id  INTEGER,
    speakers     INTEGER
);
CREATE TABLE sessions_coChairs (
    seqNo        INTEGER,
    sessions_id  INTEGER,
    coChairs     INTEGER
);

-- sessions_downloadables: DbDownloadables.getDownloadableForEntity("sessions"), model Session.downloadables.
CREATE TABLE sessions_downloadables (
    seqNo          INTEGER,
    sessions_id    INTEGER,
    downloadables  INTEGER
);

-- sessions_tags: model Session.tags only (written, never read).
CREATE TABLE sessions_tags (
    seqNo        INTEGER,
    sessions_id  INTEGER,
    tags         TEXT
);

-- subsessions: DbSubSessions, DbSessions (schedule/days joins), model Subsession.
-- Must NOT have location/track/colour/permissionGroup columns (ambiguity in DbSessions.getSchedule).
CREATE TABLE subsessions (
    id                  INTEGER PRIMARY KEY,
    _id                 TEXT,
    name                TEXT,
    fullDescription     TEXT,
    briefDescription    TEXT,
    session             INTEGER,          -- sessions.id
    importKey           TEXT,
    runningTime_from    TEXT,
    runningTime_to      TEXT,
    priority            INTEGER,
    addToAgendaMessage  TEXT,
    createdBy           TEXT,
    modifiedBy          TEXT,
    createdDate         TEXT,
    modifiedDate        TEXT
);

-- subsessions_keySpeakers / subsessions_speakers: DbSpeakers.getSpeakers("subsessions", role),
-- SubSessionDetailsActivity, model Subsession arrays.
CREATE TABLE subsessions_keySpeakers (
    seqNo           INTEGER,
    subsessions_id  INTEGER,
    keySpeakers     INTEGER
);
CREATE TABLE subsessions_speakers (
    seqNo           INTEGER,
    subsessions_id  INTEGER,
    speakers        INTEGER
);

-- subsessions_downloadables: DbDownloadables.getDownloadableForEntity("subsessions"), model Subsession.
CREATE TABLE subsessions_downloadables (
    seqNo           INTEGER,
    subsessions_id  INTEGER,
    downloadables   INTEGER
);

-- subsessions_tags: model Subsession.tags only (written, never read).
CREATE TABLE subsessions_tags (
    seqNo           INTEGER,
    subsessions_id  INTEGER,
    tags            TEXT
);

-- tracks: DbSessions (b.name join; unqualified colour, priority), model Track.
CREATE TABLE tracks (
    name          TEXT PRIMARY KEY,
    _id           TEXT,
    colour        TEXT,
    priority      INTEGER,
    icon_height   INTEGER,                -- model only
    icon_width    INTEGER,                -- model only
    icon__id      INTEGER,                -- model only (ICON_ID "_id" -> "icon__id")
    icon_url      TEXT,                   -- model only
    createdBy     TEXT,
    modifiedBy    TEXT,
    createdDate   TEXT,
    modifiedDate  TEXT
);

-- eventdays: DbSessions.getDays (a.name, a.runningTime_from), model EventDay.
CREATE TABLE eventdays (
    name              TEXT PRIMARY KEY,
    _id               TEXT,
    runningTime_from  TEXT,
    runningTime_to    TEXT,
    createdBy         TEXT,
    modifiedBy        TEXT,
    createdDate       TEXT,
    modifiedDate      TEXT
);

-- scheduleitems: DbSessions.getSchedule main-agenda UNION (id, name, times, location, type,
-- eventDay), CalendarActivity reads type with getInt, model ScheduleItem.
CREATE TABLE scheduleitems (
    id                INTEGER PRIMARY KEY,
    _id               TEXT,
    name              TEXT,
    location          TEXT,
    type              INTEGER,
    eventDay          TEXT,
    fullDescription   TEXT,
    briefDescription  TEXT,
    runningTime_from  TEXT,
    runningTime_to    TEXT,
    createdBy         TEXT,
    modifiedBy        TEXT,
    createdDate       TEXT,
    modifiedDate      TEXT
);

--------------------------------------------------------------------------------------------------
-- Speakers
--------------------------------------------------------------------------------------------------

-- speakers: DbSpeakers.getSpeaker/getSpeakers, model Speaker. Validated table
-- (AlleRioDatabase.tablesForValidation).
CREATE TABLE speakers (
    id                  INTEGER PRIMARY KEY,
    _id                 TEXT,
    title               TEXT,
    firstNames          TEXT,
    lastNames           TEXT,
    companyName         TEXT,
    jobTitle            TEXT,
    fullDescription     TEXT,
    briefDescription    TEXT,
    shareUrl            TEXT,
    mugShotUrl          TEXT,
    contact_telephone   TEXT,
    contact_telephone2  TEXT,
    contact_fax         TEXT,
    contact_email       TEXT,
    contact_www         TEXT,
    contact_youtubeUrl  TEXT,
    contact_twitter     TEXT,
    contact_linkedIn    TEXT,
    contact_facebook    TEXT,
    contact_blogUrl     TEXT,
    address_county      TEXT,
    address_postCode    TEXT,
    address_address1    TEXT,
    address_address2    TEXT,
    address_address3    TEXT,
    address_town        TEXT,
    address_country     TEXT,
    createdBy           TEXT,
    modifiedBy          TEXT,
    createdDate         TEXT,
    modifiedDate        TEXT
);

-- speakers_keySpeakerAtSessions / speakerAtSessions / leadChairAtSessions / coChairAtSessions:
-- DbSessions.getSessionsForKeySpeaker (SpeakerDetailsActivity), model Speaker arrays.
-- (Same relations as sessions_keySpeakers etc., stored from the speaker side.)
CREATE TABLE speakers_keySpeakerAtSessions (
    seqNo                 INTEGER,
    speakers_id           INTEGER,
    keySpeakerAtSessions  INTEGER
);
CREATE TABLE speakers_speakerAtSessions (
    seqNo              INTEGER,
    speakers_id        INTEGER,
    speakerAtSessions  INTEGER
);
CREATE TABLE speakers_leadChairAtSessions (
    seqNo                INTEGER,
    speakers_id          INTEGER,
    leadChairAtSessions  INTEGER
);
CREATE TABLE speakers_coChairAtSessions (
    seqNo              INTEGER,
    speakers_id        INTEGER,
    coChairAtSessions  INTEGER
);

-- speakers_keySpeakerAtSubSessions / speakers_speakerAtSubSessions:
-- DbSubSessions.getSubSessionsForKeySpeaker, model Speaker arrays.
CREATE TABLE speakers_keySpeakerAtSubSessions (
    seqNo                    INTEGER,
    speakers_id              INTEGER,
    keySpeakerAtSubSessions  INTEGER
);
CREATE TABLE speakers_speakerAtSubSessions (
    seqNo                 INTEGER,
    speakers_id           INTEGER,
    speakerAtSubSessions  INTEGER
);

-- speakers_downloadables: DbDownloadables.getDownloadableForEntity("speakers"), model Speaker.downloadables.
CREATE TABLE speakers_downloadables (
    seqNo          INTEGER,
    speakers_id    INTEGER,
    downloadables  INTEGER
);

--------------------------------------------------------------------------------------------------
-- Products
--------------------------------------------------------------------------------------------------

-- products: DbProducts.getProducts, DbDownloadables.getDownloadablesForExhibitorProducts
-- (p.exhibitor, p.name), model Product. Must NOT have permissionGroup (unqualified in that join).
CREATE TABLE products (
    id                  INTEGER PRIMARY KEY,
    _id                 TEXT,
    name                TEXT,
    fullDescription     TEXT,
    shareUrl            TEXT,
    mainImageUrl        TEXT,
    exhibitor           INTEGER,          -- exhibitors.id
    customField1        TEXT,
    customField2        TEXT,
    customField3        TEXT,
    customField4        TEXT,
    customField5        TEXT,
    contact_telephone   TEXT,
    contact_telephone2  TEXT,
    contact_fax         TEXT,
    contact_email       TEXT,
    contact_www         TEXT,
    contact_youtubeUrl  TEXT,
    contact_twitter     TEXT,
    contact_linkedIn    TEXT,
    contact_facebook    TEXT,
    contact_blogUrl     TEXT,
    createdBy           TEXT,
    modifiedBy          TEXT,
    createdDate         TEXT,
    modifiedDate        TEXT
);

-- products_categories: DbProducts category filter, DbExhibitors.getChildCategories(2), model Product.categories.
CREATE TABLE products_categories (
    seqNo        INTEGER,
    products_id  INTEGER,
    categories   TEXT                     -- productcategories.name
);

-- products_imagesUrl: DbProducts.getProductImagesUrl (ProductDetailsActivity), model Product.imagesUrl.
CREATE TABLE products_imagesUrl (
    seqNo        INTEGER,
    products_id  INTEGER,
    imagesUrl    TEXT
);

-- products_downloadables: DbDownloadables (getDownloadableForEntity("products"),
-- getDownloadablesForExhibitorProducts), model Product.downloadables.
CREATE TABLE products_downloadables (
    seqNo          INTEGER,
    products_id    INTEGER,
    downloadables  INTEGER
);

-- products_tags: model Product.tags only (written, never read).
CREATE TABLE products_tags (
    seqNo        INTEGER,
    products_id  INTEGER,
    tags         TEXT
);

--------------------------------------------------------------------------------------------------
-- Points of interest
--------------------------------------------------------------------------------------------------

-- poi: DbPoi.getPois/getPoiDetails, DbExhibitors.getCountries("poi"), model Poi.
CREATE TABLE poi (
    id                  INTEGER PRIMARY KEY,
    _id                 TEXT,
    name                TEXT,
    fullDescription     TEXT,
    thumbUrl            TEXT,
    shareUrl            TEXT,
    categories          TEXT,             -- SQL only: DbPoi detail projection / "categories IS NULL"
                                          -- (model stores categories in poi_categories; never written)
    contact_telephone   TEXT,
    contact_telephone2  TEXT,
    contact_fax         TEXT,
    contact_email       TEXT,
    contact_www         TEXT,
    contact_youtubeUrl  TEXT,
    contact_twitter     TEXT,
    contact_linkedIn    TEXT,
    contact_facebook    TEXT,
    contact_blogUrl     TEXT,
    address_county      TEXT,
    address_postCode    TEXT,
    address_address1    TEXT,
    address_address2    TEXT,
    address_address3    TEXT,
    address_town        TEXT,
    address_country     TEXT,
    createdBy           TEXT,
    modifiedBy          TEXT,
    createdDate         TEXT,
    modifiedDate        TEXT
);

-- poi_categories: DbPoi category filter, DbExhibitors.getChildCategories(5), model Poi.categories.
CREATE TABLE poi_categories (
    seqNo       INTEGER,
    poi_id      INTEGER,
    categories  TEXT                      -- poicategories.name
);

-- poi_tags: model Poi.tags only (written, never read).
CREATE TABLE poi_tags (
    seqNo   INTEGER,
    poi_id  INTEGER,
    tags    TEXT
);

--------------------------------------------------------------------------------------------------
-- Maps
--------------------------------------------------------------------------------------------------

-- maps: DbMapping.getMaps (type=N, ORDER BY seqNo,name) / getMapName, InteractiveHall,
-- FloorplanHallListActivity, ExhibitorDetailsActivity, model Map (type 0 static, 1 interactive).
CREATE TABLE maps (
    id              INTEGER PRIMARY KEY,
    _id             TEXT,
    name            TEXT,
    importKey       TEXT,
    imageUrl        TEXT,
    cameraX         INTEGER,
    cameraY         INTEGER,
    cameraZ         INTEGER,
    cameraMinZ      INTEGER,
    rotationOffset  INTEGER,
    type            INTEGER,
    seqNo           INTEGER,
    createdBy       TEXT,
    modifiedBy      TEXT,
    createdDate     TEXT,
    modifiedDate    TEXT
);

-- locations: DbMapping.getMapLocations (mapPosition_* unqualified), ShapesParser, model Location.
-- Validated table (AlleRioDatabase.tablesForValidation).
CREATE TABLE locations (
    name                      TEXT PRIMARY KEY,
    _id                       TEXT,
    importKey                 TEXT,
    mapPosition_vectors       TEXT,
    mapPosition_colour        TEXT,
    mapPosition_label         TEXT,
    mapPosition_map           INTEGER,    -- maps.id; compared "mapPosition_map=" + mapId
    mapPosition_zIndex        INTEGER,
    mapPosition_version       INTEGER,
    mapPosition_labelColour   TEXT,
    mapPosition_type          INTEGER,
    mapPosition_vectorsFormat INTEGER,
    mapPosition_rotation      INTEGER,
    createdBy                 TEXT,
    modifiedBy                TEXT,
    createdDate               TEXT,
    modifiedDate              TEXT
);

--------------------------------------------------------------------------------------------------
-- News
--------------------------------------------------------------------------------------------------

-- articles: DbNewsAndSocial.getArticles/getArticlesForHome(/getArticle, unused),
-- DbData.getLastUpdateValue("articles") via LiveSyncService, model Article.
CREATE TABLE articles (
    id                       INTEGER PRIMARY KEY,
    _id                      TEXT,
    name                     TEXT,
    html                     TEXT,
    brief                    TEXT,
    author                   TEXT,
    type                     INTEGER,
    liveStatus               INTEGER,
    importKey                TEXT,
    thumbImageUrl            TEXT,        -- selected AS thumbImage
    mainImageUrl             TEXT,        -- selected AS mainImage
    featured                 INTEGER,     -- featured=1
    shareUrl                 TEXT,
    timestamp                TEXT,        -- ORDER BY a.timestamp DESC
    isDashboardFeaturedOnly  INTEGER,     -- only named by unused DbNewsAndSocial.getArticle
    createdBy                TEXT,
    modifiedBy               TEXT,
    createdDate              TEXT,
    modifiedDate             TEXT         -- max(modifiedDate) drives live article sync
);

-- articles_articleGroups: DbNewsAndSocial.getArticles (spelled "articles_articlegroups" there;
-- SQLite names are case-insensitive), model Article.articleGroups.
CREATE TABLE articles_articleGroups (
    seqNo          INTEGER,
    articles_id    INTEGER,
    articleGroups  TEXT                   -- articlegroups.name
);

-- articlegroups: DbNewsAndSocial.getArticlesGroup (NewsBlogActivity), model ArticleGroup.
CREATE TABLE articlegroups (
    name                     TEXT PRIMARY KEY,
    _id                      TEXT,
    importKey                TEXT,
    isDashboardFeaturedOnly  INTEGER,
    createdBy                TEXT,
    modifiedBy               TEXT,
    createdDate              TEXT,
    modifiedDate             TEXT
);

--------------------------------------------------------------------------------------------------
-- Networking: messages and meetings
--------------------------------------------------------------------------------------------------

-- messages: DbNetworking (inbox, sent, by type, latest timestamp, setMessageRead, unread count),
-- DbMisc.getNumberOfFav("messages"), LoginManager.resetLocalData (type>1), LiveSyncService,
-- model Message.
CREATE TABLE messages (
    id                    INTEGER PRIMARY KEY,
    _id                   TEXT,
    liveStatus            INTEGER,
    subject               TEXT,
    body                  TEXT,
    link                  TEXT,
    author                TEXT,
    type                  INTEGER,        -- 1 alert, 2 in-app, 3 meeting request, 4 confirmation, 5 cancellation
    timestamp             TEXT,
    parent                INTEGER,        -- model only
    noChildren            INTEGER,
    fromVisitor           INTEGER,
    toVisitor             INTEGER,
    recipient             TEXT,
    meetingRequestStatus  TEXT,
    meetingTime           TEXT,
    meetingLocation       TEXT,
    isRead                INTEGER DEFAULT 0,  -- SQL only; not in Message.ATTRS, so every replace
                                              -- resets it to this default; unread count tests isRead=0
    _namespace            TEXT,           -- SQL only: DbMisc.getNumberOfFav("messages")
    createdBy             TEXT,
    modifiedBy            TEXT,
    createdDate           TEXT,
    modifiedDate          TEXT
);

-- meetings: DbNetworking.getMeetings, DbSessions (schedule/track unions, getDays, calendar limits),
-- LocalUserDataSyncHelper.doMeetingsSync, model Meeting.
-- Must NOT have a visitorNames column (read unqualified from meetings_visitorNames).
CREATE TABLE meetings (
    id                INTEGER PRIMARY KEY,
    _id               TEXT,
    name              TEXT,
    fullDescription   TEXT,
    location          TEXT,
    eventDay          TEXT,               -- eventdays.name
    runningTime_from  TEXT,
    runningTime_to    TEXT,
    isDeletable       INTEGER,
    createdDate       TEXT,
    modifiedDate      TEXT
);

-- meetings_visitorNames: DbNetworking.getMeetings, model Meeting.visitorNames.
CREATE TABLE meetings_visitorNames (
    seqNo         INTEGER,
    meetings_id   INTEGER,
    visitorNames  TEXT
);

-- meetings_visitors: model Meeting.visitors only (written, never read).
CREATE TABLE meetings_visitors (
    seqNo        INTEGER,
    meetings_id  INTEGER,
    visitors     INTEGER
);

--------------------------------------------------------------------------------------------------
-- Downloads
--------------------------------------------------------------------------------------------------

-- downloadables: DbDownloadables (d.*), DbPermissionGroups.getPermissionGroupFor("downloadables"),
-- DownloadAlertDialogUtils, model Downloadable.
CREATE TABLE downloadables (
    id               INTEGER PRIMARY KEY,
    _id              TEXT,
    name             TEXT,
    importKey        TEXT,
    mimeType         TEXT,
    downloadUrl      TEXT,
    size             TEXT,                -- model STRING, read getString
    fileName         TEXT,
    md5Hash          TEXT,
    fileType         TEXT,
    thumbnailUrl     TEXT,
    permissionGroup  INTEGER,             -- permissiongroups.id
    fullDescription  TEXT,
    createdBy        TEXT,
    modifiedBy       TEXT,
    createdDate      TEXT,
    modifiedDate     TEXT
);

--------------------------------------------------------------------------------------------------
-- Favourites (user data). The "id" is auto-assigned for rows the app inserts locally
-- (AlleRioDatabase.favouriteApply inserts only <ref>, _namespace; DbDownloadables tests fd.id > 0).
-- _id IS NULL marks a favourite not yet known to the server (AlleRioDatabase.favouritesUpload).
-- _namespace is written as text (String.valueOf(namespace)) and compared as '<n>'.
--------------------------------------------------------------------------------------------------

-- favouriteexhibitors: DbExhibitors, DbMapping, AlleRioDatabase favourites, model FavouriteExhibitor.
CREATE TABLE favouriteexhibitors (
    id            INTEGER PRIMARY KEY,
    _id           TEXT,
    exhibitor     INTEGER,
    visitor       INTEGER,
    importBatch   TEXT,
    importKey     TEXT,
    _namespace    TEXT,
    createdBy     TEXT,
    modifiedBy    TEXT,
    createdDate   TEXT,
    modifiedDate  TEXT
);

-- favouritespeakers: DbSpeakers.getSpeaker, AlleRioDatabase favourites, model FavouriteSpeaker.
CREATE TABLE favouritespeakers (
    id            INTEGER PRIMARY KEY,
    _id           TEXT,
    speaker       INTEGER,
    visitor       INTEGER,
    importBatch   TEXT,
    importKey     TEXT,
    _namespace    TEXT,
    createdBy     TEXT,
    modifiedBy    TEXT,
    createdDate   TEXT,
    modifiedDate  TEXT
);

-- favouriteproducts: DbProducts.getProducts, AlleRioDatabase favourites, model FavouriteProduct.
CREATE TABLE favouriteproducts (
    id            INTEGER PRIMARY KEY,
    _id           TEXT,
    product       INTEGER,
    visitor       INTEGER,
    importBatch   TEXT,
    importKey     TEXT,
    _namespace    TEXT,
    createdBy     TEXT,
    modifiedBy    TEXT,
    createdDate   TEXT,
    modifiedDate  TEXT
);

-- favouritepoi: DbPoi, AlleRioDatabase favourites, model FavouritePoi.
CREATE TABLE favouritepoi (
    id            INTEGER PRIMARY KEY,
    _id           TEXT,
    poi           INTEGER,
    visitor       INTEGER,
    importBatch   TEXT,
    importKey     TEXT,
    _namespace    TEXT,
    createdBy     TEXT,
    modifiedBy    TEXT,
    createdDate   TEXT,
    modifiedDate  TEXT
);

-- favouritedownloadables: DbDownloadables (fd.downloadable, fd.id), AlleRioDatabase favourites,
-- model FavouriteDownloadable (but EGEntityFactory builds FavouriteExhibitor for this name).
CREATE TABLE favouritedownloadables (
    id            INTEGER PRIMARY KEY,
    _id           TEXT,
    downloadable  INTEGER,
    visitor       INTEGER,
    importBatch   TEXT,
    importKey     TEXT,
    _namespace    TEXT,
    createdBy     TEXT,
    modifiedBy    TEXT,
    createdDate   TEXT,
    modifiedDate  TEXT
);

-- agendaitems: favourite sessions and subsessions. DbSessions, DbSubSessions (f/fs joins),
-- AlleRioDatabase favourites ("sessions" -> relatedSession, "subsessions" -> relatedSubSession),
-- model AgendaItem.
CREATE TABLE agendaitems (
    id                 INTEGER PRIMARY KEY,
    _id                TEXT,
    relatedSession     INTEGER,
    relatedSubSession  INTEGER,
    visitor            INTEGER,
    importBatch        TEXT,
    importKey          TEXT,
    isDeletable        INTEGER,
    _namespace         TEXT,
    createdBy          TEXT,
    modifiedBy         TEXT,
    createdDate        TEXT,
    modifiedDate       TEXT
);

--------------------------------------------------------------------------------------------------
-- QR codes (local only)
--------------------------------------------------------------------------------------------------

-- qr_codes: DbQrCodes (INSERT (id,type,time,displayname,code), SELECT, DELETE),
-- DbMisc.getNumberOfFav("QRCodes") (needs _namespace). id NULL on insert -> auto rowid.
CREATE TABLE qr_codes (
    id           INTEGER PRIMARY KEY,
    type         TEXT,
    time         TEXT,                    -- time() = UTC time of day
    displayname  TEXT,
    code         TEXT,
    _namespace   TEXT                     -- SQL only, never written (always NULL)
);

--------------------------------------------------------------------------------------------------
-- Multi-event / apps
--------------------------------------------------------------------------------------------------

-- apprefs: DbMultiEvent.getAppRefs/getAppRef (AppsCategoryListActivity, MultiEventViewHelper,
-- MultiEventHelper, SearchResults), LiveSyncService.doAppRefsSync, model AppRef.
CREATE TABLE apprefs (
    id                  INTEGER PRIMARY KEY,
    _id                 TEXT,
    name                TEXT,
    iconUrl             TEXT,
    strapLine           TEXT,
    eventLocation       TEXT,
    eventStartDate      TEXT,             -- ORDER BY eventStartDate
    eventEndDate        TEXT,             -- date(eventEndDate) >= date('now')
    app                 INTEGER,          -- read getLong; the event's namespace/app id
    isAvailable         INTEGER,
    isFeatured          INTEGER,          -- isFeatured = 1 / != 1
    isUsingHoldingPage  INTEGER,
    holdingPageHTML     TEXT,
    createdBy           TEXT,
    modifiedBy          TEXT,
    createdDate         TEXT,
    modifiedDate        TEXT
);

-- apprefs_categories: DbMultiEvent.getAppRefs(categoryFilter), model AppRef.categories.
CREATE TABLE apprefs_categories (
    seqNo       INTEGER,
    apprefs_id  INTEGER,
    categories  TEXT                      -- apprefcategories.name
);

-- apprefcategories: DbExhibitors.getChildCategories(4), model AppRefCategory.
CREATE TABLE apprefcategories (
    name          TEXT PRIMARY KEY,
    _id           TEXT,
    isRootParent  INTEGER,
    parent        TEXT,
    createdBy     TEXT,
    modifiedBy    TEXT,
    createdDate   TEXT,
    modifiedDate  TEXT
);

-- apprefcategories_children: model AppRefCategory.children only (written, never read).
CREATE TABLE apprefcategories_children (
    seqNo                  INTEGER,
    apprefcategories_name  TEXT,
    children               TEXT
);

-- apps: DataSyncService.doInitialise (delete all, download "apps/<namespace>"), model App. Never read.
CREATE TABLE apps (
    id              INTEGER PRIMARY KEY,
    _id             TEXT,
    name            TEXT,
    currentVersion  TEXT
);

--------------------------------------------------------------------------------------------------
-- Info pages, sponsors, ad campaigns
--------------------------------------------------------------------------------------------------

-- infopages: DbInfopages.getInfoPage (InfoPageActivity, WidgetConfig, AdvertisingCampaign,
-- AdvertisingSponsorship), model InfoPage.
CREATE TABLE infopages (
    id            INTEGER PRIMARY KEY,
    _id           TEXT,
    name          TEXT,
    html          TEXT,
    type          TEXT,                   -- read getString
    url           TEXT,
    importKey     TEXT,
    createdBy     TEXT,
    modifiedBy    TEXT,
    createdDate   TEXT,
    modifiedDate  TEXT
);

-- adbanners: DbSponsorCampaign.getSponsorCampaignBanners (AdvertisingCampaign), model AdBanner.
CREATE TABLE adbanners (
    id            INTEGER PRIMARY KEY,
    _id           TEXT,
    name          TEXT,
    bannerUrl     TEXT,
    banner        INTEGER,                -- model only
    linkType      INTEGER,                -- read getIntegerFromDb
    infoPage      INTEGER,                -- infopages.id
    exhibitor     INTEGER,                -- exhibitors.id
    createdBy     TEXT,
    modifiedBy    TEXT,
    createdDate   TEXT,
    modifiedDate  TEXT
);

-- adbanners_campaigns: DbSponsorCampaign (campaigns = ?), model AdBanner.campaigns.
CREATE TABLE adbanners_campaigns (
    seqNo         INTEGER,
    adbanners_id  INTEGER,
    campaigns     INTEGER                 -- adcampaigns.id; read getLongFromDb
);

-- adcampaigns: model AdCampaign, downloaded in INIT_TYPES; never queried.
CREATE TABLE adcampaigns (
    id            INTEGER PRIMARY KEY,
    _id           TEXT,
    createdBy     TEXT,
    modifiedBy    TEXT,
    createdDate   TEXT,
    modifiedDate  TEXT
);

-- adcampaigns_adverts: model AdCampaign.adverts only (written, never read).
CREATE TABLE adcampaigns_adverts (
    seqNo           INTEGER,
    adcampaigns_id  INTEGER,
    adverts         INTEGER
);

--------------------------------------------------------------------------------------------------
-- Permission groups (ACL)
--------------------------------------------------------------------------------------------------

-- permissiongroups: DbPermissionGroups.getPermissionGroups (SELECT *, ORDER BY id) ->
-- Acl/AclPermissionGroup (getBooleanFromDb on the *_can* columns), model PermissionGroup.
CREATE TABLE permissiongroups (
    id                                      INTEGER PRIMARY KEY,
    _id                                     TEXT,
    name                                    TEXT,
    permissionFailureMessage                TEXT,
    anonymousPermissionSet_name             TEXT,      -- model only
    anonymousPermissionSet_canOpen          INTEGER,
    anonymousPermissionSet_canView          INTEGER,
    anonymousPermissionSet_canFavourite     INTEGER,
    everyoneElsePermissionSet_name          TEXT,      -- model only
    everyoneElsePermissionSet_canOpen       INTEGER,
    everyoneElsePermissionSet_canView       INTEGER,
    everyoneElsePermissionSet_canFavourite  INTEGER,
    createdDate                             TEXT,
    modifiedDate                            TEXT
);

-- permissiongroups_visitorGroupPermissionSets: DbPermissionGroups.getPermissionSets (spelled
-- "permissiongroups_visitorgrouppermissionsets"), Acl, model PermissionGroup (embedded array,
-- seqNo always 0).
CREATE TABLE permissiongroups_visitorGroupPermissionSets (
    seqNo                                   INTEGER,
    permissiongroups_id                     INTEGER,
    visitorGroupPermissionSets_visitorGroup TEXT,
    visitorGroupPermissionSets_canOpen      INTEGER,
    visitorGroupPermissionSets_canView      INTEGER,
    visitorGroupPermissionSets_canFavourite INTEGER
);

--------------------------------------------------------------------------------------------------
-- Not needed: models Visitor ("visitors") and VisitorGroup ("visitorgroups") define tables, but
-- they are not in EGEntityFactory and no SQL reads them (visitors are fetched live from the
-- server). No views, triggers, FTS or other virtual tables are used anywhere in the code.
--------------------------------------------------------------------------------------------------
