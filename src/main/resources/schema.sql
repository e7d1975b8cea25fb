CREATE TABLE IF NOT EXISTS remote_ecg_user_patient (
    id                 BIGINT AUTO_INCREMENT PRIMARY KEY,
    patient_id         BIGINT      NOT NULL,
    app_code           VARCHAR(64),
    remote_ecg_user_id VARCHAR(64),
    status             INT         NOT NULL DEFAULT 1,
    create_time        DATETIME    NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time        DATETIME    NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS remote_ecg_user_order (
    id                 BIGINT AUTO_INCREMENT PRIMARY KEY,
    remote_ecg_user_id VARCHAR(64),
    order_status       INT         NOT NULL DEFAULT 1,
    report_no          VARCHAR(64),
    analyze_time       BIGINT,
    ecg_img            VARCHAR(512),
    doctor_no          VARCHAR(64),
    heart_rate         TEXT,
    hrv                TEXT,
    `index`            TEXT,
    report             TEXT,
    status             INT         NOT NULL DEFAULT 1,
    create_time        DATETIME    NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time        DATETIME    NOT NULL DEFAULT CURRENT_TIMESTAMP
);
