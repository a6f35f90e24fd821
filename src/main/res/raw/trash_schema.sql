CREATE TABLE trash (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    name_cn TEXT NOT NULL,
    name_en TEXT NOT NULL,
    package TEXT NOT NULL,
    path TEXT NOT NULL
);
