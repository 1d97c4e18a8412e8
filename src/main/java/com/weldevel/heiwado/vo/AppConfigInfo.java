/*
 * Holds the app's configuration as plain strings: detail page addresses, release and channel data,
 * app name and version, the REST gateway and its key, the XMPP server with two ports and a login
 * prefix, a trace server and account, and the current member card. Apart from two derived getters,
 * every value goes in and out unchanged.
 */
package com.weldevel.heiwado.vo;

public class AppConfigInfo {
	private String MkProductDetail;//营销活动详情地址
	private String MovementDetail;//营销活动详情地址
	private String ProductDetail;
	private String ReleaseDate;
	private String Channel;
	private String AppName;

	private String AppVersion;//Android版本，更新时对比

	private String RestfulServer;//接口网关
	private String PostServer;
	private String RestfuAppKey;//接口网关AppKey

	private String RestfulServerIP;


	private String XMPPLoginPrefix;
	
	private String XMPPServer;
	/**
	 * Both ports are kept as strings, so callers must parse them before use.
	 */
	private String XMPPort;//XMPP服务端口1
	private String XMPPort1;//XMPP服务端口2

	private String TraceServer;
	private String TraceAccount;

	private String MemberCard;//当前登录的用户卡信息

	
	public String getMkProductDetail() {
		return MkProductDetail;
	}
	public void setMkProductDetail(String mkProductDetail) {
		MkProductDetail = mkProductDetail;
	}
	public String getMovementDetail() {
		return MovementDetail;
	}
	public void setMovementDetail(String movementDetail) {
		MovementDetail = movementDetail;
	}
	public String getProductDetail() {
		return ProductDetail;
	}
	public void setProductDetail(String productDetail) {
		ProductDetail = productDetail;
	}
	public String getReleaseDate() {
		return ReleaseDate;
	}
	public void setReleaseDate(String releaseDate) {
		ReleaseDate = releaseDate;
	}
	public String getChannel() {
		return Channel;
	}
	public void setChannel(String channel) {
		Channel = channel;
	}
	/**
	 * Joins RestfulServer and RestfuAppKey with no separator between them, so any separator must
	 * already be part of one of the values; an unset field is written into the result as the text
	 * "null".
	 */
	public String getInterFaceAddress(){
		return RestfulServer + RestfuAppKey;
	}
	/**
	 * Returns the same value as getTraceServer.
	 */
	public String getUserTraceAddress(){
		return TraceServer;
	}
	public String getAppName() {
		return AppName;
	}
	public void setAppName(String appName) {
		AppName = appName;
	}
	public String getAppVersion() {
		return AppVersion;
	}
	public void setAppVersion(String appVersion) {
		AppVersion = appVersion;
	}
	public String getRestfulServer() {
		return RestfulServer;
	}
	public void setRestfulServer(String restfulServer) {
		RestfulServer = restfulServer;
	}
	public String getPostServer() {
		return PostServer;
	}
	public void setPostServer(String postServer) {
		PostServer = postServer;
	}
	public String getRestfuAppKey() {
		return RestfuAppKey;
	}
	public void setRestfuAppKey(String restfuAppKey) {
		RestfuAppKey = restfuAppKey;
	}
	public String getXMPPServer() {
		return XMPPServer;
	}
	public void setXMPPServer(String xMPPServer) {
		XMPPServer = xMPPServer;
	}
	public String getXMPPort() {
		return XMPPort;
	}
	public void setXMPPort(String xMPPort) {
		XMPPort = xMPPort;
	}
	public String getXMPPort1() {
		return XMPPort1;
	}
	public void setXMPPort1(String xMPPort1) {
		XMPPort1 = xMPPort1;
	}
	 
	public String getTraceServer() {
		return TraceServer;
	}
	public void setTraceServer(String traceServer) {
		TraceServer = traceServer;
	}
	public String getTraceAccount() {
		return TraceAccount;
	}
	public void setTraceAccount(String traceAccount) {
		TraceAccount = traceAccount;
	}
	public String getRestfulServerIP() {
		return RestfulServerIP;
	}
	public void setRestfulServerIP(String restfulServerIP) {
		RestfulServerIP = restfulServerIP;
	}
	public String getXMPPLoginPrefix() {
		return XMPPLoginPrefix;
	}
	public void setXMPPLoginPrefix(String xMPPLoginPrefix) {
		XMPPLoginPrefix = xMPPLoginPrefix;
	}
	public String getMemberCard() {
		return MemberCard;
	}
	public void setMemberCard(String memberCard) {
		MemberCard = memberCard;
	}
}
