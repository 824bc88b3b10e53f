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
-- Fixes of each program (executable) that *FIXMON lists.
CREATE TABLE PROGRAM_FIX (
    PROGRAM VARCHAR(8) NOT NULL,
    NAME VARCHAR(8) NOT NULL,
    PRESENT BOOLEAN NOT NULL,
    PRIMARY KEY (PROGRAM, NAME)
);
INSERT INTO PROGRAM_FIX VALUES ('HREMPBNM', 'MODHRCT', TRUE);
INSERT INTO MESSAGE_TEXT VALUES
    ('UNKNOWN_LANGUAGE', 'E', 'Language <%1> is not installed'),
    ('UNKNOWN_LANGUAGE', 'F', 'La langue <%1> n''est pas installée');
-- ==== end of fixes and user attributes ====
