UPDATE M03_CONTENTS SET rank = 4 WHERE _category = '3' AND _id = '1';
INSERT INTO M03_CONTENTS VALUES ('2', '2', '討伐B', 'Trial B', 3, 2);
INSERT INTO M04_ZODIACMESSAGE VALUES (1000, '光があふれている。', 'The light overflows.');
