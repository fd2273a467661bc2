/*
 * Maps FavorGoodsData objects to and from a SQLite table of the same name through DBFlow's
 * ModelAdapter. The table has an autoincrementing integer id as primary key and three text
 * columns. The write paths fill either ContentValues or numbered statement slots, in the column
 * order used by the SQL strings at the bottom, and loadFromCursor reads rows back. Inserts leave
 * id out so SQLite picks it, and updateAutoIncrement then stores the new key on the model. Update,
 * delete and exists all match on id.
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

public final class FavorGoodsData_Table extends ModelAdapter<FavorGoodsData> {
  /**
   * Primary Key
   */
  public static final Property<Integer> id = new Property<>(FavorGoodsData.class, "id");

  public static final Property<String> goodsId = new Property<>(FavorGoodsData.class, "goodsId");

  public static final Property<String> goods = new Property<>(FavorGoodsData.class, "goods");

  public static final Property<String> images = new Property<>(FavorGoodsData.class, "images");

  /**
   * Column order is id, goodsId, goods, images, the same as in the table definition and the full
   * insert statement.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,goodsId,goods,images};

  public FavorGoodsData_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<FavorGoodsData> getModelClass() {
    return FavorGoodsData.class;
  }

  @Override
  public final FavorGoodsData newInstance() {
    return new FavorGoodsData();
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded backtick-quotes a bare name, so "goodsId" and "`goodsId`" both reach the same
    // case; any other name throws.
    switch (QueryBuilder.quoteIfNeeded(name)) {
      case "`id`": {
        return id;
      }
      case "`goodsId`": {
        return goodsId;
      }
      case "`goods`": {
        return goods;
      }
      case "`images`": {
        return images;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(FavorGoodsData model, Number id) {
    // Narrows the generated key to int, keeping only its low 32 bits if it is larger than
    // Integer.MAX_VALUE.
    model.setId(id.intValue());
  }

  @Override
  public final Number getAutoIncrementingId(FavorGoodsData model) {
    return model.getId();
  }

  @Override
  public final ModelSaver<FavorGoodsData> createSingleModelSaver() {
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, FavorGoodsData model) {
    // id is left out so that an insert from these values lets SQLite assign the key.
    values.put("`goodsId`", model.getGoodsId());
    values.put("`goods`", model.getGoods());
    values.put("`images`", model.getImages());
  }

  @Override
  public final void bindToContentValues(ContentValues values, FavorGoodsData model) {
    // Puts id first and then reuses the insert values, which gives all four columns.
    values.put("`id`", model.getId());
    bindToInsertValues(values,model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, FavorGoodsData model,
      int start) {
    // Slots are offset by start. With start 0 these fill slots 1 to 3 of the insert query; with
    // start 1, as passed by bindToStatement, they fill slots 2 to 4 after id.
    statement.bindStringOrNull(1 + start, model.getGoodsId());
    statement.bindStringOrNull(2 + start, model.getGoods());
    statement.bindStringOrNull(3 + start, model.getImages());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, FavorGoodsData model) {
    // id takes slot 1 of the compiled insert query, so the remaining columns are bound with start
    // 1.
    statement.bindLong(1, model.getId());
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, FavorGoodsData model) {
    // Slots 1 to 4 follow the SET list, and slot 5 repeats id for the WHERE clause, so the matched
    // row keeps the same key.
    statement.bindLong(1, model.getId());
    statement.bindStringOrNull(2, model.getGoodsId());
    statement.bindStringOrNull(3, model.getGoods());
    statement.bindStringOrNull(4, model.getImages());
    statement.bindLong(5, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, FavorGoodsData model) {
    statement.bindLong(1, model.getId());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, FavorGoodsData model) {
    // Each OrDefault read gives a default when the column is missing or NULL: 0 for id and null
    // for the strings.
    model.setId(cursor.getIntOrDefault("id"));
    model.setGoodsId(cursor.getStringOrDefault("goodsId"));
    model.setGoods(cursor.getStringOrDefault("goods"));
    model.setImages(cursor.getStringOrDefault("images"));
  }

  @Override
  public final boolean exists(FavorGoodsData model, DatabaseWrapper wrapper) {
    // An id of 0 or below skips the count query and returns false, since SQLite AUTOINCREMENT keys
    // start at 1; otherwise the result depends on a row with this id existing.
    return model.getId() > 0 && SQLite.selectCountOf()
    .from(FavorGoodsData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(FavorGoodsData model) {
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
    return "INSERT INTO `FavorGoodsData`(`id`,`goodsId`,`goods`,`images`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `FavorGoodsData`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `goodsId` TEXT, `goods` TEXT, `images` TEXT)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `FavorGoodsData` WHERE `id`=?";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `FavorGoodsData`(`goodsId`,`goods`,`images`) VALUES (?,?,?)";
  }

  @Override
  public final String getTableName() {
    return "`FavorGoodsData`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `FavorGoodsData` SET `id`=?,`goodsId`=?,`goods`=?,`images`=? WHERE `id`=?";
  }
}
