CREATE TABLE animal (id INTEGER PRIMARY KEY, image TEXT, audio TEXT, name TEXT);
INSERT INTO animal VALUES (1, 'cat.png', 'cat.wav', 'Cat');
INSERT INTO animal VALUES (2, 'dog.png', 'dog.wav', 'Dog');
INSERT INTO animal VALUES (3, 'cow.png', 'cow.wav', 'Cow');
INSERT INTO animal VALUES (4, 'duck.png', 'duck.wav', 'Duck');
