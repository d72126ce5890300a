CREATE TABLE IF NOT EXISTS example (name string, idx string, tags array<string>)
ROW FORMAT DELIMITED FIELDS TERMINATED BY '|' COLLECTION ITEMS TERMINATED BY ',';
LOAD DATA LOCAL INPATH 'hive/example.txt' OVERWRITE INTO TABLE example;
SELECT explodeex(name, tags) FROM example;
SELECT index_split(idx, name) FROM example;
SELECT iomatch(name) FROM example;
