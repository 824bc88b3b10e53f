-- Data set of the stand-in application server (com.quatetro.stubs.appserver.AppServer).
-- The server runs this script in a new in-memory H2 database each time it starts; every answer
-- it gives is read from (or written to) these tables.

-- The platform the dispatcher announces when an instance opens, and its versions.
CREATE TABLE PLATFORM (
    NAME VARCHAR(8) NOT NULL,
    DATABASE_ID CHAR(1) NOT NULL,
    DESIGN_VERSION VARCHAR(4) NOT NULL,
    QUOTE VARCHAR(5) NOT NULL,
    DECIMAL_SEPARATOR CHAR(1) NOT NULL,
    LANGUAGE CHAR(1) NOT NULL,
    DICTIONARY_TIMESTAMP TIMESTAMP NOT NULL,
    SERVER_RELEASE VARCHAR(5) NOT NULL,
    MINIMUM_CLIENT_VERSION VARCHAR(6) NOT NULL,
    PROTOCOL_MAJOR INT NOT NULL,
    PROTOCOL_MINOR INT NOT NULL,
    DISPATCHER_VERSION VARCHAR(100) NOT NULL
);
INSERT INTO PLATFORM VALUES ('STANDIN', '2', '0710', 'APOST', '.', 'E',
    TIMESTAMP '2024-01-15 08:00:00', '7.10', '1.0', 1, 1, 'Stand-in dispatcher 1.1');

CREATE TABLE LANGUAGE (CODE CHAR(1) PRIMARY KEY, LABEL VARCHAR(40) NOT NULL);
INSERT INTO LANGUAGE VALUES ('E', 'English'), ('F', 'French');

-- Processes: data structure, transaction and executable of each process name.
CREATE TABLE PROCESS (
    NAME VARCHAR(5) PRIMARY KEY,
    DATA_STRUCTURE CHAR(2) NOT NULL,
    TRANSACTION_CODE VARCHAR(8) NOT NULL,
    EXECUTABLE VARCHAR(8) NOT NULL
);
INSERT INTO PROCESS VALUES
    ('*SBOR', '*T', 'HRTSBOR', 'HRSBOR'),
    ('FEMP0', 'ZY', 'HRTEMP', 'HREMPBNM');

-- Users, their passwords (SHA-256) and roles.
CREATE TABLE APP_USER (
    LOGIN_ID VARCHAR(254) PRIMARY KEY,
    USER_ID VARCHAR(25) NOT NULL UNIQUE,
    PASSWORD_HASH VARBINARY(32) NOT NULL,
    LABEL VARCHAR(100) NOT NULL,
    LANGUAGE CHAR(1) NOT NULL,
    PGP VARCHAR(9),
    INTERNAL BOOLEAN DEFAULT FALSE NOT NULL,
    DOSSIER_DATA_STRUCTURE CHAR(2),
    DOSSIER_NUDOSS INT DEFAULT 0 NOT NULL,
    BUFFER VARCHAR(3000)
);
INSERT INTO APP_USER VALUES
    ('JDOE', 'JDOE', HASH('SHA-256', 'welcome1'), 'John Doe', 'E', '000000010', FALSE, 'ZY', 1, 'HOME=ESS'),
    ('MMARTIN', 'MMARTIN', HASH('SHA-256', 'bonjour1'), 'Marie Martin', 'F', '000000020', FALSE, 'ZY', 2, NULL);

CREATE TABLE USER_ROLE (
    USER_ID VARCHAR(25) NOT NULL,
    TEMPLATE VARCHAR(20) NOT NULL,
    PARAMETER VARCHAR(64) NOT NULL,
    DELEGATION CHAR(1) DEFAULT ' ' NOT NULL,
    OWNER VARCHAR(25) NOT NULL,
    PUBLISHED TIMESTAMP NOT NULL,
    NUDOSS INT NOT NULL,
    PGP INT NOT NULL,
    LOCALIZATION CHAR(2) NOT NULL,
    SKIPPED_ACTIVITIES VARCHAR(400) DEFAULT '' NOT NULL,
    LABEL VARCHAR(100) NOT NULL,
    CUSTOMER_ID CHAR(3) NOT NULL,
    SUPER_USER BOOLEAN DEFAULT FALSE NOT NULL,
    PRIMARY KEY (USER_ID, TEMPLATE, PARAMETER)
);
INSERT INTO USER_ROLE VALUES
    ('JDOE', 'EMPLOYEE', 'JDOE', ' ', 'JDOE', TIMESTAMP '2024-01-10 09:00:00', 1, 10, 'FR', '',
        'Employee self-service', 'C01', FALSE),
    ('JDOE', 'HRMANAGER', 'FRA', ' ', 'JDOE', TIMESTAMP '2024-01-12 10:30:00', 1, 10, 'FR', 'ACTSAL01 ACTABS02',
        'HR manager, France', 'C01', TRUE),
    ('JDOE', 'HRMANAGER', 'DEU', 'I', 'MMARTIN', TIMESTAMP '2024-01-12 10:30:00', 2, 20, 'DE', '',
        'HR manager, Germany (received from Marie Martin)', 'C01', FALSE),
    ('MMARTIN', 'EMPLOYEE', 'MMARTIN', ' ', 'MMARTIN', TIMESTAMP '2024-01-10 09:00:00', 2, 20, 'FR', '',
        'Employee self-service', 'C01', FALSE),
    ('MMARTIN', 'HRMANAGER', 'DEU', 'O', 'MMARTIN', TIMESTAMP '2024-01-12 10:30:00', 2, 20, 'DE', '',
        'HR manager, Germany (lent to John Doe)', 'C01', FALSE);

-- Remote services called through *CALLSRV: the IService class registered under each name, and the
-- nature (0 normal, 1 sensitive, 2 privileged) that *SRVSEC reports.
CREATE TABLE SERVICE (NAME VARCHAR(60) PRIMARY KEY, CLASS_NAME VARCHAR(200) NOT NULL, NATURE INT NOT NULL);
INSERT INTO SERVICE VALUES ('PING', 'com.quatetro.openhr.service.ping.PingServiceImpl', 0);

-- Texts of the errors the server answers with; %1, %2... take the parameters of the error.
CREATE TABLE MESSAGE_TEXT (
    CODE VARCHAR(30) NOT NULL,
    LANGUAGE CHAR(1) NOT NULL,
    TEXT VARCHAR(999) NOT NULL,
    PRIMARY KEY (CODE, LANGUAGE)
);
INSERT INTO MESSAGE_TEXT VALUES
    ('00000R', 'E', 'Invalid user or password for login <%1>'),
    ('00000R', 'F', 'Utilisateur ou mot de passe invalide pour l''identifiant <%1>'),
    ('UNKNOWN_MESSAGE', 'E', 'Message <%1> is not handled by the server'),
    ('UNKNOWN_MESSAGE', 'F', 'Le message <%1> n''est pas traité par le serveur'),
    ('UNKNOWN_INSTANCE', 'E', 'Instance <%1> <%2> is not open'),
    ('UNKNOWN_INSTANCE', 'F', 'L''instance <%1> <%2> n''est pas ouverte'),
    ('VIRTUAL_SESSION_TIMEOUT', 'E', 'Virtual session <%1> is unknown or has expired'),
    ('VIRTUAL_SESSION_TIMEOUT', 'F', 'La session virtuelle <%1> est inconnue ou a expiré'),
    ('UNKNOWN_ROLE', 'E', 'Role <%1> is not granted to user <%2>'),
    ('UNKNOWN_ROLE', 'F', 'Le rôle <%1> n''est pas attribué à l''utilisateur <%2>'),
    ('UNKNOWN_SERVICE', 'E', 'No service is registered under the name <%1>'),
    ('UNKNOWN_SERVICE', 'F', 'Aucun service n''est enregistré sous le nom <%1>'),
    ('INTERNAL_ERROR', 'E', 'Message <%1> failed: %2'),
    ('INTERNAL_ERROR', 'F', 'Le message <%1> a échoué : %2');

-- State of the running server: open instances, virtual sessions, conversations, user data.
CREATE SEQUENCE APPLICATION_SEQ;
CREATE TABLE INSTANCE (
    APPLICATION_ID VARCHAR(13) NOT NULL,
    INSTANCE_ID CHAR(4) NOT NULL,
    LANGUAGE CHAR(1) NOT NULL,
    OPENED TIMESTAMP NOT NULL,
    CLOSED TIMESTAMP,
    PRIMARY KEY (APPLICATION_ID, INSTANCE_ID)
);
CREATE TABLE VIRTUAL_SESSION (
    VSID CHAR(64) PRIMARY KEY,
    USER_ID VARCHAR(25) NOT NULL,
    APPLICATION_ID VARCHAR(13) NOT NULL,
    INSTANCE_ID CHAR(4) NOT NULL,
    LANGUAGE CHAR(1) NOT NULL,
    CONNECTED TIMESTAMP NOT NULL,
    LAST_ACTIVITY TIMESTAMP NOT NULL,
    LAST_CONVERSATION INT DEFAULT 0 NOT NULL
);
CREATE TABLE CONVERSATION (VSID CHAR(64) NOT NULL, NUMBER CHAR(4) NOT NULL, PRIMARY KEY (VSID, NUMBER));
CREATE TABLE USER_DATA (
    USER_ID VARCHAR(25) NOT NULL,
    TYPE VARCHAR(8) NOT NULL,
    NAME VARCHAR(254) NOT NULL,
    CONTENT VARCHAR(1000000),
    PRIMARY KEY (USER_ID, TYPE, NAME)
);
CREATE TABLE USER_DATA_ATTRIBUTE (
    USER_ID VARCHAR(25) NOT NULL,
    TYPE VARCHAR(8) NOT NULL,
    NAME VARCHAR(254) NOT NULL,
    ATTRIBUTE VARCHAR(50) NOT NULL,
    ATTRIBUTE_VALUE VARCHAR(254),
    PRIMARY KEY (USER_ID, TYPE, NAME, ATTRIBUTE)
);

-- ==== Fixes and user attributes (FixMessages, UserAttributeMessages) ====
-- Server fixes that *FIXBHR lists, and whether each is present: a fix is present when this server
-- answers in its layout (MODLVEL5: role precision 5; MODUSRLG: user language switch). MODERRV2
-- (grouped user errors) is known but not installed, so user errors keep the 3-digit label length.
CREATE TABLE SERVER_FIX (NAME VARCHAR(8) PRIMARY KEY, PRESENT BOOLEAN NOT NULL);
INSERT INTO SERVER_FIX VALUES ('MODLVEL5', TRUE), ('MODUSRLG', TRUE), ('MODERRV2', FALSE);
-- Fixes that *FIXMON lists for each program of the server (the executables of PROCESS): MODHRCT,
-- the extended dossier read and update messages, which the client sends only to a program that
-- has it.
CREATE TABLE PROGRAM_FIX (NAME VARCHAR(8) PRIMARY KEY, PRESENT BOOLEAN NOT NULL);
INSERT INTO PROGRAM_FIX VALUES ('MODHRCT', TRUE);
INSERT INTO MESSAGE_TEXT VALUES
    ('UNKNOWN_LANGUAGE', 'E', 'Language <%1> is not installed'),
    ('UNKNOWN_LANGUAGE', 'F', 'La langue <%1> n''est pas installée');
-- ==== end of fixes and user attributes ====

-- ==== Dictionary, dossiers and blobs (DictionaryMessages, DossierMessages, BlobMessages) ====
-- The dictionary: data structures, their sections and items, links, dossier types; all in the
-- platform's language, other languages in DICT_LABEL. LAST_UPDATE is what "10" reports: a client
-- whose cached entity was read before it downloads the entity again.
CREATE TABLE DICT_STRUCTURE (
    NAME CHAR(2) PRIMARY KEY,
    LABEL VARCHAR(36) NOT NULL,
    LAST_UPDATE TIMESTAMP NOT NULL,
    -- N normal, R system model, S system dossier, O open software
    TYPE CHAR(1) NOT NULL,
    RULE_SYSTEM_ITEM VARCHAR(6) DEFAULT '' NOT NULL,
    DOSSIER_TYPE_ITEM VARCHAR(6) DEFAULT '' NOT NULL,
    RULE_STRUCTURE VARCHAR(2) DEFAULT '' NOT NULL
);
CREATE TABLE DICT_SECTION (
    STRUCTURE CHAR(2) NOT NULL,
    NAME CHAR(2) NOT NULL,
    LABEL VARCHAR(36) NOT NULL,
    LAST_UPDATE TIMESTAMP NOT NULL,
    -- U unique, R repetitive, V virtual, P parameter, D management dossier
    TYPE CHAR(1) NOT NULL,
    -- dated: occurrences carry a start date (item of role D)
    HISTORIZED BOOLEAN DEFAULT FALSE NOT NULL,
    ORDER_NUMBER INT NOT NULL,
    PRIMARY KEY (STRUCTURE, NAME)
);
-- Items in their order (RANK). FORMAT is the design server type (IHRItem.Type: X upper char,
-- Y char, V varchar, I integer, N decimal, Q date, H timestamp...); KIND R real, V virtual (its
-- value is EXPRESSION, SQL on the section's row), N read-only; ROLE D start date, F end date,
-- Z BLOB, blank none. A REQUIRED item left empty is refused at commit (a value longer than SIZE
-- the client refuses itself).
CREATE TABLE DICT_ITEM (
    STRUCTURE CHAR(2) NOT NULL,
    SECTION CHAR(2) NOT NULL,
    NAME VARCHAR(6) NOT NULL,
    RANK INT NOT NULL,
    LABEL VARCHAR(36) NOT NULL,
    FORMAT CHAR(1) NOT NULL,
    SIZE INT NOT NULL,
    DECIMALS INT DEFAULT 0 NOT NULL,
    KIND CHAR(1) DEFAULT 'R' NOT NULL,
    ROLE CHAR(1) DEFAULT ' ' NOT NULL,
    IS_KEY BOOLEAN DEFAULT FALSE NOT NULL,
    REQUIRED BOOLEAN DEFAULT FALSE NOT NULL,
    DIRECTORY VARCHAR(3) DEFAULT '' NOT NULL,
    EXPRESSION VARCHAR(200),
    PRIMARY KEY (STRUCTURE, SECTION, NAME)
);
CREATE TABLE DICT_LINK (
    STRUCTURE CHAR(2) NOT NULL,
    NAME CHAR(2) NOT NULL,
    LABEL VARCHAR(36) NOT NULL,
    LAST_UPDATE TIMESTAMP NOT NULL,
    TARGET_STRUCTURE CHAR(2) NOT NULL,
    TARGET_DIRECTORY VARCHAR(3) DEFAULT '' NOT NULL,
    PRIMARY KEY (STRUCTURE, NAME)
);
-- Source item of the link = target item (or a constant, CONSTANT_VALUE).
CREATE TABLE DICT_LINK_BINDING (
    STRUCTURE CHAR(2) NOT NULL,
    LINK CHAR(2) NOT NULL,
    RANK INT NOT NULL,
    SOURCE_SECTION CHAR(2) NOT NULL,
    SOURCE_ITEM VARCHAR(6) NOT NULL,
    CONSTANT_VALUE VARCHAR(20),
    TARGET_SECTION CHAR(2) NOT NULL,
    TARGET_ITEM VARCHAR(6) NOT NULL,
    PRIMARY KEY (STRUCTURE, LINK, RANK)
);
CREATE TABLE DICT_DOSSIER_TYPE (
    STRUCTURE CHAR(2) NOT NULL,
    NAME VARCHAR(3) NOT NULL,
    LABEL VARCHAR(36) NOT NULL,
    LAST_UPDATE TIMESTAMP NOT NULL,
    DOMAIN CHAR(1) DEFAULT ' ' NOT NULL,
    CODE_FORMAT CHAR(1) NOT NULL,
    CODE_LENGTH INT NOT NULL,
    PRIMARY KEY (STRUCTURE, NAME)
);
CREATE TABLE DICT_DOSSIER_TYPE_SECTION (
    STRUCTURE CHAR(2) NOT NULL,
    DOSSIER_TYPE VARCHAR(3) NOT NULL,
    SECTION CHAR(2) NOT NULL,
    PRIMARY KEY (STRUCTURE, DOSSIER_TYPE, SECTION)
);
-- Labels in other languages. KIND as HRMsgGetEntityLabels names it: SD structure (ID ZY), IN
-- section (ZY10), RL item (ZY10NOMUSE), LI link (ZYMG), ST dossier type (ZYSAL).
CREATE TABLE DICT_LABEL (
    KIND CHAR(2) NOT NULL,
    ID VARCHAR(12) NOT NULL,
    LANGUAGE CHAR(1) NOT NULL,
    LABEL VARCHAR(36) NOT NULL,
    PRIMARY KEY (KIND, ID, LANGUAGE)
);
-- The sections a process reads and writes: its part of the dictionary.
CREATE TABLE PROCESS_SECTION (
    PROCESS VARCHAR(5) NOT NULL,
    STRUCTURE CHAR(2) NOT NULL,
    SECTION CHAR(2) NOT NULL,
    READ_ALLOWED BOOLEAN DEFAULT TRUE NOT NULL,
    WRITE_ALLOWED BOOLEAN DEFAULT TRUE NOT NULL,
    LAST_UPDATE TIMESTAMP NOT NULL,
    PRIMARY KEY (PROCESS, STRUCTURE, SECTION)
);
CREATE TABLE CURRENCY (CODE CHAR(3) PRIMARY KEY, DECIMALS INT NOT NULL);
CREATE TABLE CURRENCY_LABEL (CODE CHAR(3) NOT NULL, LANGUAGE CHAR(1) NOT NULL, LABEL VARCHAR(45) NOT NULL,
    PRIMARY KEY (CODE, LANGUAGE));
INSERT INTO CURRENCY VALUES ('EUR', 2), ('USD', 2), ('JPY', 0);
INSERT INTO CURRENCY_LABEL VALUES ('EUR', 'E', 'Euro'), ('EUR', 'F', 'Euro'), ('USD', 'E', 'US dollar'),
    ('USD', 'F', 'Dollar américain'), ('JPY', 'E', 'Japanese yen'), ('JPY', 'F', 'Yen japonais');

-- The dictionary process: messages of process code "*I" (dictionary, currencies) go to the process
-- whose data structure is "*I", so a session that loads a dictionary lists *SDIC in its processes.
INSERT INTO PROCESS VALUES ('*SDIC', '*I', 'HRTSDIC', 'HRSDIC');

-- Employees (ZY), read and written by process FEMP0.
INSERT INTO DICT_STRUCTURE VALUES ('ZY', 'Employees', TIMESTAMP '2024-01-15 08:00:00', 'N', 'SOCDOS', 'CATDOS', 'ZD');
INSERT INTO DICT_SECTION VALUES
    ('ZY', '00', 'Employee', TIMESTAMP '2024-01-15 08:00:00', 'U', FALSE, 0),
    ('ZY', '10', 'Identity', TIMESTAMP '2024-01-15 08:00:00', 'U', FALSE, 1),
    ('ZY', '20', 'Salary', TIMESTAMP '2024-01-15 08:00:00', 'R', TRUE, 2),
    ('ZY', '30', 'Addresses', TIMESTAMP '2024-01-15 08:00:00', 'R', FALSE, 3),
    ('ZY', '40', 'Documents', TIMESTAMP '2024-01-15 08:00:00', 'R', FALSE, 4);
INSERT INTO DICT_ITEM (STRUCTURE, SECTION, NAME, RANK, LABEL, FORMAT, SIZE, DECIMALS, KIND, ROLE, IS_KEY, REQUIRED,
        EXPRESSION) VALUES
    ('ZY', '00', 'MATCLE', 1, 'Employee number', 'X', 12, 0, 'R', ' ', TRUE, TRUE, NULL),
    ('ZY', '00', 'SOCDOS', 2, 'Rule system', 'X', 3, 0, 'R', ' ', FALSE, TRUE, NULL),
    ('ZY', '00', 'CATDOS', 3, 'Dossier category', 'X', 3, 0, 'R', ' ', FALSE, FALSE, NULL),
    ('ZY', '10', 'NOMUSE', 1, 'Last name', 'Y', 30, 0, 'R', ' ', FALSE, TRUE, NULL),
    ('ZY', '10', 'PRENOM', 2, 'First name', 'Y', 30, 0, 'R', ' ', FALSE, FALSE, NULL),
    ('ZY', '10', 'DATNAI', 3, 'Birth date', 'Q', 10, 0, 'R', ' ', FALSE, FALSE, NULL),
    ('ZY', '10', 'NBENFA', 4, 'Children', 'I', 2, 0, 'R', ' ', FALSE, FALSE, NULL),
    ('ZY', '10', 'MATMGR', 5, 'Manager', 'X', 12, 0, 'R', ' ', FALSE, FALSE, NULL),
    ('ZY', '10', 'NOMCOM', 6, 'Full name', 'V', 61, 0, 'V', ' ', FALSE, FALSE, 'TRIM(PRENOM || '' '' || NOMUSE)'),
    ('ZY', '20', 'DATEFF', 1, 'Start date', 'Q', 10, 0, 'R', 'D', FALSE, TRUE, NULL),
    ('ZY', '20', 'DATFIN', 2, 'End date', 'Q', 10, 0, 'R', 'F', FALSE, FALSE, NULL),
    ('ZY', '20', 'SALAIR', 3, 'Yearly salary', 'N', 9, 2, 'R', ' ', FALSE, TRUE, NULL),
    ('ZY', '20', 'DEVISE', 4, 'Currency', 'X', 3, 0, 'R', ' ', FALSE, FALSE, NULL),
    ('ZY', '20', 'MAJLE', 5, 'Updated', 'H', 19, 0, 'R', ' ', FALSE, FALSE, NULL),
    ('ZY', '30', 'ADRESS', 1, 'Street', 'Y', 40, 0, 'R', ' ', FALSE, TRUE, NULL),
    ('ZY', '30', 'VILLE', 2, 'City', 'Y', 30, 0, 'R', ' ', FALSE, FALSE, NULL),
    ('ZY', '30', 'CODPOS', 3, 'Postal code', 'X', 10, 0, 'R', ' ', FALSE, FALSE, NULL),
    ('ZY', '40', 'TITDOC', 1, 'Document title', 'Y', 40, 0, 'R', ' ', FALSE, TRUE, NULL),
    ('ZY', '40', 'PHOTO', 2, 'Document file', 'X', 1, 0, 'R', 'Z', FALSE, FALSE, NULL);
INSERT INTO DICT_LINK VALUES ('ZY', 'MG', 'Manager', TIMESTAMP '2024-01-15 08:00:00', 'ZY', '');
INSERT INTO DICT_LINK_BINDING VALUES ('ZY', 'MG', 1, '10', 'MATMGR', NULL, '00', 'MATCLE');
INSERT INTO DICT_DOSSIER_TYPE VALUES
    ('ZY', 'SAL', 'Salaried employee', TIMESTAMP '2024-01-15 08:00:00', '1', 'X', 12),
    ('ZY', 'INT', 'Intern', TIMESTAMP '2024-01-15 08:00:00', '1', 'X', 12);
INSERT INTO DICT_DOSSIER_TYPE_SECTION VALUES ('ZY', 'SAL', '00'), ('ZY', 'SAL', '10'), ('ZY', 'SAL', '20'),
    ('ZY', 'SAL', '30'), ('ZY', 'SAL', '40'), ('ZY', 'INT', '00'), ('ZY', 'INT', '10'), ('ZY', 'INT', '30');
INSERT INTO DICT_LABEL VALUES
    ('SD', 'ZY', 'F', 'Salariés'),
    ('IN', 'ZY00', 'F', 'Salarié'), ('IN', 'ZY10', 'F', 'Identité'), ('IN', 'ZY20', 'F', 'Salaire'),
    ('IN', 'ZY30', 'F', 'Adresses'), ('IN', 'ZY40', 'F', 'Documents'),
    ('RL', 'ZY00MATCLE', 'F', 'Matricule'), ('RL', 'ZY10NOMUSE', 'F', 'Nom'), ('RL', 'ZY10PRENOM', 'F', 'Prénom'),
    ('RL', 'ZY10DATNAI', 'F', 'Date de naissance'), ('RL', 'ZY20SALAIR', 'F', 'Salaire annuel'),
    ('LI', 'ZYMG', 'F', 'Responsable'),
    ('ST', 'ZYSAL', 'F', 'Salarié'), ('ST', 'ZYINT', 'F', 'Stagiaire');
INSERT INTO PROCESS_SECTION (PROCESS, STRUCTURE, SECTION, LAST_UPDATE) VALUES
    ('FEMP0', 'ZY', '00', TIMESTAMP '2024-01-15 08:00:00'), ('FEMP0', 'ZY', '10', TIMESTAMP '2024-01-15 08:00:00'),
    ('FEMP0', 'ZY', '20', TIMESTAMP '2024-01-15 08:00:00'), ('FEMP0', 'ZY', '30', TIMESTAMP '2024-01-15 08:00:00'),
    ('FEMP0', 'ZY', '40', TIMESTAMP '2024-01-15 08:00:00');

-- Dossier data: a table per section, named structure + section, a column per real item. Section
-- 00 holds one row per dossier (NUDOSS), the others their occurrences (NUDOSS, NULIGN); the one
-- occurrence of a section that isn't repetitive (nor dated) is line 0.
CREATE SEQUENCE NUDOSS_SEQ START WITH 100;
-- When each dossier was last changed (reads report it as the sections' last update).
CREATE TABLE DOSSIER_UPDATE (
    STRUCTURE CHAR(2) NOT NULL,
    NUDOSS INT NOT NULL,
    UPDATED TIMESTAMP NOT NULL,
    PRIMARY KEY (STRUCTURE, NUDOSS)
);
CREATE TABLE ZY00 (NUDOSS INT PRIMARY KEY, MATCLE VARCHAR(12) NOT NULL UNIQUE, SOCDOS VARCHAR(3), CATDOS VARCHAR(3));
CREATE TABLE ZY10 (NUDOSS INT NOT NULL, NULIGN INT NOT NULL, NOMUSE VARCHAR(30), PRENOM VARCHAR(30), DATNAI DATE,
    NBENFA INT, MATMGR VARCHAR(12), PRIMARY KEY (NUDOSS, NULIGN));
CREATE TABLE ZY20 (NUDOSS INT NOT NULL, NULIGN INT NOT NULL, DATEFF DATE, DATFIN DATE, SALAIR DECIMAL(9, 2),
    DEVISE VARCHAR(3), MAJLE TIMESTAMP, PRIMARY KEY (NUDOSS, NULIGN));
CREATE TABLE ZY30 (NUDOSS INT NOT NULL, NULIGN INT NOT NULL, ADRESS VARCHAR(40), VILLE VARCHAR(30),
    CODPOS VARCHAR(10), PRIMARY KEY (NUDOSS, NULIGN));
CREATE TABLE ZY40 (NUDOSS INT NOT NULL, NULIGN INT NOT NULL, TITDOC VARCHAR(40), PHOTO VARCHAR(1),
    PRIMARY KEY (NUDOSS, NULIGN));
INSERT INTO ZY00 VALUES (1, 'E0001', 'FR1', 'SAL'), (2, 'E0002', 'DE1', 'SAL'), (3, 'E0003', 'FR1', 'INT');
INSERT INTO ZY10 VALUES (1, 0, 'Doe', 'John', DATE '1980-05-17', 2, 'E0002'),
    (2, 0, 'Martin', 'Marie', DATE '1975-11-02', 0, NULL), (3, 0, 'Durand', 'Paul', DATE '2001-03-09', 0, 'E0001');
INSERT INTO ZY20 VALUES (1, 1, DATE '2020-01-01', DATE '2022-12-31', 42000.00, 'EUR', TIMESTAMP '2020-01-02 09:00:00'),
    (1, 2, DATE '2023-01-01', NULL, 45500.50, 'EUR', TIMESTAMP '2023-01-03 10:15:00'),
    (2, 1, DATE '2018-06-01', NULL, 61000.00, 'EUR', TIMESTAMP '2018-06-01 08:30:00');
INSERT INTO ZY30 VALUES (1, 1, '12 rue de la Paix', 'Paris', '75002'), (1, 2, '3 chemin des Vignes', 'Beaune', '21200'),
    (2, 1, 'Unter den Linden 5', 'Berlin', '10117');
INSERT INTO ZY40 VALUES (1, 1, 'Employment contract', 'X');
INSERT INTO DOSSIER_UPDATE VALUES ('ZY', 1, TIMESTAMP '2024-01-10 09:00:00'), ('ZY', 2, TIMESTAMP '2024-01-10 09:00:00'),
    ('ZY', 3, TIMESTAMP '2024-01-10 09:00:00');

-- BLOBs of the items of role Z, by the key of their occurrence: storage BL (in the database,
-- FILENAME its file name), AR or EX (on an archive or external volume, FILENAME its URL, no content).
CREATE TABLE BLOB_CONTENT (
    NUDOSS INT NOT NULL,
    STRUCTURE CHAR(2) NOT NULL,
    SECTION CHAR(2) NOT NULL,
    ITEM VARCHAR(6) NOT NULL,
    NULIGN INT NOT NULL,
    STORAGE CHAR(2) NOT NULL,
    FILENAME VARCHAR(254) NOT NULL,
    THEME VARCHAR(8) DEFAULT '' NOT NULL,
    UPDATED TIMESTAMP NOT NULL,
    CONTENT VARBINARY(10000000) NOT NULL,
    PRIMARY KEY (NUDOSS, STRUCTURE, SECTION, ITEM, NULIGN)
);
INSERT INTO BLOB_CONTENT VALUES (1, 'ZY', '40', 'PHOTO', 1, 'BL', 'contract.txt', '', TIMESTAMP '2024-01-10 09:00:00',
    CAST('Employment contract of John Doe, signed on 2020-01-01.' AS VARBINARY));

-- Errors of the dossier messages: system errors, and the user errors of a refused commit.
INSERT INTO MESSAGE_TEXT VALUES
    ('UNKNOWN_STRUCTURE', 'E', 'Data structure <%1> is unknown'),
    ('UNKNOWN_STRUCTURE', 'F', 'La structure de données <%1> est inconnue'),
    ('UNKNOWN_SECTION', 'E', 'Data section <%1%2> is unknown or not attached to process <%3>'),
    ('UNKNOWN_SECTION', 'F', 'L''information <%1%2> est inconnue ou non rattachée au processus <%3>'),
    ('UNKNOWN_ENTITY', 'E', 'Entity type <%1> is unknown'),
    ('UNKNOWN_ENTITY', 'F', 'Le type d''entité <%1> est inconnu'),
    ('UNKNOWN_PROCESS', 'E', 'No process has transaction <%1> and executable <%2>'),
    ('UNKNOWN_PROCESS', 'F', 'Aucun processus n''a la transaction <%1> et l''exécutable <%2>'),
    ('EXTERNALS_NOT_SUPPORTED', 'E', 'External items of <%1> are not read by this server'),
    ('EXTERNALS_NOT_SUPPORTED', 'F', 'Les rubriques externes de <%1> ne sont pas lues par ce serveur'),
    ('REQUIRED_ITEM', 'E', 'Item <%1> is mandatory'),
    ('REQUIRED_ITEM', 'F', 'La rubrique <%1> est obligatoire'),
    ('DUPLICATE_KEY', 'E', 'A dossier with key <%1> already exists'),
    ('DUPLICATE_KEY', 'F', 'Un dossier de clé <%1> existe déjà'),
    ('UNKNOWN_DOSSIER', 'E', 'Dossier <%1> does not exist'),
    ('UNKNOWN_DOSSIER', 'F', 'Le dossier <%1> n''existe pas'),
    ('UNKNOWN_OCCURRENCE', 'E', 'Occurrence <%1> of <%2> does not exist'),
    ('UNKNOWN_OCCURRENCE', 'F', 'L''occurrence <%1> de <%2> n''existe pas'),
    ('SECTION_READ_ONLY', 'E', 'Process <%1> can not update <%2>'),
    ('SECTION_READ_ONLY', 'F', 'Le processus <%1> ne peut pas mettre à jour <%2>');
-- ==== end of dictionary, dossiers and blobs ====

-- ==== Populations, extractions, published entities, rule systems (PopulationMessages, ExtractionMessages) ====
-- Populations that users store: the header of each, and TP30, its dossiers in rank order (RGDOSS
-- from 1), which the client reads back with its own selection (HRSelection.load).
CREATE TABLE POPULATION (
    USER_ID VARCHAR(25) NOT NULL,
    POPULATION_ID VARCHAR(19) NOT NULL,
    DATA_STRUCTURE CHAR(2) NOT NULL,
    DOSSIER_TYPE VARCHAR(3),
    LABEL VARCHAR(36),
    STORED TIMESTAMP NOT NULL,
    ROLE_TEMPLATE VARCHAR(20),
    ROLE_PARAMETER VARCHAR(64),
    PRIMARY KEY (USER_ID, POPULATION_ID)
);
CREATE TABLE TP30 (
    USERID VARCHAR(25) NOT NULL,
    POPLID VARCHAR(19) NOT NULL,
    RGDOSS INT NOT NULL,
    NUDOSS INT NOT NULL,
    PRIMARY KEY (USERID, POPLID, RGDOSS)
);

-- Published entities (EntityManager): EM10/EM30 (maps, scripts... by type TYENTI; MINXML holds
-- the natures in 8-character slots from character 3), BP05/BP20 (guided processes), RM10/RM60
-- (role templates). The content is a GCode zone (a Content-Type header, its base64 text), cut
-- into lines in NULIGN/NOLIGN order.
CREATE TABLE EM10 (
    TYENTI CHAR(2) NOT NULL,
    CDENTI VARCHAR(40) NOT NULL,
    TIMEXP TIMESTAMP NOT NULL,
    CDUTUP VARCHAR(25) NOT NULL,
    STUDIO VARCHAR(10) NOT NULL,
    MINXML VARCHAR(100) DEFAULT '' NOT NULL,
    PRIMARY KEY (TYENTI, CDENTI)
);
CREATE TABLE EM30 (TYENTI CHAR(2) NOT NULL, CDENTI VARCHAR(40) NOT NULL, NULIGN INT NOT NULL, ZONVAR VARCHAR(4000) NOT NULL,
    PRIMARY KEY (TYENTI, CDENTI, NULIGN));
INSERT INTO EM10 VALUES
    ('AS', 'HOME', TIMESTAMP '2024-01-05 10:00:00', 'JDOE', '0710003', ''),
    ('SG', 'RETIRE', TIMESTAMP '2024-01-06 11:00:00', 'MMARTIN', '0710003', '01        HRDQRSRV');
INSERT INTO EM30 VALUES
    ('AS', 'HOME', 1, '00010021Content-Type:text/xml00000044PG1hcCBuYW1lPSJ'),
    ('AS', 'HOME', 2, 'IT01FIj48ZW50cnkgZGF0YS1zdHJ1Y3R1cmU9IlpZIi8+PC9tYXA+'),
    ('SG', 'RETIRE', 1, '00010021Content-Type:text/xml00000038PHNjcmlwd'),
    ('SG', 'RETIRE', 2, 'CBuYW1lPSJSRVRJUkUiIG5hdHVyZT0iSFJEUVJTUlYiLz4=');
CREATE TABLE BP05 (IDBPPR VARCHAR(40) PRIMARY KEY, TIMCRE TIMESTAMP NOT NULL, CDUTUP VARCHAR(25) NOT NULL, STUDIO VARCHAR(10) NOT NULL);
CREATE TABLE BP20 (IDBPPR VARCHAR(40) NOT NULL, NULIGN INT NOT NULL, VARZIP VARCHAR(4000) NOT NULL, PRIMARY KEY (IDBPPR, NULIGN));
INSERT INTO BP05 VALUES ('HIRE', TIMESTAMP '2024-01-07 12:00:00', 'JDOE', '0710003');
INSERT INTO BP20 VALUES
    ('HIRE', 1, '00010021Content-Type:text/xml00000064PGd1aWRlZC1wcm9jZXNzIG5hbWU9Ikh'),
    ('HIRE', 2, 'JUkUiPjxzdGVwIGlkPSIxIi8+PHN0ZXAgaWQ9IjIiLz48L2d1aWRlZC1wcm9jZXNzPg==');
-- Role templates, published at the time USER_ROLE gives for their roles.
CREATE TABLE RM10 (ROLMOD VARCHAR(20) PRIMARY KEY, TIMEXP TIMESTAMP NOT NULL);
CREATE TABLE RM60 (ROLMOD VARCHAR(20) NOT NULL, NOLIGN INT NOT NULL, ZONXML VARCHAR(4000) NOT NULL, PRIMARY KEY (ROLMOD, NOLIGN));
INSERT INTO RM10 VALUES ('EMPLOYEE', TIMESTAMP '2024-01-10 09:00:00'), ('HRMANAGER', TIMESTAMP '2024-01-12 10:30:00');
INSERT INTO RM60 VALUES
    ('EMPLOYEE', 1, '00010021Content-Type:text/xml000000E4PHJvbGUtdGVtcGxhdGUgYWN0b3ItdHlwZT0iU1NFTVAiPjxsYWJlbHM+PGxhYmVsIGxhbmd1YWdlPSJFIj5FbXBsb3llZTw'),
    ('EMPLOYEE', 2, 'vbGFiZWw+PGxhYmVsIGxhbmd1YWdlPSJGIj5TYWxhcmnDqTwvbGFiZWw+PC9sYWJlbHM+PG1pc3Npb24+PGFjdGl2aXRpZXMvPjwvbWlzc2lvbj48L3JvbGUtdGVtcGxhdGU+'),
    ('HRMANAGER', 1, '00010021Content-Type:text/xml00000358PHJvbGUtdGVtcGxhdGUgYWN0b3ItdHlwZT0iSFJSRVAiPjxsYWJlbHM+PGxhYmVsIGxhbmd1YWdlPSJFIj5IUiBtYW5hZ2VyPC9sYWJlbD48bGFiZWwgbGFuZ3VhZ2U9IkYiPkdlc3Rpb25uYWlyZSBSSDwvbGFiZWw+PC9sYWJlbHM+PG1pc3Npb24+PGFjdGl2aXRpZXMvPjxwb3B1bGF0aW9ucy8+PGRhdGEtYWNjZXNzLXJpZ2h0cz48ZGF0YS1zdHJ1Y3R1cmUtYWNjZXNzLXJpZ2h0cyBkYXRhLXN0cnVjdHVyZT0iWlkiIGNyZWF0ZS1hY3Rpb24tYWxsb3dlZD0idHJ1ZSIgZGVsZXRlLWFjdGlvbi1hbGxvd2VkPSJ0cnVlIj48ZGF0YS1zZWN0a'),
    ('HRMANAGER', 2, 'W9uLWFjY2Vzcy1yaWdodHMgZGF0YS1zZWN0aW9uPSIqKiIgYWNjZXNzLWxldmVsPSJYIi8+PC9kYXRhLXN0cnVjdHVyZS1hY2Nlc3MtcmlnaHRzPjxkYXRhLXN0cnVjdHVyZS1hY2Nlc3MtcmlnaHRzIGRhdGEtc3RydWN0dXJlPSJZUSIgY3JlYXRlLWFjdGlvbi1hbGxvd2VkPSJ0cnVlIiBkZWxldGUtYWN0aW9uLWFsbG93ZWQ9InRydWUiPjxkYXRhLXNlY3Rpb24tYWNjZXNzLXJpZ2h0cyBkYXRhLXNlY3Rpb249IioqIiBhY2Nlc3MtbGV2ZWw9IlgiLz48L2RhdGEtc3RydWN0dXJlLWFjY2Vzcy1yaWdodHM+PC9kYXRhLWFjY2Vzcy1yaWdodHM+PC9taXNzaW9uPjwvcm9sZS10ZW1wbGF0ZT4=');

-- Multilingual labels (FM20: label IDLIBE in language CDLANG) and the records that use them
-- (FM30, ZOBANA laid out per record type TYFICM): 04 languages (code, label id from character
-- 4), 24/25 localizations (code, label id from character 6), 12 vocabulary of each localization
-- and language (localization 2, language 1, vocabulary 3), 27 vocabularies (code 3, long label
-- id from character 6, short label id from character 18).
CREATE TABLE FM30 (TYFICM CHAR(2) NOT NULL, ZOBANA VARCHAR(100) NOT NULL, PRIMARY KEY (TYFICM, ZOBANA));
CREATE TABLE FM20 (TYFICM CHAR(2) NOT NULL, IDLIBE CHAR(6) NOT NULL, CDLANG CHAR(1) NOT NULL, ZOBANA VARCHAR(100) NOT NULL,
    PRIMARY KEY (TYFICM, IDLIBE, CDLANG));
INSERT INTO FM30 VALUES
    ('04', 'E  G00001'), ('04', 'F  G00002'),
    ('25', 'FR   L00001'), ('25', 'US   L00002'), ('24', 'DE   L00003'),
    ('12', 'FRFFRP'), ('12', 'FREFRP'), ('12', 'USEUSP'),
    ('27', 'FRP  V00001      V00002'), ('27', 'USP  V00003      V00004');
INSERT INTO FM20 VALUES
    ('04', 'G00001', 'E', 'English'), ('04', 'G00001', 'F', 'Anglais'),
    ('04', 'G00002', 'E', 'French'), ('04', 'G00002', 'F', 'Français'),
    ('25', 'L00001', 'E', 'France'), ('25', 'L00001', 'F', 'France'),
    ('25', 'L00002', 'E', 'United States'), ('25', 'L00002', 'F', 'États-Unis'),
    ('24', 'L00003', 'E', 'Germany'), ('24', 'L00003', 'F', 'Allemagne'),
    ('27', 'V00001', 'E', 'French payroll vocabulary'), ('27', 'V00001', 'F', 'Vocabulaire de paie français'),
    ('27', 'V00002', 'E', 'French payroll'), ('27', 'V00002', 'F', 'Paie française'),
    ('27', 'V00003', 'E', 'US payroll vocabulary'), ('27', 'V00003', 'F', 'Vocabulaire de paie américain'),
    ('27', 'V00004', 'E', 'US payroll'), ('27', 'V00004', 'F', 'Paie américaine');

INSERT INTO MESSAGE_TEXT VALUES
    ('SQL_ERROR', 'E', 'The database refused the statement (%1): %2'),
    ('SQL_ERROR', 'F', 'La base de données a refusé l''ordre (%1) : %2'),
    ('UNKNOWN_POPULATION', 'E', 'User <%2> has no population <%1>'),
    ('UNKNOWN_POPULATION', 'F', 'L''utilisateur <%2> n''a pas de population <%1>');

-- Rule systems (ZD, read by process FRUL0): directory AAA lists the rule systems, AAB gives the
-- model of each rule system per domain (CDRG01 to CDRG10, domain 0 in CDRG10); the other
-- directories hold the codes of each model, the directory's domain telling which model a rule
-- system uses. ZD01 holds the labels of the codes.
INSERT INTO PROCESS VALUES ('FRUL0', 'ZD', 'HRTRUL', 'HRRULBNM');
INSERT INTO DICT_STRUCTURE VALUES ('ZD', 'Rule systems', TIMESTAMP '2024-01-15 08:00:00', 'R', 'CDREGL', 'CDSTCO', '');
INSERT INTO DICT_SECTION VALUES
    ('ZD', '00', 'Rule entry', TIMESTAMP '2024-01-15 08:00:00', 'U', FALSE, 0),
    ('ZD', '01', 'Labels', TIMESTAMP '2024-01-15 08:00:00', 'R', FALSE, 1);
INSERT INTO DICT_ITEM (STRUCTURE, SECTION, NAME, RANK, LABEL, FORMAT, SIZE, IS_KEY, REQUIRED) VALUES
    ('ZD', '00', 'CDREGL', 1, 'Model', 'X', 3, TRUE, FALSE),
    ('ZD', '00', 'CDSTCO', 2, 'Directory', 'X', 3, TRUE, TRUE),
    ('ZD', '00', 'CDCODE', 3, 'Code', 'X', 10, TRUE, TRUE),
    ('ZD', '00', 'TEREGX', 4, 'Status', 'X', 1, FALSE, FALSE),
    ('ZD', '00', 'CDRG01', 5, 'Model of domain 1', 'X', 3, FALSE, FALSE),
    ('ZD', '00', 'CDRG02', 6, 'Model of domain 2', 'X', 3, FALSE, FALSE),
    ('ZD', '00', 'CDRG03', 7, 'Model of domain 3', 'X', 3, FALSE, FALSE),
    ('ZD', '00', 'CDRG04', 8, 'Model of domain 4', 'X', 3, FALSE, FALSE),
    ('ZD', '00', 'CDRG05', 9, 'Model of domain 5', 'X', 3, FALSE, FALSE),
    ('ZD', '00', 'CDRG06', 10, 'Model of domain 6', 'X', 3, FALSE, FALSE),
    ('ZD', '00', 'CDRG07', 11, 'Model of domain 7', 'X', 3, FALSE, FALSE),
    ('ZD', '00', 'CDRG08', 12, 'Model of domain 8', 'X', 3, FALSE, FALSE),
    ('ZD', '00', 'CDRG09', 13, 'Model of domain 9', 'X', 3, FALSE, FALSE),
    ('ZD', '00', 'CDRG10', 14, 'Model of domain 0', 'X', 3, FALSE, FALSE),
    ('ZD', '00', 'DTDVA', 15, 'Valid from', 'Q', 10, FALSE, FALSE),
    ('ZD', '00', 'DTFVA', 16, 'Valid until', 'Q', 10, FALSE, FALSE),
    ('ZD', '00', 'PGPDOS', 17, 'Owner group', 'X', 9, FALSE, FALSE),
    ('ZD', '01', 'CDLANG', 1, 'Language', 'X', 1, FALSE, TRUE),
    ('ZD', '01', 'LIBLON', 2, 'Long label', 'Y', 40, FALSE, FALSE),
    ('ZD', '01', 'LIBABR', 3, 'Short label', 'Y', 15, FALSE, FALSE);
INSERT INTO DICT_DOSSIER_TYPE VALUES
    ('ZD', 'AAA', 'Rule systems', TIMESTAMP '2024-01-15 08:00:00', ' ', 'X', 3),
    ('ZD', 'AAB', 'Models of the rule systems', TIMESTAMP '2024-01-15 08:00:00', ' ', 'X', 3),
    ('ZD', 'CAT', 'Dossier categories', TIMESTAMP '2024-01-15 08:00:00', '1', 'X', 3),
    ('ZD', 'PAY', 'Countries', TIMESTAMP '2024-01-15 08:00:00', '2', 'X', 3);
INSERT INTO DICT_DOSSIER_TYPE_SECTION VALUES ('ZD', 'AAA', '00'), ('ZD', 'AAA', '01'), ('ZD', 'AAB', '00'), ('ZD', 'AAB', '01'),
    ('ZD', 'CAT', '00'), ('ZD', 'CAT', '01'), ('ZD', 'PAY', '00'), ('ZD', 'PAY', '01');
INSERT INTO DICT_LABEL VALUES
    ('SD', 'ZD', 'F', 'Réglementations'), ('ST', 'ZDAAA', 'F', 'Réglementations'),
    ('ST', 'ZDAAB', 'F', 'Modèles des réglementations'), ('ST', 'ZDCAT', 'F', 'Catégories de dossier'),
    ('ST', 'ZDPAY', 'F', 'Pays');
INSERT INTO PROCESS_SECTION (PROCESS, STRUCTURE, SECTION, LAST_UPDATE) VALUES
    ('FRUL0', 'ZD', '00', TIMESTAMP '2024-01-15 08:00:00'), ('FRUL0', 'ZD', '01', TIMESTAMP '2024-01-15 08:00:00');
CREATE TABLE ZD00 (NUDOSS INT PRIMARY KEY, CDREGL VARCHAR(3) DEFAULT '' NOT NULL, CDSTCO VARCHAR(3) NOT NULL,
    CDCODE VARCHAR(10) NOT NULL, TEREGX VARCHAR(1), CDRG01 VARCHAR(3), CDRG02 VARCHAR(3), CDRG03 VARCHAR(3), CDRG04 VARCHAR(3),
    CDRG05 VARCHAR(3), CDRG06 VARCHAR(3), CDRG07 VARCHAR(3), CDRG08 VARCHAR(3), CDRG09 VARCHAR(3), CDRG10 VARCHAR(3),
    DTDVA DATE, DTFVA DATE, PGPDOS VARCHAR(9), UNIQUE (CDREGL, CDSTCO, CDCODE));
CREATE TABLE ZD01 (NUDOSS INT NOT NULL, NULIGN INT NOT NULL, CDLANG VARCHAR(1), LIBLON VARCHAR(40), LIBABR VARCHAR(15),
    PRIMARY KEY (NUDOSS, NULIGN));
INSERT INTO ZD00 (NUDOSS, CDREGL, CDSTCO, CDCODE, TEREGX, CDRG01, CDRG02, DTDVA, DTFVA) VALUES
    (11, '', 'AAA', 'FR1', 'A', NULL, NULL, DATE '2000-01-01', DATE '2999-12-31'),
    (12, '', 'AAA', 'DE1', 'A', NULL, NULL, DATE '2000-01-01', DATE '2999-12-31'),
    (13, '', 'AAB', 'FR1', 'A', 'FRA', 'STD', DATE '2000-01-01', DATE '2999-12-31'),
    (14, '', 'AAB', 'DE1', 'A', 'DEU', 'STD', DATE '2000-01-01', DATE '2999-12-31'),
    (15, 'FRA', 'CAT', 'SAL', 'A', NULL, NULL, DATE '2000-01-01', DATE '2999-12-31'),
    (16, 'FRA', 'CAT', 'INT', 'A', NULL, NULL, DATE '2000-01-01', DATE '2999-12-31'),
    (17, 'DEU', 'CAT', 'SAL', 'A', NULL, NULL, DATE '2000-01-01', DATE '2999-12-31'),
    (18, 'STD', 'PAY', 'FRA', 'A', NULL, NULL, DATE '2000-01-01', DATE '2999-12-31'),
    (19, 'STD', 'PAY', 'DEU', 'A', NULL, NULL, DATE '2000-01-01', DATE '2999-12-31');
INSERT INTO ZD01 VALUES
    (11, 1, 'E', 'French rules', 'France'), (11, 2, 'F', 'Réglementation française', 'France'),
    (12, 1, 'E', 'German rules', 'Germany'), (12, 2, 'F', 'Réglementation allemande', 'Allemagne'),
    (13, 1, 'E', 'French rules', 'France'), (13, 2, 'F', 'Réglementation française', 'France'),
    (14, 1, 'E', 'German rules', 'Germany'), (14, 2, 'F', 'Réglementation allemande', 'Allemagne'),
    (15, 1, 'E', 'Salaried employee', 'Salaried'), (15, 2, 'F', 'Salarié', 'Salarié'),
    (16, 1, 'E', 'Intern', 'Intern'), (16, 2, 'F', 'Stagiaire', 'Stagiaire'),
    (17, 1, 'E', 'Angestellter', 'Angestellter'),
    (18, 1, 'E', 'France', 'France'), (18, 2, 'F', 'France', 'France'),
    (19, 1, 'E', 'Germany', 'Germany'), (19, 2, 'F', 'Allemagne', 'Allemagne');
INSERT INTO DOSSIER_UPDATE SELECT 'ZD', NUDOSS, TIMESTAMP '2024-01-10 09:00:00' FROM ZD00;

-- The dictionary as the label, domain and rule structure providers read it: labels of the data
-- structures (DI11) and dossier types (DI31) in every language, domain of each dossier type
-- (DI30), rule structure of each data structure (DI10).
CREATE VIEW DI11 (CDSTDO, CDLANG, LILONG) AS
    SELECT S.NAME, P.LANGUAGE, S.LABEL FROM DICT_STRUCTURE S, PLATFORM P
    UNION ALL SELECT ID, LANGUAGE, LABEL FROM DICT_LABEL WHERE KIND = 'SD';
CREATE VIEW DI31 (CDSTDO, VACDST, CDLANG, LILONG) AS
    SELECT T.STRUCTURE, T.NAME, P.LANGUAGE, T.LABEL FROM DICT_DOSSIER_TYPE T, PLATFORM P
    UNION ALL SELECT SUBSTR(ID, 1, 2), SUBSTR(ID, 3), LANGUAGE, LABEL FROM DICT_LABEL WHERE KIND = 'ST';
CREATE VIEW DI30 (CDSTDO, VACDST, RGREGL) AS SELECT STRUCTURE, NAME, TRIM(DOMAIN) FROM DICT_DOSSIER_TYPE;
CREATE VIEW DI10 (CDSTDO, CDSTDR) AS SELECT NAME, RULE_STRUCTURE FROM DICT_STRUCTURE WHERE RULE_STRUCTURE <> '';
-- ==== end of populations, extractions, published entities, rule systems ====

-- ==== Job dossiers (ZO) and document dossiers (YQ) (JobRunner) ====
-- Job dossiers (ZO, process FJOB0). A request (a job, a report of phase NPQ, a selection query of
-- phase NPP) has the submission timestamp TISOUM 0001-01-01; its 1S says whether it is submitted
-- (TESOUD) and when (TISOUD), 5Q holds its parameters, 3P its expected outputs, 4T the templates
-- it follows. Submitting a request (TESOUD set to 1) runs it once its commit is applied (trigger
-- ZO_SUBMISSION, JOB_SUBMISSION, JobRunner):
-- its result is a ZO dossier of the same request id with TISOUM set, 2O pointing back at the
-- request (NUDORI), TISOUD the submission, and a 3Q output per activated 3P output, whose file
-- lies on an archive volume of ARCHIVE_VOLUME (URLSTO archive://VOLUME/path). The client reads
-- the file through the link of the query exploitation IDDIAG of the system topology.
INSERT INTO PROCESS VALUES ('FJOB0', 'ZO', 'HRTJOB', 'HRJOBBNM');
INSERT INTO DICT_STRUCTURE VALUES ('ZO', 'Jobs', TIMESTAMP '2024-01-15 08:00:00', 'S', 'REGTEC', 'CDPHAS', '');
INSERT INTO DICT_SECTION VALUES
    ('ZO', '00', 'Job', TIMESTAMP '2024-01-15 08:00:00', 'U', FALSE, 0),
    ('ZO', '1S', 'Submission', TIMESTAMP '2024-01-15 08:00:00', 'U', FALSE, 1),
    ('ZO', '2O', 'Origin request', TIMESTAMP '2024-01-15 08:00:00', 'U', FALSE, 2),
    ('ZO', '3P', 'Expected outputs', TIMESTAMP '2024-01-15 08:00:00', 'R', FALSE, 3),
    ('ZO', '3Q', 'Output files', TIMESTAMP '2024-01-15 08:00:00', 'R', FALSE, 4),
    ('ZO', '4T', 'Templates', TIMESTAMP '2024-01-15 08:00:00', 'R', FALSE, 5),
    ('ZO', '5Q', 'Query parameters', TIMESTAMP '2024-01-15 08:00:00', 'R', FALSE, 6);
INSERT INTO DICT_ITEM (STRUCTURE, SECTION, NAME, RANK, LABEL, FORMAT, SIZE, IS_KEY, REQUIRED) VALUES
    ('ZO', '00', 'IDREQU', 1, 'Request', 'X', 20, TRUE, TRUE),
    ('ZO', '00', 'TISOUM', 2, 'Submitted at', 'H', 19, TRUE, TRUE),
    ('ZO', '00', 'CDPHAS', 3, 'Phase', 'X', 3, FALSE, TRUE),
    ('ZO', '00', 'LISOUM', 4, 'Label', 'Y', 60, FALSE, FALSE),
    ('ZO', '00', 'USERID', 5, 'User', 'X', 25, FALSE, FALSE),
    ('ZO', '00', 'IDLANG', 6, 'User language', 'X', 1, FALSE, FALSE),
    ('ZO', '00', 'ROLMOD', 7, 'Role template', 'X', 20, FALSE, FALSE),
    ('ZO', '00', 'ROLVAL', 8, 'Role parameter', 'X', 64, FALSE, FALSE),
    ('ZO', '00', 'CDELMT', 9, 'Object code', 'X', 20, FALSE, FALSE),
    ('ZO', '00', 'FLGJOB', 10, 'Job', 'X', 1, FALSE, FALSE),
    ('ZO', '00', 'TYTMPL', 11, 'Template type', 'X', 1, FALSE, FALSE),
    ('ZO', '00', 'REGTEC', 12, 'Technical rule system', 'X', 3, FALSE, FALSE),
    ('ZO', '00', 'TEEPUR', 13, 'Purge policy', 'X', 1, FALSE, FALSE),
    ('ZO', '00', 'IDFJOB', 14, 'Job id', 'X', 20, FALSE, FALSE),
    ('ZO', '00', 'IDDIAG', 15, 'Exploitation diagram', 'X', 20, FALSE, FALSE),
    ('ZO', '00', 'TISOUD', 16, 'Request submitted at', 'H', 19, FALSE, FALSE),
    ('ZO', '1S', 'TESOUD', 1, 'Submitted', 'X', 1, FALSE, FALSE),
    ('ZO', '1S', 'TISOUD', 2, 'Submitted at', 'H', 19, FALSE, FALSE),
    ('ZO', '1S', 'USERSB', 3, 'Submitter', 'X', 25, FALSE, FALSE),
    ('ZO', '1S', 'USRLAB', 4, 'Submitter name', 'Y', 60, FALSE, FALSE),
    ('ZO', '1S', 'USRLAN', 5, 'Submitter language', 'X', 1, FALSE, FALSE),
    ('ZO', '1S', 'USRPGP', 6, 'Submitter group', 'X', 9, FALSE, FALSE),
    ('ZO', '1S', 'USREXD', 7, 'Submitter data', 'Y', 100, FALSE, FALSE),
    ('ZO', '1S', 'ROLMSB', 8, 'Submitter role template', 'X', 20, FALSE, FALSE),
    ('ZO', '1S', 'ROLVSB', 9, 'Submitter role parameter', 'X', 64, FALSE, FALSE),
    ('ZO', '2O', 'NUDORI', 1, 'Request dossier', 'I', 9, FALSE, TRUE),
    ('ZO', '3P', 'NUMOUT', 1, 'Output', 'X', 2, FALSE, TRUE),
    ('ZO', '3P', 'CDETAT', 2, 'Report', 'X', 20, FALSE, FALSE),
    ('ZO', '3P', 'RGETAT', 3, 'Report rank', 'X', 2, FALSE, FALSE),
    ('ZO', '3P', 'CDFORS', 4, 'Output format', 'X', 3, FALSE, FALSE),
    ('ZO', '3P', 'TYPOUT', 5, 'Output type', 'X', 3, FALSE, FALSE),
    ('ZO', '3P', 'CDLANU', 6, 'Language', 'X', 1, FALSE, FALSE),
    ('ZO', '3P', 'CDVOCA', 7, 'Vocabulary', 'X', 3, FALSE, FALSE),
    ('ZO', '3P', 'TEACTS', 8, 'Activated', 'X', 1, FALSE, FALSE),
    ('ZO', '3P', 'CDMEPA', 9, 'Layout', 'X', 20, FALSE, FALSE),
    ('ZO', '3P', 'CMPMEP', 10, 'Layout data', 'Y', 60, FALSE, FALSE),
    ('ZO', '3P', 'CMPARC', 11, 'Archive data', 'Y', 60, FALSE, FALSE),
    ('ZO', '3P', 'LIETAT', 12, 'Label', 'Y', 60, FALSE, FALSE),
    ('ZO', '3P', 'PPSCRI', 13, 'Post-production script', 'Y', 60, FALSE, FALSE),
    ('ZO', '3Q', 'NUMOUT', 1, 'Output', 'X', 2, FALSE, TRUE),
    ('ZO', '3Q', 'CDETAT', 2, 'Report', 'X', 20, FALSE, FALSE),
    ('ZO', '3Q', 'RGETAT', 3, 'Report rank', 'X', 2, FALSE, FALSE),
    ('ZO', '3Q', 'CDFORS', 4, 'Output format', 'X', 3, FALSE, FALSE),
    ('ZO', '3Q', 'TYPOUT', 5, 'Output type', 'X', 3, FALSE, FALSE),
    ('ZO', '3Q', 'CDLANU', 6, 'Language', 'X', 1, FALSE, FALSE),
    ('ZO', '3Q', 'CDVOCA', 7, 'Vocabulary', 'X', 3, FALSE, FALSE),
    ('ZO', '3Q', 'LIETAT', 8, 'Label', 'Y', 60, FALSE, FALSE),
    ('ZO', '3Q', 'CMPARC', 9, 'Archive data', 'Y', 60, FALSE, FALSE),
    ('ZO', '3Q', 'IDDIAG', 10, 'Exploitation diagram', 'X', 20, FALSE, FALSE),
    ('ZO', '3Q', 'URLSTO', 11, 'Storage URL', 'V', 254, FALSE, FALSE),
    ('ZO', '3Q', 'CDPHAS', 12, 'Phase', 'X', 3, FALSE, FALSE),
    ('ZO', '3Q', 'CDOBCT', 13, 'Object code', 'X', 20, FALSE, FALSE),
    ('ZO', '3Q', 'USERID', 14, 'User', 'X', 25, FALSE, FALSE),
    ('ZO', '3Q', 'ROLMOD', 15, 'Role template', 'X', 20, FALSE, FALSE),
    ('ZO', '3Q', 'ROLVAL', 16, 'Role parameter', 'X', 64, FALSE, FALSE),
    ('ZO', '4T', 'CDPHAS', 1, 'Template phase', 'X', 3, FALSE, TRUE),
    ('ZO', '4T', 'CDELMT', 2, 'Template', 'X', 20, FALSE, TRUE),
    ('ZO', '4T', 'TIMODI', 3, 'Template changed at', 'H', 19, FALSE, FALSE),
    ('ZO', '4T', 'TERAFR', 4, 'Synchronized', 'X', 1, FALSE, FALSE),
    ('ZO', '4T', 'TEMODI', 5, 'Template changed', 'X', 1, FALSE, FALSE),
    ('ZO', '5Q', 'IDINT', 1, 'Rank', 'I', 4, FALSE, FALSE),
    ('ZO', '5Q', 'NAME', 2, 'Parameter', 'X', 30, FALSE, TRUE),
    ('ZO', '5Q', 'FORMAP', 3, 'Format', 'X', 1, FALSE, FALSE),
    ('ZO', '5Q', 'TYPRES', 4, 'Mandatory', 'X', 1, FALSE, FALSE),
    ('ZO', '5Q', 'TEMMUL', 5, 'Several values', 'X', 1, FALSE, FALSE),
    ('ZO', '5Q', 'VALUE', 6, 'Value', 'V', 254, FALSE, FALSE),
    ('ZO', '5Q', 'VALDEF', 7, 'Default value', 'V', 254, FALSE, FALSE),
    ('ZO', '5Q', 'DESTEX', 8, 'Description', 'Y', 60, FALSE, FALSE);
INSERT INTO DICT_DOSSIER_TYPE VALUES
    ('ZO', 'NPQ', 'Report', TIMESTAMP '2024-01-15 08:00:00', ' ', 'X', 20),
    ('ZO', 'NPP', 'Selection query', TIMESTAMP '2024-01-15 08:00:00', ' ', 'X', 20);
INSERT INTO DICT_DOSSIER_TYPE_SECTION SELECT 'ZO', 'NPQ', NAME FROM DICT_SECTION WHERE STRUCTURE = 'ZO';
INSERT INTO DICT_DOSSIER_TYPE_SECTION VALUES ('ZO', 'NPP', '00'), ('ZO', 'NPP', '1S'), ('ZO', 'NPP', '5Q');
INSERT INTO DICT_LABEL VALUES ('SD', 'ZO', 'F', 'Travaux'), ('ST', 'ZONPQ', 'F', 'Rapport'),
    ('ST', 'ZONPP', 'F', 'Requête de sélection');
INSERT INTO PROCESS_SECTION (PROCESS, STRUCTURE, SECTION, LAST_UPDATE)
    SELECT 'FJOB0', 'ZO', NAME, TIMESTAMP '2024-01-15 08:00:00' FROM DICT_SECTION WHERE STRUCTURE = 'ZO';
CREATE TABLE ZO00 (NUDOSS INT PRIMARY KEY, IDREQU VARCHAR(20) NOT NULL, TISOUM TIMESTAMP NOT NULL, CDPHAS VARCHAR(3),
    LISOUM VARCHAR(60), USERID VARCHAR(25), IDLANG VARCHAR(1), ROLMOD VARCHAR(20), ROLVAL VARCHAR(64), CDELMT VARCHAR(20),
    FLGJOB VARCHAR(1), TYTMPL VARCHAR(1), REGTEC VARCHAR(3), TEEPUR VARCHAR(1), IDFJOB VARCHAR(20), IDDIAG VARCHAR(20),
    TISOUD TIMESTAMP, UNIQUE (IDREQU, TISOUM));
CREATE TABLE ZO1S (NUDOSS INT NOT NULL, NULIGN INT NOT NULL, TESOUD VARCHAR(1), TISOUD TIMESTAMP, USERSB VARCHAR(25),
    USRLAB VARCHAR(60), USRLAN VARCHAR(1), USRPGP VARCHAR(9), USREXD VARCHAR(100), ROLMSB VARCHAR(20), ROLVSB VARCHAR(64),
    PRIMARY KEY (NUDOSS, NULIGN));
CREATE TABLE ZO2O (NUDOSS INT NOT NULL, NULIGN INT NOT NULL, NUDORI INT, PRIMARY KEY (NUDOSS, NULIGN));
CREATE TABLE ZO3P (NUDOSS INT NOT NULL, NULIGN INT NOT NULL, NUMOUT VARCHAR(2), CDETAT VARCHAR(20), RGETAT VARCHAR(2),
    CDFORS VARCHAR(3), TYPOUT VARCHAR(3), CDLANU VARCHAR(1), CDVOCA VARCHAR(3), TEACTS VARCHAR(1), CDMEPA VARCHAR(20),
    CMPMEP VARCHAR(60), CMPARC VARCHAR(60), LIETAT VARCHAR(60), PPSCRI VARCHAR(60), PRIMARY KEY (NUDOSS, NULIGN));
CREATE TABLE ZO3Q (NUDOSS INT NOT NULL, NULIGN INT NOT NULL, NUMOUT VARCHAR(2), CDETAT VARCHAR(20), RGETAT VARCHAR(2),
    CDFORS VARCHAR(3), TYPOUT VARCHAR(3), CDLANU VARCHAR(1), CDVOCA VARCHAR(3), LIETAT VARCHAR(60), CMPARC VARCHAR(60),
    IDDIAG VARCHAR(20), URLSTO VARCHAR(254), CDPHAS VARCHAR(3), CDOBCT VARCHAR(20), USERID VARCHAR(25), ROLMOD VARCHAR(20),
    ROLVAL VARCHAR(64), PRIMARY KEY (NUDOSS, NULIGN));
CREATE TABLE ZO4T (NUDOSS INT NOT NULL, NULIGN INT NOT NULL, CDPHAS VARCHAR(3), CDELMT VARCHAR(20), TIMODI TIMESTAMP,
    TERAFR VARCHAR(1), TEMODI VARCHAR(1), PRIMARY KEY (NUDOSS, NULIGN));
CREATE TABLE ZO5Q (NUDOSS INT NOT NULL, NULIGN INT NOT NULL, IDINT INT, NAME VARCHAR(30), FORMAP VARCHAR(1),
    TYPRES VARCHAR(1), TEMMUL VARCHAR(1), "VALUE" VARCHAR(254), VALDEF VARCHAR(254), DESTEX VARCHAR(60),
    PRIMARY KEY (NUDOSS, NULIGN));
-- Two reports of John Doe (one exploited through the local archive link, one over FTP) and a
-- selection query.
INSERT INTO ZO00 VALUES
    (31, 'PAYROLL-LIST', TIMESTAMP '0001-01-01 00:00:00', 'NPQ', 'Payroll listing', 'JDOE', 'E', 'HRMANAGER', 'FRA',
        'PAYLST', '1', 'A', 'FR1', 'M', 'PAYLST01', 'EXAMPLE', NULL),
    (32, 'HEADCOUNT', TIMESTAMP '0001-01-01 00:00:00', 'NPQ', 'Headcount by city', 'JDOE', 'E', 'HRMANAGER', 'FRA',
        'HEADCNT', '1', 'A', 'FR1', 'A', 'HEADCNT01', 'ARCHFTP', NULL),
    (33, 'WELL-PAID', TIMESTAMP '0001-01-01 00:00:00', 'NPP', 'Employees above a salary', 'JDOE', 'E', 'HRMANAGER', 'FRA',
        'SALMIN', '0', 'A', 'FR1', 'M', NULL, NULL, NULL);
INSERT INTO ZO1S (NUDOSS, NULIGN, TESOUD, USERSB, USRLAB, USRLAN) VALUES
    (31, 0, '0', 'JDOE', 'John Doe', 'E'), (32, 0, '0', 'JDOE', 'John Doe', 'E'), (33, 0, '0', 'JDOE', 'John Doe', 'E');
INSERT INTO ZO5Q VALUES
    (31, 1, 1, 'RULE_SYSTEM', 'A', '1', '0', 'FR1;', 'FR1;', 'Rule system'),
    (31, 2, 2, 'MIN_SALARY', 'N', '0', '0', '40000;', '0;', 'Lowest yearly salary'),
    (32, 1, 1, 'CITIES', 'A', '0', '1', 'Paris;Berlin;', '', 'Cities'),
    (33, 1, 1, 'MIN_SALARY', 'N', '1', '0', '50000;', '30000;', 'Lowest yearly salary');
INSERT INTO ZO3P (NUDOSS, NULIGN, NUMOUT, CDETAT, RGETAT, CDFORS, TYPOUT, CDLANU, CDVOCA, TEACTS, LIETAT) VALUES
    (31, 1, '01', 'PAYLST', '01', 'TXT', 'CSV', 'E', 'FRP', '1', 'Payroll listing (CSV)'),
    (31, 2, '02', 'PAYLST', '01', 'XML', 'HTM', 'E', 'FRP', '1', 'Payroll listing (HTML)'),
    (31, 3, '03', 'PAYLST', '01', 'XML', 'FO', 'E', 'FRP', '0', 'Payroll listing (PDF)'),
    (32, 1, '01', 'HEADCNT', '01', 'TXT', 'CSV', 'E', 'FRP', '1', 'Headcount (CSV)'),
    (32, 2, '02', 'HEADCNT', '02', 'TXT', 'SLK', 'F', 'FRP', '1', 'Effectifs (SYLK)');
INSERT INTO ZO4T VALUES (31, 1, 'NPQ', 'PAYLST', TIMESTAMP '2024-01-12 10:00:00', '1', '0');
INSERT INTO DOSSIER_UPDATE SELECT 'ZO', NUDOSS, TIMESTAMP '2024-01-12 10:00:00' FROM ZO00;
-- Archive volumes the jobs write their output files to: a directory relative to the one the
-- server starts in. The FCTSTO function of the system topology names the volume; its query
-- exploitations reach the directory locally or over FTP.
CREATE TABLE ARCHIVE_VOLUME (NAME VARCHAR(20) PRIMARY KEY, DIRECTORY VARCHAR(254) NOT NULL);
INSERT INTO ARCHIVE_VOLUME VALUES ('ARCHIVE', 'target/archive');
-- The requests submitted by a commit under way, whose jobs run once the whole commit is applied.
CREATE TABLE JOB_SUBMISSION (NUDOSS INT PRIMARY KEY, SUBMITTED TIMESTAMP NOT NULL);
CREATE TRIGGER ZO_SUBMISSION BEFORE UPDATE ON ZO1S FOR EACH ROW CALL 'com.quatetro.stubs.appserver.JobRunner';

-- Document dossiers (YQ, process FDMS0): identification (00, key ORIGIN and IDFREE), titles and
-- summary file (01, BLOB item BLOBRS), status (09), contexts (0C), keywords (0K), localizations
-- (0L), dates (0X), attachments (1A, BLOB item BLOBAT), recipients (2R). The client reads 0Y, 1C,
-- 1L and 2C too but has no wrapper for them: here they hold one free text each.
INSERT INTO PROCESS VALUES ('FDMS0', 'YQ', 'HRTDMS', 'HRDMSBNM');
INSERT INTO DICT_STRUCTURE VALUES ('YQ', 'Documents', TIMESTAMP '2024-01-15 08:00:00', 'N', '', '', '');
INSERT INTO DICT_SECTION VALUES
    ('YQ', '00', 'Document', TIMESTAMP '2024-01-15 08:00:00', 'U', FALSE, 0),
    ('YQ', '01', 'Titles', TIMESTAMP '2024-01-15 08:00:00', 'U', FALSE, 1),
    ('YQ', '09', 'Status', TIMESTAMP '2024-01-15 08:00:00', 'U', FALSE, 2),
    ('YQ', '0C', 'Contexts', TIMESTAMP '2024-01-15 08:00:00', 'R', FALSE, 3),
    ('YQ', '0K', 'Keywords', TIMESTAMP '2024-01-15 08:00:00', 'R', FALSE, 4),
    ('YQ', '0L', 'Localizations', TIMESTAMP '2024-01-15 08:00:00', 'R', FALSE, 5),
    ('YQ', '0X', 'Dates', TIMESTAMP '2024-01-15 08:00:00', 'U', FALSE, 6),
    ('YQ', '0Y', 'Free text 0Y', TIMESTAMP '2024-01-15 08:00:00', 'R', FALSE, 7),
    ('YQ', '1A', 'Attachments', TIMESTAMP '2024-01-15 08:00:00', 'R', FALSE, 8),
    ('YQ', '1C', 'Free text 1C', TIMESTAMP '2024-01-15 08:00:00', 'R', FALSE, 9),
    ('YQ', '1L', 'Free text 1L', TIMESTAMP '2024-01-15 08:00:00', 'R', FALSE, 10),
    ('YQ', '2C', 'Free text 2C', TIMESTAMP '2024-01-15 08:00:00', 'R', FALSE, 11),
    ('YQ', '2R', 'Recipients', TIMESTAMP '2024-01-15 08:00:00', 'R', FALSE, 12);
INSERT INTO DICT_ITEM (STRUCTURE, SECTION, NAME, RANK, LABEL, FORMAT, SIZE, ROLE, IS_KEY, REQUIRED) VALUES
    ('YQ', '00', 'ORIGIN', 1, 'Origin', 'X', 10, ' ', TRUE, TRUE),
    ('YQ', '00', 'IDFREE', 2, 'Document id', 'X', 30, ' ', TRUE, TRUE),
    ('YQ', '00', 'CODLAN', 3, 'Language', 'X', 1, ' ', FALSE, FALSE),
    ('YQ', '00', 'TYPE00', 4, 'Type', 'X', 10, ' ', FALSE, FALSE),
    ('YQ', '00', 'TYDMSD', 5, 'Nature', 'X', 10, ' ', FALSE, FALSE),
    ('YQ', '00', 'IDDOMA', 6, 'Domain', 'X', 10, ' ', FALSE, FALSE),
    ('YQ', '00', 'IDCATE', 7, 'Category', 'X', 10, ' ', FALSE, FALSE),
    ('YQ', '00', 'IDSCAT', 8, 'Sub-category', 'X', 10, ' ', FALSE, FALSE),
    ('YQ', '00', 'UTCREA', 9, 'Created by', 'X', 25, ' ', FALSE, FALSE),
    ('YQ', '00', 'UTRLMD', 10, 'Role template', 'X', 20, ' ', FALSE, FALSE),
    ('YQ', '00', 'UTRLVA', 11, 'Role parameter', 'X', 64, ' ', FALSE, FALSE),
    ('YQ', '00', 'BGPERI', 12, 'Period start', 'Q', 10, ' ', FALSE, FALSE),
    ('YQ', '00', 'ENPERI', 13, 'Period end', 'Q', 10, ' ', FALSE, FALSE),
    ('YQ', '00', 'PERPAI', 14, 'Payroll period', 'Q', 10, ' ', FALSE, FALSE),
    ('YQ', '01', 'LBSH00', 1, 'Short title', 'Y', 60, ' ', FALSE, FALSE),
    ('YQ', '01', 'LBLG00', 2, 'Long title', 'Y', 240, ' ', FALSE, FALSE),
    ('YQ', '01', 'TXRESU', 3, 'Summary', 'V', 1000, ' ', FALSE, FALSE),
    ('YQ', '01', 'BLOBRS', 4, 'Summary file', 'X', 1, 'Z', FALSE, FALSE),
    ('YQ', '09', 'STDMSD', 1, 'Status', 'X', 2, ' ', FALSE, FALSE),
    ('YQ', '0C', 'NBORDR', 1, 'Order', 'I', 4, ' ', FALSE, FALSE),
    ('YQ', '0C', 'PACX00', 2, 'Context', 'X', 30, ' ', FALSE, TRUE),
    ('YQ', '0K', 'NBORDR', 1, 'Order', 'I', 4, ' ', FALSE, FALSE),
    ('YQ', '0K', 'IDKW00', 2, 'Keyword', 'X', 20, ' ', FALSE, FALSE),
    ('YQ', '0K', 'VAKW00', 3, 'Value', 'Y', 100, ' ', FALSE, TRUE),
    ('YQ', '0L', 'LOCVAL', 1, 'Localization', 'X', 10, ' ', FALSE, TRUE),
    ('YQ', '0X', 'DTCREA', 1, 'Created on', 'Q', 10, ' ', FALSE, FALSE),
    ('YQ', '0X', 'DTEVAL', 2, 'Valid from', 'Q', 10, ' ', FALSE, FALSE),
    ('YQ', '0X', 'DTARCH', 3, 'Archived on', 'Q', 10, ' ', FALSE, FALSE),
    ('YQ', '0X', 'BGPUBL', 4, 'Published from', 'Q', 10, ' ', FALSE, FALSE),
    ('YQ', '0X', 'ENPUBL', 5, 'Published until', 'Q', 10, ' ', FALSE, FALSE),
    ('YQ', '0Y', 'TEXT0Y', 1, 'Text', 'Y', 100, ' ', FALSE, FALSE),
    ('YQ', '1A', 'NBORDR', 1, 'Order', 'I', 4, ' ', FALSE, FALSE),
    ('YQ', '1A', 'LBDS00', 2, 'Description', 'Y', 100, ' ', FALSE, FALSE),
    ('YQ', '1A', 'BLOBAT', 3, 'File', 'X', 1, 'Z', FALSE, FALSE),
    ('YQ', '1C', 'TEXT1C', 1, 'Text', 'Y', 100, ' ', FALSE, FALSE),
    ('YQ', '1L', 'TEXT1L', 1, 'Text', 'Y', 100, ' ', FALSE, FALSE),
    ('YQ', '2C', 'TEXT2C', 1, 'Text', 'Y', 100, ' ', FALSE, FALSE),
    ('YQ', '2R', 'LVRECI', 1, 'Level', 'X', 2, ' ', FALSE, FALSE),
    ('YQ', '2R', 'CGACTR', 2, 'Actor category', 'X', 10, ' ', FALSE, FALSE),
    ('YQ', '2R', 'ROLMOD', 3, 'Role template', 'X', 20, ' ', FALSE, FALSE),
    ('YQ', '2R', 'ROLVAL', 4, 'Role parameter', 'X', 64, ' ', FALSE, FALSE);
INSERT INTO DICT_LABEL VALUES ('SD', 'YQ', 'F', 'Documents'), ('IN', 'YQ1A', 'F', 'Pièces jointes');
INSERT INTO PROCESS_SECTION (PROCESS, STRUCTURE, SECTION, LAST_UPDATE)
    SELECT 'FDMS0', 'YQ', NAME, TIMESTAMP '2024-01-15 08:00:00' FROM DICT_SECTION WHERE STRUCTURE = 'YQ';
CREATE TABLE YQ00 (NUDOSS INT PRIMARY KEY, ORIGIN VARCHAR(10) NOT NULL, IDFREE VARCHAR(30) NOT NULL, CODLAN VARCHAR(1),
    TYPE00 VARCHAR(10), TYDMSD VARCHAR(10), IDDOMA VARCHAR(10), IDCATE VARCHAR(10), IDSCAT VARCHAR(10), UTCREA VARCHAR(25),
    UTRLMD VARCHAR(20), UTRLVA VARCHAR(64), BGPERI DATE, ENPERI DATE, PERPAI DATE, UNIQUE (ORIGIN, IDFREE));
CREATE TABLE YQ01 (NUDOSS INT NOT NULL, NULIGN INT NOT NULL, LBSH00 VARCHAR(60), LBLG00 VARCHAR(240), TXRESU VARCHAR(1000),
    BLOBRS VARCHAR(1), PRIMARY KEY (NUDOSS, NULIGN));
CREATE TABLE YQ09 (NUDOSS INT NOT NULL, NULIGN INT NOT NULL, STDMSD VARCHAR(2), PRIMARY KEY (NUDOSS, NULIGN));
CREATE TABLE YQ0C (NUDOSS INT NOT NULL, NULIGN INT NOT NULL, NBORDR INT, PACX00 VARCHAR(30), PRIMARY KEY (NUDOSS, NULIGN));
CREATE TABLE YQ0K (NUDOSS INT NOT NULL, NULIGN INT NOT NULL, NBORDR INT, IDKW00 VARCHAR(20), VAKW00 VARCHAR(100),
    PRIMARY KEY (NUDOSS, NULIGN));
CREATE TABLE YQ0L (NUDOSS INT NOT NULL, NULIGN INT NOT NULL, LOCVAL VARCHAR(10), PRIMARY KEY (NUDOSS, NULIGN));
CREATE TABLE YQ0X (NUDOSS INT NOT NULL, NULIGN INT NOT NULL, DTCREA DATE, DTEVAL DATE, DTARCH DATE, BGPUBL DATE,
    ENPUBL DATE, PRIMARY KEY (NUDOSS, NULIGN));
CREATE TABLE YQ0Y (NUDOSS INT NOT NULL, NULIGN INT NOT NULL, TEXT0Y VARCHAR(100), PRIMARY KEY (NUDOSS, NULIGN));
CREATE TABLE YQ1A (NUDOSS INT NOT NULL, NULIGN INT NOT NULL, NBORDR INT, LBDS00 VARCHAR(100), BLOBAT VARCHAR(1),
    PRIMARY KEY (NUDOSS, NULIGN));
CREATE TABLE YQ1C (NUDOSS INT NOT NULL, NULIGN INT NOT NULL, TEXT1C VARCHAR(100), PRIMARY KEY (NUDOSS, NULIGN));
CREATE TABLE YQ1L (NUDOSS INT NOT NULL, NULIGN INT NOT NULL, TEXT1L VARCHAR(100), PRIMARY KEY (NUDOSS, NULIGN));
CREATE TABLE YQ2C (NUDOSS INT NOT NULL, NULIGN INT NOT NULL, TEXT2C VARCHAR(100), PRIMARY KEY (NUDOSS, NULIGN));
CREATE TABLE YQ2R (NUDOSS INT NOT NULL, NULIGN INT NOT NULL, LVRECI VARCHAR(2), CGACTR VARCHAR(10), ROLMOD VARCHAR(20),
    ROLVAL VARCHAR(64), PRIMARY KEY (NUDOSS, NULIGN));
-- John Doe's employment contract, with its signed copy and an amendment attached.
INSERT INTO YQ00 (NUDOSS, ORIGIN, IDFREE, CODLAN, TYPE00, TYDMSD, IDDOMA, IDCATE, UTCREA, UTRLMD, UTRLVA) VALUES
    (41, 'HR', 'CONTRACT-E0001', 'E', 'CONTRACT', 'EMPLOYEE', 'HR', 'CONTRACTS', 'JDOE', 'HRMANAGER', 'FRA');
INSERT INTO YQ01 VALUES (41, 0, 'Employment contract', 'Employment contract of John Doe', 'Permanent contract from 2020-01-01.', NULL);
INSERT INTO YQ09 VALUES (41, 0, 'VA');
INSERT INTO YQ0K VALUES (41, 1, 1, 'EMPLOYEE', 'E0001'), (41, 2, 2, 'YEAR', '2020');
INSERT INTO YQ0X (NUDOSS, NULIGN, DTCREA, DTEVAL) VALUES (41, 0, DATE '2020-01-02', DATE '2020-01-01');
INSERT INTO YQ1A VALUES (41, 1, 1, 'Signed contract', 'X'), (41, 2, 2, 'Amendment of 2023', 'X');
INSERT INTO BLOB_CONTENT VALUES
    (41, 'YQ', '1A', 'BLOBAT', 1, 'BL', 'contract-signed.txt', '', TIMESTAMP '2024-01-10 09:00:00',
        CAST('Contract of John Doe, signed by both parties on 2020-01-02.' AS VARBINARY)),
    (41, 'YQ', '1A', 'BLOBAT', 2, 'BL', 'amendment-2023.txt', '', TIMESTAMP '2024-01-10 09:00:00',
        CAST('Amendment: yearly salary raised to 45500.50 EUR from 2023-01-01.' AS VARBINARY));
INSERT INTO DOSSIER_UPDATE VALUES ('YQ', 41, TIMESTAMP '2024-01-10 09:00:00');
-- ==== end of job dossiers and document dossiers ====
