package com.dorlaria.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 占位表：执行与实体无关的原始 SQL 时借用它的 DAO 取得数据库连接。
 */
@DatabaseTable(tableName = "DUMMY_TABLE")
public class DummyTable {
    @DatabaseField(generatedId = true, columnName = "ID")
    public long id;

    /**
     * OrmLite builds entities through this no-argument constructor.
     */
    public DummyTable() {
    }
}
