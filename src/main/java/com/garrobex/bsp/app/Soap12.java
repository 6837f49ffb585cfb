/*
 * Wraps several SOAP 1.1 services that share one pattern: a request built from parallel name/value
 * and type arrays, a .NET-style envelope, and an HttpTransportSE bound to one endpoint per method.
 * requestSoap and requestSoapExtendedTime use URLs.SOAP_URL12, requestSoapForPriyojon uses
 * URLs.PRIYOJON12, the two VAS methods use URLs.SOAP_VAS12, and the two traffic methods use an
 * address written in this class. Each request method makes up to two attempts and returns the
 * reply's text or "serverError". Every call builds its own envelope and transport, so one instance
 * can serve many calls; Category describes a record ksoap2 can map property by property.
 */
package com.garrobex.bsp.app;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Soap12 {
	
	public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
	/**
	 * These endpoint fields are copied from the static URLs fields when an instance is
	 * constructed, so reassigning a URLs field later affects only instances created afterwards.
	 */
	public final String SOAP_ADDRESS = URLs.SOAP_URL12;
	
	public final String SOAP_ADDRESS_FOR_PRIYOJON = URLs.PRIYOJON12;
	public final String SOAP_ADDRESS_FOR_VAS = URLs.SOAP_VAS12;  
	
	public final int TIMEOUT = 30000;
	
	public final int TIMEOUT_EXTENDED = 20000;
	
	public final int REQUEST_TIMES = 2;
	
	
	public Soap12() {
		
	}
	

	/*
	 *When Multiple Value passed and got one value to return 
	 */
	public String requestSoap(String operationName,String[][] keyValues,Object[] types){
		String output = null;
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,operationName);
		
		for(int i=0; i<keyValues.length; i++) {
			// Pairs keyValues[i] with types[i] by index, so types must be at least as long as
			// keyValues or this loop throws ArrayIndexOutOfBoundsException.
			request.addProperty(preparePropertyInfo(keyValues[i][0],keyValues[i][1],types[i]));
		}
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// The dotNet flag makes ksoap2 encode the request in the style .NET web services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		
		 HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);
		
		
		// retry the call; the result stays "serverError" if every attempt fails
		int REQUEST_TIMES = 2;
		for (int i=0; i<REQUEST_TIMES; i++) {
			output = "serverError";
	
			String SOAP_ACTION;
			
			SOAP_ACTION = WSDL_TARGET_NAMESPACE + operationName;
	
			Object response;
			try {
				// The same envelope is sent again on the second attempt, so the retry repeats the
				// identical request.
				httpTransport.call(SOAP_ACTION, envelope);
				response = envelope.getResponse();
			}catch (Exception e) {
				continue;
			}
			output = response.toString();
			// Returns on the first attempt that completes; after two failures the loop ends with
			// output still "serverError".
			return output;
		}
				

		return output;
	}
	
	/*
	 *When Multiple Value passed and got one value to return 
	 */
	public String requestSoapForPriyojon(String operationName,String[][] keyValues,Object[] types){
		String output = null;
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,operationName);
		
		for(int i=0; i<keyValues.length; i++) {
			request.addProperty(preparePropertyInfo(keyValues[i][0],keyValues[i][1],types[i]));
		}
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		
		// Identical to requestSoap apart from this endpoint.
		HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_FOR_PRIYOJON);
		
		int REQUEST_TIMES = 2;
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
	
	/**
	 * Uses Java object serialization rather than a character encoding, so the result is not the
	 * string's plain character bytes.
	 */
	public byte[] ConvertObjectToByteArray(String pObject) throws IOException{
	    ByteArrayOutputStream out = new    ByteArrayOutputStream();
	    ObjectOutputStream os = new ObjectOutputStream(out);
	    os.writeObject(pObject);
	    return   out.toByteArray();
	}
	
	public String loadImageFromUrlTraffic(String operationName,String[][] keyValues,Object[] types){
		String output = null;
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,operationName);
		
		for(int i=0; i<keyValues.length; i++) {
			request.addProperty(preparePropertyInfo(keyValues[i][0],keyValues[i][1],types[i]));
		}
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// This address comes from this method, not from URLs, so changing URLs does not move it;
		// loadImageCOntentTraffic repeats the same address.
		String SOAP_ADDRESS_FOR_TRAFFIC = "http://onlineservice.operator.example:8080/WebService/BOSWebService.asmx";
		
		HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_FOR_TRAFFIC);
		
		int REQUEST_TIMES = 2;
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
	/**
	 * Unlike the other request methods, this one expects a complex reply and returns the whole
	 * object's text.
	 */
	public String loadImageCOntentTraffic(String operationName,String[][] keyValues,Object[] types) throws SoapFault{
		SoapObject response=null;
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,operationName);
		for(int i=0; i<keyValues.length; i++) {
			request.addProperty(preparePropertyInfo(keyValues[i][0],keyValues[i][1],types[i]));
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		
		String SOAP_ADDRESS_FOR_TRAFFIC = "http://onlineservice.operator.example:8080/WebService/BOSWebService.asmx";
		HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_FOR_TRAFFIC);
		
		int REQUEST_TIMES = 2;
		for (int i=0; i<REQUEST_TIMES; i++) {
      
			String SOAP_ACTION;	
			SOAP_ACTION = WSDL_TARGET_NAMESPACE + operationName;
			
			try {
				httpTransport.call(SOAP_ACTION, envelope);
				// A reply that is not a SoapObject raises ClassCastException, which the catch
				// treats as a failed attempt.
				response =(SoapObject)envelope.getResponse();
				String[] items =  new String[response.getPropertyCount()] ;
				
				Log.d("Soap12", "NOW: "+response.getPropertyCount());
			}catch (Exception e) {
				Log.d("Soap12", ""+e.getMessage());
				continue;
			}
			// Leaves the loop after the first success; response keeps that reply.
			break;
		}
		if(response!=null)
			Log.d("Soap12", "Success :"+response.toString());
		// A null response means neither attempt produced a complex reply.
		return response == null ? "serverError" : response.toString();
	}
	
	
  
	/*
	 *When Multiple Value passed and got one value to return 
	 */
	public String requestSoapExtendedTime(String operationName,String[][] keyValues,Object[] types){
		String output = null;
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,operationName);
		
		for(int i=0; i<keyValues.length; i++) {
			request.addProperty(preparePropertyInfo(keyValues[i][0],keyValues[i][1],types[i]));
		}
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		
		// Uses the same endpoint and attempt count as requestSoap, so the two methods currently
		// behave alike.
		HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);
		
		int REQUEST_TIMES = 2;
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
	
	/*
	 *When Multiple Value passed and got one value to return 
	 */
	public String requestSoapForVAS(String operationName,String[][] keyValues,Object[] types){
		String output = null;
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,operationName);
			
		
		for(int i=0; i<keyValues.length; i++) {
			request.addProperty(preparePropertyInfo(keyValues[i][0],keyValues[i][1],types[i]));
		}
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		
		// Identical to requestSoap apart from the VAS endpoint; requestSoapForVASForTrafficImage
		// below repeats this method exactly.
		HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_FOR_VAS);
		
		
		int REQUEST_TIMES = 2;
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
	
	/*
	 *When Multiple Value passed and got one value to return 
	 */
	public String requestSoapForVASForTrafficImage(String operationName,String[][] keyValues,Object[] types){
		String output = null;
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,operationName);
			
		
		for(int i=0; i<keyValues.length; i++) {
			request.addProperty(preparePropertyInfo(keyValues[i][0],keyValues[i][1],types[i]));
		}
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		
		HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS_FOR_VAS);
		
		
		int REQUEST_TIMES = 2;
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
		// type is the Class object the caller passes, such as String.class in UnBar, and tells
		// ksoap2 how to encode the value.
		PropertyInfo pi = new PropertyInfo();
		pi.setName(key);
		pi.setValue(value);
		pi.setType(type);
		return pi;
	}

	public String getValueFromDataUsingKeyInSoapArray(String data, String key) {
		// Skips the key plus one separator and reads to the next ";". For "anyType{Id=7; }" and
		// key "Id", reading starts at 11 and the result is "7". If no ";" follows, substring
		// throws.
		int startLoc = data.indexOf(key) + (key.length() + 1);
		int endtLoc = data.indexOf(";", startLoc);
		return data.substring(startLoc, endtLoc);
	}

	public String getValueFromDataUsingKeyInXML(String data, String key) {
		key = "<" + key + ">";
		// For key "Name" the tags are "<Name>" and "</Name>", and the result is the text between
		// their first occurrences.
		String endKey = "</" + key.substring(1, key.length());
		int startLoc = data.indexOf(key) + (key.length());
		int endtLoc = data.indexOf(endKey);
		return data.substring(startLoc, endtLoc);
	}
	
	/****************************************** Common Functions For All Methods - End *****************/
	
	// Category entity serializable through KvmSerializable
	public class Category implements KvmSerializable {
		/**
		 * Category is an inner class, not a static one, so creating it needs an enclosing Soap12
		 * instance. Indexes 0, 1 and 2 map to these three fields in order in every method below.
		 */
		public int CategoryId;
		public String Name;
		public String Description;

		public Category() {
		}

		public Category(int CategoryId, String Name, String Description ) {
			this.CategoryId = CategoryId;
			this.Name = Name;
			this.Description = Description;	
		}
		@Override
		public Object getProperty(int index) {
			// Any index outside 0 to 2 returns null; the other switches ignore such an index.
			Object object = null;
			switch (index) {
			case 0:
				object = this.CategoryId;
				break;
			case 1:
				object = this.Name;
				break;
			case 2:
				object = this.Description;
				break;
			}
			return object;
		}
		@Override
		public int getPropertyCount() {
			// Must equal the number of cases handled by the switches, or ksoap2 will ask for
			// indexes that have no mapping.
			return 3;
		}
		@Override
		public void getPropertyInfo(int index, Hashtable properties,
				PropertyInfo propertyInfo) {
			switch(index) {
			case 0:
				propertyInfo.type = PropertyInfo.INTEGER_CLASS;
				propertyInfo.name="CategoryId";
				break;
			case 1:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name="Name";
				break;
			case 2:
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.name="Description";
				break;
			}
		}
		@Override
		public void setProperty(int index, Object value) {
			switch(index) {
			case 0:
				// The value is parsed from its text, so non-numeric input throws
				// NumberFormatException.
				this.CategoryId = Integer.parseInt(value.toString());
				break;
			case 1:
				this.Name = value.toString();
				break;
			case 2:
				this.Description= value.toString();
				break;
			}
		}
		/**
		 * Category carries no inner text, so the getter returns null and the setter discards its
		 * argument.
		 */
		public String getInnerText() {
			return null;
		}
		public void setInnerText(String text) {
			
		}
		
	}
	
	
	
}
