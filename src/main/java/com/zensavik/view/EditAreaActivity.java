/*
 * Lets the user edit a text address plus a set of serving districts and hospitals, then submits
 * them through OneManager.editArea. Two maps from OneManager group each kind of item under a
 * string key, and the selected flag on each BaseCheck inside them is the working selection that
 * every handler reads or writes. Tapping a label opens an overlay where the left list shows group
 * keys and the right list shows that group's items, whose taps flip their flags. showSaved loads
 * the stored address, names and ids from OneManager.getMyInfo, reset copies those ids into the
 * flags, showChoice renders the flags into the labels, and Save collects the ids of flagged items.
 */
package com.zensavik.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alretra.zergling.App;
import com.zensavik.R;
import com.zensavik.manager.BaseListener;
import com.zensavik.manager.OneManager;
import com.zensavik.manager.Util;
import com.zensavik.model.BaseCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditAreaActivity extends AppCompatActivity {
    /**
     * True while the overlay lists districts and false while it lists hospitals; the left-list
     * click reads it to choose which map to pull the group's items from.
     */
    boolean handleArea = true;
    View btCancel;
    View btOK;
    /**
     * Each maps a group key to its items; the BaseCheck flags inside are changed in place by the
     * right list, read by showChoice and Save, and overwritten by reset.
     */
    HashMap<String, ArrayList<BaseCheck>> hospitalMap;
    HashMap<String, ArrayList<BaseCheck>> districtMap;
    /**
     * Overlay holding both lists; the two labels show it and Cancel or OK hide it.
     */
    View rlList;
    EditText etAddress;
    TextView tvDistricts, tvHospitals;
    View btSave;
    LAdapter lAdapter;
    RAdapter rAdapter;
    ListView lvLeft, lvRight;
    LayoutInflater layoutInflater;

    /**
     * Passes no extras, since onCreate loads everything it shows from OneManager.
     */
    public static void show(Activity activity) {
        Intent it = new Intent(activity, EditAreaActivity.class);
        activity.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_area);
        layoutInflater = LayoutInflater.from(this);
        etAddress = (EditText) findViewById(R.id.textView85);
        tvDistricts = (TextView) findViewById(R.id.textView86);
        tvHospitals = (TextView) findViewById(R.id.textView122);

        btSave = findViewById(R.id.textView114);
        rlList = findViewById(R.id.rl_list);
        btCancel = findViewById(R.id.textView110);
        btOK = findViewById(R.id.textView111);
        lvLeft = (ListView) findViewById(R.id.listView3);
        lvRight = (ListView) findViewById(R.id.listView4);
        hospitalMap = OneManager.getHospitals();
        districtMap = OneManager.getDistricts();
        findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Picking a group swaps the right list to that group's items from the map handleArea
        // points at; for example, with handleArea false, tapping key k shows hospitalMap.get(k).
        lAdapter = new LAdapter(new ArrayList<String>(), layoutInflater, new SelectListener() {
            @Override
            public void onClick(String s) {
                Log.d("DDAI", "" + "SelectListener.onClick " + s);
                if (handleArea) {
                    ArrayList<BaseCheck> areas = districtMap.get(s);
                    rAdapter.setData(areas);
                } else {
                    ArrayList<BaseCheck> hs = hospitalMap.get(s);
                    rAdapter.setData(hs);
                }
            }
        });

        lvLeft.setAdapter(lAdapter);

        rAdapter = new RAdapter();
        lvRight.setAdapter(rAdapter);
        // Swallow clicks so they don't reach the views beneath the overlay
        rlList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // Key order follows HashMap iteration, so it is not sorted. The right list is emptied
        // until a group is picked, and the labels are redrawn from the current flags.
        tvDistricts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideSoftInput(EditAreaActivity.this);
                rlList.setVisibility(View.VISIBLE);
                handleArea = true;
                ArrayList<String> hs = new ArrayList<>(districtMap.keySet());
                lAdapter.setData(hs);
                rAdapter.setData(new ArrayList<BaseCheck>());
                showChoice();
            }
        });
        // Same flow as the districts label, but over hospitalMap with handleArea set to false.
        tvHospitals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideSoftInput(EditAreaActivity.this);
                rlList.setVisibility(View.VISIBLE);
                handleArea = false;
                ArrayList<String> hs = new ArrayList<>(hospitalMap.keySet());
                lAdapter.setData(hs);
                rAdapter.setData(new ArrayList<BaseCheck>());
                showChoice();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverts the flags to the saved baseline and shows it in the labels.
                reset();
                showChoice();
                rlList.setVisibility(View.GONE);
            }
        });

        // Keeps the flags as toggled and only redraws the labels. The baseline ids are unchanged,
        // so a later Cancel still drops these toggles.
        btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoice();
                rlList.setVisibility(View.GONE);
            }
        });

        // Validates the address, gathers the ids of every flagged item in both maps, and sends
        // them.
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only address shows a toast and sends nothing. The trim is
                // used only for this check; the untrimmed text is what gets sent.
                if (etAddress.getText().toString().trim().length() < 1) {
                    Toast.makeText(App.getContext(), "居住地址不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    Set<String> ks = districtMap.keySet();
                    ArrayList<String> dids = new ArrayList<>();
                    ArrayList<String> hids = new ArrayList<>();
                    for (String key : ks) {
                        ArrayList<BaseCheck> baseChecks = districtMap.get(key);
                        for (BaseCheck bc : baseChecks) {
                            if (bc.selected) {
                                Log.d("DDAI", "A = " + bc.name);
                                dids.add(bc.id);
                            }
                        }
                    }
                    for (String key : hospitalMap.keySet()) {
                        ArrayList<BaseCheck> baseChecks = hospitalMap.get(key);
                        for (BaseCheck bc : baseChecks) {
                            if (bc.selected) {
                                Log.d("DDAI", "H = " + bc.name);
                                hids.add(bc.id);
                            }
                        }
                    }
                    String address = etAddress.getText().toString();
                    // Districts are only submitted together with at least one hospital
                    if (hids.size() == 0) {
                        dids.clear();
                    }
                    // On success the labels and id baselines are refreshed from getMyInfo before
                    // the activity closes. onError and onFail only show a toast, leaving the flags
                    // and the overlay as they were so the user can retry.
                    OneManager.editArea(address, dids, hids, new BaseListener<JSONObject>() {
                        @Override
                        public void onFinish(JSONObject data) {
                            Toast.makeText(App.getContext(), "修改成功", Toast.LENGTH_SHORT).show();
                            Log.d("DDAI", "" + "onFinish = " + data);
                            showSaved();
                            finish();
                        }

                        @Override
                        public void onError(String message) {
                            Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
                            Log.d("DDAI", "" + "onError = " + message);
                        }

                        @Override
                        public void onFail() {
                            Toast.makeText(App.getContext(), "网络错误", Toast.LENGTH_SHORT).show();
                            Log.d("DDAI", "" + "onFail = ");
                        }
                    });
                }
            }
        });
        // showSaved() must run first: it fills dIds and hIds, which reset() reads to set the initial
        // flags.
        showSaved();
        reset();
        // Put the cursor at the end of the address text
        CharSequence text = etAddress.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * Overwrites every flag in both maps from the baseline id lists: an item is selected exactly
     * when its id is listed. For example, with hIds = ["3"], hospital items with ids "3" and "5"
     * end up true and false. Any toggles made since the last showSaved are lost.
     */
    private void reset() {
        Set<String> ks = hospitalMap.keySet();
        for (String key : ks) {
            ArrayList<BaseCheck> baseChecks = hospitalMap.get(key);
            for (BaseCheck bc : baseChecks) {
                bc.selected = hIds.contains(bc.id);
            }
        }
        for (String key : districtMap.keySet()) {
            ArrayList<BaseCheck> baseChecks =districtMap.get(key);
            for (BaseCheck bc : baseChecks) {
                bc.selected = dIds.contains(bc.id);
            }
        }
    }

    /**
     * Ids from the last loaded profile, filled by showSaved(). reset() treats them as the baseline
     * selection.
     */
    ArrayList<String> hIds = new ArrayList<>();
    ArrayList<String> dIds = new ArrayList<>();

    /**
     * Reads the address and two arrays of objects with name and id fields from getMyInfo. It
     * writes the joined names straight to the labels and fills the id baselines that reset uses.
     */
    private void showSaved() {
        JSONObject jo = OneManager.getMyInfo();
        etAddress.setText(jo.optString("detailed_address"));

        JSONArray dJA = jo.optJSONArray("serving_districts");
        JSONArray hJA = jo.optJSONArray("serving_hospitals");
        StringBuilder builder = new StringBuilder();
        JSONObject bJO;
        int l;
        // Cleared first so repeated calls, such as after a save, replace the baselines instead of
        // appending to them.
        dIds.clear();
        hIds.clear();
        // A missing array leaves the label blank and its id list empty.
        if (dJA != null) {
            l = dJA.length();
            for (int i = 0; i < l; ++i) {
                bJO = dJA.optJSONObject(i);
                builder.append(bJO.optString("name"));
                builder.append("、");
                dIds.add(bJO.optString("id"));
            }
            // Every element appends one separator, so l > 0 guarantees there is a trailing one to
            // drop; for example, "A、B、" becomes "A、B".
            if (l > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        tvDistricts.setText(builder.toString());

        builder = new StringBuilder();
        if (hJA != null) {
            l = hJA.length();
            for (int i = 0; i < l; ++i) {
                bJO = hJA.optJSONObject(i);
                builder.append(bJO.optString("name"));
                builder.append("、");
                hIds.add(bJO.optString("id"));
            }
            if (l > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        tvHospitals.setText(builder.toString());
    }


    /**
     * Unlike showSaved, shows the current in-memory flags rather than the stored profile. Names
     * appear in map key order, then in list order within each group.
     */
    private void showChoice() {
        StringBuilder builder = new StringBuilder();

        Set<String> ks = districtMap.keySet();
        for (String key : ks) {
            ArrayList<BaseCheck> baseChecks = districtMap.get(key);
            for (BaseCheck bc : baseChecks) {
                if (bc.selected) {
                    Log.d("DDAI", "A = " + bc.name);
                    builder.append(bc.name);
                    builder.append("、");
                }
            }
        }
        // With nothing selected the builder stays empty and the label is cleared.
        if (builder.length() > 1) {
            builder.deleteCharAt(builder.length() - 1);
        }
        tvDistricts.setText(builder.toString());

        builder = new StringBuilder();
        for (String key : hospitalMap.keySet()) {
            ArrayList<BaseCheck> baseChecks = hospitalMap.get(key);
            for (BaseCheck bc : baseChecks) {
                if (bc.selected) {
                    Log.d("DDAI", "H = " + bc.name);
                    builder.append(bc.name);
                    builder.append("、");
                }
            }
        }
        if (builder.length() > 1) {
            builder.deleteCharAt(builder.length() - 1);
        }
        tvHospitals.setText(builder.toString());
    }

    /**
     * Lists the items of the chosen group. setData keeps the given list reference without copying
     * it, so toggles write straight into the BaseCheck objects held by the maps.
     */
    class RAdapter extends BaseAdapter {
        ArrayList<BaseCheck> data = new ArrayList<>();

        public void setData(ArrayList<BaseCheck> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public BaseCheck getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            Holder holder;
            // Reuses recycled rows and caches the TextView in a Holder to avoid a lookup on every
            // bind.
            if (convertView == null) {
                view = layoutInflater.inflate(R.layout.item_area, null, false);
                holder = new Holder();
                holder.tv = (TextView) view.findViewById(R.id.textView123);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (Holder) view.getTag();
            }
            final BaseCheck h = data.get(position);
            holder.tv.setText(h.name);
            holder.tv.setSelected(h.selected);
            // The listener is set again on every bind so that it captures the item now at this
            // position, because a recycled row may have shown a different item before.
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updates the row's look directly without notifyDataSetChanged. The flag
                    // itself is read later by showChoice and the save handler.
                    h.selected = !h.selected;
                    v.setSelected(h.selected);
                }
            });
            return view;
        }

        class Holder {
            TextView tv;
        }
    }

    interface SelectListener {
        void onClick(String s);
    }

    /**
     * Lists the group keys and highlights at most one. Because selected is static, every LAdapter
     * instance shares it.
     */
    static class LAdapter extends BaseAdapter {
        ArrayList<String> data = new ArrayList<>();
        LayoutInflater layoutInflater;
        SelectListener listener;
        static String selected = "";

        public LAdapter(ArrayList<String> data, LayoutInflater layoutInflater, SelectListener listener) {
            this.data = data;
            this.layoutInflater = layoutInflater;
            this.listener = listener;
        }

        /**
         * Clears the highlight whenever the key list is replaced, so a freshly opened overlay
         * starts with no group chosen.
         */
        public void setData(ArrayList<String> data) {
            this.data = data;
            selected = "";
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public String getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            Holder holder;
            if (convertView == null) {
                view = layoutInflater.inflate(R.layout.item_area, null, false);
                holder = new Holder();
                holder.tv = (TextView) view.findViewById(R.id.textView123);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (Holder) view.getTag();
            }
            final String h = data.get(position);
            holder.tv.setText(h);
            // A row is highlighted only when its text equals `selected`.
            holder.tv.setSelected(selected.equals(h));
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already highlighted key does nothing. Otherwise the rows are
                    // redrawn to move the highlight, and the listener reloads the right list.
                    if (!h.equals(selected)) {
                        selected = h;
                        notifyDataSetChanged();
                        listener.onClick(h);
                    }
                }
            });
            return view;
        }

        class Holder {
            TextView tv;
        }
    }
}
