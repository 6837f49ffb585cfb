/*
 * Lists shops from the visit_plan table with a single-choice adapter and sends an inventory
 * request for the one picked. Data flows from the table through recordCheck into list and then the
 * adapter. An empty table starts VisitPlanAsync, which downloads the plan over SOAP, inserts the
 * rows and calls recordCheck once rows exist. Refresh deletes the rows to force that download.
 * Submit builds an INVT command and passes it either to AsyncSendMessage or to sendMessage, as the
 * isWebserviceActivated preference decides.
 */
package com.garrobex.bsp.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DashboardInventory extends ParentActivity implements View.OnClickListener {

    private TextView txtTitle;

    private ListView listView;
    private Button btnHome, btnSubmit, btnBack;
    ProgressDialog pDialog;
    String xml;
    String message;
    String toastMessage;
    BSPListRadioAdapter bspAdapter;
    /**
     * senderLocation alone is initialised here; it is the receiver for both the SMS path and the
     * SOAP path.
     */
    String customerMSISDN,senderMSISDN,senderLocation = "9123";
    /**
     * Shared by all instances of this class and used from the background thread. It opens the same
     * file and table as DashboardCustomerVisitTrend, so rows downloaded or deleted on one screen
     * show up on the other.
     */
    public  static SQLiteDatabase database;
    String loginId,loginPassword;
    /**
     * Index i of this list is the row the adapter reports as selectedLocation i.
     */
    ArrayList<HashMap<String, String>> list;
    SimpleAdapter adapter;
    String isWebserviceActivated = "";
    Soap soap = new Soap();
    /**
     * Written by both tasks; onPostExecute of AsyncSendMessage reads it to choose the notification
     * text.
     */
    String soapResult = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visit_plan);
        // Preferences are read once here; the command text reads the password again at send time.
        isWebserviceActivated = getPreference("isWebserviceActivated");
        senderMSISDN = getPreference("senderMSISDN");
        loginId = getPreference("loginId");
        loginPassword = getPreference("loginPassword");

        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtTitle.setText("Inventory");

        listView = (ListView) findViewById(R.id.list);
        list = new ArrayList<HashMap<String, String>>();


        // Each call looks up the view by id and sets this activity as listener; the Button
        // argument is replaced by the lookup.
        initiateButtons(btnBack, R.id.btn_back);
        initiateButtons(btnSubmit, R.id.btn_submit);
        btnHome = (Button)findViewById(R.id.btn_home);
        btnHome.setOnClickListener(this);
        btnHome.setText("Refresh");

        database = openOrCreateDatabase(URLs.DATABASE_NAME, SQLiteDatabase.CREATE_IF_NECESSARY, null);
        database.setVersion(1);
        database.setLocale(Locale.getDefault());
        // The table must exist before recordCheck queries it. Existing rows survive, so a second
        // visit shows them without downloading.
        database.execSQL("CREATE TABLE IF NOT EXISTS visit_plan (_id INTEGER PRIMARY KEY, shop_code TEXT, msisdn TEXT);");

        // Offline, the screen stays empty even if rows are stored.
        if (isInternetOn()) {
            recordCheck();
        } else {
            Toast.makeText(DashboardInventory.this, "no internet connection available", Toast.LENGTH_LONG)
                    .show();
        }


    }

    /**
     * Adds all stored rows to list without emptying it first, which is why Refresh and the Ok
     * handler clear list before calling. With 4 rows the adapter gets 4 entries; with none a
     * download starts.
     */
    public void recordCheck(){
        Cursor cursor = database.rawQuery("SELECT * FROM visit_plan", null);
        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                String ShopCode = cursor.getString(cursor.getColumnIndex("shop_code"));
                String msisdn = cursor.getString(cursor.getColumnIndex("msisdn"));
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("ShopCode", ShopCode);
                map.put("msisdn", msisdn);
                list.add(map);
            }
            bspAdapter = new BSPListRadioAdapter(DashboardInventory.this, list);
            listView.setAdapter(bspAdapter);
        } else {
            // Starts the download; if it inserts rows, its onPostExecute calls back here to bind
            // them.
            new VisitPlanAsync().execute();
        }
        cursor.close();

    }

    public void initiateButtons (Button btn, int id){
        btn = (Button)findViewById(id);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.btn_back){

            Intent intent = new Intent(DashboardInventory.this, DashboardZccm.class);
            startActivity(intent);
            finish();
        }else if(v.getId() == R.id.btn_home){
            // Deletes every stored row so that the next recordCheck downloads again, then resets
            // list and adapter so no stale selection remains.
            database.execSQL("DELETE FROM visit_plan");
            list.clear();
            bspAdapter = null;
            recordCheck();
        }
        else if(v.getId() == R.id.btn_submit){

            // Submit needs an adapter and a selectedLocation of 0 or more; otherwise the toast
            // asks for a shop.
            if (bspAdapter != null && bspAdapter.selectedLocation >= 0) {
                HashMap<String, String> map = list.get(bspAdapter.selectedLocation);
                final String shopCode = map.get("ShopCode");
                final String msisdn = map.get("msisdn");

                AlertDialog.Builder builder = new AlertDialog.Builder(DashboardInventory.this);
                builder.setMessage("Send Inventory request for " + shopCode + " ?")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Rereads the table, which still has rows, giving a fresh adapter
                                // without starting a download. shopCode stays as captured.
                                list.clear();
                                recordCheck();

                                // Keyword, stored password and shop code joined by single spaces;
                                // shop B7 gives "INVT <password> B7".
                                message = "INVT " + getPreference("loginPassword") + " " + shopCode;
                                toastMessage = "Inventory request has been sent successfully.";

                                // Both fields above are set first because AsyncSendMessage reads
                                // them from the activity.
                                if(isWebserviceActivated.equals("yes")){
                                    new AsyncSendMessage().execute();
                                }else {
                                    // On this path the success notification follows sendMessage
                                    // directly, with no result checked here.
                                    sendMessage(senderLocation, message);
                                    showNotification(toastMessage);
                                }
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
            }else {
                Toast.makeText(DashboardInventory.this, "Please select a shop", Toast.LENGTH_SHORT).show();
                return;
            }



        }

    }


    /**
     * True for mobile or Wi-Fi in CONNECTED or CONNECTING state. Every other case returns false,
     * because both the initial value and the second branch give false.
     */
    public final boolean isInternetOn() {

        boolean connected = false;
        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED
                || Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING
                || Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING
                || Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED) {
            connected = true;
        } else if (Utility.networkState(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.DISCONNECTED
                || Utility.networkState(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.DISCONNECTED) {
            connected = false;
        }

        return connected;
    }

    @Override
    public void onBackPressed() {
        // Returns to DashboardZccm and closes this screen before calling the default handler.
        Intent intent = new Intent(DashboardInventory.this, DashboardZccm.class);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    /**
     * Despite this screen's title, it downloads the same GetVisitPlan data into the same table.
     */
    class VisitPlanAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(DashboardInventory.this);
            pDialog.setMessage("loading, please wait...");
            // Must be called before show so the dialog is created without a title bar.
            pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        /**
         * Calls GetVisitPlan with the login credentials. A "serverError" result or a null document
         * leaves the table untouched.
         */
        protected String doInBackground(String... args) {
            String operationName = "GetVisitPlan";
            String[][] Parameters = new String[2][2];
            Parameters[0] [0]= "UserName";
            Parameters[0][1] = loginId;

            Parameters[1] [0]= "Password";
            Parameters[1][1] = loginPassword;



            Object[] dataTypes = {String.class,String.class};
            soapResult = soap.requestSoap(operationName, Parameters, dataTypes);
            if(!soapResult.equals("serverError")){
                Document doc = XMLfunctions.XMLfromString(soapResult);
                if (doc != null) {
                    // Each VisitPlanEntity element contributes its ShopCode and ContactNo as one
                    // new row.
                    NodeList nodes = doc.getElementsByTagName("VisitPlanEntity");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element e = (Element) nodes.item(i);
                        final String shopCode = XMLfunctions.getValue(e, "ShopCode");
                        final String msisdn = XMLfunctions.getValue(e, "ContactNo");

                        // SQLite fills in the null _id; the two values are bound parameters.
                        database.execSQL("INSERT INTO visit_plan Values (null, ?, ?);", new Object[]{shopCode, msisdn});

                    }
                }
            }

            return null;
        }

        /**
         * Already on the UI thread, so the runnable runs immediately, before dismiss. The null
         * argument is not read.
         */
        protected void onPostExecute(String file_url) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // A fetch that brought no rows starts no other.
                    if (DatabaseUtils.queryNumEntries(database, "visit_plan") != 0)
                        recordCheck();
                    else
                        Toast.makeText(DashboardInventory.this, Messages.SERVICE_UNAVAILABLE, Toast.LENGTH_LONG).show();
                }
            });


            // Closes the dialog currently held in the shared pDialog field.
            pDialog.dismiss();
        }

    }

    class AsyncSendMessage extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(DashboardInventory.this);
            pDialog.setMessage("sending request,  please wait...");
            pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pDialog.setIndeterminate(false);
            // The request cannot be cancelled from the dialog, so it stays up until onPostExecute
            // dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {

            String operationName = "ReceiveSMS";
            // ReceiveSMS takes sender, receiver, message text and credentials, paired by position
            // with five String types.
            String[][] Parameters = new String[5][2];
            Parameters[0] [0]= "SenderMSISDN";
            Parameters[0][1] = senderMSISDN;

            Parameters[1] [0]= "Receiver";
            Parameters[1][1] = senderLocation;

            Parameters[2] [0]= "Message";
            Parameters[2][1] = message;

            Parameters[3] [0]= "UserName";
            Parameters[3][1] = loginId;

            Parameters[4] [0]= "Password";
            Parameters[4][1] = loginPassword;


            Object[] dataTypes = {String.class,String.class,String.class,String.class,String.class};
            soapResult = soap.requestSoap(operationName, Parameters, dataTypes);
            if(!soapResult.equals("serverError")){
                // The parsed result is discarded; only soapResult decides what the user sees.
                XMLfunctions.XMLfromString(soapResult);

            }
            return null;
        }

        protected void onPostExecute(String file_url) {

            runOnUiThread(new Runnable() {
                public void run() {
                    // Shows a service-unavailable notice for "serverError" and the prepared
                    // success text otherwise.
                    showNotification(soapResult.equals("serverError") ? Messages.SERVICE_UNAVAILABLE : toastMessage);
                }
            });

            pDialog.dismiss();
        }

    }

}
