-- Schema of a city database (assets/<city>_23112016.sqlite), built by
--   cat schema.sql <city>.sql | sqlite3 target/assets/<city>_23112016.sqlite
-- Read off the SQL in utils/JSONData.java, utils/JsonRequest.java and data_base/DataBaseCl.java.
-- Column ORDER matters: the app builds "address" and "mode" while walking the columns of
-- SELECT c.* in order (CITY, STREET, HOUSE, OFFICE before DOP; every MODE_* before MODE_6_OB;
-- FILIAL CITY, STREET before HOUSE). ALL_INFO_STAT is built by the app (createPentagonTable).
-- Text fields that are empty hold '' (never NULL): the app calls getString(..).equals("").

-- Companies. CITY: 2280 Астана, 7593 Павлодар. WEB: host without http://, or ''.
-- EMAIL: addresses joined by '#', e.g. 'a@x.kz#b@x.kz#'; '#' means none.
-- PHONE: main number; PHONE2: JSON array of {"number":"label"} objects (label may be '').
-- Days: 0 = Monday ... 6 = Sunday. MODE_n: '09:00 - 18:00' or 'Круглосуточно', '' = day off;
-- MODE_n_OB: 'Обед: 13:00 - 14:00', bare 'Обед:' = no lunch, '' on a day off.
-- MODEN_n / MODEN_nN: opening / closing hour (0 / 24 round the clock, NULL on a day off) for
-- the "open now" filter CAST(MODEN_n AS INT) <= hour AND CAST(MODEN_nN AS INT) >= hour.
-- No TYPE column here: TYPE comes from COMP_AND_NAME.
CREATE TABLE COMPANY (
  ID INTEGER PRIMARY KEY, NAME TEXT, CITY INTEGER, STREET TEXT, HOUSE TEXT, OFFICE TEXT, DOP TEXT,
  WEB TEXT, EMAIL TEXT, PHONE TEXT, PHONE2 TEXT, LAT REAL, LON REAL,
  MODE_0 TEXT, MODE_0_OB TEXT, MODE_1 TEXT, MODE_1_OB TEXT, MODE_2 TEXT, MODE_2_OB TEXT,
  MODE_3 TEXT, MODE_3_OB TEXT, MODE_4 TEXT, MODE_4_OB TEXT, MODE_5 TEXT, MODE_5_OB TEXT,
  MODE_6 TEXT, MODE_6_OB TEXT,
  MODEN_0 INTEGER, MODEN_0N INTEGER, MODEN_1 INTEGER, MODEN_1N INTEGER, MODEN_2 INTEGER, MODEN_2N INTEGER,
  MODEN_3 INTEGER, MODEN_3N INTEGER, MODEN_4 INTEGER, MODEN_4N INTEGER, MODEN_5 INTEGER, MODEN_5N INTEGER,
  MODEN_6 INTEGER, MODEN_6N INTEGER
);

-- Company synonyms (lower case); every company has at least one (ALL_INFO_STAT inner-joins it).
CREATE TABLE SYNON_COMPANY (ID INTEGER, NAME TEXT);

-- Rubric tree: LEVEL 1, 2, 3; PARENT = id of the parent rubric, 0 on level 1.
CREATE TABLE NAME_AND_RUB (ID INTEGER PRIMARY KEY, NAME TEXT, LEVEL INTEGER, PARENT INTEGER);

-- Rubric synonyms: ID = rubric id; every level-3 rubric has at least one.
CREATE TABLE SYNON_NAME (ID INTEGER, NAME TEXT);

-- Company to level-3 rubric links. TYPE: 1 = priority, 2 = pay, 3 = unpaid.
CREATE TABLE COMP_AND_NAME (ID_K INTEGER, ID_R INTEGER, INFO TEXT, TYPE INTEGER);

-- Branches of a company (ID_C). TYPE is the label shown before the city, e.g. 'Филиал', 'Склад'.
-- PHONE: main number; PHONE2: JSON array like COMPANY.PHONE2.
CREATE TABLE FILIAL (
  ID INTEGER PRIMARY KEY, ID_C INTEGER, TYPE TEXT, CITY INTEGER, STREET TEXT, HOUSE TEXT,
  PHONE TEXT, PHONE2 TEXT, LAT REAL, LON REAL
);

-- The rubric tree and its synonyms, the same in every city
-- Rubric tree (LEVEL 1 -> 2 -> 3)
INSERT INTO NAME_AND_RUB (ID, NAME, LEVEL, PARENT) VALUES
(1,'Медицина',1,0),
(2,'Торговля',1,0),
(3,'Услуги',1,0),
(10,'Аптеки',2,1),
(11,'Стоматология',2,1),
(20,'Продукты питания',2,2),
(30,'Автосервис',2,3),
(31,'Бытовые услуги',2,3),
(101,'Продажа лекарств',3,10),
(102,'Оптика',3,10),
(111,'Детская стоматология',3,11),
(112,'Зубопротезирование',3,11),
(201,'Супермаркеты',3,20),
(202,'Пекарни',3,20),
(301,'Кузовной ремонт',3,30),
(302,'Шиномонтаж',3,30),
(311,'Срочный ремонт обуви',3,31),
(312,'Химчистка',3,31);

INSERT INTO SYNON_NAME (ID, NAME) VALUES
(101,'аптека'),(101,'лекарства'),
(102,'очки'),(102,'контактные линзы'),
(111,'детский стоматолог'),
(112,'протезирование зубов'),(112,'зубной техник'),
(201,'продуктовый магазин'),(201,'продукты'),
(202,'хлеб'),(202,'выпечка'),
(301,'покраска авто'),(301,'рихтовка'),
(302,'шины'),(302,'вулканизация'),
(311,'сапожник'),(311,'обувная мастерская'),
(312,'чистка одежды');
