/*
 * Creates the app's local SQLite schema on first open and seeds it with nine tables: stores,
 * product, brand and market categories, browse and search history, chat messages, conversations
 * and friends. After creating them, onCreate writes one conversation row and one welcome message
 * stamped with the current time from time2Str. It then feeds the embedded XML strings through
 * HWDSAXParser and inserts the parsed stores, two product-category lists and the brand list. All
 * of this happens only when the database file does not yet exist, because onUpgrade does nothing.
 */
package com.weldevel.heiwado.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.vo.Kind;
import com.weldevel.heiwado.vo.ProductCategory;
import com.weldevel.heiwado.vo.Store;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据存储
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Table names used by the seeding inserts; the brand table is named by a literal in onCreate
	 * instead.
	 */
	private static final String TB_STORE = "tblStores";
	private static final String TB_PRODUCT_CATEGORIES = "tblProductCategories";
	private static final String CREATE_STORE_TABLE = "CREATE TABLE tblStores (Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,Code TEXT,Name TEXT, CountOfFloor TEXT,Floors TEXT, Address TEXT,Phone TEXT,Longitude TEXT,Latitude TEXT,Status TEXT,PostCode TEXT);";
	private static final String CREATE_BRAND_CATEGORIES_TABLE = "CREATE TABLE tblBrandCategories (Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,Code TEXT,Name TEXT);";
	/**
	 * Type separates the two product-category lists seeded in onCreate: 1 for category_init_data,
	 * 2 for category_init_data1.
	 */
	private static final String CREATE_PRODUCT_CATEGORIES_TABLE = "CREATE TABLE tblProductCategories (Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,Type INTEGER,Code TEXT,Name TEXT);";
	/**
	 * Created empty; no row is inserted into this table here.
	 */
	private static final String CREATE_MARKET_CATEGORIES_TABLE = "CREATE TABLE tblMarketCategories (Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,Code TEXT,Name TEXT);";
	/**
	 * SQLite gives DATETIME columns NUMERIC affinity, so a formatted date string that is not a
	 * number is kept as text.
	 */
	private static final String CREATE_BROWSE_HISTORY_TABLE = "CREATE TABLE tblBrowseHistory (Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,pro_id TEXT,type TEXT,brand TEXT,brand_logo TEXT,name TEXT,browse_time DATETIME,img_url TEXT,category TEXT);";
	private static final String CREATE_SEARCH_HISTORY_TABLE = "CREATE TABLE tblSearchHistory (Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,searchtype INTEGER,type INTEGER,keyStr TEXT,keyStr2 TEXT,timestamp DATETIME);";

	/**
	 * Seed XML for four stores, read by parseStoreResult; Floors is a comma-separated label list
	 * that may hold non-numeric labels such as 3FA.
	 */
	public static  String store_init_data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><Stores><Store><ID>10</ID><Name>五一店</Name><CountOfFloor>7</CountOfFloor><Floors>-1,1,2,3,4,5,6</Floors><Address>示例省示例市甲区一号路1号</Address><Phone>0371-8888888</Phone><longitude>112.97676</longitude><latitude>28.19475</latitude><status>Enable</status><posCode>410005</posCode></Store><Store><ID>20</ID><Name>东塘店</Name><CountOfFloor>6</CountOfFloor><Floors>-1,1,2,3,4,5</Floors><Address>示例省示例市甲区二号路2号</Address><Phone>0371-8888888</Phone><longitude>112.99460</longitude><latitude>28.17099</latitude><status>Enable</status><posCode>410007</posCode></Store><Store><ID>30</ID><Name>株洲店</Name><CountOfFloor>7</CountOfFloor><Floors>-1,1,2,3,4,5,6,7</Floors><Address>示例省样例市乙区三号路3号</Address><Phone>0371-8888888</Phone><longitude>113.154065</longitude><latitude>27.834024</latitude><status>Enable</status><posCode>412008</posCode></Store><Store><ID>40</ID><Name>奥克斯店</Name><CountOfFloor>7</CountOfFloor><Floors>1,2,3FA,3FB,4,5,6</Floors><Address>示例省示例市丙区四号路4号</Address><Phone>0000-00000000</Phone><longitude>112.954490</longitude><latitude>28.224947</latitude><status>Enable</status><posCode>410005</posCode></Store></Stores></Response>";
	/**
	 * Twelve categories stored with Type 1; the IDs skip 12, which appears in category_init_data1.
	 */
	public static  String category_init_data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><Categories><Count>12</Count><Categories><Category><ID>1</ID><Name>美容护肤</Name></Category><Category><ID>2</ID><Name>珠宝首饰</Name></Category><Category><ID>3</ID><Name>鞋、箱包</Name></Category><Category><ID>4</ID><Name>精品女装</Name></Category><Category><ID>5</ID><Name>绅士男装</Name></Category><Category><ID>6</ID><Name>内衣</Name></Category><Category><ID>7</ID><Name>运动户外</Name></Category><Category><ID>8</ID><Name>母婴用品</Name></Category><Category><ID>9</ID><Name>生活家居</Name></Category><Category><ID>10</ID><Name>家用电器</Name></Category><Category><ID>11</ID><Name>教育音像</Name></Category><Category><ID>13</ID><Name>其它</Name></Category></Categories></Categories></Response>";
	/**
	 * Fourteen categories stored with Type 2.
	 */
	public static  String category_init_data1 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><Categories><Count>14</Count><Categories><Category><ID>12</ID><Name>生鲜蔬果</Name></Category><Category><ID>25</ID><Name>料理提案</Name></Category><Category><ID>26</ID><Name>生鲜肉类</Name></Category><Category><ID>27</ID><Name>生鲜鱼类</Name></Category><Category><ID>28</ID><Name>加工食品</Name></Category><Category><ID>29</ID><Name>日配产品</Name></Category><Category><ID>30</ID><Name>美味熟食</Name></Category><Category><ID>64</ID><Name>洗涤用品</Name></Category><Category><ID>65</ID><Name>卫浴用品</Name></Category><Category><ID>66</ID><Name>卫生用品</Name></Category><Category><ID>67</ID><Name>厨房器具</Name></Category><Category><ID>68</ID><Name>宠物用品</Name></Category><Category><ID>69</ID><Name>营养保健</Name></Category><Category><ID>70</ID><Name>其他</Name></Category></Categories></Categories></Response>";
	/**
	 * Brand seed in a different shape, with a lowercase categories element and Code instead of ID,
	 * read by parseKindResult; it holds 41 entries, codes 1000 to 1040.
	 */
	public static  String category_init_data2 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><Count>41</Count><categories><Category><Code>1000</Code><Name>超市</Name></Category><Category><Code>1001</Code><Name>烟酒</Name></Category><Category><Code>1002</Code><Name>保健品</Name></Category><Category><Code>1003</Code><Name>家庭厨房用品</Name></Category><Category><Code>1004</Code><Name>美食广场</Name></Category><Category><Code>1005</Code><Name>其他</Name></Category><Category><Code>1006</Code><Name>化妆品</Name></Category><Category><Code>1007</Code><Name>钟表</Name></Category><Category><Code>1008</Code><Name>珠宝首饰</Name></Category><Category><Code>1009</Code><Name>名品女鞋</Name></Category><Category><Code>1010</Code><Name>淑女装</Name></Category><Category><Code>1011</Code><Name>服饰品</Name></Category><Category><Code>1012</Code><Name>首饰品</Name></Category><Category><Code>1013</Code><Name>精品女包</Name></Category><Category><Code>1014</Code><Name>进口香水</Name></Category><Category><Code>1015</Code><Name>时尚袜</Name></Category><Category><Code>1016</Code><Name>少女装</Name></Category><Category><Code>1017</Code><Name>女士内衣</Name></Category><Category><Code>1018</Code><Name>牛仔休闲装</Name></Category><Category><Code>1019</Code><Name>男士内衣</Name></Category><Category><Code>1020</Code><Name>时尚首饰</Name></Category><Category><Code>1021</Code><Name>运动手表</Name></Category><Category><Code>1022</Code><Name>运动用品</Name></Category><Category><Code>1023</Code><Name>精品男装</Name></Category><Category><Code>1024</Code><Name>休闲男装</Name></Category><Category><Code>1025</Code><Name>休闲鞋</Name></Category><Category><Code>1026</Code><Name>绅士鞋</Name></Category><Category><Code>1027</Code><Name>男士箱包</Name></Category><Category><Code>1028</Code><Name>男性饰品</Name></Category><Category><Code>1029</Code><Name>男士化妆品</Name></Category><Category><Code>1030</Code><Name>羊毛羊绒</Name></Category><Category><Code>1031</Code><Name>文具</Name></Category><Category><Code>1032</Code><Name>童装</Name></Category><Category><Code>1033</Code><Name>婴儿用品</Name></Category><Category><Code>1034</Code><Name>孕妇用品</Name></Category><Category><Code>1035</Code><Name>工艺品</Name></Category><Category><Code>1036</Code><Name>内衣</Name></Category><Category><Code>1037</Code><Name>床上用品</Name></Category><Category><Code>1038</Code><Name>家电</Name></Category><Category><Code>1039</Code><Name>音像制品</Name></Category><Category><Code>1040</Code><Name>玩具</Name></Category></categories></Response>";
	
	/**
	 * Name and version pass straight to SQLiteOpenHelper; a version above the stored one leads to
	 * onUpgrade rather than onCreate.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * SQLiteOpenHelper runs this inside a transaction on the first database open, so an exception
	 * from any statement or from the parser rolls back every table and seed row.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_STORE_TABLE);
		db.execSQL(CREATE_PRODUCT_CATEGORIES_TABLE);
		
		db.execSQL(CREATE_BRAND_CATEGORIES_TABLE);
		db.execSQL(CREATE_MARKET_CATEGORIES_TABLE);
		
		db.execSQL(CREATE_BROWSE_HISTORY_TABLE);
		db.execSQL(CREATE_SEARCH_HISTORY_TABLE);
		
		// The chat tables must exist before the two inserts below.
		db.execSQL(CREATE_MSG_HISTORY_TABLE);
		db.execSQL(CREATE_CONVERSATION_TABLE);
		db.execSQL(CREATE_FRIEND_TABLE);
		
		// One timestamp is shared by both seed rows, so the conversation's last update matches its
		// message.
		String time = time2Str(System.currentTimeMillis());
		// Positional insert fills all six columns in declaration order: C_Id 1, C_UserName and
		// C_To '@', unread count '1', last message id '1' pointing at the message inserted next,
		// then the time.
		db.execSQL("insert into tblConversation values(1,'@','@','1','1','"+time+"');");
		// M_Id is set explicitly to 1 to match C_LastMsgId above; the columns not listed stay
		// NULL.
		db.execSQL("insert into tblMsgHistory (M_Id,M_Owner,M_From,M_To,M_Msg,M_LastUpdateTime) values(1,'@','@','@','欢迎光临，更多品牌折扣及最新商品信息，尽在示例商城！','"+time+"');");
		
		
		//初始化门店数据
		HWDSAXParser parser = new HWDSAXParser();
        // Parsing happens inside onCreate, so the parser's output decides which store rows exist
        // on a fresh install; an empty list simply inserts nothing.
        List<Store> store = parser.parseStoreResult(store_init_data);
        for(int i=0;i < store.size();i++){
        	Store item = store.get(i);
        	ContentValues values = new ContentValues();
			// Code gets the parsed id, while the Id column is assigned by AUTOINCREMENT, so four
			// stores get Id 1 to 4 on a fresh database.
			values.put("Code", item.getId());
			values.put("Name", item.getName());
			values.put("CountOfFloor", item.getCountOfFloor());
			values.put("Floors", item.getFloors());
			values.put("Address", item.getAddress());
			values.put("Phone", item.getPhone());
			values.put("Longitude", item.getLongitude());
			values.put("Latitude", item.getLatitude());
			values.put("Status", item.getStatus());
			values.put("PostCode", item.getPoscode());
			// The nullColumnHack "Id" only matters for an empty ContentValues, which cannot occur
			// here; insert returns -1 on failure instead of throwing, so a failed row is skipped
			// without error.
			db.insert(TB_STORE, "Id", values);
        }
        
        //初始化产品分类数据
        List<ProductCategory> cate = parser.parseProdcutCategoriesResult(category_init_data);
        for(int i=0;i < cate.size();i++){
        	ProductCategory item = cate.get(i);
        	ContentValues values = new ContentValues();
			values.put("Code", item.getId());
			// Type 1 marks rows from the first category list.
			values.put("Type", 1);
			values.put("Name", item.getName());
			db.insert(TB_PRODUCT_CATEGORIES, "Id", values);
        }
        List<ProductCategory> cate1 = parser.parseProdcutCategoriesResult(category_init_data1);
        for(int i=0;i < cate1.size();i++){
        	ProductCategory item = cate1.get(i);
        	ContentValues values = new ContentValues();
			values.put("Code", item.getId());
			// Type 2 keeps these rows apart from the list above, though both lists share one
			// table.
			values.put("Type", 2);
			values.put("Name", item.getName());
			db.insert(TB_PRODUCT_CATEGORIES, "Id", values);
        }
        
        //初始化品牌
        ArrayList<Kind> brand = parser.parseKindResult(category_init_data2);
        // Kind rows go to tblBrandCategories, not the product table, with Code taken from getId.
        for(int i=0;i < brand.size();i++){
        	Kind item = brand.get(i);
        	ContentValues values = new ContentValues();
			values.put("Code", item.getId());
			values.put("Name", item.getName());
			db.insert("tblBrandCategories", "Id", values);
        }
	}

	/**
	 * Because this body is empty, an existing install keeps its tables and rows on a version
	 * change, and edits to onCreate reach only fresh installs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * 时间戳转换为字符串时间
	 */
	private String time2Str(long time){
		// A new formatter is built on each call, since SimpleDateFormat is not thread-safe; it
		// uses the default time zone and 24-hour HH, so strings in this fixed-width pattern sort
		// chronologically as text.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");// 创建一个指定的格式化对象
		// format(Object) accepts the boxed long as milliseconds since the epoch.
		return simpleDateFormat.format(time);
	}
	
	
	
	/**
	 * Declared after onCreate but still usable there, since static fields are initialised before
	 * any instance method runs; M_LastUpdateTime holds text such as the time2Str value.
	 */
	private static final String CREATE_MSG_HISTORY_TABLE = "CREATE TABLE tblMsgHistory " + "(M_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
			+ "M_MsgCode VARCHAR, " + "M_MsgState VARCHAR, " + "M_Owner VARCHAR, "
			+ "M_From VARCHAR, " + "M_To VARCHAR, " + "M_Msg VARCHAR, "
			+ "M_Status VARCHAR, " + "M_LastUpdateTime VARCHAR, "
			+ "M_ReveivedEvent VARCHAR, " + "M_ReadedEvent VARCHAR, "
			+ "M_ClickEvent VARCHAR);";
	/**
	 * CHAR columns get TEXT affinity, so values such as the unread count '1' are stored as text.
	 */
	private static final String CREATE_CONVERSATION_TABLE = "CREATE TABLE tblConversation "
			+ "(C_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,C_UserName CHAR,C_To CHAR, C_UnReadMsgCount CHAR,C_LastMsgId CHAR, C_LastUpdateTime CHAR);";
	/**
	 * Created empty; no friend row is seeded here.
	 */
	private static final String CREATE_FRIEND_TABLE = "CREATE TABLE tblFriend "
			+ "(F_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, F_Owner CHAR, F_UserName CHAR, F_Nikename CHAR, F_Picurl CHAR, F_Both CHAR, "
			+ "F_Constellation CHAR, F_LastUpdateTime CHAR, F_Remark CHAR, F_Sex CHAR, F_DelFlag VARCHAR);";

}
