-- Data packaged with the app in assets/databases/allerio.db (after allerio.sql).
-- The dataversions row names the packaged version (R.string.event_packaged_data_version).
INSERT INTO dataversions (name, liveStatus, timestamp, _id) VALUES ('v1', 4, '2015-03-01 09:00:00', '/secure/rest/dataversions/v1');
