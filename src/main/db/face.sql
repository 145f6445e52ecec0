-- Schema of the local database that FaceOpenHelper copies from the asset Face.png.
-- The build turns this file into the asset with sqlite3. The data tables start empty; each synced
-- table has an old timestamp so that the first sync asks the server for everything.
CREATE TABLE product (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    nid TEXT UNIQUE,
    ean TEXT,
    node_title TEXT,
    nombre_descripcion TEXT,
    marca TEXT,
    empresa TEXT,
    gramaje TEXT,
    categoriafabricante1 TEXT,
    categoriafabricante2 TEXT,
    categoriafabricante3 TEXT,
    marca_garantia INTEGER,
    els INTEGER,
    listado_libro INTEGER,
    version_listado TEXT
);
CREATE TABLE ean (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    id_ean TEXT UNIQUE,
    state INTEGER
);
CREATE TABLE hotel (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    nid TEXT,
    node_title TEXT,
    telefono TEXT,
    web TEXT,
    provincia TEXT,
    direccion TEXT,
    email TEXT,
    tipo TEXT,
    aclaraciones TEXT,
    provinciaagr TEXT,
    menu TEXT,
    cocina TEXT,
    recomendacion TEXT,
    borrado_logico INTEGER
);
CREATE TABLE sellpoint (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    nid TEXT,
    node_title TEXT,
    telefono TEXT,
    web TEXT,
    provincia TEXT,
    direccion TEXT,
    email TEXT,
    tipo TEXT,
    observaciones TEXT,
    provinciaagr TEXT,
    borrado_logico INTEGER
);
CREATE TABLE asociation (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    nid TEXT,
    node_title TEXT,
    telefono_1 TEXT,
    telefono_2 TEXT,
    web TEXT,
    correo_electronico_consultas TEXT,
    correo_electronico_altas TEXT,
    direccion TEXT,
    ciudad TEXT,
    comunidad TEXT,
    horario TEXT
);
CREATE TABLE user (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    userMail TEXT,
    content_visibility INTEGER,
    asociations_visibility INTEGER
);
CREATE TABLE timestamp (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    tableName TEXT,
    timestamp TEXT
);
INSERT INTO timestamp (tableName, timestamp) VALUES
    ('product', '2000-01-01 00:00:00'),
    ('ean', '2000-01-01 00:00:00'),
    ('hotel', '2000-01-01 00:00:00'),
    ('sellpoint', '2000-01-01 00:00:00'),
    ('asociation', '2000-01-01 00:00:00');
PRAGMA user_version = 3;
