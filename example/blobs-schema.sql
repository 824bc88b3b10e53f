-- BLOB tables of the design database, read by com.quatetro.openhr.blob.jdbc.SimpleBlobService and
-- CachedBlobService through the data source of com.quatetro.openhr.jdbc.JdbcHelper.
-- The services name them $$BX10 and $$BX20; the data source replaces $$ with the table prefix of
-- the environment (RDDyna in example/topology.xml) and a dot: HR.BX10 and HR.BX20 here.
-- Load it into the database of the topology's JDBC connector, e.g. for the example's H2 database:
--   java -cp h2-2.2.224.jar org.h2.tools.RunScript -url jdbc:h2:./target/example-db/openhr -user sa -script example/blobs-schema.sql

CREATE SCHEMA IF NOT EXISTS HR;

-- One row per BLOB: its key (dossier, data structure, data section, item, line) and description.
-- TYBLOB is the storage: BL (database), AR (archive volume) or EX (external volume).
CREATE TABLE IF NOT EXISTS HR.BX10 (
  NUDOSS INTEGER NOT NULL,
  CDSTDO CHAR(2) NOT NULL,
  CDINFO CHAR(2) NOT NULL,
  CDRUBR VARCHAR(6) NOT NULL,
  NULIGN INTEGER NOT NULL,
  TIMODI TIMESTAMP,
  NOMFIC VARCHAR(255),
  TYBLOB CHAR(2),
  THEMEB VARCHAR(30),
  PRIMARY KEY (NUDOSS, CDSTDO, CDINFO, CDRUBR, NULIGN)
);

-- The content, encoded as com.quatetro.blob.BlobUtils encodes it, cut into chunks numbered by NOLIGN.
CREATE TABLE IF NOT EXISTS HR.BX20 (
  NUDOSS INTEGER NOT NULL,
  CDSTDO CHAR(2) NOT NULL,
  CDINFO CHAR(2) NOT NULL,
  CDRUBR VARCHAR(6) NOT NULL,
  NULIGN INTEGER NOT NULL,
  NOLIGN INTEGER NOT NULL,
  ZOBANA VARCHAR(4000) NOT NULL,
  PRIMARY KEY (NUDOSS, CDSTDO, CDINFO, CDRUBR, NULIGN, NOLIGN)
);
