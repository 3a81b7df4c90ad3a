/*
 * Shows one recipe. On creation it sets the title from the "name" extra and posts a form with the
 * "menuid" extra to the recipe query endpoint through Volley. On reply, show fills the text view
 * with the ingredients and method, or shows a toast with the server's msg or the network-failure
 * text. The request goes onto the static resultlist.mQueue, so this screen reuses a queue that is
 * already set there.
 */
package gerry.recipe;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DetailActivity extends Activity {
    /**
     * Assigned in onCreate before the request is queued, so it is ready when show writes the reply
     * into it.
     */
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setTitle(getIntent().getStringExtra("name"));
        text = findViewById(R.id.detail_text);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://apicloud.mob.com/cook/menu/query",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        show(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(DetailActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("key", "YOUR_API_KEY");
                map.put("id", getIntent().getStringExtra("menuid"));
                return map;
            }
        };
        // Created lazily from this activity only when no queue exists yet; later loads reuse the
        // same one.
        if (resultlist.mQueue == null) {
            resultlist.mQueue = Volley.newRequestQueue(this);
        }
        resultlist.mQueue.add(stringRequest);
    }

    /**
     * The reply must be JSON with a msg field. Only msg "success" goes on to result.recipe, whose
     * ingredients and method are joined by a blank line, e.g. "鸡,盐" and "烤" give "鸡,盐\n\n烤".
     */
    private void show(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String msg = json.getString("msg");
            if (msg.equals("success")) {
                JSONObject recipe = json.getJSONObject("result").getJSONObject("recipe");
                text.setText(recipe.getString("ingredients") + "\n\n" + recipe.getString("method"));
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "网络故障", Toast.LENGTH_SHORT).show();
        }
    }
}
