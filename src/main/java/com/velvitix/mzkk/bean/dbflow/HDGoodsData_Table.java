/*
 * Maps HDGoodsData objects to and from a SQLite table of the same name through DBFlow's
 * ModelAdapter. The table has just two columns: an autoincrementing integer id as primary key and
 * a text goodsId. Inserts bind goodsId alone, and full writes add id in front, following the slot
 * order of the SQL strings at the bottom. loadFromCursor reads rows back. After an insert,
 * updateAutoIncrement stores the key SQLite assigned, and update, delete and exists all match on
 * id.
 */
package com.velvitix.mzkk.bean.dbflow;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class HDGoodsData_Table extends ModelAdapter<HDGoodsData> {
  /**
   * Primary Key
   */
  public static final Property<Integer> id = new Property<>(HDGoodsData.class, "id");

  public static final Property<String> goodsId = new Property<>(HDGoodsData.class, "goodsId");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,goodsId};

  public HDGoodsData_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<HDGoodsData> getModelClass() {
    return HDGoodsData.class;
  }

  @Override
  public final HDGoodsData newInstance() {
    return new HDGoodsData();
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded backtick-quotes a bare name, so "id" and "`id`" reach the same case; anything
    // else throws.
    switch (QueryBuilder.quoteIfNeeded(name)) {
      case "`id`": {
        return id;
      }
      case "`goodsId`": {
        return goodsId;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(HDGoodsData model, Number id) {
    // Narrows the generated key to int, keeping only its low 32 bits if it exceeds
    // Integer.MAX_VALUE.
    model.setId(id.intValue());
  }

  @Override
  public final Number getAutoIncrementingId(HDGoodsData model) {
    return model.getId();
  }

  @Override
  public final ModelSaver<HDGoodsData> createSingleModelSaver() {
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, HDGoodsData model) {
    // Only goodsId is put, so an insert from these values lets SQLite choose id.
    values.put("`goodsId`", model.getGoodsId());
  }

  @Override
  public final void bindToContentValues(ContentValues values, HDGoodsData model) {
    values.put("`id`", model.getId());
    bindToInsertValues(values,model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, HDGoodsData model,
      int start) {
    // start shifts the single slot: start 0 binds slot 1 of the insert query, and start 1 binds
    // slot 2 of the compiled query, after id.
    statement.bindStringOrNull(1 + start, model.getGoodsId());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, HDGoodsData model) {
    statement.bindLong(1, model.getId());
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, HDGoodsData model) {
    // Slot 1 sets id and slot 2 sets goodsId; slot 3 repeats id for the WHERE clause.
    statement.bindLong(1, model.getId());
    statement.bindStringOrNull(2, model.getGoodsId());
    statement.bindLong(3, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, HDGoodsData model) {
    statement.bindLong(1, model.getId());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, HDGoodsData model) {
    // A missing or NULL column reads as 0 for id and null for goodsId.
    model.setId(cursor.getIntOrDefault("id"));
    model.setGoodsId(cursor.getStringOrDefault("goodsId"));
  }

  @Override
  public final boolean exists(HDGoodsData model, DatabaseWrapper wrapper) {
    // An id of 0 or below returns false without a query, since AUTOINCREMENT keys start at 1.
    return model.getId() > 0 && SQLite.selectCountOf()
    .from(HDGoodsData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(HDGoodsData model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `HDGoodsData`(`id`,`goodsId`) VALUES (?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS leaves an existing table untouched when creation runs again.
    return "CREATE TABLE IF NOT EXISTS `HDGoodsData`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `goodsId` TEXT)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `HDGoodsData` WHERE `id`=?";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `HDGoodsData`(`goodsId`) VALUES (?)";
  }

  @Override
  public final String getTableName() {
    return "`HDGoodsData`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `HDGoodsData` SET `id`=?,`goodsId`=? WHERE `id`=?";
  }
}
