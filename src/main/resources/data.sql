-- the first user: admin / admin123 (password kept as MD5Utils.encrypt makes it)
INSERT IGNORE INTO sys_user (id, username, password, name, isValid) VALUES ('1', 'admin', 'cad33037350de51275e74b265fffa719', 'Administrator', 'Y');
