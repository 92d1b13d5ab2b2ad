INSERT IGNORE INTO process (id, title) VALUES (1, 'Cutting'), (5, 'Finishing');
INSERT IGNORE INTO location (id, title) VALUES (1, 'Main Site');
INSERT IGNORE INTO cut_piece_type (id, title) VALUES (1, 'Front'), (2, 'Back'), (3, 'Sleeve'), (4, 'Collar');
