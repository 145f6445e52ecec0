/*
 * Defines the SQLite schema names the app uses, with one holder per table for its table name and
 * column-name strings, so queries use constants instead of literals. Each holder implements
 * BaseColumns and so also carries the _ID and _COUNT names. Hotel, Product, SellPoint and
 * Asociation share the node_title and nid column strings. Only names are defined here; no column
 * types or CREATE statements.
 */
package com.brinerex.face.database;

import android.provider.BaseColumns;

public class FaceDatabaseContract {

    /**
     * The private constructor keeps the class a plain namespace for the nested constants, so it
     * cannot be instantiated.
     */
    private FaceDatabaseContract() {
    }

    /**
     * The timestamp column has the same string as this table's name, so both read "timestamp" in
     * SQL text.
     */
    public static abstract class TimeStamp implements BaseColumns {
        public static final String TABLE_NAME = "timestamp";
        public static final String COLUMN_NAME_TABLE = "tableName";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    }

    public static abstract class Hotel implements BaseColumns {
        public static final String TABLE_NAME = "hotel";
        /**
         * The same column string appears in the other place tables, so a query joining them must
         * qualify node_title with its table.
         */
        public static final String COLUMN_NAME_NAME = "node_title";
        public static final String COLUMN_NAME_TELEFONO = "telefono";
        public static final String COLUMN_NAME_WEB = "web";
        public static final String COLUMN_NAME_PROVINCIA = "provincia";
        public static final String COLUMN_NAME_DIRECCION = "direccion";
        public static final String COLUMN_NAME_EMAIL = "email";
        public static final String COLUMN_NAME_TIPO = "tipo";
        public static final String COLUMN_NAME_ACLARACIONES = "aclaraciones";
        public static final String COLUMN_NAME_PROVINCIAAGR = "provinciaagr";
        public static final String COLUMN_NAME_MENU = "menu";
        public static final String COLUMN_NAME_COCINA = "cocina";
        public static final String COLUMN_NAME_RECOMENDACION = "recomendacion";
        /**
         * The Java name and the stored name differ: raw SQL must use borrado_logico, the same
         * column string found in SellPoint.
         */
        public static final String COLUMN_NAME_ERASED = "borrado_logico";
        public static final String COLUMN_NAME_NID = "nid";
    }

    public static abstract class Product implements BaseColumns {
        public static final String TABLE_NAME = "product";
        public static final String COLUMN_NAME_NAME = "node_title";
        public static final String COLUMN_NAME_EAN = "ean";
        public static final String COLUMN_NAME_TRADEMARK = "marca";
        public static final String COLUMN_NAME_DESCRIPTION = "nombre_descripcion";
        public static final String COLUMN_NAME_NID = "nid";
        public static final String COLUMN_NAME_COMPANY = "empresa";
        public static final String COLUMN_NAME_ELS = "els";
        /**
         * The constant is named ACTIVE but the stored column is listado_libro, so hand-written SQL
         * must use the stored string.
         */
        public static final String COLUMN_NAME_ACTIVE = "listado_libro";
        /**
         * Three numbered categories, categoriafabricante1 to 3, are kept as separate columns of
         * the product row.
         */
        public static final String COLUMN_NAME_CATEGORY_ONE = "categoriafabricante1";
        public static final String COLUMN_NAME_CATEGORY_TWO = "categoriafabricante2";
        public static final String COLUMN_NAME_CATEGORY_THREE = "categoriafabricante3";
        public static final String COLUMN_NAME_GUARANTEED = "marca_garantia";
        public static final String COLUMN_NAME_WEIGHT = "gramaje";
        public static final String COLUMN_NAME_VERSION = "version_listado";
    }

    /**
     * Mirrors Hotel's columns, except that it has observaciones where Hotel has aclaraciones and
     * has no menu, cocina or recomendacion.
     */
    public static abstract class SellPoint implements BaseColumns {
        public static final String TABLE_NAME = "sellpoint";
        public static final String COLUMN_NAME_NAME = "node_title";
        public static final String COLUMN_NAME_TELEFONO = "telefono";
        public static final String COLUMN_NAME_WEB = "web";
        public static final String COLUMN_NAME_PROVINCIA = "provincia";
        public static final String COLUMN_NAME_DIRECCION = "direccion";
        public static final String COLUMN_NAME_EMAIL = "email";
        public static final String COLUMN_NAME_TIPO = "tipo";
        public static final String COLUMN_NAME_OBSERVACIONES = "observaciones";
        public static final String COLUMN_NAME_PROVINCIAAGR = "provinciaagr";
        public static final String COLUMN_NAME_ERASED = "borrado_logico";
        public static final String COLUMN_NAME_NID = "nid";
    }

    public static abstract class Asociation implements BaseColumns {
        public static final String TABLE_NAME = "asociation";
        public static final String COLUMN_NAME_NAME = "node_title";
        public static final String COLUMN_NAME_PHONE1 = "telefono_1";
        public static final String COLUMN_NAME_PHONE2 = "telefono_2";
        public static final String COLUMN_NAME_WEB = "web";
        /**
         * Two mail columns: this one maps to correo_electronico_consultas and NEW_EMAIL maps to
         * correo_electronico_altas.
         */
        public static final String COLUMN_NAME_EMAIL = "correo_electronico_consultas";
        public static final String COLUMN_NAME_NEW_EMAIL = "correo_electronico_altas";
        public static final String COLUMN_NAME_ADDRESS = "direccion";
        public static final String COLUMN_NAME_CITY = "ciudad";
        public static final String COLUMN_NAME_COMUNITY = "comunidad";
        /**
         * The constant says PUBLIC_ATENTION; the stored column is horario.
         */
        public static final String COLUMN_NAME_PUBLIC_ATENTION = "horario";
        public static final String COLUMN_NAME_NID = "nid";
    }

    public static abstract class User implements BaseColumns {
        public static final String TABLE_NAME = "user";
        public static final String COLUMN_NAME_CONTENT_VISIBILITY = "content_visibility";
        public static final String COLUMN_NAME_ASOCIATIONS_VISIBILITY = "asociations_visibility";
        public static final String COLUMN_NAME_USER = "userMail";
    }

    /**
     * Pairs an id_ean column with a state column, alongside the _ID key from BaseColumns.
     */
    public static abstract class Ean implements BaseColumns {
        public static final String TABLE_NAME = "ean";
        public static final String COLUMN_NAME_ID_EAN = "id_ean";
        public static final String COLUMN_NAME_STATE = "state";
    }
}
