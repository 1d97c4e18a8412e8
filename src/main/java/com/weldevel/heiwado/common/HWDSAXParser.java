/*
 * Turns XML reply strings into value objects by running one shared JAXP SAX parser over a handler
 * built for each reply type. Every parse method follows the same path: it encodes the string as
 * UTF-8 bytes, creates a new handler, runs the parser over the bytes with that handler, and
 * returns the object the handler has built. Any exception inside that sequence is caught, printed
 * to standard output, and replaced by a default value: null for most methods, -1 for the count
 * methods, or a pre-built object in a few cases. The parser is created once in the constructor and
 * reused by every call, so calls on one instance must not overlap in time. An inner handler class
 * for product list elements sits alongside the parse methods.
 */
package com.weldevel.heiwado.common;

import android.util.Log;

import com.weldevel.heiwado.vo.AD;
import com.weldevel.heiwado.vo.Activities;
import com.weldevel.heiwado.vo.ActivitiesModel;
import com.weldevel.heiwado.vo.Brand;
import com.weldevel.heiwado.vo.BrandsList;
import com.weldevel.heiwado.vo.ChatPicAddVo;
import com.weldevel.heiwado.vo.CommentAct;
import com.weldevel.heiwado.vo.Contect;
import com.weldevel.heiwado.vo.ContractInfo;
import com.weldevel.heiwado.vo.Coupon;
import com.weldevel.heiwado.vo.DeviceInfo;
import com.weldevel.heiwado.vo.ErrorMsgClass;
import com.weldevel.heiwado.vo.Follow;
import com.weldevel.heiwado.vo.FollowActivities;
import com.weldevel.heiwado.vo.Foods;
import com.weldevel.heiwado.vo.HomeActivities;
import com.weldevel.heiwado.vo.Kind;
import com.weldevel.heiwado.vo.ListGoods;
import com.weldevel.heiwado.vo.LocationInfo;
import com.weldevel.heiwado.vo.Member;
import com.weldevel.heiwado.vo.NewContent;
import com.weldevel.heiwado.vo.Product;
import com.weldevel.heiwado.vo.ProductCategory;
import com.weldevel.heiwado.vo.ProductListBean;
import com.weldevel.heiwado.vo.Products;
import com.weldevel.heiwado.vo.ProductsList;
import com.weldevel.heiwado.vo.QQUserInfo;
import com.weldevel.heiwado.vo.ResultOkVo;
import com.weldevel.heiwado.vo.Shoppe;
import com.weldevel.heiwado.vo.Store;
import com.weldevel.heiwado.vo.TM;
import com.weldevel.heiwado.vo.TMCategory;
import com.weldevel.heiwado.vo.TMs;
import com.weldevel.heiwado.vo.UserInfo;
import com.weldevel.heiwado.vo.UserUpdateResult;
import com.weldevel.heiwado.vo.VersionInfo;
import com.weldevel.heiwado.vo.ZSMsgVo;
import com.weldevel.heiwado.xmlHandlers.ADHandler;
import com.weldevel.heiwado.xmlHandlers.ActivitiesFindForIdHandler;
import com.weldevel.heiwado.xmlHandlers.ActivitiesHandler;
import com.weldevel.heiwado.xmlHandlers.AddBrandFocusHandler;
import com.weldevel.heiwado.xmlHandlers.AddCommentHandler;
import com.weldevel.heiwado.xmlHandlers.AddTmFocusHandler;
import com.weldevel.heiwado.xmlHandlers.BrandDetailHandler;
import com.weldevel.heiwado.xmlHandlers.BrandHandler;
import com.weldevel.heiwado.xmlHandlers.BrandProductsHandler;
import com.weldevel.heiwado.xmlHandlers.ChatMsgHandler;
import com.weldevel.heiwado.xmlHandlers.ChatPicAddHandler;
import com.weldevel.heiwado.xmlHandlers.CheckTmFocusHandler;
import com.weldevel.heiwado.xmlHandlers.CommentActHandler;
import com.weldevel.heiwado.xmlHandlers.ContectHandler;
import com.weldevel.heiwado.xmlHandlers.ContractHandler;
import com.weldevel.heiwado.xmlHandlers.CouponsHandler;
import com.weldevel.heiwado.xmlHandlers.DeviceInfoHandler;
import com.weldevel.heiwado.xmlHandlers.ErrorMsgHandler;
import com.weldevel.heiwado.xmlHandlers.FollowActivitiesHandler;
import com.weldevel.heiwado.xmlHandlers.FollowActivityHandler;
import com.weldevel.heiwado.xmlHandlers.FollowProductHandler;
import com.weldevel.heiwado.xmlHandlers.FoodsHandler;
import com.weldevel.heiwado.xmlHandlers.HomeActivitiesHandler;
import com.weldevel.heiwado.xmlHandlers.KindHandler;
import com.weldevel.heiwado.xmlHandlers.LocationInfoHandler;
import com.weldevel.heiwado.xmlHandlers.MemberHandler;
import com.weldevel.heiwado.xmlHandlers.MsgListHandler;
import com.weldevel.heiwado.xmlHandlers.NewContentHandler;
import com.weldevel.heiwado.xmlHandlers.ProductCategoriesHandler;
import com.weldevel.heiwado.xmlHandlers.ProductDetailHandler;
import com.weldevel.heiwado.xmlHandlers.ProductHandler;
import com.weldevel.heiwado.xmlHandlers.ProductSearchResultsHandler;
import com.weldevel.heiwado.xmlHandlers.QQUserInfoHandler;
import com.weldevel.heiwado.xmlHandlers.ResetPwdHandler;
import com.weldevel.heiwado.xmlHandlers.ResponseHandler;
import com.weldevel.heiwado.xmlHandlers.ReturnResultHandler;
import com.weldevel.heiwado.xmlHandlers.ShoppeActivitysHandler;
import com.weldevel.heiwado.xmlHandlers.ShoppeDetailHandler;
import com.weldevel.heiwado.xmlHandlers.ShoppeProductsHandler;
import com.weldevel.heiwado.xmlHandlers.StoreHandler;
import com.weldevel.heiwado.xmlHandlers.TMCategoryHandler;
import com.weldevel.heiwado.xmlHandlers.TMDetailHandler;
import com.weldevel.heiwado.xmlHandlers.TMHandler;
import com.weldevel.heiwado.xmlHandlers.UserInfoHandler;
import com.weldevel.heiwado.xmlHandlers.UserUpdateResultHandler;
import com.weldevel.heiwado.xmlHandlers.VersionInfoHandler;
import com.weldevel.heiwado.xmlHandlers.XmlHandler;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HWDSAXParser {
	/**
	 * Created once in the constructor and reused by every parse method. Only the handler changes
	 * from call to call, so two parses running at once on one instance would share this parser.
	 */
	private  SAXParser parser;
	/**
	 * Used only inside the constructor to configure and build the parser; no later method reads
	 * it.
	 */
	private final  SAXParserFactory factory = SAXParserFactory.newInstance();
	public HWDSAXParser(){
		try{
			// Every handler matches on localName, which a parser fills only when namespace-aware.
			factory.setNamespaceAware(true);
			// If creation fails, the constructor throws instead of leaving this field null, so the
			// parse methods never need a null check before using it.
			parser = factory.newSAXParser();
			// Keep responses from pulling in external entities; parsers without these features parse as before
			try{
				parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}catch (Exception ignored) {
			}
		}catch (Exception e) {
			// The original cause is wrapped in an unchecked exception, so a caller that constructs
			// this class sees the failure at once rather than on its first parse.
			System.out.println("error in initializing XML Parser..");
			throw new RuntimeException(e);
		}
	}
	/**
	 * Returns a non-null object even when parsing fails. For example, if xml is null, getBytes
	 * throws a NullPointerException, the catch block marks the pre-built fallback with result code
	 * "1", and that fallback is what comes back.
	 */
	public ErrorMsgClass getErrorObject(String xml){
		ErrorMsgClass errMsg= new ErrorMsgClass();
 		try {
			ErrorMsgHandler handler = new ErrorMsgHandler();
			// Prints the whole raw reply before parsing, so the text stays visible in the output
			// even when the parse that follows throws.
			System.out.println("xml:" + xml)	;
			// Each call builds a fresh handler, so no element state carries over from an earlier
			// reply; the parser is the only object shared between calls.
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			errMsg=handler.getErrMsg();			
		} catch (Exception e) {
			// The "1" code is set only on the fallback object. An object produced by a successful
			// parse keeps whatever code the handler read from the reply.
			errMsg.setResultCode("1");
			e.printStackTrace();
			System.out.println("parsing exception at los part");
			System.out.println(e.getMessage());
		}
		return errMsg;
	}
	/**
	 * Returns null whenever anything in the try block throws, including on a null argument, so
	 * callers must check the result before reading its fields.
	 */
	public VersionInfo parseVersionInfo(String xml) {
		VersionInfo versionInfo = null;
		try {
			VersionInfoHandler handler = new VersionInfoHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			versionInfo = handler.getVersionInfo();
		} catch (Exception e) {
			e.printStackTrace();
			// This printed label is shared by several methods and names none of them; the stack
			// trace printed just above it identifies the handler that failed.
			System.out.println("Parsing exception at ADHandler part");
		}
		return versionInfo;
	}
	/**
	 * Follows the same encode, parse and fetch sequence as parseVersionInfo and has the same
	 * null-on-failure rule.
	 */
	public LocationInfo parseLocationInfo(String xml) {
		LocationInfo locationInfo = null;
		try {
			LocationInfoHandler handler = new LocationInfoHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			locationInfo = handler.getLocationInfo();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return locationInfo;
	}
	/**
	 * The value comes from ContectHandler's getter after the parse completes; the result is null
	 * if the string is null or the parse throws.
	 */
	public Contect parseContectUrl(String xml) {
		Contect contect = null;
		try {
			ContectHandler handler = new ContectHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			contect = handler.getContect();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return contect;
	}
	/**
	 * Returns the handler's NewContent object. Null means the try block threw, because the
	 * variable is assigned only after a successful parse.
	 */
	public NewContent parseNewContentInfo(String xml) {
		NewContent content = null;
		try {
			NewContentHandler handler = new NewContentHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			content = handler.getNewContent();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return content;
	}
	/**
	 * Null on failure, like its neighbours; the user info is read from the handler only after the
	 * whole document has been parsed.
	 */
	public UserInfo parseUserInfo(String xml) {
		UserInfo info = null;
		try {
			UserInfoHandler handler = new UserInfoHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			info = handler.getUserInfo();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at userInfo part");
		}
		return info;
	}
	/**
	 * Same pattern as parseUserInfo, and it prints the same failure label, so the stack trace is
	 * what tells the two apart.
	 */
	public DeviceInfo parseDeviceInfo(String xml) {
		DeviceInfo deviceInfo = null;
		try {
			DeviceInfoHandler handler = new DeviceInfoHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			deviceInfo = handler.getDeviceInfo();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at userInfo part");
		}
		return deviceInfo;
	}
	
	/**
	 * Passes on the handler's list as it is. The null default only survives when the try block
	 * throws before the assignment.
	 */
	public ArrayList<Store> parseStoreResult(String xml) {
		ArrayList<Store> storelist = null;
		try {
			StoreHandler handler = new StoreHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			storelist = handler.getStoreList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return storelist;
	}
	/**
	 * A failed parse gives null, not an empty list, so callers that iterate the result must test
	 * for null first.
	 */
	public ArrayList<ProductCategory> parseProdcutCategoriesResult(String xml) {
		ArrayList<ProductCategory> list = null;
		try {
			ProductCategoriesHandler handler = new ProductCategoriesHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			list = handler.getCategoryList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return list;
	}
	/**
	 * Returns an ActivitiesModel, the same type that parseShoppeActsResult returns, but it is
	 * filled by ActivitiesHandler and read through getActList.
	 */
	public ActivitiesModel parseActivitiesResult(String xml) {
		ActivitiesModel activitieslist = null;
		try {
			ActivitiesHandler handler = new ActivitiesHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			activitieslist = handler.getActList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return activitieslist;
	}
	/**
	 * Returns the AD built by ADHandler, or null when the encode or parse step throws.
	 */
	public AD parseAdUrl(String xml) {
		AD ad = null;
		try {
			ADHandler handler = new ADHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			ad = handler.getAd();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return ad;
	}
	/**
	 * Echoes the reply and then the exception message on failure. A failure yields null rather
	 * than an empty Product.
	 */
	public Product getProductDetail(String xml) {
		Product product= null;
		try {
			ProductDetailHandler handler = new ProductDetailHandler();
			System.out.println("xml:" + xml)	;
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			product=handler.getProductDetail();		
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("parsing exception at los part");
			System.out.println(e.getMessage());
		}
		return product;
	}
	/**
	 * Reads the result through CheckTmFocusHandler.getCheckResult and returns a Follow.
	 * parseFollowActResult returns the same type but uses a different handler.
	 */
	public Follow parseCheckTmFocusResult(String xml) {
		Follow result = null;
		try {
			CheckTmFocusHandler handler = new CheckTmFocusHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			result = handler.getCheckResult();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return result;
	}
	/**
	 * Returns plain text taken from the handler rather than a value object; null means the try
	 * block threw.
	 */
	public String parseResetPwdUrl(String xml) {
		String response = null;
		try {
			ResetPwdHandler handler = new ResetPwdHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			response = handler.getResponse();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at ADHandler part");
		}
		return response;
	}
	/**
	 * The comment list is taken from the handler after the parse; it is null only if an exception
	 * was caught.
	 */
	public ArrayList<CommentAct> parseCommentActResult(String xml) {
		ArrayList<CommentAct> commentList = null;
		try {
			CommentActHandler handler = new CommentActHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			commentList = handler.getCommentActList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return commentList;
	}
	/**
	 * Prints the raw reply and, on failure, the exception message, then returns the ProductsList
	 * built by ProductHandler, or null.
	 */
	public ProductsList getProducts(String xml) {
		ProductsList products= null;
		try {
			ProductHandler handler = new ProductHandler();
			System.out.println("xml:" + xml)	;
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			products=handler.getProductList();	
			
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("parsing exception at los part");
			System.out.println(e.getMessage());
		}
		return products;
	}
	/**
	 * Same logging pattern as getProducts, but returns a plain list of Product taken from
	 * FollowProductHandler.
	 */
	public ArrayList<Product> getFollowProducts(String xml) {
		ArrayList<Product> products= null;
		try {
			FollowProductHandler handler = new FollowProductHandler();
			System.out.println("xml:" + xml)	;
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			products=handler.getProductList();		
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("parsing exception at los part");
			System.out.println(e.getMessage());
		}
		return products;
	}
	/**
	 * Prints the raw reply before parsing; the QQUserInfo result is null if any step throws.
	 */
	public QQUserInfo getQQUserInfo(String xml) {
		QQUserInfo  userInfo= null;
		try {
			QQUserInfoHandler handler = new QQUserInfoHandler();
			System.out.println("xml:" + xml)	;
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			userInfo=handler.getQQUserInfo();	
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("parsing exception at los part");
			System.out.println(e.getMessage());
		}
		return userInfo;
	}
	/**
	 * Returns the BrandsList built by BrandHandler, or null after a caught exception.
	 */
	public BrandsList parseBrandResult(String xml) {
		BrandsList brandlist = null;
		try {
			BrandHandler handler = new BrandHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			brandlist = handler.getBrandList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return brandlist;
	}
	/**
	 * Uses the same handler class as parseTMsPageResult but returns only its list view through
	 * getTMList.
	 */
	public ArrayList<TM> parseTMsResult(String xml) {
		ArrayList<TM> tms = null;
		try {
			TMHandler handler = new TMHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			tms = handler.getTMList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return tms;
	}
	/**
	 * Parses with TMHandler just as parseTMsResult does, but returns the TMs object from getTms
	 * instead of the bare list.
	 */
	public TMs parseTMsPageResult(String xml) {
		TMs tms = null;
		try {
			TMHandler handler = new TMHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			tms = handler.getTms();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return tms;
	}
	/**
	 * The category list comes from TMCategoryHandler; null means the encode or parse step threw.
	 */
	public ArrayList<TMCategory> parseTMCategory(String xml) {
		ArrayList<TMCategory> tmCategorys = null;
		try {
			TMCategoryHandler handler = new TMCategoryHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			tmCategorys = handler.getTMCategorys();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return tmCategorys;
	}
	/**
	 * Returns the single Brand built by BrandDetailHandler, or null on failure.
	 */
	public Brand parseBrandDetailsResult(String xml) {
		Brand brand = null;
		try {
			BrandDetailHandler handler = new BrandDetailHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			brand = handler.getBrand();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return brand;
	}
	/**
	 * Returns one TM read by TMDetailHandler; null when the try block throws.
	 */
	public TM parseTmDetailsResult(String xml) {
		TM tm = null;
		try {
			TMDetailHandler handler = new TMDetailHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			tm = handler.getTm();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return tm;
	}
	/**
	 * Returns the Shoppe built by ShoppeDetailHandler, or null on failure.
	 */
	public Shoppe parseShoppeDetailsResult(String xml) {
		Shoppe shoppe = null;
		try {
			ShoppeDetailHandler handler = new ShoppeDetailHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			shoppe = handler.getShoppe();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return shoppe;
	}
	/**
	 * Returns the same ActivitiesModel type as parseActivitiesResult, filled by
	 * ShoppeActivitysHandler and read through getActs.
	 */
	public ActivitiesModel parseShoppeActsResult(String xml) {
		ActivitiesModel acts = null;
		try {
			ShoppeActivitysHandler handler = new ShoppeActivitysHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			acts = handler.getActs();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return acts;
	}
	/**
	 * Returns a Products object from ShoppeProductsHandler; this differs from the ProductsList
	 * type that getProducts returns.
	 */
	public Products parseShoppeGoodsResult(String xml) {
		Products products = null;
		try {
			ShoppeProductsHandler handler = new ShoppeProductsHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			products = handler.getProducts();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return products;
	}
	/**
	 * The list is read from BrandProductsHandler.getBrandProductList; null on a caught exception.
	 */
	public ArrayList<Product> parseBrandProductResult(String xml) {
		ArrayList<Product> productlist = null;
		try {
			BrandProductsHandler handler = new BrandProductsHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			productlist = handler.getBrandProductList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return productlist;
	}
	/**
	 * Returns the handler's list of HomeActivities, or null if the parse throws.
	 */
	public ArrayList<HomeActivities> parseHomeActivitiesResult(String xml) {
		ArrayList<HomeActivities> homeActivitieslist = null;
		try {
			HomeActivitiesHandler handler = new HomeActivitiesHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			homeActivitieslist = handler.getHomeActivitiesList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return homeActivitieslist;
	}
	/**
	 * Reads the list through FollowActivitiesHandler.getActList; null on failure.
	 */
	public ArrayList<FollowActivities> parseFollowActivitiesResult(String xml) {
		ArrayList<FollowActivities> followActivitieslist = null;
		try {
			FollowActivitiesHandler handler = new FollowActivitiesHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			followActivitieslist = handler.getActList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return followActivitieslist;
	}
	/**
	 * Returns a single Activities object from ActivitiesFindForIdHandler, or null when parsing
	 * throws.
	 */
	public Activities parseActivitiesForIdResult(String xml) {
		Activities activity = null;
		try {
			ActivitiesFindForIdHandler handler = new ActivitiesFindForIdHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			activity = handler.getActivity();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return activity;
	}
	/**
	 * Returns the Follow built by FollowActivityHandler, or null on failure.
	 */
	public Follow parseFollowActResult(String xml) {
		Follow follow = null;
		try {
			FollowActivityHandler handler = new FollowActivityHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			follow = handler.getFollow();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return follow;
	}
	/**
	 * The count comes back as text, exactly as the handler exposes it; callers convert it
	 * themselves and must handle null.
	 */
	public String parseAddCommentActResult(String xml) {
		String commentCount = null;
		try {
			AddCommentHandler handler = new AddCommentHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			commentCount = handler.getCommentCount();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return commentCount;
	}
	/**
	 * Returns the UserUpdateResult from its handler, or null after a caught exception.
	 */
	public UserUpdateResult parseUserUpdateResult(String xml) {
		UserUpdateResult result = null;
		try {
			UserUpdateResultHandler handler = new UserUpdateResultHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			result = handler.getUserUpdateResult();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at userupdate result part");
		}
		return result;
	}
	/**
	 * Uses ReturnResultHandler and returns its ResultOkVo, or null when any step throws.
	 */
	public ResultOkVo parseResultOk(String xml) {
		ResultOkVo result = null;
		try {
			ReturnResultHandler handler = new ReturnResultHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			result = handler.getResult();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at userupdate result part");
		}
		return result;
	}
	/**
	 * Returns the Member read by MemberHandler, or null on failure.
	 */
	public Member parseMemberResult(String xml) {
		Member member = null;
		try {
			MemberHandler handler = new MemberHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			member = handler.getMember();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return member;
	}
	
	/**
	 * Returns the Foods object from FoodsHandler, or null on a caught exception.
	 */
	public Foods parseFoodsResult(String xml) {
		Foods foods = null;
		try {
			FoodsHandler handler = new FoodsHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			foods = handler.getFoods();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return foods;
	}
	/**
	 * A return of -1 means the try block threw. Any value the handler reports, including -1
	 * itself, is passed on unchanged.
	 */
	public int parseAddTmFocusResult(String xml) {
		int count = -1;
		try {
			AddTmFocusHandler handler = new AddTmFocusHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			count = handler.getCount();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return count;
	}
	/**
	 * Same -1 rule as parseAddTmFocusResult, but the count is read through AddBrandFocusHandler.
	 */
	public int parseAddBrandsFocusResult(String xml) {
		int count = -1;
		try {
			AddBrandFocusHandler handler = new AddBrandFocusHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			count = handler.getCount();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return count;
	}
	/**
	 * Like parseResetPwdUrl it returns plain text, but it uses the general ResponseHandler.
	 */
	public String getResponse(String xml) {
		
		String response = null;
		try {
			ResponseHandler handler = new ResponseHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			response = handler.getResponse();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return response;
	}
	/**
	 * Returns one ZSMsgVo built by ChatMsgHandler, or null when parsing throws.
	 */
	public ZSMsgVo parseZSMsg(String xml) {
		ZSMsgVo zsMsgVo = null;
		try {
			ChatMsgHandler handler = new ChatMsgHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			zsMsgVo = handler.getZSMsgVo();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return zsMsgVo;
	}

	/**
	 * On failure this method prints the exception's toString rather than a fixed label, then
	 * returns null.
	 */
	public List<ZSMsgVo> parseMsgs(String xml) {
		List<ZSMsgVo> data = null;
		try {
			MsgListHandler handler = new MsgListHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			data = handler.getMsgList();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
		}
		return data;
	}
	/**
	 * Returns the ChatPicAddVo from ChatPicAddHandler, or null on a caught exception.
	 */
	public ChatPicAddVo parseChatPicAddVo(String xml) {
		ChatPicAddVo chatPicAddVo = null;
		try {
			ChatPicAddHandler handler = new ChatPicAddHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			chatPicAddVo = handler.getChatPicVo();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return chatPicAddVo;
	}
	/**
	 * Starts from an empty bean, so a failure during encoding or parsing returns that non-null
	 * default rather than null.
	 */
	public ProductListBean parseProductSearchResult(String xml) {
		ProductListBean productListBean = new ProductListBean();
		try {
			ProductSearchResultsHandler handler = new ProductSearchResultsHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			// The default bean is replaced as soon as the parse succeeds, so from here on the
			// handler's own object is what is returned.
			productListBean = handler.getProductListBean();
			// Logs the record count of the parsed bean under the tag "setRecordCount".
			Log.i("setRecordCount", productListBean.getRecordCount()+"");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at queryActivitys part");
		}
		return productListBean;
	}
	
	/**
	 * A SAX handler that collects a list of goods, one per Product element. It relies on the
	 * builder inherited from XmlHandler for the contents of each element, which it reads at the
	 * end tag.
	 */
	class ListGoodsHandler extends XmlHandler {
		/**
		 * The goods entry currently being filled. It is replaced at each Product start tag and is
		 * appended to goodsList at the matching end tag.
		 */
		private ListGoods goods;
		/**
		 * Created fresh in startDocument, so each parse produces a new list; before any parse the
		 * getter returns null.
		 */
		private ArrayList<ListGoods> goodsList;
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			// The super call runs first so that XmlHandler can do its own document setup before
			// the list is reset.
			goodsList = new ArrayList<ListGoods>();
		}
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			// Names are compared ignoring case, so "product" or "PRODUCT" also start a new entry.
			// Field tags must sit inside a Product element, because goods only exists after a
			// Product start tag.
			if (localName.equalsIgnoreCase("Product")){
				goods = new ListGoods();
			}			
		}
		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			// Each field tag copies the inherited builder's contents into the matching setter. If
			// a field appears twice within one Product, the later value overwrites the earlier
			// one.
			if (localName.equalsIgnoreCase("ID"))
				goods.setId(builder.toString());
			else if (localName.equalsIgnoreCase("Name"))
				goods.setName(builder.toString());
			else if (localName.equalsIgnoreCase("Type"))
				goods.setType(builder.toString());
			else if (localName.equalsIgnoreCase("IsRecommend")){
				goods.setRecommend(builder.toString());
				// Also logs the raw IsRecommend text at verbose level under the tag "info".
				Log.v("info", builder.toString());
				}
			else if (localName.equalsIgnoreCase("pic_Cover"))
				goods.setPicCoverUrl(builder.toString());
			else if (localName.equalsIgnoreCase("Pic_Main"))
				goods.setPicMainUrl(builder.toString());
			else if (localName.equalsIgnoreCase("Product")){
				// The same object that was filled field by field is added here. A Product element
				// with no recognised fields is still added, with only the values a new ListGoods
				// starts with.
				goodsList.add(goods);
			}
		}
		/**
		 * Returns the list itself, not a copy, so callers that change it change the handler's
		 * list.
		 */
		public ArrayList<ListGoods> getGoodsList(){
			return goodsList;
		}
	}
	/**
	 * Starts from an empty list, so a failure returns an empty list rather than null. This catch
	 * prints only its label, with no stack trace.
	 */
	public ArrayList<Kind> parseKindResult(String xml) {
		ArrayList<Kind> list = new ArrayList<Kind>();
		try {
			KindHandler handler = new KindHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			list = handler.getKindList();
		} catch (Exception e) {
			System.out.println("Parsing exception at queryActivitys part");
		}
		return list;
	}

	/**
	 * Returns the ContractInfo from ContractHandler, or null when any step throws.
	 */
	public ContractInfo parseContract(String xml) {
		ContractInfo data = null;
		try {
			ContractHandler handler = new ContractHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			data = handler.getInfo();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Activities part");
		}
		return data;
	}

	/** Adds the reply's coupons to list and gives its Count; -1 when the reply can't be read. */
	public int parseCouponsResult(String xml, List<Coupon> list) {
		// The caller's list is touched only after the parse finishes, so a reply that fails to
		// parse leaves the list exactly as it was.
		try {
			CouponsHandler handler = new CouponsHandler();
			parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
			// Entries are appended, not substituted; for example, a list already holding 3 coupons
			// and a reply with 2 ends up with 5. A null list throws here, which is caught and
			// gives -1.
			list.addAll(handler.getCouponList());
			// The count comes from the handler, not from the list size, so it can differ from the
			// number of coupons just added.
			return handler.getCount();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parsing exception at Coupons part");
		}
		// Reached only through the catch block, since every successful path returns inside the
		// try.
		return -1;
	}

}
