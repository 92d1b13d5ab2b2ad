CREATE TABLE IF NOT EXISTS process (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    title VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS location (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    title VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS cut_piece_type (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    title VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS job_card (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    status VARCHAR(32),
    inventory_status VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS job_card_item (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    job_card_id BIGINT NOT NULL,
    item_id BIGINT,
    sku VARCHAR(255),
    expected_production_quantity DECIMAL(12, 2),
    total_production DECIMAL(12, 2)
);

CREATE TABLE IF NOT EXISTS cut_piece (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    job_card_item_id BIGINT NOT NULL,
    type VARCHAR(255),
    quantity DECIMAL(12, 2)
);

CREATE TABLE IF NOT EXISTS inventory_account (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    title VARCHAR(255),
    active BOOLEAN,
    created_by VARCHAR(255),
    created_at DATETIME,
    location_site_id BIGINT,
    parent_entity_type VARCHAR(64),
    parent_entity_id BIGINT,
    is_packaging BOOLEAN
);

CREATE TABLE IF NOT EXISTS master_bundle (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    barcode VARCHAR(64),
    job_card_id BIGINT,
    is_received BOOLEAN,
    created_at DATETIME,
    created_by VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS bundle (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    item_id BIGINT,
    sku VARCHAR(255),
    job_card_id BIGINT,
    wrap_quantity DECIMAL(12, 2),
    type VARCHAR(255),
    barcode VARCHAR(64),
    master_bundle_id BIGINT,
    created_at DATETIME,
    created_by VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS inventory_transaction (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    generated_by VARCHAR(255),
    transaction_date_time DATETIME,
    notes VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS inventory_transaction_leg (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    transaction_id BIGINT NOT NULL,
    type VARCHAR(8),
    quantity DECIMAL(12, 2),
    balance DECIMAL(12, 2),
    account_id INT,
    item_id BIGINT,
    sku VARCHAR(255),
    parent_document_type VARCHAR(64),
    parent_document_id BIGINT,
    parent_document_piece_type VARCHAR(255),
    transaction_leg_date_time DATETIME,
    INDEX leg_account (account_id, item_id),
    INDEX leg_parent (parent_document_type, parent_document_id)
);

CREATE TABLE IF NOT EXISTS stitching_offline_item (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    item_id BIGINT,
    sku VARCHAR(255),
    barcode VARCHAR(64),
    job_card_id BIGINT,
    is_qa BOOLEAN,
    qa_status VARCHAR(32),
    created_at DATETIME,
    created_by VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS finished_item (
    id BIGINT PRIMARY KEY AUTO_INCREMENT,
    item_id BIGINT,
    sku VARCHAR(255),
    barcode VARCHAR(64),
    job_card_id BIGINT,
    stitched_item_id BIGINT,
    is_qa BOOLEAN,
    is_segregated BOOLEAN,
    qa_status VARCHAR(32),
    created_at DATETIME,
    created_by VARCHAR(255)
);
