CREATE TABLE har_repo (
    repo_id INT PRIMARY KEY,
    publish_flag TINYINT
);

CREATE TABLE har_record (
    record_id INT PRIMARY KEY,
    repo_id INT,
    publish_flag TINYINT
);

CREATE TABLE har_record_metadata_dc (
    record_id INT,
    dc_contributor TEXT,
    dc_coverage TEXT,
    dc_creator TEXT,
    dc_date TEXT,
    dc_description TEXT,
    dc_format TEXT,
    dc_identifier TEXT,
    dc_language TEXT,
    dc_publisher TEXT,
    dc_relation TEXT,
    dc_rights TEXT,
    dc_source TEXT,
    dc_subject TEXT,
    dc_title TEXT,
    dc_type TEXT,
    row_added DATETIME,
    row_udpated DATETIME
);
