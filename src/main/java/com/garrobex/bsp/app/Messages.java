/*
 * Holds user-facing texts as shared static strings that screens show in dialogs and toasts, for
 * example SERVICE_UNAVAILABLE when a SOAP reply cannot be read.
 */
package com.garrobex.bsp.app;

public class Messages {
    /**
     * None of these fields is final, so any code can reassign them for every later reader.
     */
    public static String 
            INTERNET_UNAVAILABLE="Sorry, we couldn’t connect to internet, Please check your settings to see if it’s set up properly.",
            SERVICE_UNAVAILABLE="Sorry, the service you requested is currently unavailable, Please come back later.",
            LOADING="Loading, Please wait...",
            AUTHENTICATING="Authenticating, Please wait...",
            SEARCHING="Searching, Please wait...",
            SUBMITTING = "Submitting informations, Please wait...",
            PASSWORD_DIALOG_REMAINDER_TITLE="You don’t need to provide password for next 15 minutes.",
            REQUEST_SUCCESSFUL = "Request submitted successfully.",
            UNSUCCESSFUL_ATTEMPT = "You have attempted 5 unsuccessful logins. In order to continue, you will have to enter a security code that is being sent to your mobile within minute."
    ;
	
}
