/*
 * Holds shared configuration as public static strings: a database name, service and page
 * addresses, login names, passwords and a phone number. SOAP_URL12, SOAP_VAS12 and PRIYOJON12
 * append a service file name to DOMAINTEST once, when the class is initialised, so reassigning
 * DOMAINTEST later leaves them unchanged. None of the fields is final, so any code can reassign
 * them.
 */
package com.garrobex.bsp.app;

public class URLs {
	public static String DATABASE_NAME="dbbsp";
	 
	public static String DOMAIN = "http:// pos.operator.example/BSPMobileServices/";
	
	public static String SOAP_URL = "http://pos.operator.example/BSPMobileServices/BService.asmx";
	public static String URL_FORWARD = "http://onlineservice.operator.example/WebService/BOSWebService.aspx?method=IsValidUser&userName=demo_user&password=YOUR_PASSWORD";
	public static String DOMAINTEST= "http://onlineservice.operator.example:8080/WebService/";
	public static String USERNAME14 = "demo_user";
	public static String PASSWORD14 = "YOUR_PASSWORD";
	public static String USERNAME12 = "demo_user_android";
	public static String PASSWORD12 = "YOUR_ANDROID_PASSWORD";
	public static String Mobile = "1700000000";
	public static String cPassword = "YOUR_C_PASSWORD";
	
	public static String   ARENA_BL_MELA = "http://apps.vendor.example/link_url/status.php?url=";
	
	public static String URL_FORWARD12 = "http://onlineservice.operator.example/WebService/BOSWebService.aspx?method=IsValidUser&userName=demo_user&password=YOUR_PASSWORD";
	public static String BANNER = "http://onlineservice.operator.example:1236/Images/Banner.png";
	public static String SOAP_URL12 = DOMAINTEST + "BOSWebService.asmx";
	public static String SOAP_VAS12 = DOMAINTEST + "VASService.asmx";
	public static String PRIYOJON12 = DOMAINTEST + "LMSWebService.asmx";

	

}
