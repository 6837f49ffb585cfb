/*
 * Sends one SOAP 1.1 call to the URLs.SOAP_URL endpoint and returns the reply as text, with
 * helpers that cut values out of such text. requestSoap builds the request from name/value pairs
 * through preparePropertyInfo and makes up to five attempts. If every attempt fails it returns the
 * string "serverError", which callers such as UnBar compare against.
 */
package com.garrobex.bsp.app;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Soap {
	
	public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
	public final String SOAP_ADDRESS = URLs.SOAP_URL;
	
	
	public Soap() {
		
	}
	

	/*
	 *When Multiple Value passed and got one value to return 
	 */
	public String requestSoap(String operationName,String[][] keyValues,Object[] types){
		String output = null;
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,operationName);
		
		for(int i=0; i<keyValues.length; i++) {
			// keyValues[i] is a {name, value} pair and types[i] is its type, so types must be at
			// least as long as keyValues.
			request.addProperty(preparePropertyInfo(keyValues[i][0],keyValues[i][1],types[i]));
		}
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		
		HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);
		
		// retry the call; the result stays "serverError" if every attempt fails
		int REQUEST_TIMES = 5;
		for (int i=0; i<REQUEST_TIMES; i++) {
			output = "serverError";
	
			String SOAP_ACTION;
			
			SOAP_ACTION = WSDL_TARGET_NAMESPACE + operationName;
	
			Object response;
			try {
				httpTransport.call(SOAP_ACTION, envelope);
				response = envelope.getResponse();
			}catch (Exception e) {
				continue;
			}
			output = response.toString();
			return output;
		}
				

		return output;
	}
	
	
		
	/************************ Common Functions for all methods ***********************************/
	/* Prepare PropertyInfo */
	public PropertyInfo preparePropertyInfo(String key, String value, Object type) {
		PropertyInfo pi = new PropertyInfo();
		pi.setName(key);
		pi.setValue(value);
		pi.setType(type);
		return pi;
	}

	public String getValueFromDataUsingKeyInSoapArray(String data, String key) {
		// Skips the key and one separator. For "anyType{Status=OK; }" and key "Status", the key
		// starts at 8, reading starts at 15, and the result is "OK".
		int startLoc = data.indexOf(key) + (key.length() + 1);
		int endtLoc = data.indexOf(";", startLoc);
		return data.substring(startLoc, endtLoc);
	}
	String getValue(String data, String key){
		// Skips the key plus a quote and a colon. For {"status":"OK","x":1} and key "status",
		// start is 10 and end is the comma at 14, and trimming and quote removal give OK.
		int startLoc = data.indexOf(key) + (key.length() + 2);
		int endtLoc = data.indexOf(",", startLoc);
		if (endtLoc == -1)
			endtLoc = data.length();
		String value = data.substring(startLoc, endtLoc);
		value = value.trim();
		value = value.replace("\"", "");
		return value;
	}
	public String getValueFromDataUsingKeyInXML(String data, String key) {
		// For key "Status" this builds "<Status>" and "</Status>" and returns the text between the
		// first of each.
		key = "<" + key + ">";
		String endKey = "</" + key.substring(1, key.length());
		int startLoc = data.indexOf(key) + (key.length());
		int endtLoc = data.indexOf(endKey);
		return data.substring(startLoc, endtLoc);
	}
	
	/****************************************** Common Functions For All Methods - End *****************/
	
	
}
