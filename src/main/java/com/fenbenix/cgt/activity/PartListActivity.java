/*
 * Lets the user pick one part from a JSON array passed in the "listJson" extra and returns it to
 * the caller with result code 100. Each array element becomes a map of strings, wrapped in a
 * DataSelectItemModel and listed in a spinner after an empty placeholder row. Choosing any row but
 * the placeholder sends that map back as "cachedPartData" and closes the screen. If the array
 * holds exactly one element, that element is returned at once and no choice is shown.
 */
package com.fenbenix.cgt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.fenbenix.cgt.R;
import com.fenbenix.cgt.model.DataSelectItemModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartListActivity extends Activity {

    /**
     * Only indexes 3 and 2 are read here, as the two field names handed to each
     * DataSelectItemModel.
     */
    public static final String[] fieldPartArray = new String[]{"OBJID", "OBJID", "BGID", "OBJNAME", "DEPTCODE1", "DEPTCODE2", "DEPTCODE3", "ADDRESS"};

    private ArrayAdapter<DataSelectItemModel> adapter;

    private HashMap<String, String> cachedPartData;

    private Spinner spinPartSelect = null;

    private String listJson = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.part_list_activity);

        spinPartSelect = (Spinner) this.findViewById(R.id.spinPartSelect);

        listJson = this.getIntent().getStringExtra("listJson");

        adapter = new ArrayAdapter<DataSelectItemModel>(this, android.R.layout.simple_spinner_item);
        spinPartSelect.setAdapter(adapter);
        spinPartSelect.setOnItemSelectedListener(onItemSelectedListener);

        getPartComplete();

    }

    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
            // Index 0 is the empty placeholder, which setSelection(0) in getPartComplete lands on,
            // so the screen stays open until a real part is chosen.
            if (adapterView == spinPartSelect && index > 0) {
                DataSelectItemModel tempModel = (DataSelectItemModel) spinPartSelect.getSelectedItem();
                // The cast holds because getPartComplete builds every map as a HashMap, which is
                // also Serializable and so can travel in the Intent.
                cachedPartData = (HashMap<String, String>) tempModel.getData();

                Intent intent = new Intent();
                intent.putExtra("cachedPartData", cachedPartData);
                PartListActivity.this.setResult(100, intent);
                PartListActivity.this.finish();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    public void getPartComplete() {
        adapter.clear();

        adapter.add(new DataSelectItemModel(null, "", ""));

        try {
            JSONArray jsonArray = new JSONArray(listJson);
            for (int i = 0; i < jsonArray.length(); i++) {

                Map<String, String> result = new HashMap<String, String>();
                JSONObject jasonObject = jsonArray.getJSONObject(i);
                Iterator itjson = jasonObject.keys();
                while (itjson.hasNext()) {
                    String key = (String) itjson.next();
                    // getString turns non-string JSON values into text, so every value is stored
                    // as a String.
                    String value = jasonObject.getString(key);
                    result.put(key, value);
                }

                // With an array such as [{...}] the single part is returned immediately; with two
                // or more parts, each is added to the spinner behind the placeholder.
                if (jsonArray.length() == 1) {
                    Intent intent = new Intent();
                    DataSelectItemModel tempModel = new DataSelectItemModel(result, fieldPartArray[3], fieldPartArray[2]);
                    cachedPartData = (HashMap<String, String>) tempModel.getData();
                    intent.putExtra("cachedPartData", cachedPartData);
                    PartListActivity.this.setResult(100, intent);
                    PartListActivity.this.finish();
                    return;
                } else {
                    adapter.add(new DataSelectItemModel(result, fieldPartArray[3], fieldPartArray[2]));
                }
            }

        } catch (JSONException e) {
            // Parsing stops at the first bad element; parts already added stay in the spinner and
            // the screen is still shown.
            Log.w("GetPartFromMap", "取部件时转换部件JSON字符串出错");
        }

        adapter.notifyDataSetChanged();
        // Selects the placeholder so no part is chosen by default.
        spinPartSelect.setSelection(0);

    }


}
