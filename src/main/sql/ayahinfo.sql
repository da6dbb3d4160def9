-- The ayahinfo database that DatabaseHelper copies from the assets; build/android-res.sh runs
-- this through sqlite3. tbSura holds the 114 surahs. The mushaf's glyph geometry can't be had, so
-- glyphs holds a plain layout made from the surah facts: each surah's ayat spread in order over the
-- pages from its start page up to the next surah's, and each page's ayat over 15 lines of the
-- 1920 x 3106 page, one box per ayah and line, right to left.
CREATE TABLE tbSura (SuraId INTEGER PRIMARY KEY, ESuraName TEXT, StartPageNo INTEGER, NoOfAyas INTEGER);
CREATE TABLE tbbookmark (bookmarkid INTEGER PRIMARY KEY AUTOINCREMENT, suraName TEXT, pageNum INTEGER,
    suraId INTEGER, bookmark_type INTEGER DEFAULT 0, end_surah INTEGER, start_ayah INTEGER, end_ayah INTEGER,
    reciter_id INTEGER, pause_time INTEGER, ayah_stack INTEGER, ayah_repeat_count INTEGER,
    last_ayah_repeat_count INTEGER);
CREATE TABLE glyphs (glyph_id INTEGER PRIMARY KEY, page_number INTEGER, sura_number INTEGER, ayah_number INTEGER,
    line_number INTEGER, position INTEGER, min_x INTEGER, min_y INTEGER, max_x INTEGER, max_y INTEGER);
CREATE INDEX glyphs_page ON glyphs (page_number, sura_number, ayah_number);
CREATE TABLE quarter (juz INTEGER, heezb INTEGER, quarter INTEGER, ayah TEXT, page_number INTEGER, suraId INTEGER);
CREATE TABLE quarters (ayah TEXT, juz INTEGER, hezb INTEGER, quarter INTEGER);

INSERT INTO tbSura VALUES
(1,'Al-Fatihah',1,7),
(2,'Al-Baqarah',2,286),
(3,'Aal-Imran',50,200),
(4,'An-Nisa',77,176),
(5,'Al-Ma''idah',106,120),
(6,'Al-An''am',128,165),
(7,'Al-A''raf',151,206),
(8,'Al-Anfal',177,75),
(9,'At-Tawbah',187,129),
(10,'Yunus',208,109),
(11,'Hud',221,123),
(12,'Yusuf',235,111),
(13,'Ar-Ra''d',249,43),
(14,'Ibrahim',255,52),
(15,'Al-Hijr',262,99),
(16,'An-Nahl',267,128),
(17,'Al-Isra',282,111),
(18,'Al-Kahf',293,110),
(19,'Maryam',305,98),
(20,'Ta-Ha',312,135),
(21,'Al-Anbiya',322,112),
(22,'Al-Hajj',332,78),
(23,'Al-Mu''minun',342,118),
(24,'An-Nur',350,64),
(25,'Al-Furqan',359,77),
(26,'Ash-Shu''ara',367,227),
(27,'An-Naml',377,93),
(28,'Al-Qasas',385,88),
(29,'Al-Ankabut',396,69),
(30,'Ar-Rum',404,60),
(31,'Luqman',411,34),
(32,'As-Sajdah',415,30),
(33,'Al-Ahzab',418,73),
(34,'Saba',428,54),
(35,'Fatir',434,45),
(36,'Ya-Sin',440,83),
(37,'As-Saffat',446,182),
(38,'Sad',453,88),
(39,'Az-Zumar',458,75),
(40,'Ghafir',467,85),
(41,'Fussilat',477,54),
(42,'Ash-Shura',483,53),
(43,'Az-Zukhruf',489,89),
(44,'Ad-Dukhan',496,59),
(45,'Al-Jathiyah',499,37),
(46,'Al-Ahqaf',502,35),
(47,'Muhammad',507,38),
(48,'Al-Fath',511,29),
(49,'Al-Hujurat',515,18),
(50,'Qaf',518,45),
(51,'Adh-Dhariyat',520,60),
(52,'At-Tur',523,49),
(53,'An-Najm',526,62),
(54,'Al-Qamar',528,55),
(55,'Ar-Rahman',531,78),
(56,'Al-Waqi''ah',534,96),
(57,'Al-Hadid',537,29),
(58,'Al-Mujadilah',542,22),
(59,'Al-Hashr',545,24),
(60,'Al-Mumtahanah',549,13),
(61,'As-Saff',551,14),
(62,'Al-Jumu''ah',553,11),
(63,'Al-Munafiqun',554,11),
(64,'At-Taghabun',556,18),
(65,'At-Talaq',558,12),
(66,'At-Tahrim',560,12),
(67,'Al-Mulk',562,30),
(68,'Al-Qalam',564,52),
(69,'Al-Haqqah',566,52),
(70,'Al-Ma''arij',568,44),
(71,'Nuh',570,28),
(72,'Al-Jinn',572,28),
(73,'Al-Muzzammil',574,20),
(74,'Al-Muddaththir',575,56),
(75,'Al-Qiyamah',577,40),
(76,'Al-Insan',578,31),
(77,'Al-Mursalat',580,50),
(78,'An-Naba',582,40),
(79,'An-Nazi''at',583,46),
(80,'Abasa',585,42),
(81,'At-Takwir',586,29),
(82,'Al-Infitar',587,19),
(83,'Al-Mutaffifin',587,36),
(84,'Al-Inshiqaq',589,25),
(85,'Al-Buruj',590,22),
(86,'At-Tariq',591,17),
(87,'Al-A''la',591,19),
(88,'Al-Ghashiyah',592,26),
(89,'Al-Fajr',593,30),
(90,'Al-Balad',594,20),
(91,'Ash-Shams',595,15),
(92,'Al-Layl',595,21),
(93,'Ad-Duha',596,11),
(94,'Ash-Sharh',596,8),
(95,'At-Tin',597,8),
(96,'Al-Alaq',597,19),
(97,'Al-Qadr',598,5),
(98,'Al-Bayyinah',598,8),
(99,'Az-Zalzalah',599,8),
(100,'Al-Adiyat',599,11),
(101,'Al-Qari''ah',600,11),
(102,'At-Takathur',600,8),
(103,'Al-Asr',601,3),
(104,'Al-Humazah',601,9),
(105,'Al-Fil',601,5),
(106,'Quraysh',602,4),
(107,'Al-Ma''un',602,7),
(108,'Al-Kawthar',602,3),
(109,'Al-Kafirun',603,6),
(110,'An-Nasr',603,3),
(111,'Al-Masad',603,5),
(112,'Al-Ikhlas',604,4),
(113,'Al-Falaq',604,5),
(114,'An-Nas',604,6);

-- page of each ayah: a surah runs from its start page to the page before the next surah's start
-- (or stays on its start page when the next one starts there too)
CREATE TEMP TABLE placed AS
WITH RECURSIVE n(a) AS (SELECT 1 UNION ALL SELECT a + 1 FROM n WHERE a < 286),
s AS (SELECT SuraId, NoOfAyas, StartPageNo AS first_page,
        MAX(StartPageNo, COALESCE(LEAD(StartPageNo) OVER (ORDER BY SuraId), 605) - 1) AS last_page FROM tbSura),
p AS (SELECT SuraId AS sura, a AS ayah,
        first_page + (a - 1) * (last_page - first_page + 1) / NoOfAyas AS page FROM s JOIN n ON a <= NoOfAyas)
SELECT sura, ayah, page, ROW_NUMBER() OVER (PARTITION BY page ORDER BY sura, ayah) - 1 AS i,
    COUNT(*) OVER (PARTITION BY page) AS n FROM p;

-- up to 15 ayat on a page: each takes whole lines
WITH RECURSIVE l(line) AS (SELECT 1 UNION ALL SELECT line + 1 FROM l WHERE line < 15)
INSERT INTO glyphs (page_number, sura_number, ayah_number, line_number, position, min_x, min_y, max_x, max_y)
SELECT page, sura, ayah, line, 1, 100, 200 + (line - 1) * 180, 1820, 370 + (line - 1) * 180
FROM placed JOIN l ON line > i * 15 / n AND line <= (i + 1) * 15 / n WHERE n <= 15 ORDER BY page, i, line;

-- more than 15: each takes one line, shared right to left with its neighbours
INSERT INTO glyphs (page_number, sura_number, ayah_number, line_number, position, min_x, min_y, max_x, max_y)
SELECT page, sura, ayah, line, r + 1, 1830 - (r + 1) * 1720 / k, 200 + (line - 1) * 180, 1820 - r * 1720 / k,
    370 + (line - 1) * 180
FROM (SELECT page, sura, ayah, i, i * 15 / n + 1 AS line,
        ROW_NUMBER() OVER (PARTITION BY page, i * 15 / n ORDER BY i) - 1 AS r,
        COUNT(*) OVER (PARTITION BY page, i * 15 / n) AS k FROM placed WHERE n > 15) ORDER BY page, i;

-- per juz a "section" header row, then its eight quarters, each named by the first ayah of its
-- page; juz j runs over the pages QuranDataBase.getJuzFromPage gives it
WITH RECURSIVE j(juz) AS (SELECT 1 UNION ALL SELECT juz + 1 FROM j WHERE juz < 30),
k(k) AS (SELECT -1 UNION ALL SELECT k + 1 FROM k WHERE k < 7),
b AS (SELECT juz, CASE WHEN juz = 1 THEN 1 ELSE 20 * juz - 18 END AS first_page, MIN(604, 20 * juz + 1) AS last_page FROM j),
r AS (SELECT juz, k, first_page + MAX(k, 0) * (last_page - first_page + 1) / 8 AS page FROM b JOIN k)
INSERT INTO quarter (juz, heezb, quarter, ayah, page_number, suraId)
SELECT juz, CASE WHEN k < 0 THEN 0 ELSE (juz - 1) * 2 + k / 4 + 1 END, CASE WHEN k < 0 THEN 0 ELSE k % 4 + 1 END,
    CASE WHEN k < 0 THEN 'section' ELSE ESuraName || ' ' || ayah END, page, sura
FROM r JOIN placed USING (page) JOIN tbSura ON SuraId = sura WHERE i = 0 ORDER BY juz, k;
