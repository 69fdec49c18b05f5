/*
 * Activity that lists the entity classes named by the TABLE elements of the "install" XML
 * resource. Tapping a row picks one; the button then reads all rows of that class. It serializes
 * them to JSON with Gson and sends them as request 104 with the class's simple name. The reply or
 * error shows a success or failure toast.
 */
package com.dorlaria.appshop;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.Dao;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.request.RequestErrorEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class UploadSQLLiteData extends BaseActivity {

    private List<String> tables;
    private String currentTableName;
    private TextView txt_upload;

    @Override
    protected void registerRequestHandler()
    {
        // The handlers are given as method-name strings that match afterLoadData and onUploadError
        // below.
        requestCompleteListener.put(104, "afterLoadData");
        requestErrorListener.put(104, "onUploadError");
    }

    public void afterLoadData(HashMap<String, Object> response)
    {
        // Success depends only on the errCode key being present, not on its value.
        if (response != null && response.containsKey("errCode")){
            toast(getString(R.string.uploadsqlitelist_upload_success));
        }else{
            toast(getString(R.string.uploadsqlitelist_upload_fail));
        }
    }

    public void onUploadError(RequestErrorEvent event)
    {
        toast(getString(R.string.uploadsqlitelist_upload_fail));
    }

    @Override
    public boolean handlePushMsg(List<MpMsgHis> msg) {
        return false;
    }

    private XmlResourceParser loadDDLXML(String fileName)
    {
        int id;
        id = VPClient.getInstance().getApplicationContext().getResources().getIdentifier(fileName, "xml", VPClient.getInstance().getApplicationContext().getPackageName());
        // getIdentifier gives 0 when no such xml resource exists, and this returns null.
        if(id > 0){
            return VPClient.getInstance().getApplicationContext().getResources().getXml(id);
        }else{
            return null;
        }
    }

    private List<String> parseNewInstallConfig(XmlResourceParser xml)
            throws XmlPullParserException, IOException {
        List<String> result = new ArrayList<String>();

        int eventType;
        // Starting at -1 skips the tag check on the first pass, which just advances the parser.
        eventType = -1;
        while (eventType != XmlResourceParser.END_DOCUMENT) {
            if (eventType == XmlResourceParser.START_TAG) {
                String node = xml.getName();
                // Tag names are matched case-insensitively; a TABLE without entityClass adds a
                // null entry.
                if ("TABLE".equalsIgnoreCase(node))
                {
                    String entityClass = xml.getAttributeValue(null, "entityClass");
                    result.add(entityClass);
                }
            }
            eventType = xml.next();
        }

        // Closed only after a full parse; an exception from next() skips this line.
        xml.close();

        return result;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sqllite_upload);

        try{

            XmlResourceParser xml = loadDDLXML("install");
            // A parse failure is printed and tables keeps its prior value.
            tables = parseNewInstallConfig(xml);
        }catch (XmlPullParserException e){
            e.printStackTrace();

        }catch (IOException e){
            e.printStackTrace();
        }

        txt_upload = (TextView)findViewById(R.id.txt_upload);

        ListView list = (ListView)findViewById(R.id.listview);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row i maps straight to tables, since the adapter is built from that list in the
                // same order.
                currentTableName = tables.get(i);
                txt_upload.setText(String.format(getString(R.string.uploadsqlitelist_upload_table), currentTableName));
            }
        });
        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tables.toArray(new String[tables.size()]));
        list.setAdapter(adapter);

        findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadSQLData();
            }
        });
    }

    private void uploadSQLData()
    {
        // Nothing is sent until a row has been picked.
        if (currentTableName == null || currentTableName.length() == 0){
            toast(getString(R.string.uploadsqlitelist_upload_error_null));
            return;
        }

        try {
            // currentTableName is a fully qualified class name from the XML, resolved to the
            // entity's DAO.
            Class cls = Class.forName(currentTableName);
            Dao dao = VPClient.getDao(cls);
            List data = dao.queryForAll();

            // Dates are written as "yyyy-MM-dd HH:mm:ss" text rather than Gson's default form.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            String token = gson.toJson(data);

            // Example: "a.b.Cover" → "Cover"; with no dot, lastIndexOf gives -1 and the whole name
            // is kept.
            String simpleName = currentTableName.substring(currentTableName.lastIndexOf(".") + 1);

            VPClient.sendRequest(104, new Object[]{
                    "userId", VPClient.getUserId(),
                    "osName", "ANDROID",
                    "table", simpleName,
                    "token", token
            });
        }catch (Exception e){
            e.printStackTrace();
            toast(getString(R.string.uploadsqlitelist_upload_fail));
        }
    }
}
