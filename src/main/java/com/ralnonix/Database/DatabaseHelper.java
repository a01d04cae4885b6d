/*
 * Keeps the app's offline data in one SQLite database of 23 tables. The tables hold product
 * catalogues for box, sub-box and single-unit barcodes; events with their sub-events and bars;
 * per-flow carts of scanned products; estimation and net-stock figures; unrecognised scanned
 * codes; and queued pending-order payloads. Most add methods look a row up by one key column, then
 * update every matching row or insert a new one. Get methods copy each cursor row into a model
 * object and return a list, never null. Most methods open the database with getWritableDatabase
 * and close it before returning, and no method groups its statements in a transaction.
 */
package com.ralnonix.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralnonix.Model.EstimationData;
import com.ralnonix.Model.EventBar;
import com.ralnonix.Model.EventData;
import com.ralnonix.Model.EventProduct;
import com.ralnonix.Model.ModelCart;
import com.ralnonix.Model.ModelDeliveryPendingOrder;
import com.ralnonix.Model.ModelEndPendingOrder;
import com.ralnonix.Model.ModelEndStock;
import com.ralnonix.Model.ModelInitialPendingOrders;
import com.ralnonix.Model.ModelMoveInPendingOrder;
import com.ralnonix.Model.ModelMoveOutPendingOrder;
import com.ralnonix.Model.ModelNetStock;
import com.ralnonix.Model.ModelNewProductPendingOrder;
import com.ralnonix.Model.ModelReturn;
import com.ralnonix.Model.ModelReturnPendingOrder;
import com.ralnonix.Model.ModelUnrecognisedCode;
import com.ralnonix.Model.Product;
import com.ralnonix.Model.Subevent;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper opens the file lazily on the first getWritableDatabase call, so callers need no
 * setup step beyond constructing this helper. Because none of the tables has a primary key or
 * UNIQUE constraint, one row per key is kept only by the lookups inside the add methods. Any other
 * code that inserts directly into these tables bypasses that rule.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	// Database Version
	private static final int DATABASE_VERSION = 3;

	// Database Name
	private static final String DATABASE_NAME = "TeamWork";
	/**
	 * This single tag is used for every Log call in the class. The info lines show which branch an
	 * upsert took. The error-level lines print lookup SQL with its ? placeholder, not the bound
	 * barcode.
	 */
	private static final String TAG = "Databasehandler";
	/**
	 * These public names are the exact table names stored in the database file. Changing a string
	 * value makes every query here use a new name. An existing file still has the old table, so
	 * those queries fail with a missing-table error until the file is recreated.
	 */
	public static final String TABLE_PRODUCTS = "Table_Products";
	public static final String TABLE_EVENTS = "Table_Events";
	public static final String TABLE_E_PRODUCTS = "Table_E_Products";
	public static final String TABLE_SUB_EVENT = "Table_SubEvents";
	public static final String TABLE_E_BARS = "Table_BARS";
	public static final String TABLE_UNRECOGNISED_CODE = "Table_UnknownCode";
	/**
	 * These two tables reuse the products table's five columns. addSubBoxDetails and
	 * addSingleUnitDetails decide which Product fields land in p_bar_code and p_unit.
	 */
	public static final String TABLE_P_SUB_BOX = "table_p_sub_box";
	public static final String TABLE_P_SINGLE_UNIT = "table_p_single_unit";
	/**
	 * The initial, move-out and move-in carts share one column layout. Each keeps at most one row
	 * per product barcode through the add methods' lookups.
	 */
	public static final String TABLE_INITIAL_CART = "table_initial_cart";
	public static final String TABLE_MOVE_OUT_CART = "table_move_out_cart";
	public static final String TABLE_MOVE_IN_CART = "table_move_in_cart";
	public static final String TABLE_ESTIMATION = "table_sales_estimation";
	public static final String TABLE_RETURN = "table_return";
	public static final String TABLE_DELIVERY = "table_delivery";
	public static final String TABLE_END_STOCK = "table_end_stock";
	/**
	 * Each of these seven tables holds a single text column. Rows are appended by the matching
	 * add...PendingOrders method and are removed only in bulk, by the matching
	 * delete...PendingOrders method, deletePreviousEventData or deleteData.
	 */
	public static final String TABLE_INITIAL_PENDING_ORDERS = "table_initial_pending_order";
	public static final String TABLE_MOVE_IN_PENDING_ORDERS = "table_move_in_pending_orders";
	public static final String TABLE_MOVE_OUT_PENDING_ORDERS = "table_move_out_pending_orders";
	public static final String TABLE_RETURN_PENDING_ORDERS = "table_return_pending_order";
	public static final String TABLE_DELIVERY_PENDING_ORDERS = "table_delivery_pending_order";
	public static final String TABLE_ADDNEW_PENDING = "table_add_new_products";
	public static final String TABLE_ENDSTOCK_PENDING_ORDERS = "table_end_stock_pending_orders";
	/**
	 * The net-stock table is filled by plain inserts in addNetStock. It is cleared by
	 * deleteNetStock, deletePreviousEventData and deleteData.
	 */
	public static final String TABLE_NETSTOCK = "table_net_stock";

	/**
	 * Column names are shared across tables. For example, productId, product_name, p_bar_code and
	 * p_type each appear in several CREATE statements. Editing one of these constants therefore
	 * renames that column in every table that uses it, and in every query.
	 */
	public static final String KEY_PRODUCT_ID = "productId";
	public static final String KEY_P_NAME = "product_name";
	/**
	 * In the three product tables this column holds the box, sub-box or unit barcode. In the cart,
	 * return, delivery and end-stock tables it is the key that the upsert and delete methods match
	 * on.
	 */
	public static final String KEY_P_BARCODE = "p_bar_code";
	public static final String KEY_P_TYPE = "p_type";
	public static final String KEY_P_UNIT = "p_unit";
	public static final String KEY_P_BRAND = "p_brand";
	public static final String KEY_P_DESC = "p_description";
	public static final String KEY_P_EANCODE = "p_ean_code";
	public static final String KEY_SINGLE_UNIT_ID = "single_unit_id";
	public static final String KEY_SUB_BOX_ID = "sub_box_id";
	/**
	 * event_id is declared INTEGER in the event, sub-event, unrecognised-code and cart tables, but
	 * TEXT in the estimation and net-stock tables. The same id therefore compares as a number in
	 * some tables and as text in others.
	 */
	public static final String KEY_EVENT_ID = "event_id";
	public static final String KEY_E_NAME = "event_name";
	public static final String KEY_E_DATE = "event_date";
	public static final String KEY_E_ADDRESS = "address";
	public static final String KEY_E_CONTACT = "event_contact";
	public static final String KEY_E_TCONTACT = "team_work_contact";
	public static final String KEY_SUB_EVENT_ID = "sub_event_id";
	public static final String KEY_SE_NAME = "sub_event_name";
	public static final String KEY_SE_DATE = "sub_event_date";
	public static final String KEY_BAR_ID = "bar_id";
	public static final String KEY_BAR_NAME = "bar_name";
	/**
	 * This column is written into every cart row and read back as the model's function type.
	 * Nothing in this class filters on it.
	 */
	public static final String KEY_FUNCTION_TYPE = "key_function_type";
	public static final String KEY_BOX_BARCODE = "key_box_barcode";
	public static final String KEY_B_UNIT = "key_unit_per_box";
	public static final String KEY_UNIT_BARCODE = "key_barcode_unit";
	/**
	 * This is the only quantity column declared INTEGER, so getEstimationData reads it with
	 * getInt. All other quantity columns are TEXT and are read back as strings.
	 */
	public static final String KEY_TOTAL_QTY = "key_total_qty";
	public static final String KEY_ORDERED = "ordered_qty";
	public static final String KEY_RETURN_QTY = "returned_qty";
	public static final String KEY_DELIVERED_QTY = "delivered_qty";
	/**
	 * The end-stock table and the net-stock table both use this name for their stored net figure,
	 * kept as TEXT in each.
	 */
	public static final String KEY_NET_STOCK = "key_net_stock";
	public static final String KEY_END_QTY = "key_end_qty";
	public static final String KEY_PENDING_ORDER = "key_pending_order";
	/**
	 * These private column names are used mostly by the unrecognised-code table. up_item_quantity
	 * also holds each cart row's quantity, and sub_box_barcode also holds the net-stock sub-box
	 * code.
	 */
	private static final String KEY_UNRECOGNISED_CODE = "unknown_code";
	private static final String KEY_CONTENT = "up_content";
	private static final String KEY_PRODUCT_TYPE = "up_product_type";
	private static final String KEY_ITEM_TYPE = "up_item_type";
	private static final String KEY_ITEM_QUANTITY = "up_item_quantity";
	private static final String KEY_SUBBOX_BARCODE = "sub_box_barcode";
	private static final String KEY_SB_UNIT = "unit_per_subbox";
	/**
	 * The unrecognised-code table's units-per-box column is up_unit_per_box. The estimation table
	 * uses the different column key_unit_per_box through KEY_B_UNIT, so the two constants are not
	 * interchangeable.
	 */
	private static final String KEY_UNIT_PER_BOX = "up_unit_per_box";

	/**
	 * The constructor only records the name and version 3 with SQLiteOpenHelper and opens nothing.
	 * The first getWritableDatabase call runs onCreate for a new file, or onUpgrade when the
	 * stored version is lower than 3. A table added to onCreate therefore appears only in files
	 * created from scratch.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {

	}

	/**
	 * SQLiteOpenHelper calls this once, inside its own transaction, when the database file does
	 * not yet exist. If any CREATE statement throws, the creation is rolled back and the
	 * getWritableDatabase call that triggered it fails. The next open then tries the whole
	 * creation again.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The product id is INTEGER here, but the barcode and unit are TEXT. Barcodes keep leading
		// zeros and match only the exact scanned string.
		String CREATE_ITEMS_TABLE = "CREATE TABLE " + TABLE_PRODUCTS + " ( "
				+ KEY_PRODUCT_ID + " INTEGER, " + KEY_P_NAME + " TEXT, "
				+ KEY_P_BARCODE + " TEXT, " + KEY_P_TYPE + " TEXT, "
				+ KEY_P_UNIT + " TEXT "
				+ " ) ";
		db.execSQL(CREATE_ITEMS_TABLE);
		// The event id is INTEGER. Lookups bind or quote it as text, and SQLite converts that text
		// to a number before comparing it with the column.
		String CREATE_EVENTS_TABLE = "CREATE TABLE " + TABLE_EVENTS + " ( "
				+ KEY_EVENT_ID + " INTEGER, " + KEY_E_NAME + " TEXT, "
				+ KEY_E_DATE + " TEXT, " + KEY_E_ADDRESS + " TEXT, "
				+ KEY_E_CONTACT + " TEXT, " + KEY_E_TCONTACT + " TEXT "
				+ " ) ";
		db.execSQL(CREATE_EVENTS_TABLE);
		// Each row links an event to a product and copies the product name. addEventProducts never
		// checks for an existing link, so repeated saves add repeated rows.
		String CREATE_E_PRODUCT_TABLE = "CREATE TABLE " + TABLE_E_PRODUCTS + " ( "
				+ KEY_EVENT_ID + " INTEGER, " + KEY_PRODUCT_ID + " INTEGER, "
				+ KEY_P_NAME + " TEXT "
				+ " ) ";
		db.execSQL(CREATE_E_PRODUCT_TABLE);
		// Each sub-event row carries its parent event_id. getSubEvents and getSubEventByDate
		// filter on that column, while addSubEvents keys on sub_event_id alone.
		String CREATE_SE_TABLE = "CREATE TABLE " + TABLE_SUB_EVENT + " ( "
				+ KEY_EVENT_ID + " INTEGER, " + KEY_SUB_EVENT_ID + " INTEGER, "
				+ KEY_SE_NAME + " TEXT, " + KEY_SE_DATE + " TEXT "
				+ " ) ";
		db.execSQL(CREATE_SE_TABLE);
		// Each bar row carries its parent sub_event_id. getSubBars filters on it, while addSeBars
		// keys on bar_id alone.
		String CREATE_B_TABLE = "CREATE TABLE " + TABLE_E_BARS + " ( "
				+ KEY_SUB_EVENT_ID + " INTEGER, " + KEY_BAR_ID + " INTEGER, "
				+ KEY_BAR_NAME + " TEXT "
				+ " ) ";
		db.execSQL(CREATE_B_TABLE);
		// The unrecognised code column is TEXT like every other barcode column, so a code with
		// leading zeros is kept and matched exactly as scanned.
		String CREATE_UNKNOWN_CODE_TABLE = "CREATE TABLE " + TABLE_UNRECOGNISED_CODE + " ( "
				+ KEY_EVENT_ID + " INTEGER, " + KEY_SUB_EVENT_ID + " INTEGER, "
				+ KEY_BAR_ID + " INTEGER, "
				+ KEY_UNRECOGNISED_CODE + " TEXT, "
				+ KEY_P_NAME + " TEXT, "
				+ KEY_CONTENT + " TEXT, "
				+ KEY_PRODUCT_TYPE + " TEXT, "
				+ KEY_ITEM_TYPE + " TEXT, "
				+ KEY_ITEM_QUANTITY + " TEXT, "
				+ KEY_BOX_BARCODE + " TEXT, "
				+ KEY_SUBBOX_BARCODE + " TEXT, "
				+ KEY_SB_UNIT + " TEXT, "
				+ KEY_UNIT_BARCODE + " TEXT, "
				+ KEY_UNIT_PER_BOX + " TEXT "
				+ " ) ";
		db.execSQL(CREATE_UNKNOWN_CODE_TABLE);
		// The cart's productId column is TEXT, but the get methods read it back with getInt. A
		// numeric string such as "42" returns 42, and a NULL returns 0.
		String CREATE_INITIAL_CART_TABLE = "CREATE TABLE " + TABLE_INITIAL_CART + " ( "
				+ KEY_EVENT_ID + " INTEGER, " + KEY_SUB_EVENT_ID + " INTEGER, "
				+ KEY_BAR_ID + " INTEGER, "
				+ KEY_E_NAME + " TEXT, "
				+ KEY_SE_NAME + " TEXT, "
				+ KEY_BAR_NAME + " TEXT, "
				+ KEY_FUNCTION_TYPE + " TEXT, "
				+ KEY_PRODUCT_ID + " TEXT, "
				+ KEY_P_NAME + " TEXT, "
				+ KEY_P_BARCODE + " TEXT, "
				+ KEY_P_TYPE + " TEXT, "
				+ KEY_ITEM_QUANTITY + " TEXT "
				+ " ) ";
		db.execSQL(CREATE_INITIAL_CART_TABLE);
		// The layout is the same as the initial cart. Only the table name differs, and
		// addMoveOutCart, getMoveOutCart and the move-out delete methods use that name.
		String CREATE_MOVE_OUT_CART_TABLE = "CREATE TABLE " + TABLE_MOVE_OUT_CART + " ( "
				+ KEY_EVENT_ID + " INTEGER, " + KEY_SUB_EVENT_ID + " INTEGER, "
				+ KEY_BAR_ID + " INTEGER, "
				+ KEY_E_NAME + " TEXT, "
				+ KEY_SE_NAME + " TEXT, "
				+ KEY_BAR_NAME + " TEXT, "
				+ KEY_FUNCTION_TYPE + " TEXT, "
				+ KEY_PRODUCT_ID + " TEXT, "
				+ KEY_P_NAME + " TEXT, "
				+ KEY_P_BARCODE + " TEXT, "
				+ KEY_P_TYPE + " TEXT, "
				+ KEY_ITEM_QUANTITY + " TEXT "
				+ " ) ";
		db.execSQL(CREATE_MOVE_OUT_CART_TABLE);
		// The layout is the same again, used only by addMoveInCart, getMoveInCart and the move-in
		// delete methods.
		String CREATE_MOVE_IN_CART_TABLE = "CREATE TABLE " + TABLE_MOVE_IN_CART + " ( "
				+ KEY_EVENT_ID + " INTEGER, " + KEY_SUB_EVENT_ID + " INTEGER, "
				+ KEY_BAR_ID + " INTEGER, "
				+ KEY_E_NAME + " TEXT, "
				+ KEY_SE_NAME + " TEXT, "
				+ KEY_BAR_NAME + " TEXT, "
				+ KEY_FUNCTION_TYPE + " TEXT, "
				+ KEY_PRODUCT_ID + " TEXT, "
				+ KEY_P_NAME + " TEXT, "
				+ KEY_P_BARCODE + " TEXT, "
				+ KEY_P_TYPE + " TEXT, "
				+ KEY_ITEM_QUANTITY + " TEXT "
				+ " ) ";
		db.execSQL(CREATE_MOVE_IN_CART_TABLE);
		// The sub-box table copies the products layout column for column. The column names still
		// say product barcode and unit, but they hold the sub-box barcode and the sub-box unit.
		String CREATE_SUBBOX_TABLE = "CREATE TABLE " + TABLE_P_SUB_BOX + " ( "
				+ KEY_PRODUCT_ID + " INTEGER, " + KEY_P_NAME + " TEXT, "
				+ KEY_P_BARCODE + " TEXT, " + KEY_P_TYPE + " TEXT, "
				+ KEY_P_UNIT + " TEXT "
				+ " ) ";
		db.execSQL(CREATE_SUBBOX_TABLE);
		// The single-unit table has the same layout. Its p_bar_code holds the unit barcode and
		// p_unit holds the unit quantity.
		String CREATE_SINGLE_UNIT_TABLE = "CREATE TABLE " + TABLE_P_SINGLE_UNIT + " ( "
				+ KEY_PRODUCT_ID + " INTEGER, " + KEY_P_NAME + " TEXT, "
				+ KEY_P_BARCODE + " TEXT, " + KEY_P_TYPE + " TEXT, "
				+ KEY_P_UNIT + " TEXT "
				+ " ) ";
		db.execSQL(CREATE_SINGLE_UNIT_TABLE);
		// Every id column here is TEXT. getEstimationData therefore matches its event filter as an
		// exact string: a stored 7 becomes the text "7", which the filter "7" matches but "07"
		// does not.
		String CREATE_ESTIMATION_TABLE = "CREATE TABLE " + TABLE_ESTIMATION + " ( "
				+ KEY_EVENT_ID + " TEXT, " + KEY_PRODUCT_ID + " TEXT, "
				+ KEY_P_NAME + " TEXT, " + KEY_BOX_BARCODE + " TEXT, "
				+ KEY_P_TYPE + " TEXT, " + KEY_B_UNIT + " TEXT, "
				+ KEY_UNIT_BARCODE + " TEXT, " + KEY_TOTAL_QTY + " INTEGER "
				+ " ) ";
		db.execSQL(CREATE_ESTIMATION_TABLE);
		// The return and delivery tables differ only in their last column: returned_qty versus
		// delivered_qty. Both are keyed by p_bar_code in their add methods.
		String CREATE_RETURN_TABLE = "CREATE TABLE " + TABLE_RETURN + " ( "
				+ KEY_PRODUCT_ID + " TEXT, " + KEY_P_NAME + " TEXT, "
				+ KEY_P_BARCODE + " TEXT, " + KEY_P_TYPE + " TEXT, "
				+ KEY_ORDERED + " TEXT, " + KEY_RETURN_QTY + " TEXT "
				+ " ) ";
		db.execSQL(CREATE_RETURN_TABLE);
		String CREATE_DELIVERY_TABLE = "CREATE TABLE " + TABLE_DELIVERY + " ( "
				+ KEY_PRODUCT_ID + " TEXT, " + KEY_P_NAME + " TEXT, "
				+ KEY_P_BARCODE + " TEXT, " + KEY_P_TYPE + " TEXT, "
				+ KEY_ORDERED + " TEXT, " + KEY_DELIVERED_QTY + " TEXT "
				+ " ) ";
		db.execSQL(CREATE_DELIVERY_TABLE);
		// End-stock rows keep the net figure and the counted end quantity side by side as TEXT.
		// Nothing here compares or subtracts them.
		String CREATE_END_TABLE = "CREATE TABLE " + TABLE_END_STOCK + " ( "
				+ KEY_PRODUCT_ID + " TEXT, " + KEY_P_NAME + " TEXT, "
				+ KEY_P_BARCODE + " TEXT, " + KEY_P_TYPE + " TEXT, "
				+ KEY_NET_STOCK + " TEXT, " + KEY_END_QTY + " TEXT "
				+ " ) ";
		db.execSQL(CREATE_END_TABLE);
		// Pending-order tables hold a single text payload per row, with no id column; the upload
		// removes the rows it sent by SQLite's rowid.
		String CREATE_NEW_INITIAL_ORDER_TABLE = "CREATE TABLE " + TABLE_INITIAL_PENDING_ORDERS + " ( "
				+ KEY_PENDING_ORDER + " TEXT "
				+ " ) ";
		db.execSQL(CREATE_NEW_INITIAL_ORDER_TABLE);
		String CREATE_NEW_MOVE_IN_ORDER_TABLE = "CREATE TABLE " + TABLE_MOVE_IN_PENDING_ORDERS + " ( "
				+ KEY_PENDING_ORDER + " TEXT "
				+ " ) ";
		db.execSQL(CREATE_NEW_MOVE_IN_ORDER_TABLE);
		String CREATE_NEW_MOVE_OUT_ORDER_TABLE = "CREATE TABLE " + TABLE_MOVE_OUT_PENDING_ORDERS + " ( "
				+ KEY_PENDING_ORDER + " TEXT "
				+ " ) ";
		db.execSQL(CREATE_NEW_MOVE_OUT_ORDER_TABLE);
		String CREATE_NEW_END_ORDER_TABLE = "CREATE TABLE " + TABLE_ENDSTOCK_PENDING_ORDERS + " ( "
				+ KEY_PENDING_ORDER + " TEXT "
				+ " ) ";
		db.execSQL(CREATE_NEW_END_ORDER_TABLE);
		String CREATE_DELIVERY_ORDER_TABLE = "CREATE TABLE " + TABLE_DELIVERY_PENDING_ORDERS + " ( "
				+ KEY_PENDING_ORDER + " TEXT "
				+ " ) ";
		db.execSQL(CREATE_DELIVERY_ORDER_TABLE);
		String CREATE_RETURN_ORDER_TABLE = "CREATE TABLE " + TABLE_RETURN_PENDING_ORDERS + " ( "
				+ KEY_PENDING_ORDER + " TEXT "
				+ " ) ";
		db.execSQL(CREATE_RETURN_ORDER_TABLE);
		String CREATE_ADDNEW_TABLE = "CREATE TABLE " + TABLE_ADDNEW_PENDING + " ( "
				+ KEY_PENDING_ORDER + " TEXT "
				+ " ) ";
		db.execSQL(CREATE_ADDNEW_TABLE);
		// All columns are TEXT, including the ids. Any number passed to addNetStock is stored as
		// its text form, and getNetStock compares its filters as exact strings.
		String CREATE_NET_TABLE = "CREATE TABLE " + TABLE_NETSTOCK + " ( "
				+ KEY_EVENT_ID + " TEXT, " + KEY_SUB_EVENT_ID + " TEXT, "
				+ KEY_BAR_ID + " TEXT, " + KEY_BAR_NAME + " TEXT, "
				+ KEY_PRODUCT_ID + " TEXT, " + KEY_P_NAME + " TEXT, "
				+ KEY_BOX_BARCODE + " TEXT, " + KEY_SUBBOX_BARCODE + " TEXT, "
				+ KEY_UNIT_BARCODE + " TEXT, " + KEY_P_TYPE + " TEXT, "
				+ KEY_NET_STOCK + " TEXT "
				+ " ) ";
		db.execSQL(CREATE_NET_TABLE);
	}

	/**
	 * This method upserts one product by id. When at least one row with the id exists, every such
	 * row is overwritten with all five fields; otherwise a single row is inserted. Example:
	 * calling it twice for id 5, first with barcode "A" and then with "B", leaves one row for id 5
	 * holding "B".
	 */
	public void addProductsDetails(Product p) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The id is quoted as text, but it still matches the INTEGER column. SQLite applies the
		// column's numeric affinity to the text before comparing, so '5' matches 5.
		String selectQuery = "select * from " + TABLE_PRODUCTS + " where "
				+ KEY_PRODUCT_ID + " = '" + p.getId() + "'";
		// The cursor only tests whether a row exists. It is closed in both branches before the
		// write, so no read cursor stays open while the table changes.
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_PRODUCT_ID, p.getId());
			values.put(KEY_P_NAME, p.getProductName());
			values.put(KEY_P_BARCODE, p.getBarcode());
			values.put(KEY_P_TYPE, p.getType());
			values.put(KEY_P_UNIT, p.getBoxUnit());
			// Updating by the same id that the lookup used means the update touches exactly the
			// rows the lookup saw. Duplicate rows, if present, all receive the new values.
			db.update(TABLE_PRODUCTS, values, KEY_PRODUCT_ID + " = ?",
					new String[] { String.valueOf(p.getId()) });
		} else {
			Log.i(TAG, "updateCityTable() record insert: ");
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_PRODUCT_ID, p.getId());
			values.put(KEY_P_NAME, p.getProductName());
			values.put(KEY_P_BARCODE, p.getBarcode());
			values.put(KEY_P_TYPE, p.getType());
			values.put(KEY_P_UNIT, p.getBoxUnit());
			db.insert(TABLE_PRODUCTS, null, values);
		}
		// Closing here drops the connection that SQLiteOpenHelper cached. The next method call
		// reopens the file through getWritableDatabase.
		db.close();
	}

	/**
	 * This reads every product row but fills in only the id and box barcode of each Product. Name,
	 * type and unit are not set. An empty table gives an empty list.
	 */
	public ArrayList<Product> getProductsEANCode() {
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<Product> pList = new ArrayList<Product>();
		String selectQuery = "select * from " + TABLE_PRODUCTS;
		Cursor cursor = db.rawQuery(selectQuery, null);

		// moveToFirst returns false on an empty result, so the do-while loop runs only when at
		// least one row exists. This avoids reading columns from a cursor that has no current row.
		if (cursor.moveToFirst()) {
			do {
				int productId = cursor.getInt((cursor
						.getColumnIndex(KEY_PRODUCT_ID)));
				String barcode = (cursor.getString(cursor
						.getColumnIndex(KEY_P_BARCODE)));
				Product product = new Product();
				product.setId(productId);
				product.setBarcode(barcode);
				pList.add(product);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return pList;
	}
	
	/**
	 * This returns every product whose box barcode equals the filter exactly, so two products
	 * sharing a barcode both come back. A null filter becomes the text "null" through
	 * String.valueOf and matches only a stored "null".
	 */
	public ArrayList<Product> getProductByEANCode(String barcodeFilter) {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_PRODUCTS + " WHERE "
				+ KEY_P_BARCODE + "= ? ";
		// The logged string contains the ? placeholder, so the scanned barcode itself never
		// appears in the log.
		Log.e(TAG, "getProductByEANCode: " + selectQuery);
		ArrayList<Product> pList = new ArrayList<Product>();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(barcodeFilter) });

		if (cursor.moveToFirst()) {
			do {
				int id = cursor.getInt((cursor.getColumnIndex(KEY_PRODUCT_ID)));
				String name = (cursor.getString(cursor
						.getColumnIndex(KEY_P_NAME)));
				String barcode = (cursor.getString(cursor
						.getColumnIndex(KEY_P_BARCODE)));
				String type = (cursor.getString(cursor
						.getColumnIndex(KEY_P_TYPE)));
				String unit = (cursor.getString(cursor
						.getColumnIndex(KEY_P_UNIT)));
				Product product = new Product();
				product.setId(id);
				product.setProductName(name);
				product.setBarcode(barcode);
				product.setType(type);
				product.setBoxUnit(unit);
				pList.add(product);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return pList;
	}
	
	/**
	 * This upserts an estimation row keyed by product id alone. A second save for the same product
	 * overwrites the event id as well. Example: saving product "9" for event "1" and then for
	 * event "2" leaves one row with event "2", and getEstimationData("1") no longer returns it.
	 */
	public void addEstimationData(EstimationData e) {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "select * from " + TABLE_ESTIMATION + " where "
				+ KEY_PRODUCT_ID + " = ?";
		// product_id is a TEXT column, so the bound string must equal the stored text exactly. A
		// product id stored as the number 9 was converted to "9" on insert and matches "9".
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(e.getProductId()) });
		if (cursor.moveToFirst()) {
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_EVENT_ID, e.getEventId());
			values.put(KEY_PRODUCT_ID, e.getProductId());
			values.put(KEY_P_NAME, e.getProductName());
			values.put(KEY_BOX_BARCODE, e.getBarcode());
			values.put(KEY_P_TYPE, e.getType());
			values.put(KEY_B_UNIT, e.getUnit());
			// Total quantity goes into the INTEGER column. The box barcode and units per box are
			// written to the estimation table's own key_box_barcode and key_unit_per_box columns.
			values.put(KEY_TOTAL_QTY, e.getTotalQty());
			db.update(TABLE_ESTIMATION, values, KEY_PRODUCT_ID + " = ?",
					new String[] { String.valueOf(e.getProductId()) });
		} else {
			Log.i(TAG, "updateCityTable() record insert: ");
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_EVENT_ID, e.getEventId());
			values.put(KEY_PRODUCT_ID, e.getProductId());
			values.put(KEY_P_NAME, e.getProductName());
			values.put(KEY_BOX_BARCODE, e.getBarcode());
			values.put(KEY_P_TYPE, e.getType());
			values.put(KEY_B_UNIT, e.getUnit());
			values.put(KEY_TOTAL_QTY, e.getTotalQty());
			db.insert(TABLE_ESTIMATION, null, values);
		}
		db.close();
	}
	
	/**
	 * This returns the estimation rows whose TEXT event id equals the filter exactly. No match
	 * gives an empty list.
	 */
	public ArrayList<EstimationData> getEstimationData(String eventFilter) {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_ESTIMATION + " WHERE "
				+ KEY_EVENT_ID + "= ? ";
		ArrayList<EstimationData> pList = new ArrayList<EstimationData>();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(eventFilter) });

		if (cursor.moveToFirst()) {
			do {
				String eventId = cursor.getString(cursor.getColumnIndex(KEY_EVENT_ID));
				String productId = cursor.getString((cursor.getColumnIndex(KEY_PRODUCT_ID)));
				String productName = (cursor.getString(cursor.getColumnIndex(KEY_P_NAME)));
				String barcode = (cursor.getString(cursor.getColumnIndex(KEY_BOX_BARCODE)));
				String type = (cursor.getString(cursor.getColumnIndex(KEY_P_TYPE)));
				cursor.getString(cursor.getColumnIndex(KEY_UNIT_BARCODE));
				String unit = (cursor.getString(cursor.getColumnIndex(KEY_B_UNIT)));
				// The quantity is read with getInt because it is the one INTEGER column in this
				// table. A NULL quantity reads as 0.
				int qty = (cursor.getInt(cursor.getColumnIndex(KEY_TOTAL_QTY)));
				EstimationData data = new EstimationData();
				data.setEventId(eventId);
				data.setProductId(productId);
				data.setProductName(productName);
				data.setBarcode(barcode);
				data.setType(type);
				data.setUnit(unit);
				data.setTotalQty(qty);
				pList.add(data);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return pList;
	}
	
	/**
	 * This upserts by product id into the sub-box table, using the same
	 * lookup-then-update-or-insert steps as addProductsDetails. The Product's sub-box barcode is
	 * stored in p_bar_code and its sub-box unit in p_unit.
	 */
	public void addSubBoxDetails(Product p) {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "select * from " + TABLE_P_SUB_BOX + " where "
				+ KEY_PRODUCT_ID + " = '" + p.getId() + "'";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_PRODUCT_ID, p.getId());
			values.put(KEY_P_NAME, p.getProductName());
			values.put(KEY_P_BARCODE, p.getSubboxBarcode());
			values.put(KEY_P_TYPE, p.getType());
			values.put(KEY_P_UNIT, p.getSubboxUnit());
			db.update(TABLE_P_SUB_BOX, values, KEY_PRODUCT_ID + " = ?",
					new String[] { String.valueOf(p.getId()) });
		} else {
			Log.i(TAG, "updateCityTable() record insert: ");
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_PRODUCT_ID, p.getId());
			values.put(KEY_P_NAME, p.getProductName());
			values.put(KEY_P_BARCODE, p.getSubboxBarcode());
			values.put(KEY_P_TYPE, p.getType());
			values.put(KEY_P_UNIT, p.getSubboxUnit());
			db.insert(TABLE_P_SUB_BOX, null, values);
		}
		db.close();
	}
	
	/**
	 * This reads every sub-box row into a Product carrying only the id and sub-box barcode. The
	 * barcode goes to setSubboxBarcode, not setBarcode, so callers must read it through the
	 * sub-box getter.
	 */
	public ArrayList<Product> getSubBoxBarCode() {
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<Product> pList = new ArrayList<Product>();
		String selectQuery = "select * from " + TABLE_P_SUB_BOX;
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				int productId = cursor.getInt((cursor
						.getColumnIndex(KEY_PRODUCT_ID)));
				String barcode = (cursor.getString(cursor
						.getColumnIndex(KEY_P_BARCODE)));
				Product product = new Product();
				product.setId(productId);
				product.setSubboxBarcode(barcode);
				pList.add(product);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return pList;
	}
	
	/**
	 * This finds sub-box rows by exact barcode. p_bar_code and p_unit are mapped back onto the
	 * sub-box barcode and sub-box unit fields, mirroring how addSubBoxDetails stored them.
	 */
	public ArrayList<Product> getSubBoxByCode(String barcodeFilter) {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_P_SUB_BOX + " WHERE "
				+ KEY_P_BARCODE + "= ? ";
		Log.e(TAG, "getProductByEANCode: " + selectQuery);
		ArrayList<Product> pList = new ArrayList<Product>();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(barcodeFilter) });

		if (cursor.moveToFirst()) {
			do {
				int id = cursor.getInt((cursor.getColumnIndex(KEY_PRODUCT_ID)));
				String name = (cursor.getString(cursor
						.getColumnIndex(KEY_P_NAME)));
				String barcode = (cursor.getString(cursor
						.getColumnIndex(KEY_P_BARCODE)));
				String type = (cursor.getString(cursor
						.getColumnIndex(KEY_P_TYPE)));
				String unit = (cursor.getString(cursor
						.getColumnIndex(KEY_P_UNIT)));
				Product product = new Product();
				product.setId(id);
				product.setProductName(name);
				product.setSubboxBarcode(barcode);
				product.setType(type);
				product.setSubboxUnit(unit);
				pList.add(product);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return pList;
	}
	
	/**
	 * This upserts by product id into the single-unit table. The unit barcode goes into p_bar_code
	 * and the unit quantity into p_unit, so the column names do not describe what they hold here.
	 */
	public void addSingleUnitDetails(Product p) {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "select * from " + TABLE_P_SINGLE_UNIT + " where "
				+ KEY_PRODUCT_ID + " = '" + p.getId() + "'";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_PRODUCT_ID, p.getId());
			values.put(KEY_P_NAME, p.getProductName());
			values.put(KEY_P_BARCODE, p.getUnitBarcode());
			values.put(KEY_P_TYPE, p.getType());
			values.put(KEY_P_UNIT, p.getUnitQty());
			db.update(TABLE_P_SINGLE_UNIT, values, KEY_PRODUCT_ID + " = ?",
					new String[] { String.valueOf(p.getId()) });
		} else {
			Log.i(TAG, "updateCityTable() record insert: ");
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_PRODUCT_ID, p.getId());
			values.put(KEY_P_NAME, p.getProductName());
			values.put(KEY_P_BARCODE, p.getUnitBarcode());
			values.put(KEY_P_TYPE, p.getType());
			values.put(KEY_P_UNIT, p.getUnitQty());
			db.insert(TABLE_P_SINGLE_UNIT, null, values);
		}
		db.close();
	}
	
	/**
	 * This reads every single-unit row into a Product holding only the id and unit barcode, set
	 * through setUnitBarcode.
	 */
	public ArrayList<Product> getSingleUnitBarCode() {
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<Product> pList = new ArrayList<Product>();
		String selectQuery = "select * from " + TABLE_P_SINGLE_UNIT;
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				int productId = cursor.getInt((cursor
						.getColumnIndex(KEY_PRODUCT_ID)));
				String barcode = (cursor.getString(cursor
						.getColumnIndex(KEY_P_BARCODE)));
				Product product = new Product();
				product.setId(productId);
				product.setUnitBarcode(barcode);
				pList.add(product);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return pList;
	}
	
	/**
	 * This finds single-unit rows by exact barcode and maps p_unit back to setUnitQty. Storing and
	 * reading therefore use the same pair of Product fields.
	 */
	public ArrayList<Product> getSingleUnitByCode(String barcodeFilter) {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_P_SINGLE_UNIT + " WHERE "
				+ KEY_P_BARCODE + "= ? ";
		Log.e(TAG, "getProductByEANCode: " + selectQuery);
		ArrayList<Product> pList = new ArrayList<Product>();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(barcodeFilter) });

		if (cursor.moveToFirst()) {
			do {
				int id = cursor.getInt((cursor.getColumnIndex(KEY_PRODUCT_ID)));
				String name = (cursor.getString(cursor
						.getColumnIndex(KEY_P_NAME)));
				String barcode = (cursor.getString(cursor
						.getColumnIndex(KEY_P_BARCODE)));
				String type = (cursor.getString(cursor
						.getColumnIndex(KEY_P_TYPE)));
				String unit = (cursor.getString(cursor
						.getColumnIndex(KEY_P_UNIT)));
				Product product = new Product();
				product.setId(id);
				product.setProductName(name);
				product.setUnitBarcode(barcode);
				product.setType(type);
				product.setUnitQty(unit);
				pList.add(product);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return pList;
	}

	/**
	 * This upserts an event by event id. All six fields are rewritten when a row exists; otherwise
	 * one row is inserted. The quoted id matches the INTEGER column through numeric affinity.
	 */
	public void addEventsDetails(EventData e) {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "select * from " + TABLE_EVENTS + " where "
				+ KEY_EVENT_ID + " = '" + e.getEventId() + "'";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_EVENT_ID, e.getEventId());
			values.put(KEY_E_NAME, e.getEventName());
			values.put(KEY_E_DATE, e.getEventDate());
			values.put(KEY_E_ADDRESS, e.getAddress());
			values.put(KEY_E_CONTACT, e.getEventContact());
			values.put(KEY_E_TCONTACT, e.getTeamWorkContact());
			db.update(TABLE_EVENTS, values, KEY_EVENT_ID + " = ?",
					new String[] { String.valueOf(e.getEventId()) });
		} else {
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_EVENT_ID, e.getEventId());
			values.put(KEY_E_NAME, e.getEventName());
			values.put(KEY_E_DATE, e.getEventDate());
			values.put(KEY_E_ADDRESS, e.getAddress());
			values.put(KEY_E_CONTACT, e.getEventContact());
			values.put(KEY_E_TCONTACT, e.getTeamWorkContact());
			db.insert(TABLE_EVENTS, null, values);
		}
		db.close();
	}

	/**
	 * An empty filter returns every event, and any other value returns events whose name equals it
	 * exactly, including case. A null filter throws NullPointerException at the equals call before
	 * any query runs.
	 */
	public ArrayList<EventData> getEventsByName(String nameFilter) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;
		if (nameFilter.equals("")) {
			String selectAllQuery = "SELECT * FROM " + TABLE_EVENTS;
			cursor = db.rawQuery(selectAllQuery, null);
		} else {
			String selectAllQuery = "Select * from " + TABLE_EVENTS
					+ " where " + KEY_E_NAME + "=?";
			// The name is bound rather than concatenated, so quotes or other SQL characters in an
			// event name are compared literally.
			cursor = db.rawQuery(selectAllQuery, new String[] { nameFilter });
		}
		ArrayList<EventData> dList = new ArrayList<EventData>();

		if (cursor.moveToFirst()) {
			do {
				int eventId = cursor.getInt((cursor.getColumnIndex(KEY_EVENT_ID)));
				String name = (cursor.getString(cursor
						.getColumnIndex(KEY_E_NAME)));
				String edate = (cursor.getString(cursor
						.getColumnIndex(KEY_E_DATE)));
				String address = (cursor.getString(cursor
						.getColumnIndex(KEY_E_ADDRESS)));
				String contact = (cursor.getString(cursor
						.getColumnIndex(KEY_E_CONTACT)));
				String teamContact = (cursor.getString(cursor
						.getColumnIndex(KEY_E_TCONTACT)));
				EventData model = new EventData();
				model.setEventId(eventId);
				model.setEventName(name);
				model.setEventDate(edate);
				model.setAddress(address);
				model.setEventContact(contact);
				model.setTeamWorkContact(teamContact);
				dList.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return dList;
	}

	/**
	 * This returns events whose INTEGER id equals the numeric value of the bound string. "12"
	 * matches 12, while a non-numeric string stays text and matches nothing.
	 */
	public ArrayList<EventData> getEventsByID(String idFilter) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;
		String selectAllQuery = "Select * from " + TABLE_EVENTS
				+ " where " + KEY_EVENT_ID + "=?";
		cursor = db.rawQuery(selectAllQuery, new String[] { idFilter });
		ArrayList<EventData> dList = new ArrayList<EventData>();
		if (cursor.moveToFirst()) {
			do {
				int eventId = cursor.getInt((cursor.getColumnIndex(KEY_EVENT_ID)));
				String name = (cursor.getString(cursor
						.getColumnIndex(KEY_E_NAME)));
				String edate = (cursor.getString(cursor
						.getColumnIndex(KEY_E_DATE)));
				String address = (cursor.getString(cursor
						.getColumnIndex(KEY_E_ADDRESS)));
				String contact = (cursor.getString(cursor
						.getColumnIndex(KEY_E_CONTACT)));
				String teamContact = (cursor.getString(cursor
						.getColumnIndex(KEY_E_TCONTACT)));
				EventData model = new EventData();
				model.setEventId(eventId);
				model.setEventName(name);
				model.setEventDate(edate);
				model.setAddress(address);
				model.setEventContact(contact);
				model.setTeamWorkContact(teamContact);
				dList.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return dList;
	}
	
	/**
	 * This is a plain insert with no lookup, so saving the same event and product twice stores two
	 * rows. It does not close the database, leaving the cached connection open for the next
	 * caller.
	 */
	public void addEventProducts(EventProduct p) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_EVENT_ID, p.getEventId());
		values.put(KEY_PRODUCT_ID, p.getId());
		values.put(KEY_P_NAME, p.getProductName());
		db.insert(TABLE_E_PRODUCTS, null, values);
	}
	
	/**
	 * This reads every event-product link, across all events, into EventProduct objects holding
	 * the event id, product id and product name.
	 */
	public ArrayList<EventProduct> getEProducts() {
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<EventProduct> prList = new ArrayList<EventProduct>();
		String selectQuery = "select * from " + TABLE_E_PRODUCTS;
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				int eventId = cursor.getInt((cursor
						.getColumnIndex(KEY_EVENT_ID)));
				int productId = cursor.getInt((cursor
						.getColumnIndex(KEY_PRODUCT_ID)));
				String productName = (cursor.getString(cursor.getColumnIndex(KEY_P_NAME)));
				EventProduct model = new EventProduct();
				model.setEventId(eventId);
				model.setId(productId);
				model.setProductName(productName);
				prList.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return prList;
	}

	/**
	 * This upserts a sub-event keyed by sub_event_id alone. Saving an existing sub-event under a
	 * different event id moves that row to the new event instead of adding a second one.
	 */
	public void addSubEvents(Subevent s) {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "select * from " + TABLE_SUB_EVENT + " where "
				+ KEY_SUB_EVENT_ID + " = '" + s.getId() + "'";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_EVENT_ID, s.getEventId());
			values.put(KEY_SUB_EVENT_ID, s.getId());
			values.put(KEY_SE_NAME, s.getName());
			values.put(KEY_SE_DATE, s.getDate());
			db.update(TABLE_SUB_EVENT, values, KEY_SUB_EVENT_ID + " = ?",
					new String[] { String.valueOf(s.getId()) });
		} else {
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_EVENT_ID, s.getEventId());
			values.put(KEY_SUB_EVENT_ID, s.getId());
			values.put(KEY_SE_NAME, s.getName());
			values.put(KEY_SE_DATE, s.getDate());
			db.insert(TABLE_SUB_EVENT, null, values);
		}
		db.close();
	}

	/**
	 * The int filter is concatenated inside quotes. It still matches the INTEGER event_id through
	 * numeric affinity, so event 3 returns every sub-event whose event_id is 3.
	 */
	public ArrayList<Subevent> getSubEvents(int eventFilter) {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_SUB_EVENT + " WHERE "
				+ KEY_EVENT_ID + "= '" + eventFilter + "' ";
		ArrayList<Subevent> pList = new ArrayList<Subevent>();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				int eventId = cursor.getInt((cursor
						.getColumnIndex(KEY_EVENT_ID)));
				int subEventID = cursor.getInt((cursor
						.getColumnIndex(KEY_SUB_EVENT_ID)));
				String name = (cursor.getString(cursor
						.getColumnIndex(KEY_SE_NAME)));
				String date = (cursor.getString(cursor
						.getColumnIndex(KEY_SE_DATE)));
				Subevent model = new Subevent();
				model.setEventId(eventId);
				model.setId(subEventID);
				model.setName(name);
				model.setDate(date);
				pList.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return pList;
	}

	/**
	 * The name is matched across all events. The same sub-event name used in two events returns
	 * both rows, and callers must check eventId to tell them apart.
	 */
	public ArrayList<Subevent> getSubEventsByName(String nameFilter) {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "Select * from " + TABLE_SUB_EVENT
				+ " where " + KEY_SE_NAME + "=?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { nameFilter });
		ArrayList<Subevent> pList = new ArrayList<Subevent>();
		if (cursor.moveToFirst()) {
			do {
				int eventId = cursor.getInt((cursor
						.getColumnIndex(KEY_EVENT_ID)));
				int subEventID = cursor.getInt((cursor
						.getColumnIndex(KEY_SUB_EVENT_ID)));
				String name = (cursor.getString(cursor
						.getColumnIndex(KEY_SE_NAME)));
				String date = (cursor.getString(cursor
						.getColumnIndex(KEY_SE_DATE)));
				Subevent model = new Subevent();
				model.setEventId(eventId);
				model.setId(subEventID);
				model.setName(name);
				model.setDate(date);
				pList.add(model);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		return pList;
	}

	/**
	 * The date is compared as exact TEXT. It must be written in the same format that addSubEvents
	 * stored, or nothing matches. The event id is bound as text and converted by the INTEGER
	 * column's affinity.
	 */
	public ArrayList<Subevent> getSubEventByDate(int eventFilter,
			String dateFilter) {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_SUB_EVENT + " WHERE "
				+ KEY_EVENT_ID + "= ? AND "
				+ KEY_SE_DATE + "= ? ";
		ArrayList<Subevent> sList = new ArrayList<Subevent>();
		Cursor cursor = db.rawQuery(selectQuery, new String[] {
				String.valueOf(eventFilter), String.valueOf(dateFilter) });
		if (cursor.moveToFirst()) {
			do {
				int eventId = cursor.getInt((cursor
						.getColumnIndex(KEY_EVENT_ID)));
				int subId = cursor.getInt((cursor
						.getColumnIndex(KEY_SUB_EVENT_ID)));
				String name = (cursor.getString(cursor
						.getColumnIndex(KEY_SE_NAME)));
				String date = (cursor.getString(cursor
						.getColumnIndex(KEY_SE_DATE)));
				Subevent model = new Subevent();
				model.setEventId(eventId);
				model.setId(subId);
				model.setName(name);
				model.setDate(date);
				sList.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return sList;
	}

	/**
	 * This upserts a bar keyed by bar_id alone. Saving an existing bar with a new sub-event id
	 * reassigns that bar rather than duplicating it.
	 */
	public void addSeBars(EventBar e) {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_E_BARS + " WHERE "
				+ KEY_BAR_ID + "= '" + e.getId() + "'";
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_SUB_EVENT_ID, e.getSubEventId());
			values.put(KEY_BAR_ID, e.getId());
			values.put(KEY_BAR_NAME, e.getName());
			db.update(TABLE_E_BARS, values, KEY_BAR_ID + " = ?",
					new String[] { String.valueOf(e.getId()) });
		} else {
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_SUB_EVENT_ID, e.getSubEventId());
			values.put(KEY_BAR_ID, e.getId());
			values.put(KEY_BAR_NAME, e.getName());
			db.insert(TABLE_E_BARS, null, values);
		}
		db.close();
	}

	/**
	 * This returns every bar from every sub-event, with its id, parent sub-event id and name.
	 */
	public ArrayList<EventBar> getAllBars() {
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<EventBar> dList = new ArrayList<EventBar>();
		String selectAllQuery = "SELECT * FROM " + TABLE_E_BARS;
		Cursor cursor = db.rawQuery(selectAllQuery, null);
		if (cursor.moveToFirst()) {
			do {
				int bid = cursor.getInt((cursor.getColumnIndex(KEY_BAR_ID)));
				int subid = cursor.getInt((cursor
						.getColumnIndex(KEY_SUB_EVENT_ID)));
				String name = (cursor.getString(cursor
						.getColumnIndex(KEY_BAR_NAME)));
				EventBar model = new EventBar();
				model.setSubEventId(subid);
				model.setId(bid);
				model.setName(name);
				dList.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return dList;
	}

	/**
	 * An empty name returns all bars of the sub-event; otherwise the name and the sub-event must
	 * both match. A null name throws NullPointerException at the equals check.
	 */
	public ArrayList<EventBar> getSubBars(int subEventFilter, String nameFilter) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;
		if (nameFilter.equals("")) {
			String selectAllQuery = "SELECT * FROM " + TABLE_E_BARS + " WHERE "
					+ KEY_SUB_EVENT_ID + "= '" + subEventFilter + "' ";
			cursor = db.rawQuery(selectAllQuery, null);
		} else {
			String selectAllQuery = "Select * from " + TABLE_E_BARS
					+ " where " + KEY_BAR_NAME + "=?" + " AND "
					+ KEY_SUB_EVENT_ID + "=?";
			cursor = db.rawQuery(selectAllQuery, new String[] { nameFilter,
					String.valueOf(subEventFilter) });
		}
		ArrayList<EventBar> dList = new ArrayList<EventBar>();
		if (cursor.moveToFirst()) {
			do {
				int bid = cursor.getInt((cursor.getColumnIndex(KEY_BAR_ID)));
				int subid = cursor.getInt((cursor
						.getColumnIndex(KEY_SUB_EVENT_ID)));
				String name = (cursor.getString(cursor
						.getColumnIndex(KEY_BAR_NAME)));
				EventBar model = new EventBar();
				model.setSubEventId(subid);
				model.setId(bid);
				model.setName(name);
				dList.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return dList;
	}

	/**
	 * Plain insert with no lookup. Saving the same code twice leaves two rows, and
	 * getUnrecognisedByCode and deleteUnrecognisedCode then act on both.
	 */
	public void addUnrecognisedCode(ModelUnrecognisedCode model) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_EVENT_ID, model.getEventId());
		values.put(KEY_SUB_EVENT_ID, model.getSubEventId());
		values.put(KEY_BAR_ID, model.getBarId());
		values.put(KEY_UNRECOGNISED_CODE, model.getProductCode());
		values.put(KEY_P_NAME, model.getProductName());
		values.put(KEY_CONTENT, model.getContent());
		values.put(KEY_PRODUCT_TYPE, model.getProductType());
		values.put(KEY_ITEM_TYPE, model.getItemType());
		values.put(KEY_ITEM_QUANTITY, model.getItemQuantity());
		values.put(KEY_BOX_BARCODE, model.getBoxBarCode());
		values.put(KEY_UNIT_PER_BOX, model.getUnitPerBox());
		values.put(KEY_SUBBOX_BARCODE, model.getSubBoxCode());
		values.put(KEY_SB_UNIT, model.getUnitPerSB());
		values.put(KEY_UNIT_BARCODE, model.getUnitBarCode());
		db.insert(TABLE_UNRECOGNISED_CODE, null, values);
		db.close();
	}

	/**
	 * This returns every unrecognised-code row with all fourteen stored columns copied into the
	 * model, unlike getUnrecognisedByCode, which fills fewer.
	 */
	public ArrayList<ModelUnrecognisedCode> getUnrecognisedCode() {
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList<ModelUnrecognisedCode> uList = new ArrayList<ModelUnrecognisedCode>();
		String selectQuery = "SELECT * FROM " + TABLE_UNRECOGNISED_CODE;
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				int eventId = cursor.getInt((cursor
						.getColumnIndex(KEY_EVENT_ID)));
				int subId = cursor.getInt((cursor
						.getColumnIndex(KEY_SUB_EVENT_ID)));
				int barId = cursor.getInt((cursor
						.getColumnIndex(KEY_BAR_ID)));
				String code = (cursor.getString(cursor
						.getColumnIndex(KEY_UNRECOGNISED_CODE)));
				String name = (cursor.getString(cursor
						.getColumnIndex(KEY_P_NAME)));
				String content = (cursor.getString(cursor
						.getColumnIndex(KEY_CONTENT)));
				String type = (cursor.getString(cursor
						.getColumnIndex(KEY_PRODUCT_TYPE)));
				String itype = (cursor.getString(cursor
						.getColumnIndex(KEY_ITEM_TYPE)));
				String iQty = (cursor.getString(cursor
						.getColumnIndex(KEY_ITEM_QUANTITY)));
				String bBarcode = (cursor.getString(cursor
						.getColumnIndex(KEY_BOX_BARCODE)));
				String bQty = (cursor.getString(cursor
						.getColumnIndex(KEY_UNIT_PER_BOX)));
				String sbCode = (cursor.getString(cursor
						.getColumnIndex(KEY_SUBBOX_BARCODE)));
				String sbQty = (cursor.getString(cursor
						.getColumnIndex(KEY_SB_UNIT)));
				String unitCode = (cursor.getString(cursor
						.getColumnIndex(KEY_UNIT_BARCODE)));
				ModelUnrecognisedCode model = new ModelUnrecognisedCode();
				model.setEventId(eventId);
				model.setSubEventId(subId);
				model.setBarId(barId);
				model.setProductCode(code);
				model.setProductName(name);
				model.setContent(content);
				model.setProductType(type);
				model.setItemType(itype);
				model.setItemQuantity(iQty);
				model.setBoxBarCode(bBarcode);
				model.setUnitPerBox(bQty);
				model.setSubBoxCode(sbCode);
				model.setUnitPerSB(sbQty);
				model.setUnitBarCode(unitCode);
				uList.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return uList;
	}

	/**
	 * The code column is TEXT, so the bound code matches only the same string. The returned
	 * models leave box barcode, sub-box barcode, units per sub-box and unit barcode unset.
	 */
	public ArrayList<ModelUnrecognisedCode> getUnrecognisedByCode(String codeFilter) {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_UNRECOGNISED_CODE
				+ " WHERE " + KEY_UNRECOGNISED_CODE + "= ? ";
		ArrayList<ModelUnrecognisedCode> uList = new ArrayList<ModelUnrecognisedCode>();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(codeFilter) });
		if (cursor.moveToFirst()) {
			do {
				String code = (cursor.getString(cursor
						.getColumnIndex(KEY_UNRECOGNISED_CODE)));
				String name = (cursor.getString(cursor
						.getColumnIndex(KEY_P_NAME)));
				int eventId = cursor.getInt((cursor
						.getColumnIndex(KEY_EVENT_ID)));
				int subId = cursor.getInt((cursor
						.getColumnIndex(KEY_SUB_EVENT_ID)));
				int barId = cursor.getInt((cursor
						.getColumnIndex(KEY_BAR_ID)));
				String content = (cursor.getString(cursor
						.getColumnIndex(KEY_CONTENT)));
				String type = (cursor.getString(cursor
						.getColumnIndex(KEY_PRODUCT_TYPE)));
				String itype = (cursor.getString(cursor
						.getColumnIndex(KEY_ITEM_TYPE)));
				String iQty = (cursor.getString(cursor
						.getColumnIndex(KEY_ITEM_QUANTITY)));
				String bQty = (cursor.getString(cursor
						.getColumnIndex(KEY_UNIT_PER_BOX)));
				ModelUnrecognisedCode model = new ModelUnrecognisedCode();
				model.setProductCode(code);
				model.setEventId(eventId);
				model.setSubEventId(subId);
				model.setBarId(barId);
				model.setContent(content);
				model.setProductName(name);
				model.setProductType(type);
				model.setItemType(itype);
				model.setItemQuantity(iQty);
				model.setUnitPerBox(bQty);
				uList.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return uList;
	}
	
	/**
	 * This upserts by unrecognised code, but it writes only ten columns. On update, the box,
	 * sub-box and unit barcode columns and the units per sub-box keep their old values. On insert,
	 * those columns start as NULL.
	 */
	public void updateUnrecognisedCodeTable(ModelUnrecognisedCode model) {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "select * from " + TABLE_UNRECOGNISED_CODE
				+ " where " + KEY_UNRECOGNISED_CODE + " = ?";
		Log.i(TAG, "updateCartTable() selectQuery: " + selectQuery);
		// A code saved twice through addUnrecognisedCode has two rows. The lookup finds them and
		// the update below overwrites both.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(model.getProductCode()) });
		if (cursor.moveToFirst()) {
			Log.i(TAG, "updateCartTable() record update: ");
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_UNRECOGNISED_CODE, model.getProductCode());
			values.put(KEY_EVENT_ID, model.getEventId());
			values.put(KEY_SUB_EVENT_ID, model.getSubEventId());
			values.put(KEY_BAR_ID, model.getBarId());
			values.put(KEY_CONTENT, model.getContent());
			values.put(KEY_ITEM_QUANTITY, model.getItemQuantity());
			values.put(KEY_ITEM_TYPE, model.getItemType());
			values.put(KEY_P_NAME, model.getProductName());
			values.put(KEY_PRODUCT_TYPE, model.getProductType());
			values.put(KEY_UNIT_PER_BOX, model.getUnitPerBox());
			db.update(TABLE_UNRECOGNISED_CODE, values,
					KEY_UNRECOGNISED_CODE + " = ?",
					new String[] { String.valueOf(model.getProductCode()) });
		} else {
			Log.i(TAG, "updateCityTable() record insert: ");
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_UNRECOGNISED_CODE, model.getProductCode());
			values.put(KEY_EVENT_ID, model.getEventId());
			values.put(KEY_SUB_EVENT_ID, model.getSubEventId());
			values.put(KEY_BAR_ID, model.getBarId());
			values.put(KEY_CONTENT, model.getContent());
			values.put(KEY_ITEM_QUANTITY, model.getItemQuantity());
			values.put(KEY_ITEM_TYPE, model.getItemType());
			values.put(KEY_P_NAME, model.getProductName());
			values.put(KEY_PRODUCT_TYPE, model.getProductType());
			values.put(KEY_UNIT_PER_BOX, model.getUnitPerBox());
			db.insert(TABLE_UNRECOGNISED_CODE, null, values);
		}
		db.close();
	}

	/**
	 * This upserts a cart line keyed by product barcode only. Scanning the same barcode again,
	 * even for a different event, sub-event or bar, overwrites the single existing row, including
	 * its quantity and location fields.
	 */
	public void addInitialProductCart(ModelCart c) {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "select * from " + TABLE_INITIAL_CART + " where "
				+ KEY_P_BARCODE + " = ?";
		// The barcode column is TEXT, so only the identical scanned string matches. "0123" and
		// "123" are different cart lines.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(c.getProductCode()) });
		if (cursor.moveToFirst()) {
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_EVENT_ID, c.getEventId());
			values.put(KEY_E_NAME, c.getEventName());
			values.put(KEY_SUB_EVENT_ID, c.getSubEventId());
			values.put(KEY_SE_NAME, c.getSubEventName());
			values.put(KEY_BAR_ID, c.getBarId());
			values.put(KEY_BAR_NAME, c.getBarName());
			values.put(KEY_FUNCTION_TYPE, c.getFunctionType());
			values.put(KEY_PRODUCT_ID, c.getProductId());
			values.put(KEY_P_NAME, c.getProductName());
			values.put(KEY_P_BARCODE, c.getProductCode());
			// The quantity is stored as supplied and replaces any earlier value rather than adding
			// to it. Example: scanning 2 and then 3 leaves 3 in the row.
			values.put(KEY_ITEM_QUANTITY, c.getProductQty());
			values.put(KEY_P_TYPE, c.getProduct_type());
			db.update(TABLE_INITIAL_CART, values, KEY_P_BARCODE + " = ?",
					new String[] { String.valueOf(c.getProductCode()) });
		} else {
			Log.i(TAG, "updateCityTable() record insert: ");
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_EVENT_ID, c.getEventId());
			values.put(KEY_E_NAME, c.getEventName());
			values.put(KEY_SUB_EVENT_ID, c.getSubEventId());
			values.put(KEY_SE_NAME, c.getSubEventName());
			values.put(KEY_BAR_ID, c.getBarId());
			values.put(KEY_BAR_NAME, c.getBarName());
			values.put(KEY_FUNCTION_TYPE, c.getFunctionType());
			values.put(KEY_PRODUCT_ID, c.getProductId());
			values.put(KEY_P_NAME, c.getProductName());
			values.put(KEY_P_BARCODE, c.getProductCode());
			values.put(KEY_ITEM_QUANTITY, c.getProductQty());
			values.put(KEY_P_TYPE, c.getProduct_type());
			db.insert(TABLE_INITIAL_CART, null, values);
		}
		db.close();
	}

	/**
	 * This returns every line in the initial cart, whatever its event or bar. An empty cart gives
	 * an empty list.
	 */
	public ArrayList<ModelCart> getInitialCart() {
		SQLiteDatabase db;
		Cursor cursor;
		db = this.getWritableDatabase();
		String selectAllQuery = "SELECT * FROM " + TABLE_INITIAL_CART;
		cursor = db.rawQuery(selectAllQuery, null);

		ArrayList<ModelCart> dList = new ArrayList<ModelCart>();

		if (cursor.moveToFirst()) {
			do {
				int eventId = cursor.getInt((cursor
						.getColumnIndex(KEY_EVENT_ID)));
				int subId = cursor.getInt((cursor
						.getColumnIndex(KEY_SUB_EVENT_ID)));
				int barId = cursor.getInt((cursor
						.getColumnIndex(KEY_BAR_ID)));
				String eventName = (cursor.getString(cursor
						.getColumnIndex(KEY_E_NAME)));
				String subName = (cursor.getString(cursor
						.getColumnIndex(KEY_SE_NAME)));
				String barName = (cursor.getString(cursor
						.getColumnIndex(KEY_BAR_NAME)));
				String functionName = (cursor.getString(cursor
						.getColumnIndex(KEY_FUNCTION_TYPE)));
				String productName = (cursor.getString(cursor
						.getColumnIndex(KEY_P_NAME)));
				// The productId column is TEXT but is read with getInt, so a stored "42" comes
				// back as 42 and a NULL as 0.
				int productId = cursor.getInt((cursor
						.getColumnIndex(KEY_PRODUCT_ID)));
				String productCode = (cursor.getString(cursor
						.getColumnIndex(KEY_P_BARCODE)));
				String productQty = (cursor.getString(cursor
						.getColumnIndex(KEY_ITEM_QUANTITY)));
				String pType = (cursor.getString(cursor
						.getColumnIndex(KEY_P_TYPE)));
				ModelCart model = new ModelCart();
				model.setEventId(eventId);
				model.setEventName(eventName);
				model.setSubEventId(subId);
				model.setSubEventName(subName);
				model.setBarId(barId);
				model.setBarName(barName);
				model.setFunctionType(functionName);
				model.setProductId(productId);
				model.setProductName(productName);
				model.setProductCode(productCode);
				model.setProductQty(productQty);
				model.setProduct_type(pType);
				dList.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return dList;
	}

	/**
	 * This is the move-out counterpart of addInitialProductCart, with the same barcode-keyed
	 * upsert and full overwrite of all twelve fields.
	 */
	public void addMoveOutCart(ModelCart c) {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "select * from " + TABLE_MOVE_OUT_CART
				+ " where " + KEY_P_BARCODE + " = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(c.getProductCode()) });
		if (cursor.moveToFirst()) {
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_EVENT_ID, c.getEventId());
			values.put(KEY_E_NAME, c.getEventName());
			values.put(KEY_SUB_EVENT_ID, c.getSubEventId());
			values.put(KEY_SE_NAME, c.getSubEventName());
			values.put(KEY_BAR_ID, c.getBarId());
			values.put(KEY_BAR_NAME, c.getBarName());
			values.put(KEY_FUNCTION_TYPE, c.getFunctionType());
			values.put(KEY_PRODUCT_ID, c.getProductId());
			values.put(KEY_P_NAME, c.getProductName());
			values.put(KEY_P_BARCODE, c.getProductCode());
			values.put(KEY_ITEM_QUANTITY, c.getProductQty());
			values.put(KEY_P_TYPE, c.getProduct_type());
			db.update(TABLE_MOVE_OUT_CART, values,
					KEY_P_BARCODE + " = ?",
					new String[] { String.valueOf(c.getProductCode()) });
		} else {
			Log.i(TAG, "updateCityTable() record insert: ");
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_EVENT_ID, c.getEventId());
			values.put(KEY_E_NAME, c.getEventName());
			values.put(KEY_SUB_EVENT_ID, c.getSubEventId());
			values.put(KEY_SE_NAME, c.getSubEventName());
			values.put(KEY_BAR_ID, c.getBarId());
			values.put(KEY_BAR_NAME, c.getBarName());
			values.put(KEY_FUNCTION_TYPE, c.getFunctionType());
			values.put(KEY_PRODUCT_ID, c.getProductId());
			values.put(KEY_P_NAME, c.getProductName());
			values.put(KEY_P_BARCODE, c.getProductCode());
			values.put(KEY_ITEM_QUANTITY, c.getProductQty());
			values.put(KEY_P_TYPE, c.getProduct_type());
			db.insert(TABLE_MOVE_OUT_CART, null, values);
		}
		db.close();
	}

	/**
	 * This returns every move-out cart line, copied into ModelCart exactly as getInitialCart does.
	 */
	public ArrayList<ModelCart> getMoveOutCart() {
		SQLiteDatabase db;
		Cursor cursor;
		db = this.getWritableDatabase();
		String selectAllQuery = "SELECT * FROM " + TABLE_MOVE_OUT_CART;
		cursor = db.rawQuery(selectAllQuery, null);

		ArrayList<ModelCart> dList = new ArrayList<ModelCart>();

		if (cursor.moveToFirst()) {
			do {
				int eventId = cursor.getInt((cursor
						.getColumnIndex(KEY_EVENT_ID)));
				int subId = cursor.getInt((cursor
						.getColumnIndex(KEY_SUB_EVENT_ID)));
				int barId = cursor.getInt((cursor
						.getColumnIndex(KEY_BAR_ID)));
				String eventName = (cursor.getString(cursor
						.getColumnIndex(KEY_E_NAME)));
				String subName = (cursor.getString(cursor
						.getColumnIndex(KEY_SE_NAME)));
				String barName = (cursor.getString(cursor
						.getColumnIndex(KEY_BAR_NAME)));
				String functionName = (cursor.getString(cursor
						.getColumnIndex(KEY_FUNCTION_TYPE)));
				String productName = (cursor.getString(cursor
						.getColumnIndex(KEY_P_NAME)));
				int productId = cursor.getInt((cursor
						.getColumnIndex(KEY_PRODUCT_ID)));
				String productCode = (cursor.getString(cursor
						.getColumnIndex(KEY_P_BARCODE)));
				String productQty = (cursor.getString(cursor
						.getColumnIndex(KEY_ITEM_QUANTITY)));
				String pType = (cursor.getString(cursor
						.getColumnIndex(KEY_P_TYPE)));
				ModelCart model = new ModelCart();
				model.setEventId(eventId);
				model.setEventName(eventName);
				model.setSubEventId(subId);
				model.setSubEventName(subName);
				model.setBarId(barId);
				model.setBarName(barName);
				model.setFunctionType(functionName);
				model.setProductId(productId);
				model.setProductName(productName);
				model.setProductCode(productCode);
				model.setProductQty(productQty);
				model.setProduct_type(pType);
				dList.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return dList;
	}

	/**
	 * This is the move-in counterpart of addInitialProductCart, keyed on product barcode with all
	 * fields overwritten on a repeat scan.
	 */
	public void addMoveInCart(ModelCart c) {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "select * from " + TABLE_MOVE_IN_CART + " where "
				+ KEY_P_BARCODE + " = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(c.getProductCode()) });
		if (cursor.moveToFirst()) {
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_EVENT_ID, c.getEventId());
			values.put(KEY_E_NAME, c.getEventName());
			values.put(KEY_SUB_EVENT_ID, c.getSubEventId());
			values.put(KEY_SE_NAME, c.getSubEventName());
			values.put(KEY_BAR_ID, c.getBarId());
			values.put(KEY_BAR_NAME, c.getBarName());
			values.put(KEY_FUNCTION_TYPE, c.getFunctionType());
			values.put(KEY_PRODUCT_ID, c.getProductId());
			values.put(KEY_P_NAME, c.getProductName());
			values.put(KEY_P_BARCODE, c.getProductCode());
			values.put(KEY_ITEM_QUANTITY, c.getProductQty());
			values.put(KEY_P_TYPE, c.getProduct_type());
			db.update(TABLE_MOVE_IN_CART, values, KEY_P_BARCODE + " = ?",
					new String[] { String.valueOf(c.getProductCode()) });
		} else {
			Log.i(TAG, "updateCityTable() record insert: ");
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_EVENT_ID, c.getEventId());
			values.put(KEY_E_NAME, c.getEventName());
			values.put(KEY_SUB_EVENT_ID, c.getSubEventId());
			values.put(KEY_SE_NAME, c.getSubEventName());
			values.put(KEY_BAR_ID, c.getBarId());
			values.put(KEY_BAR_NAME, c.getBarName());
			values.put(KEY_FUNCTION_TYPE, c.getFunctionType());
			values.put(KEY_PRODUCT_ID, c.getProductId());
			values.put(KEY_P_NAME, c.getProductName());
			values.put(KEY_P_BARCODE, c.getProductCode());
			values.put(KEY_ITEM_QUANTITY, c.getProductQty());
			values.put(KEY_P_TYPE, c.getProduct_type());
			db.insert(TABLE_MOVE_IN_CART, null, values);
		}
		db.close();

	}

	/**
	 * This returns every move-in cart line in the same ModelCart mapping as the other two carts.
	 */
	public ArrayList<ModelCart> getMoveInCart() {
		SQLiteDatabase db;
		Cursor cursor;
		db = this.getWritableDatabase();
		String selectAllQuery = "SELECT * FROM " + TABLE_MOVE_IN_CART;
		cursor = db.rawQuery(selectAllQuery, null);

		ArrayList<ModelCart> dList = new ArrayList<ModelCart>();

		if (cursor.moveToFirst()) {
			do {
				int eventId = cursor.getInt((cursor
						.getColumnIndex(KEY_EVENT_ID)));
				int subId = cursor.getInt((cursor
						.getColumnIndex(KEY_SUB_EVENT_ID)));
				int barId = cursor.getInt((cursor
						.getColumnIndex(KEY_BAR_ID)));
				String eventName = (cursor.getString(cursor
						.getColumnIndex(KEY_E_NAME)));
				String subName = (cursor.getString(cursor
						.getColumnIndex(KEY_SE_NAME)));
				String barName = (cursor.getString(cursor
						.getColumnIndex(KEY_BAR_NAME)));
				String functionName = (cursor.getString(cursor
						.getColumnIndex(KEY_FUNCTION_TYPE)));
				String productName = (cursor.getString(cursor
						.getColumnIndex(KEY_P_NAME)));
				int productId = cursor.getInt((cursor
						.getColumnIndex(KEY_PRODUCT_ID)));
				String productCode = (cursor.getString(cursor
						.getColumnIndex(KEY_P_BARCODE)));
				String productQty = (cursor.getString(cursor
						.getColumnIndex(KEY_ITEM_QUANTITY)));
				String pType = (cursor.getString(cursor
						.getColumnIndex(KEY_P_TYPE)));
				ModelCart model = new ModelCart();
				model.setEventId(eventId);
				model.setEventName(eventName);
				model.setSubEventId(subId);
				model.setSubEventName(subName);
				model.setBarId(barId);
				model.setBarName(barName);
				model.setFunctionType(functionName);
				model.setProductId(productId);
				model.setProductName(productName);
				model.setProductCode(productCode);
				model.setProductQty(productQty);
				model.setProduct_type(pType);
				dList.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return dList;
	}

	/**
	 * This upserts a return line keyed by barcode. Both the ordered and returned quantities are
	 * replaced by the new values, so a repeat scan does not add to the earlier count.
	 */
	public void addReturnProductCart(ModelReturn r) {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "select * from " + TABLE_RETURN + " where "
				+ KEY_P_BARCODE + " = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(r.getProduct_barcode()) });
		if (cursor.moveToFirst()) {
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_PRODUCT_ID, r.getProduct_id());
			values.put(KEY_P_NAME, r.getProduct_name());
			values.put(KEY_P_BARCODE, r.getProduct_barcode());
			values.put(KEY_RETURN_QTY, r.getProduct_returned());
			values.put(KEY_ORDERED, r.getProduct_ordered());
			values.put(KEY_P_TYPE, r.getProduct_type());
			db.update(TABLE_RETURN, values, KEY_P_BARCODE + " = ?",
					new String[] { String.valueOf(r.getProduct_barcode()) });
		} else {
			Log.i(TAG, "updateCityTable() record insert: ");
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_PRODUCT_ID, r.getProduct_id());
			values.put(KEY_P_NAME, r.getProduct_name());
			values.put(KEY_P_BARCODE, r.getProduct_barcode());
			values.put(KEY_RETURN_QTY, r.getProduct_returned());
			values.put(KEY_ORDERED, r.getProduct_ordered());
			values.put(KEY_P_TYPE, r.getProduct_type());
			db.insert(TABLE_RETURN, null, values);
		}
		db.close();

	}

	/**
	 * An empty barcode returns every return line; otherwise only lines with exactly that barcode
	 * come back. A null barcode throws NullPointerException at the equals check.
	 */
	public ArrayList<ModelReturn> getReturnCart(String barcode) {
		SQLiteDatabase db;
		Cursor cursor;
		db = this.getWritableDatabase();
		String selectAllQuery = "";
		String[] selectionArgs = null;
		if (barcode.equals("")) {
			selectAllQuery = "SELECT * FROM " + TABLE_RETURN;
		} else {
			selectAllQuery = "select * from " + TABLE_RETURN + " where "
					+ KEY_P_BARCODE + " = ?";
			selectionArgs = new String[] { barcode };
		}
		// A null selectionArgs is passed when the query has no placeholder. The array is built
		// only for the filtered query.
		cursor = db.rawQuery(selectAllQuery, selectionArgs);

		ArrayList<ModelReturn> dList = new ArrayList<ModelReturn>();

		if (cursor.moveToFirst()) {
			do {
				String name = (cursor.getString(cursor
						.getColumnIndex(KEY_P_NAME)));
				String id = (cursor.getString(cursor
						.getColumnIndex(KEY_PRODUCT_ID)));
				String code = (cursor.getString(cursor
						.getColumnIndex(KEY_P_BARCODE)));
				String returned = (cursor.getString(cursor
						.getColumnIndex(KEY_RETURN_QTY)));
				String ordered = (cursor.getString(cursor
						.getColumnIndex(KEY_ORDERED)));
				String pType = (cursor.getString(cursor
						.getColumnIndex(KEY_P_TYPE)));
				ModelReturn model = new ModelReturn();
				model.setProduct_id(id);
				model.setProduct_name(name);
				model.setProduct_barcode(code);
				model.setProduct_returned(returned);
				model.setProduct_ordered(ordered);
				model.setProduct_type(pType);
				dList.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return dList;
	}

	/**
	 * This uses the same model type as the return cart. The delivered quantity is taken from
	 * getProduct_returned and stored in delivered_qty, with the same barcode-keyed upsert as
	 * addReturnProductCart.
	 */
	public void addDeliveryProductCart(ModelReturn r) {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "select * from " + TABLE_DELIVERY + " where "
				+ KEY_P_BARCODE + " = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(r.getProduct_barcode()) });
		if (cursor.moveToFirst()) {
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_PRODUCT_ID, r.getProduct_id());
			values.put(KEY_P_NAME, r.getProduct_name());
			values.put(KEY_P_BARCODE, r.getProduct_barcode());
			values.put(KEY_DELIVERED_QTY, r.getProduct_returned());
			values.put(KEY_ORDERED, r.getProduct_ordered());
			values.put(KEY_P_TYPE, r.getProduct_type());
			db.update(TABLE_DELIVERY, values, KEY_P_BARCODE + " = ?",
					new String[] { String.valueOf(r.getProduct_barcode()) });
		} else {
			Log.i(TAG, "updateCityTable() record insert: ");
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_PRODUCT_ID, r.getProduct_id());
			values.put(KEY_P_NAME, r.getProduct_name());
			values.put(KEY_P_BARCODE, r.getProduct_barcode());
			values.put(KEY_DELIVERED_QTY, r.getProduct_returned());
			values.put(KEY_ORDERED, r.getProduct_ordered());
			values.put(KEY_P_TYPE, r.getProduct_type());
			db.insert(TABLE_DELIVERY, null, values);
		}
		db.close();

	}

	/**
	 * An empty barcode returns every delivery line, and any other value returns only exact
	 * matches. A null barcode throws NullPointerException at the equals check.
	 */
	public ArrayList<ModelReturn> getDeliveryCart(String barcode) {
		SQLiteDatabase db;
		Cursor cursor;
		db = this.getWritableDatabase();
		String selectAllQuery = "";
		String[] selectionArgs = null;
		if (barcode.equals("")) {
			selectAllQuery = "SELECT * FROM " + TABLE_DELIVERY;
		} else {
			selectAllQuery = "select * from " + TABLE_DELIVERY + " where "
					+ KEY_P_BARCODE + " = ?";
			selectionArgs = new String[] { barcode };
		}
		cursor = db.rawQuery(selectAllQuery, selectionArgs);

		ArrayList<ModelReturn> dList = new ArrayList<ModelReturn>();

		if (cursor.moveToFirst()) {
			do {
				String name = (cursor.getString(cursor
						.getColumnIndex(KEY_P_NAME)));
				String id = (cursor.getString(cursor
						.getColumnIndex(KEY_PRODUCT_ID)));
				String code = (cursor.getString(cursor
						.getColumnIndex(KEY_P_BARCODE)));
				String delivered = (cursor.getString(cursor
						.getColumnIndex(KEY_DELIVERED_QTY)));
				String ordered = (cursor.getString(cursor
						.getColumnIndex(KEY_ORDERED)));
				String pType = (cursor.getString(cursor
						.getColumnIndex(KEY_P_TYPE)));
				ModelReturn model = new ModelReturn();
				model.setProduct_id(id);
				model.setProduct_name(name);
				model.setProduct_barcode(code);
				// delivered_qty is put back into the model's returned field. This mirrors
				// addDeliveryProductCart, so a saved delivery line reads back with the same
				// quantity in the same field.
				model.setProduct_returned(delivered);
				model.setProduct_ordered(ordered);
				model.setProduct_type(pType);
				dList.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return dList;
	}

	/**
	 * This upserts an end-stock line keyed by barcode. Both the net figure and the end quantity
	 * are overwritten on a repeat save.
	 */
	public void addEndProductCart(ModelEndStock s) {
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "select * from " + TABLE_END_STOCK + " where "
				+ KEY_P_BARCODE + " = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(s.getProduct_barcode()) });
		if (cursor.moveToFirst()) {
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_PRODUCT_ID, s.getProduct_id());
			values.put(KEY_P_NAME, s.getProduct_name());
			values.put(KEY_P_BARCODE, s.getProduct_barcode());
			values.put(KEY_NET_STOCK, s.getProduct_netStock());
			values.put(KEY_END_QTY, s.getProduct_endStock());
			values.put(KEY_P_TYPE, s.getProduct_type());
			db.update(TABLE_END_STOCK, values, KEY_P_BARCODE + " = ?",
					new String[] { String.valueOf(s.getProduct_barcode()) });
		} else {
			Log.i(TAG, "updateCityTable() record insert: ");
			cursor.close();
			ContentValues values = new ContentValues();
			values.put(KEY_PRODUCT_ID, s.getProduct_id());
			values.put(KEY_P_NAME, s.getProduct_name());
			values.put(KEY_P_BARCODE, s.getProduct_barcode());
			values.put(KEY_NET_STOCK, s.getProduct_netStock());
			values.put(KEY_END_QTY, s.getProduct_endStock());
			values.put(KEY_P_TYPE, s.getProduct_type());
			db.insert(TABLE_END_STOCK, null, values);
		}
		db.close();

	}

	/**
	 * An empty barcode returns every end-stock line, and any other value returns exact matches
	 * only. A null barcode throws NullPointerException at the equals check.
	 */
	public ArrayList<ModelEndStock> getEndCart(String barcode) {
		SQLiteDatabase db;
		Cursor cursor;
		db = this.getWritableDatabase();
		String selectAllQuery = "";
		String[] selectionArgs = null;
		if (barcode.equals("")) {
			selectAllQuery = "SELECT * FROM " + TABLE_END_STOCK;
		} else {
			selectAllQuery = "select * from " + TABLE_END_STOCK + " where "
					+ KEY_P_BARCODE + " = ?";
			selectionArgs = new String[] { barcode };
		}
		cursor = db.rawQuery(selectAllQuery, selectionArgs);
		ArrayList<ModelEndStock> dList = new ArrayList<ModelEndStock>();
		if (cursor.moveToFirst()) {
			do {
				String name = (cursor.getString(cursor
						.getColumnIndex(KEY_P_NAME)));
				String id = (cursor.getString(cursor
						.getColumnIndex(KEY_PRODUCT_ID)));
				String code = (cursor.getString(cursor
						.getColumnIndex(KEY_P_BARCODE)));
				String net = (cursor.getString(cursor
						.getColumnIndex(KEY_NET_STOCK)));
				String end = (cursor.getString(cursor
						.getColumnIndex(KEY_END_QTY)));
				String ptype = (cursor.getString(cursor
						.getColumnIndex(KEY_P_TYPE)));
				ModelEndStock model = new ModelEndStock();
				model.setProduct_id(id);
				model.setProduct_name(name);
				model.setProduct_barcode(code);
				model.setProduct_netStock(net);
				model.setProduct_endStock(end);
				model.setProduct_type(ptype);
				dList.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return dList;
	}

	/**
	 * This appends one payload row with no lookup, so the same payload saved twice is queued
	 * twice.
	 */
	public void addIntialPendingOrders(ModelInitialPendingOrders order) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_PENDING_ORDER, order.getPendingOrders());
		db.insert(TABLE_INITIAL_PENDING_ORDERS, null, values);
		db.close();
	}

	/**
	 * This returns every queued initial payload. With no ORDER BY, the order is whatever SQLite
	 * yields. Rows stay queued until deleteInitialPendingOrders or a bulk delete clears the whole
	 * table.
	 */
	public ArrayList<ModelInitialPendingOrders> getIntialPendingOrders() {
		SQLiteDatabase db;
		Cursor cursor;
		db = this.getWritableDatabase();
		String selectAllQuery = "SELECT * FROM " + TABLE_INITIAL_PENDING_ORDERS;
		cursor = db.rawQuery(selectAllQuery, null);
		ArrayList<ModelInitialPendingOrders> iList = new ArrayList<ModelInitialPendingOrders>();
		if (cursor.moveToFirst()) {
			do {
				String pending = (cursor
						.getString(cursor.getColumnIndex(KEY_PENDING_ORDER)));
				ModelInitialPendingOrders model = new ModelInitialPendingOrders();
				model.setPendingOrders(pending);
				iList.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return iList;
	}

	/**
	 * This appends one move-in payload row, with no duplicate check.
	 */
	public void addMoveInPendingOrders(ModelMoveInPendingOrder order) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_PENDING_ORDER, order.getPendingOrders());
		db.insert(TABLE_MOVE_IN_PENDING_ORDERS, null, values);
		db.close();
	}

	/**
	 * This returns every queued move-in payload, without an ORDER BY. Reading does not remove
	 * anything.
	 */
	public ArrayList<ModelMoveInPendingOrder> getMoveInPendingOrders() {
		SQLiteDatabase db;
		Cursor cursor;
		db = this.getWritableDatabase();
		String selectAllQuery = "SELECT * FROM " + TABLE_MOVE_IN_PENDING_ORDERS;
		cursor = db.rawQuery(selectAllQuery, null);
		ArrayList<ModelMoveInPendingOrder> iList = new ArrayList<ModelMoveInPendingOrder>();
		if (cursor.moveToFirst()) {
			do {
				String pending = (cursor
						.getString(cursor.getColumnIndex(KEY_PENDING_ORDER)));
				ModelMoveInPendingOrder model = new ModelMoveInPendingOrder();
				model.setPendingOrders(pending);
				iList.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return iList;
	}

	/**
	 * This appends one move-out payload row, with no duplicate check.
	 */
	public void addMoveOutPendingOrders(ModelMoveOutPendingOrder order) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_PENDING_ORDER, order.getPendingOrders());
		db.insert(TABLE_MOVE_OUT_PENDING_ORDERS, null, values);
		db.close();
	}

	/**
	 * This returns every queued move-out payload. Only deleteMoveOutPendingOrders or a bulk delete
	 * removes rows.
	 */
	public ArrayList<ModelMoveOutPendingOrder> getMoveOutPendingOrders() {
		SQLiteDatabase db;
		Cursor cursor;
		db = this.getWritableDatabase();
		String selectAllQuery = "SELECT * FROM " + TABLE_MOVE_OUT_PENDING_ORDERS;
		cursor = db.rawQuery(selectAllQuery, null);
		ArrayList<ModelMoveOutPendingOrder> iList = new ArrayList<ModelMoveOutPendingOrder>();
		if (cursor.moveToFirst()) {
			do {
				String pending = (cursor
						.getString(cursor.getColumnIndex(KEY_PENDING_ORDER)));
				ModelMoveOutPendingOrder model = new ModelMoveOutPendingOrder();
				model.setPendingOrders(pending);
				iList.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return iList;
	}

	/**
	 * This appends one end-stock payload row, with no duplicate check.
	 */
	public void addEndStockPendingOrders(ModelEndPendingOrder order) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_PENDING_ORDER, order.getPendingOrders());
		db.insert(TABLE_ENDSTOCK_PENDING_ORDERS, null, values);
		db.close();
	}

	/**
	 * This returns every queued end-stock payload, without an ORDER BY.
	 */
	public ArrayList<ModelEndPendingOrder> getEndStockPendingOrders() {
		SQLiteDatabase db;
		Cursor cursor;
		db = this.getWritableDatabase();
		String selectAllQuery = "SELECT * FROM " + TABLE_ENDSTOCK_PENDING_ORDERS;
		cursor = db.rawQuery(selectAllQuery, null);
		ArrayList<ModelEndPendingOrder> iList = new ArrayList<ModelEndPendingOrder>();
		if (cursor.moveToFirst()) {
			do {
				String pending = (cursor
						.getString(cursor.getColumnIndex(KEY_PENDING_ORDER)));
				ModelEndPendingOrder model = new ModelEndPendingOrder();
				model.setPendingOrders(pending);
				iList.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return iList;
	}

	/**
	 * This appends one delivery payload row, with no duplicate check.
	 */
	public void addDeliveryPendingOrders(ModelDeliveryPendingOrder order) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_PENDING_ORDER, order.getPendingOrders());
		db.insert(TABLE_DELIVERY_PENDING_ORDERS, null, values);
		db.close();
	}

	/**
	 * This returns every queued delivery payload. The table is emptied only as a whole.
	 */
	public ArrayList<ModelDeliveryPendingOrder> getDeliveryPendingOrders() {
		SQLiteDatabase db;
		Cursor cursor;
		db = this.getWritableDatabase();
		String selectAllQuery = "SELECT * FROM " + TABLE_DELIVERY_PENDING_ORDERS;
		cursor = db.rawQuery(selectAllQuery, null);
		ArrayList<ModelDeliveryPendingOrder> iList = new ArrayList<ModelDeliveryPendingOrder>();
		if (cursor.moveToFirst()) {
			do {
				String pending = (cursor
						.getString(cursor.getColumnIndex(KEY_PENDING_ORDER)));
				ModelDeliveryPendingOrder model = new ModelDeliveryPendingOrder();
				model.setPendingOrders(pending);
				iList.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return iList;
	}

	/**
	 * This appends one return payload row, with no duplicate check.
	 */
	public void addReturnPendingOrders(ModelReturnPendingOrder order) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_PENDING_ORDER, order.getPendingOrders());
		db.insert(TABLE_RETURN_PENDING_ORDERS, null, values);
		db.close();
	}

	/**
	 * This returns every queued return payload, without an ORDER BY.
	 */
	public ArrayList<ModelReturnPendingOrder> getReturnPendingOrders() {
		SQLiteDatabase db;
		Cursor cursor;
		db = this.getWritableDatabase();
		String selectAllQuery = "SELECT * FROM " + TABLE_RETURN_PENDING_ORDERS;
		cursor = db.rawQuery(selectAllQuery, null);
		ArrayList<ModelReturnPendingOrder> iList = new ArrayList<ModelReturnPendingOrder>();
		if (cursor.moveToFirst()) {
			do {
				String pending = (cursor
						.getString(cursor.getColumnIndex(KEY_PENDING_ORDER)));
				ModelReturnPendingOrder model = new ModelReturnPendingOrder();
				model.setPendingOrders(pending);
				iList.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return iList;
	}

	/**
	 * This appends one new-product payload row to the add-new table, with no duplicate check.
	 */
	public void addNewProductPendingOrders(ModelNewProductPendingOrder order) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_PENDING_ORDER, order.getPendingOrders());
		db.insert(TABLE_ADDNEW_PENDING, null, values);
		db.close();
	}

	/**
	 * This returns every queued new-product payload. Only deleteNewProductPendingOrders or a bulk
	 * delete removes rows.
	 */
	public ArrayList<ModelNewProductPendingOrder> getNewProductPendingOrders() {
		SQLiteDatabase db;
		Cursor cursor;
		db = this.getWritableDatabase();
		String selectAllQuery = "SELECT * FROM " + TABLE_ADDNEW_PENDING;
		cursor = db.rawQuery(selectAllQuery, null);
		ArrayList<ModelNewProductPendingOrder> iList = new ArrayList<ModelNewProductPendingOrder>();
		if (cursor.moveToFirst()) {
			do {
				String pending = (cursor
						.getString(cursor.getColumnIndex(KEY_PENDING_ORDER)));
				ModelNewProductPendingOrder model = new ModelNewProductPendingOrder();
				model.setPendingOrders(pending);
				iList.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return iList;
	}
	
	/**
	 * This is a plain insert, so saving the same product for the same bar twice leaves two
	 * net-stock rows, and getNetStock returns both. The database is not closed here, so the cached
	 * connection stays open.
	 */
	public void addNetStock(ModelNetStock m) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_EVENT_ID, m.getEventId());
		values.put(KEY_SUB_EVENT_ID, m.getSubEventId());
		values.put(KEY_BAR_ID, m.getBarId());
		values.put(KEY_BAR_NAME, m.getBarName());
		values.put(KEY_PRODUCT_ID, m.getProductId());
		values.put(KEY_P_NAME, m.getProductName());
		values.put(KEY_P_TYPE, m.getProductType());
		values.put(KEY_BOX_BARCODE, m.getBoxBarCode());
		values.put(KEY_SUBBOX_BARCODE, m.getSubBoxCode());
		values.put(KEY_UNIT_BARCODE, m.getUnitBarCode());
		// Because the column is TEXT, a numeric net stock is stored as its text form, and the
		// readers return it as a String.
		values.put(KEY_NET_STOCK, m.getNetStock());
		db.insert(TABLE_NETSTOCK, null, values);
	}
	
	/**
	 * This returns every net-stock row for every event, sub-event and bar, with all eleven stored
	 * values copied into each model.
	 */
	public ArrayList<ModelNetStock> getCompleteNetStock() {
		SQLiteDatabase db;
		Cursor cursor;
		db = this.getWritableDatabase();
		String selectAllQuery = "SELECT * FROM " + TABLE_NETSTOCK;
		cursor = db.rawQuery(selectAllQuery, null);
		ArrayList<ModelNetStock> iList = new ArrayList<ModelNetStock>();
		if (cursor.moveToFirst()) {
			do {
				String eventId = (cursor.getString(cursor.getColumnIndex(KEY_EVENT_ID)));
				String subId = (cursor.getString(cursor.getColumnIndex(KEY_SUB_EVENT_ID)));
				String barId = (cursor.getString(cursor.getColumnIndex(KEY_BAR_ID)));
				String barName = (cursor.getString(cursor.getColumnIndex(KEY_BAR_NAME)));
				String productId = (cursor.getString(cursor.getColumnIndex(KEY_PRODUCT_ID)));
				String productName = (cursor.getString(cursor.getColumnIndex(KEY_P_NAME)));
				String productType = (cursor.getString(cursor.getColumnIndex(KEY_P_TYPE)));
				String stockQty = (cursor.getString(cursor.getColumnIndex(KEY_NET_STOCK)));
				String boxBarcode = (cursor.getString(cursor.getColumnIndex(KEY_BOX_BARCODE)));
				String subBoxBarcode = (cursor.getString(cursor.getColumnIndex(KEY_SUBBOX_BARCODE)));
				String unitBarcode = (cursor.getString(cursor.getColumnIndex(KEY_UNIT_BARCODE)));
				ModelNetStock model = new ModelNetStock();
				model.setEventId(eventId);
				model.setSubEventId(subId);
				model.setBarId(barId);
				model.setBarName(barName);
				model.setProductId(productId);
				model.setProductName(productName);
				model.setProductType(productType);
				model.setNetStock(stockQty);
				model.setBoxBarCode(boxBarcode);
				model.setSubBoxCode(subBoxBarcode);
				model.setUnitBarCode(unitBarcode);
				iList.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return iList;
	}
	
	/**
	 * This returns rows whose TEXT sub-event and bar ids equal the two filters exactly. Example:
	 * filters "4" and "2" match rows stored from the numbers 4 and 2, which were converted to "4"
	 * and "2" on insert.
	 */
	public ArrayList<ModelNetStock> getNetStock(String sub_event, String bar) {
		SQLiteDatabase db;
		Cursor cursor;
		db = this.getWritableDatabase();
		String selectAllQuery = "SELECT * FROM " + TABLE_NETSTOCK + " WHERE "
				 + KEY_SUB_EVENT_ID + "= ? AND "
				 + KEY_BAR_ID + "= ? ";
		cursor = db.rawQuery(selectAllQuery, new String[] {
				String.valueOf(sub_event), String.valueOf(bar) });
		ArrayList<ModelNetStock> iList = new ArrayList<ModelNetStock>();
		if (cursor.moveToFirst()) {
			do {
				String eventId = (cursor.getString(cursor.getColumnIndex(KEY_EVENT_ID)));
				String subId = (cursor.getString(cursor.getColumnIndex(KEY_SUB_EVENT_ID)));
				String barId = (cursor.getString(cursor.getColumnIndex(KEY_BAR_ID)));
				String barName = (cursor.getString(cursor.getColumnIndex(KEY_BAR_NAME)));
				String productId = (cursor.getString(cursor.getColumnIndex(KEY_PRODUCT_ID)));
				String productName = (cursor.getString(cursor.getColumnIndex(KEY_P_NAME)));
				String productType = (cursor.getString(cursor.getColumnIndex(KEY_P_TYPE)));
				String stockQty = (cursor.getString(cursor.getColumnIndex(KEY_NET_STOCK)));
				String boxBarcode = (cursor.getString(cursor.getColumnIndex(KEY_BOX_BARCODE)));
				// Same mapping as getCompleteNetStock: subBoxBarcode is the sub-box code and
				// unitBarcode the unit code.
				String subBoxBarcode = (cursor.getString(cursor.getColumnIndex(KEY_SUBBOX_BARCODE)));
				String unitBarcode = (cursor.getString(cursor.getColumnIndex(KEY_UNIT_BARCODE)));
				ModelNetStock model = new ModelNetStock();
				model.setEventId(eventId);
				model.setSubEventId(subId);
				model.setBarId(barId);
				model.setBarName(barName);
				model.setProductId(productId);
				model.setProductName(productName);
				model.setProductType(productType);
				model.setNetStock(stockQty);
				model.setBoxBarCode(boxBarcode);
				model.setSubBoxCode(subBoxBarcode);
				model.setUnitBarCode(unitBarcode);
				iList.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return iList;
	}
	
	/**
	 * This empties the three catalogue tables one at a time. Each getWritableDatabase call returns
	 * the same cached connection, which is left open. If a later DELETE throws, the earlier tables
	 * stay emptied.
	 */
	public void deleteProducts(){
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_PRODUCTS + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_P_SUB_BOX + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_P_SINGLE_UNIT + ";");
	}
	
	/**
	 * This clears events, bars, sub-events and event-product links, leaving product catalogues and
	 * every scan, cart and queue table untouched.
	 */
	public void deleteeventData(){
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_EVENTS + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_E_BARS + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_SUB_EVENT + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_E_PRODUCTS + ";");
	}
	
	/**
	 * This clears every scan, estimation, stock, cart and pending-order table, plus unrecognised
	 * codes. It keeps catalogues, events, sub-events, bars and event-product links.
	 */
	public void deletePreviousEventData(){
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_UNRECOGNISED_CODE + ";");
		
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_ADDNEW_PENDING + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_ENDSTOCK_PENDING_ORDERS + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_RETURN_PENDING_ORDERS + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_DELIVERY_PENDING_ORDERS + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_INITIAL_PENDING_ORDERS + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_MOVE_OUT_PENDING_ORDERS + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_MOVE_IN_PENDING_ORDERS + ";");
		
		// Estimation, net-stock, return, delivery and end-stock rows go in this group, after all
		// queued payloads have been removed.
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_ESTIMATION + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_NETSTOCK + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_RETURN + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_DELIVERY + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_END_STOCK + ";");
		
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_INITIAL_CART + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_MOVE_OUT_CART + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_MOVE_IN_CART + ";");
	}
	
	/**
	 * This does the same as deletePreviousEventData and also clears the four event tables. The
	 * three product catalogue tables are the only ones kept.
	 */
	public void deleteData(){
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_EVENTS + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_E_BARS + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_SUB_EVENT + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_E_PRODUCTS + ";");
		
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_UNRECOGNISED_CODE + ";");
		
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_ADDNEW_PENDING + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_ENDSTOCK_PENDING_ORDERS + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_RETURN_PENDING_ORDERS + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_DELIVERY_PENDING_ORDERS + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_INITIAL_PENDING_ORDERS + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_MOVE_OUT_PENDING_ORDERS + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_MOVE_IN_PENDING_ORDERS + ";");
		
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_ESTIMATION + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_NETSTOCK + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_RETURN + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_DELIVERY + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_END_STOCK + ";");
		
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_INITIAL_CART + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_MOVE_OUT_CART + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_MOVE_IN_CART + ";");
	}
	
	/**
	 * This removes every initial-cart row with the item's exact barcode. Since the upsert keeps
	 * one row per barcode, that is normally a single line. An unknown barcode deletes nothing.
	 */
	public void deleteInitialProductFromCart(ModelCart cartItem){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_INITIAL_CART, KEY_P_BARCODE + " = ?",
				new String[] { String.valueOf(cartItem.getProductCode()) });
		db.close();
	}
	
	/**
	 * This removes every move-in cart row whose barcode equals the item's code exactly.
	 */
	public void deleteMoveInProductFromCart(ModelCart cartItem){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_MOVE_IN_CART, KEY_P_BARCODE + " = ?",
				new String[] { String.valueOf(cartItem.getProductCode()) });
		db.close();
	}
	/**
	 * This removes every move-out cart row whose barcode equals the item's code exactly.
	 */
	public void deleteMoveOutProductFromCart(ModelCart cartItem){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_MOVE_OUT_CART, KEY_P_BARCODE + " = ?",
				new String[] { String.valueOf(cartItem.getProductCode()) });
		db.close();
	}
	/**
	 * This removes every end-stock row with the given barcode. The return and delivery carts have
	 * no per-line delete here and are cleared only as a whole.
	 */
	public void deleteEndProductFromcart(ModelEndStock endStock){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_END_STOCK, KEY_P_BARCODE + " = ?",
				new String[] { String.valueOf(endStock.getProduct_barcode()) });
		db.close();
	}
	
	/**
	 * This deletes every row with the exact code, so both copies of a code that
	 * addUnrecognisedCode saved twice are removed together.
	 */
	public void deleteUnrecognisedCode(ModelUnrecognisedCode m){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_UNRECOGNISED_CODE, KEY_UNRECOGNISED_CODE + " = ?",
				new String[] { String.valueOf(m.getProductCode()) });
		db.close();
	}
	
	/**
	 * Clearing the initial cart also empties the unrecognised-code table. Those codes are lost
	 * even if they were scanned for another flow.
	 */
	public void deleteInitialCart(){
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_INITIAL_CART + ";");
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_UNRECOGNISED_CODE + ";");
	}
	
	/**
	 * This empties the return cart. The return payload queue is cleared separately by
	 * deleteReturnPendingOrders.
	 */
	public void deleteReturnCart(){
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_RETURN + ";");
	}
	
	/**
	 * This empties the delivery cart only. The delivery payload queue is cleared separately.
	 */
	public void deleteDeliveryCart(){
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_DELIVERY + ";");
	}
	
	/**
	 * This empties the end-stock cart only. Its payload queue is cleared separately.
	 */
	public void deleteEndStockCart(){
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_END_STOCK + ";");
	}
	
	/**
	 * This empties the move-in cart only. Unrecognised codes are kept, unlike with
	 * deleteInitialCart.
	 */
	public void deleteMoveInCart(){
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_MOVE_IN_CART + ";");
	}
	
	/**
	 * This empties the move-out cart only. Unrecognised codes are kept.
	 */
	public void deleteMoveOutCart(){
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_MOVE_OUT_CART + ";");
	}
	
	
	/**
	 * This removes every queued initial payload at once. There is no way here to delete a single
	 * payload.
	 */
	public void deleteInitialPendingOrders(){
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_INITIAL_PENDING_ORDERS + ";");
	}
	
	/**
	 * This removes every queued move-in payload at once.
	 */
	public void deleteMoveInPendingOrders(){
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_MOVE_IN_PENDING_ORDERS + ";");
	}
	
	/**
	 * This removes every queued move-out payload at once.
	 */
	public void deleteMoveOutPendingOrders(){
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_MOVE_OUT_PENDING_ORDERS + ";");
	}
	
	/**
	 * This removes every queued delivery payload at once.
	 */
	public void deleteDeliveryPendingOrders(){
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_DELIVERY_PENDING_ORDERS + ";");
	}
	
	/**
	 * This removes every queued return payload at once.
	 */
	public void deleteReturnPendingOrders(){
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_RETURN_PENDING_ORDERS + ";");
	}
	
	/**
	 * This removes every queued end-stock payload at once.
	 */
	public void deleteEndStockPendingOrders(){
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_ENDSTOCK_PENDING_ORDERS + ";");
	}
	
	/**
	 * This removes every queued new-product payload at once.
	 */
	public void deleteNewProductPendingOrders(){
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_ADDNEW_PENDING + ";");
	}
	
	/**
	 * This removes all bars of all sub-events. Sub-events and events are kept, so getSubBars then
	 * returns empty lists.
	 */
	public void deleteBars(){
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_E_BARS + ";");
	}
	
	/**
	 * This removes every net-stock row for all events, so getCompleteNetStock and getNetStock
	 * return empty lists until addNetStock runs again.
	 */
	public void deleteNetStock(){
		this.getWritableDatabase().execSQL("DELETE FROM "+ DatabaseHelper.TABLE_NETSTOCK + ";");
	}
}
