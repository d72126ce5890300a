CREATE TEMPORARY FUNCTION explodeex AS 'com.gw.hive.udf.udtf.ExplodeEx';
CREATE TEMPORARY FUNCTION index_split AS 'com.gw.hive.udf.udtf.IndexUDTF';
CREATE TEMPORARY FUNCTION iomatch AS 'com.gw.hive.udf.udaf.IOMatcher';
