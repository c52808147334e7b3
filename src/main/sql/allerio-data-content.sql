INSERT INTO sessioncategories VALUES('Format','/secure/rest/sessioncategories/Format',1,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,'2015-03-01 09:00:00','2015-03-01 09:00:00');
INSERT INTO sessioncategories VALUES('Talk','/secure/rest/sessioncategories/Talk',0,'Format',NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,'2015-03-01 09:00:00','2015-03-01 09:00:00');
INSERT INTO sessioncategories VALUES('Hands-on','/secure/rest/sessioncategories/Hands-on',0,'Format',NULL,NULL,NULL,NULL,NULL,NULL,NULL,NULL,'2015-03-01 09:00:00','2015-03-01 09:00:00');
INSERT INTO sessioncategories_children VALUES(0,'Format','Talk');
INSERT INTO sessioncategories_children VALUES(1,'Format','Hands-on');
INSERT INTO sessions_categories VALUES(1,4001,'Talk');
INSERT INTO sessions_categories VALUES(1,4002,'Hands-on');
