/*
 * Shows a paged search-results list for the key passed in the launching intent, under a banner ad.
 * onCreate reads the key, wires up the pull-to-refresh list and sends the first load. Each load
 * posts the key and page to a search endpoint, and a successful response goes to showPage.
 * showPage turns the JSON into maps of menuId, name and image. On page 1 it starts a fresh
 * adapter; on later pages it appends to the adapter's list, then advances page. Tapping a row
 * opens DetailActivity with that row's menuId and name.
 */
package gerry.recipe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.appx.BDBannerAd;
import com.baidu.appx.BDInterstitialAd;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class resultlist extends Activity implements
        PullToRefreshBase.OnRefreshListener<ListView> {
    private static BDInterstitialAd interstitialAd;
    /**
     * Static, so one request queue is created lazily by load and reused by every instance of this
     * activity.
     */
    public static RequestQueue mQueue;
    private adapter resultAdapter;
    private ImageButton back;
    private String key;
    Boolean isRefreshing = false;
    private PullToRefreshListView listview;
    private TextView title;
    Boolean adshown = false;

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!isRefreshing) {
            isRefreshing = true;
            // A header pull resets to page 1 so showPage replaces the list. A footer pull keeps the
            // current page so its results are appended.
            if (listview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                page = 1;
                load();
                isRefreshing = false;
            } else if (listview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                load();
                isRefreshing = false;
            }
        } else {
            // Ends the refresh indicator right away so the list does not stay in its refreshing
            // state.
            refreshView.onRefreshComplete();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultlist);
        RelativeLayout mAdView = findViewById(R.id.list_adView);
        final BDBannerAd bdad = new BDBannerAd(this, "YOUR_BAIDU_APP_KEY",
                "YOUR_BAIDU_AD_PLACE_ID");
        bdad.setAdSize(1);
        bdad.setAdListener(new BDBannerAd.BannerAdListener() {
            public void onAdvertisementDataDidLoadSuccess() {
            }

            public void onAdvertisementDataDidLoadFailure() {
            }

            public void onAdvertisementViewDidShow() {
            }

            public void onAdvertisementViewDidClick() {
            }

            public void onAdvertisementViewWillStartNewIntent() {
            }
        });
        // The banner goes into the layout's ad container; its listener callbacks are all empty, so
        // ad events change nothing here.
        mAdView.addView(bdad);
        // key is both the search term sent as q and the title shown; it is null if the launching
        // intent has no such extra.
        key = getIntent().getStringExtra("key");
        // page is reset before the first load so the first response builds a new adapter instead
        // of appending.
        page = 1;
        back = findViewById(R.id.resultlist_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = findViewById(R.id.resultlist_title);
        title.setText(key);
        listview = findViewById(R.id.resultlist_list);
        listview.setOnRefreshListener(this);
        // BOTH enables header and footer pulls; onRefresh tells them apart by the current mode.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int i, long l) {
                // position 0 is the pull-to-refresh header
                HashMap<String, String> hm = resultAdapter.list.get(i - 1);
                // menuId and name may be blank when the response lacked those fields, since
                // showPage substitutes blanks for them.
                Intent intent = new Intent(resultlist.this, DetailActivity.class);
                intent.putExtra("menuid", hm.get("menuId"));
                intent.putExtra("name", hm.get("name"));
                startActivity(intent);

            }
        });
        // The first load runs without a pull; its response reaches showPage with page still 1.
        load();
    }

    /**
     * Parses one search response. Only msg equal to "success" is treated as data, and any other
     * msg is shown as a toast. A parse failure, such as a missing msg or result.list or non-JSON
     * text, shows the failure toast. In both cases page is left unchanged.
     */
    private void showPage(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String msg = json.getString("msg");
            if (msg.equals("success")) {
                ArrayList<HashMap> list;
                // On page 1 the old rows are dropped; on later pages new rows are added to the
                // adapter's existing list, which is how a footer pull appends.
                if (page == 1) {
                    list = new ArrayList<>();
                } else {
                    list = resultAdapter.list;
                }
                JSONArray result = json.getJSONObject("result").getJSONArray("list");
                // A missing field in an item falls back to a blank value instead of dropping the
                // row, so every row has all three keys.
                for (int i = 0; i < result.length(); i++) {
                    HashMap<String, String> hm = new HashMap<>();
                    String name;
                    try {
                        name = result.getJSONObject(i).getString("name");
                    } catch (Exception e) {
                        name = "";
                    }
                    String img;
                    try {
                        img = result.getJSONObject(i).getString("thumbnail");
                    } catch (Exception e) {
                        img = "";
                    }
                    String menuId;
                    try {
                        menuId = result.getJSONObject(i).getString("menuId");
                    } catch (Exception e) {
                        menuId = "";
                    }
                    hm.put("menuId", menuId);
                    hm.put("name", name);
                    hm.put("image", img);
                    list.add(hm);
                }
                // Example: a first response with 20 items creates an adapter of 20 rows and page
                // becomes 2. A footer pull then requests p=2 and appends, giving 40 rows.
                if (page == 1) {
                    resultAdapter = new adapter(this, list);
                    listview.setAdapter(resultAdapter);
                } else {
                    resultAdapter.list = list;
                    resultAdapter.notifyDataSetChanged();
                }
                // page only advances after a successful parse, so a failed request is repeated
                // with the same page on the next pull.
                page++;
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "网络故障", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Next page to request, starting at 1. Only showPage advances it, and only a header pull or
     * onCreate resets it.
     */
    private int page = 1;

    /**
     * Sends the search for the current key and page. The result is handled in showPage on success,
     * and a toast is shown on network error.
     */
    private void load() {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(this);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://apicloud.mob.com/cook/menu/search",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The refresh indicator is stopped before parsing, so it ends even if
                        // showPage fails.
                        listview.onRefreshComplete();
                        showPage(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listview.onRefreshComplete();
                Toast.makeText(resultlist.this, "网络故障", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields: q is the search key, p the current page as text, and s is
                // fixed at 20.
                Map<String, String> map = new HashMap<String, String>();
                map.put("key", "YOUR_API_KEY");
                map.put("q", key);
                map.put("p", page + "");
                map.put("s", "20");
                return map;
            }
        };
        mQueue.add(stringRequest);
        mQueue.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Backs the list view with maps holding menuId, name and image. showPage may replace or extend
     * list, and notifyDataSetChanged must follow for the rows to update.
     */
    public class adapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public ArrayList<HashMap> list;

        public adapter(Context context, ArrayList<HashMap> items) {
            mInflater = LayoutInflater.from(context);
            list = items;
        }

        @Override
        public int getCount() {
            // Row count is the data size only; the list view adds its own header, which is why
            // click positions are shifted by one.
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is given, so every field is set again
            // below for reused rows.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.result_cell, null);
            }
            TextView text = convertView
                    .findViewById(R.id.cell_text);
            ImageView imgview = convertView
                    .findViewById(R.id.cell_image);
            // If loading the thumbnail throws, a fixed fallback image is loaded into the same view
            // instead.
            try {
                Picasso.with(resultlist.this).load((String) list.get(position)
                        .get("image")).into(imgview);
            } catch (Exception e) {
                Picasso.with(resultlist.this)
                        .load("http://b.hiphotos.baidu.com/zhidao/pic/item/3801213fb80e7becdddcc3802e2eb9389b506b49.jpg")
                        .into(imgview);
            }
            // A failure to set the name is ignored, leaving whatever text the row had before.
            try {
                text.setText((String) list.get(position).get("name"));
            } catch (Exception e) {
            }
            return convertView;
        }
    }
}
