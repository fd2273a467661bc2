/*
 * Maps FavorVideoData objects to and from a SQLite table of the same name through DBFlow's
 * ModelAdapter. The columns are an autoincrementing integer id as primary key, an integer favor, a
 * text goodsId, a long time, and a boolean isPraise stored as an integer. The bind methods fill
 * ContentValues or numbered statement slots in the column order of the SQL strings at the bottom,
 * and loadFromCursor reads rows back. Inserts leave id out so SQLite assigns it, and
 * updateAutoIncrement copies the new key onto the model. Update, delete and exists all match on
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

public final class FavorVideoData_Table extends ModelAdapter<FavorVideoData> {
  /**
   * Primary Key
   */
  public static final Property<Integer> id = new Property<>(FavorVideoData.class, "id");

  public static final Property<Integer> favor = new Property<>(FavorVideoData.class, "favor");

  public static final Property<String> goodsId = new Property<>(FavorVideoData.class, "goodsId");

  public static final Property<Long> time = new Property<>(FavorVideoData.class, "time");

  public static final Property<Boolean> isPraise = new Property<>(FavorVideoData.class, "isPraise");

  /**
   * The order id, favor, goodsId, time, isPraise matches the table definition and the full insert
   * statement.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,favor,goodsId,time,isPraise};

  public FavorVideoData_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<FavorVideoData> getModelClass() {
    return FavorVideoData.class;
  }

  @Override
  public final FavorVideoData newInstance() {
    return new FavorVideoData();
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded backtick-quotes a bare name, so quoted and bare names reach the same case; an
    // unknown name throws.
    switch (QueryBuilder.quoteIfNeeded(name)) {
      case "`id`": {
        return id;
      }
      case "`favor`": {
        return favor;
      }
      case "`goodsId`": {
        return goodsId;
      }
      case "`time`": {
        return time;
      }
      case "`isPraise`": {
        return isPraise;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(FavorVideoData model, Number id) {
    // Narrows the generated key to int; a value past Integer.MAX_VALUE keeps only its low 32 bits.
    model.setId(id.intValue());
  }

  @Override
  public final Number getAutoIncrementingId(FavorVideoData model) {
    return model.getId();
  }

  @Override
  public final ModelSaver<FavorVideoData> createSingleModelSaver() {
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, FavorVideoData model) {
    // id is omitted so that SQLite assigns it on insert.
    values.put("`favor`", model.getFavor());
    values.put("`goodsId`", model.getGoodsId());
    values.put("`time`", model.getTime());
    // SQLite has no boolean type, so isPraise is stored as 1 for true and 0 for false.
    values.put("`isPraise`", model.isPraise() ? 1 :0);
  }

  @Override
  public final void bindToContentValues(ContentValues values, FavorVideoData model) {
    values.put("`id`", model.getId());
    bindToInsertValues(values,model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, FavorVideoData model,
      int start) {
    // Slots are offset by start. With start 0 these fill slots 1 to 4 of the insert query; with
    // start 1 they fill slots 2 to 5 of the compiled query, after id. Both favor and time go
    // through bindLong.
    statement.bindLong(1 + start, model.getFavor());
    statement.bindStringOrNull(2 + start, model.getGoodsId());
    statement.bindLong(3 + start, model.getTime());
    statement.bindLong(4 + start, model.isPraise() ? 1L : 0L);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, FavorVideoData model) {
    statement.bindLong(1, model.getId());
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, FavorVideoData model) {
    // Slots 1 to 5 follow the SET list, and slot 6 repeats id for the WHERE clause.
    statement.bindLong(1, model.getId());
    statement.bindLong(2, model.getFavor());
    statement.bindStringOrNull(3, model.getGoodsId());
    statement.bindLong(4, model.getTime());
    statement.bindLong(5, model.isPraise() ? 1L : 0L);
    statement.bindLong(6, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, FavorVideoData model) {
    statement.bindLong(1, model.getId());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, FavorVideoData model) {
    // Each OrDefault read gives 0 or null when the column is missing or NULL.
    model.setId(cursor.getIntOrDefault("id"));
    model.setFavor(cursor.getIntOrDefault("favor"));
    model.setGoodsId(cursor.getStringOrDefault("goodsId"));
    model.setTime(cursor.getLongOrDefault("time"));
    // isPraise is read by index. A missing column (index -1) or a NULL value leaves the flag
    // false; otherwise the stored integer is read as a boolean.
    int columnIndexpraise = cursor.getColumnIndex("isPraise");
    if (columnIndexpraise != -1 && !cursor.isNull(columnIndexpraise)) {
      model.setPraise(cursor.getBoolean(columnIndexpraise));
    } else {
      model.setPraise(false);
    }
  }

  @Override
  public final boolean exists(FavorVideoData model, DatabaseWrapper wrapper) {
    // An id of 0 or below returns false without querying; otherwise the count query checks for a
    // row with this id.
    return model.getId() > 0 && SQLite.selectCountOf()
    .from(FavorVideoData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(FavorVideoData model) {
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
    return "INSERT INTO `FavorVideoData`(`id`,`favor`,`goodsId`,`time`,`isPraise`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `FavorVideoData`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `favor` INTEGER, `goodsId` TEXT, `time` INTEGER, `isPraise` INTEGER)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `FavorVideoData` WHERE `id`=?";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `FavorVideoData`(`favor`,`goodsId`,`time`,`isPraise`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getTableName() {
    return "`FavorVideoData`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `FavorVideoData` SET `id`=?,`favor`=?,`goodsId`=?,`time`=?,`isPraise`=? WHERE `id`=?";
  }
}
