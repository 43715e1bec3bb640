-- The bundled Database asset: the build runs this through sqlite3 into assets/Database.
-- The real deer can't be had, so DeerInfo holds placeholder deer, one for each _id from 0 to
-- 121, all sharing the placeholder picture assets/deer.jpg.
CREATE TABLE DeerInfo (
    _id INTEGER PRIMARY KEY,
    imgID TEXT NOT NULL,
    name TEXT NOT NULL,
    state TEXT NOT NULL,
    points REAL NOT NULL,
    type TEXT NOT NULL
);

CREATE TABLE Highscore (
    rowID INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT NOT NULL,
    score REAL NOT NULL
);

WITH RECURSIVE deer(id) AS (SELECT 0 UNION ALL SELECT id + 1 FROM deer WHERE id < 121)
INSERT INTO DeerInfo (_id, imgID, name, state, points, type)
SELECT id,
       'deer',
       'Placeholder Buck ' || id,
       CASE id % 5 WHEN 0 THEN 'Iowa' WHEN 1 THEN 'Ohio' WHEN 2 THEN 'Texas'
                   WHEN 3 THEN 'Kansas' ELSE 'Wisconsin' END,
       110 + (id * 37) % 100 + (id % 8) / 8.0,
       CASE WHEN id % 3 = 0 THEN 'FALSE' ELSE 'TRUE' END
FROM deer;
