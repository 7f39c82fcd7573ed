/*
 * Maps POIAddressDetail entities to the POIADDRESS_DETAIL table for greenDAO's AbstractDao. Every
 * column except _id is TEXT, so bindValues and both readEntity methods move only strings plus the
 * long id. They use one column order, shared with the Properties ordinals and createTable. This
 * DAO keeps no session and does not override attachEntity, since its entity has no relations.
 */
package com.seltara.mobileapp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table POIADDRESS_DETAIL.
*/
public class POIAddressDetailDao extends AbstractDao<POIAddressDetail, Long> {

    public static final String TABLENAME = "POIADDRESS_DETAIL";

    /**
     * Properties of entity POIAddressDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only Id is the key. readEntity reads each field at cursor position offset + ordinal.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property About = new Property(1, String.class, "about", false, "ABOUT");
        public final static Property Address = new Property(2, String.class, "address", false, "ADDRESS");
        public final static Property DistrictName = new Property(3, String.class, "districtName", false, "DISTRICT_NAME");
        public final static Property HowToGetThere = new Property(4, String.class, "howToGetThere", false, "HOW_TO_GET_THERE");
        public final static Property OpeningHours = new Property(5, String.class, "openingHours", false, "OPENING_HOURS");
        public final static Property Tel = new Property(6, String.class, "tel", false, "TEL");
        public final static Property PoiVenue = new Property(7, String.class, "poiVenue", false, "POI_VENUE");
        public final static Property PoiAdmission = new Property(8, String.class, "poiAdmission", false, "POI_ADMISSION");
        /**
         * The column is MOBILEDESCRIPTION, without an underscore, so queries should reference this
         * Property rather than a name built from the field.
         */
        public final static Property MobileDescription = new Property(9, String.class, "mobileDescription", false, "MOBILEDESCRIPTION");
    };

    public POIAddressDetailDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes to the base class only; no field here keeps it.
     */
    public POIAddressDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // true skips creation when the table exists; false makes SQLite raise an error instead.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id, as INTEGER PRIMARY KEY, is SQLite's row id, so a NULL id on insert gets the next
        // one.
        db.execSQL("CREATE TABLE " + constraint + "'POIADDRESS_DETAIL' (" + //
                "'_id' INTEGER PRIMARY KEY," + // 0: id
                "'ABOUT' TEXT," + // 1: about
                "'ADDRESS' TEXT," + // 2: address
                "'DISTRICT_NAME' TEXT," + // 3: districtName
                "'HOW_TO_GET_THERE' TEXT," + // 4: howToGetThere
                "'OPENING_HOURS' TEXT," + // 5: openingHours
                "'TEL' TEXT," + // 6: tel
                "'POI_VENUE' TEXT," + // 7: poiVenue
                "'POI_ADMISSION' TEXT," + // 8: poiAdmission
                "'MOBILEDESCRIPTION' TEXT);"); // 9: mobileDescription
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'POIADDRESS_DETAIL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, POIAddressDetail entity) {
        // Clears the reused statement so each null field below is stored as NULL rather than a
        // value left from the previous entity.
        stmt.clearBindings();
        // Bind index is the Property ordinal plus one, so about goes to 2 and mobileDescription to
        // 10.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String about = entity.getAbout();
        if (about != null) {
            stmt.bindString(2, about);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(3, address);
        }

        String districtName = entity.getDistrictName();
        if (districtName != null) {
            stmt.bindString(4, districtName);
        }

        String howToGetThere = entity.getHowToGetThere();
        if (howToGetThere != null) {
            stmt.bindString(5, howToGetThere);
        }

        String openingHours = entity.getOpeningHours();
        if (openingHours != null) {
            stmt.bindString(6, openingHours);
        }

        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(7, tel);
        }

        String poiVenue = entity.getPoiVenue();
        if (poiVenue != null) {
            stmt.bindString(8, poiVenue);
        }

        String poiAdmission = entity.getPoiAdmission();
        if (poiAdmission != null) {
            stmt.bindString(9, poiAdmission);
        }

        String mobileDescription = entity.getMobileDescription();
        if (mobileDescription != null) {
            stmt.bindString(10, mobileDescription);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the first cursor column of this entity; the id is read there, and NULL gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public POIAddressDetail readEntity(Cursor cursor, int offset) {
        // With offset 0, columns 0 to 9 feed the constructor in order. Each NULL column becomes a
        // null field rather than an empty string.
        POIAddressDetail entity = new POIAddressDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // about
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // address
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // districtName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // howToGetThere
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // openingHours
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // tel
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // poiVenue
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // poiAdmission
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // mobileDescription
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, POIAddressDetail entity, int offset) {
        // Refreshes an existing instance in place, overwriting every field, so a NULL column
        // clears the previous value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAbout(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDistrictName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHowToGetThere(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOpeningHours(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTel(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPoiVenue(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPoiAdmission(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMobileDescription(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(POIAddressDetail entity, long rowId) {
        // rowId is the value SQLite stored in _id, since that column aliases the row id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(POIAddressDetail entity) {
        // Null for a null entity or one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
