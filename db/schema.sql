-- Schema of the street directory: every table and view that the configuration classes query.
-- Geometries are in SRID 23030 (ED50 / UTM zone 30N).
CREATE EXTENSION IF NOT EXISTS postgis;

-- The configuration classes call AsText, which current PostGIS no longer has.
CREATE OR REPLACE FUNCTION AsText(geometry) RETURNS text AS 'SELECT ST_AsText($1)' LANGUAGE sql IMMUTABLE STRICT;

CREATE TABLE da_provincia (
    cod_ine_provincia varchar(2) PRIMARY KEY,
    nombre varchar(100) NOT NULL,
    alias varchar(100) NOT NULL
);

CREATE TABLE da_municipio_pun (
    cod_ine_municipio varchar(5) PRIMARY KEY,
    cod_ine_provincia varchar(2) NOT NULL REFERENCES da_provincia,
    nombre varchar(100) NOT NULL,
    nom_provincia varchar(100) NOT NULL
);

CREATE TABLE da_nucleos_poblacion (
    nombre varchar(100) NOT NULL,
    municipio varchar(5) NOT NULL REFERENCES da_municipio_pun,
    tipo varchar(50) NOT NULL,
    the_geom geometry(Polygon, 23030)
);

CREATE TABLE cjro_tipo_via (
    tipo_via varchar(50) PRIMARY KEY
);

CREATE TABLE cjro_tramo_via (
    cod_ine_municipio varchar(5) NOT NULL REFERENCES da_municipio_pun,
    cod_ine_via varchar(5) NOT NULL,
    x_via varchar(10) NOT NULL,
    tipo_via varchar(50) NOT NULL,
    nombre varchar(100) NOT NULL,
    nombre_norm varchar(100) NOT NULL,
    n_imp_baj integer,
    n_imp_alt integer,
    n_par_baj integer,
    n_par_alt integer,
    the_geom geometry(MultiLineString, 23030) NOT NULL
);

CREATE TABLE cjro_portal (
    cod_ine_municipio varchar(5) NOT NULL REFERENCES da_municipio_pun,
    cod_ine_via varchar(5) NOT NULL,
    x_via varchar(10) NOT NULL,
    tipo_via varchar(50) NOT NULL,
    nombre_via varchar(100) NOT NULL,
    nombre_via_norm varchar(100) NOT NULL,
    num_portal integer NOT NULL,
    letra_portal varchar(5),
    rotulo varchar(100),
    the_geom geometry(MultiPoint, 23030) NOT NULL
);
CREATE INDEX cjro_portal_geom ON cjro_portal USING gist (the_geom);

-- Road sections: type and name of each road in each province.
CREATE TABLE ctra_tramo_carretera (
    tipo varchar(50) NOT NULL,
    nombre varchar(50) NOT NULL,
    cod_ine_provincia varchar(2) NOT NULL REFERENCES da_provincia
);

CREATE TABLE ctra_punto_kilometrico (
    nombre_carretera varchar(50) NOT NULL,
    cod_ine_provincia varchar(2) NOT NULL REFERENCES da_provincia,
    pk integer NOT NULL,
    the_geom geometry(Point, 23030) NOT NULL
);

CREATE TABLE li_tipo_lugar (
    nom_subcategoria varchar(100) NOT NULL
);

CREATE TABLE li_lugar_interes (
    alias varchar(200) NOT NULL,
    nom_subcategoria varchar(100) NOT NULL,
    cod_ine_municipio varchar(5) NOT NULL REFERENCES da_municipio_pun,
    nom_municipio varchar(100) NOT NULL,
    the_geom geometry(Point, 23030) NOT NULL
);

-- Normalisation: abbreviations and meaningless words.
CREATE TABLE norm_abreviaturas (
    abreviatura varchar(20) PRIMARY KEY,
    abreviatura_norm varchar(50) NOT NULL
);

CREATE TABLE norm_palabras (
    palabra varchar(50) PRIMARY KEY
);

-- Streets of each municipality, for autocomplete.
CREATE VIEW cjro_via_municipio AS
SELECT DISTINCT t.tipo_via, t.nombre_norm AS nombre_via_norm, t.nombre AS nombre_via, t.cod_ine_municipio,
       m.nombre AS nombre_municipio, m.nom_provincia AS nombre_provincia
FROM cjro_tramo_via t JOIN da_municipio_pun m ON m.cod_ine_municipio = t.cod_ine_municipio;

-- Sede electronica: organisational units, buildings and offices.
CREATE TABLE tipo_uni_organizativa (
    id_tipo bigint PRIMARY KEY,
    tipo varchar(100) NOT NULL
);

CREATE TABLE unidad_organizativa (
    id_unidad bigint PRIMARY KEY,
    id_tipo bigint NOT NULL REFERENCES tipo_uni_organizativa,
    id_padre bigint NOT NULL,
    nombre varchar(200) NOT NULL,
    acronimo varchar(20),
    email varchar(100),
    web varchar(200),
    observaciones varchar(500),
    propiedad varchar(100),
    titularidad varchar(100),
    fuente varchar(100),
    fecha_creacion date,
    fecha_baja date
);

CREATE TABLE edificio_ja (
    id_edificio bigint PRIMARY KEY,
    nombre varchar(200) NOT NULL,
    tipo_via varchar(50),
    nom_via varchar(100) NOT NULL,
    num_portal varchar(10),
    letra_portal varchar(5),
    codigo_postal varchar(5),
    nom_municipio varchar(100) NOT NULL,
    nom_provincia varchar(100) NOT NULL,
    coord_x double precision NOT NULL,
    coord_y double precision NOT NULL,
    fecha_baja date,
    geom geometry(Point, 23030)
);

CREATE TABLE sede (
    id_sede bigint PRIMARY KEY,
    id_unidad bigint NOT NULL REFERENCES unidad_organizativa,
    id_edificio bigint NOT NULL REFERENCES edificio_ja,
    fecha_alta date,
    fecha_baja date,
    telefono_1 varchar(20),
    telefono_2 varchar(20),
    fax_1 varchar(20),
    fax_2 varchar(20),
    horario varchar(100),
    fuente varchar(100),
    titularidad varchar(100),
    observaciones varchar(500)
);

-- Offices with their unit, the parent body, the building's address and the municipality code.
CREATE VIEW sedes_listado AS
SELECT u.nombre, t.tipo AS unidad_organizativa, p.nombre AS organismo, e.nom_municipio AS municipio,
       e.nom_via AS nombre_via, e.num_portal AS numero_via, m.cod_ine_municipio, e.geom AS the_geom
FROM sede s
JOIN unidad_organizativa u ON u.id_unidad = s.id_unidad
JOIN tipo_uni_organizativa t ON t.id_tipo = u.id_tipo
JOIN edificio_ja e ON e.id_edificio = s.id_edificio
LEFT JOIN unidad_organizativa p ON p.id_unidad = u.id_padre
LEFT JOIN da_municipio_pun m ON m.nombre = e.nom_municipio;
