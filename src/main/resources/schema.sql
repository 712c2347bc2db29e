-- The local store log.db: applied by SQLiteConnection when the database file is new.
-- Statements end with a semicolon at the end of a line.

-- == Status and error log (LoggerSQLite), file parts (LoggerFileManage) ==

-- == Reference tables and their rows (RDBTITLE, RDBMOI, MST_INCOME) ==

-- == Returns sent (SWC_REFDOCNO) ==

-- == Withholding-tax certificates: work tables, signers, funds (PND50BisService) ==
