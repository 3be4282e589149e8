/*
 * Waits for the shared remote config fetch, reads the feed address from the kids key, loads that
 * JSON with Volley, and fills two parallel lists of ids and posters that a MyImageKidsAdapter
 * shows in a six-column grid.
 */
package com.minenia.vivense;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kids screen: the posters of the feed that the remote config value "kids" names.
 */
public class KidsActivity extends AppCompatActivity {
    /**
     * Parallel lists: index i of each belongs to the same item.
     */
    private final List<String> kidsIds = new ArrayList<>();
    private final List<String> kidsImages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kids);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 6));

        ActivityDash.fetchRemoteConfig().addOnCompleteListener(this, task -> {
            // On a failed fetch no request is made and the grid stays empty.
            if (!task.isSuccessful()) {
                return;
            }
            String url = FirebaseRemoteConfig.getInstance().getString("kids");
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    response -> {
                        try {
                            // Expects an object with a kids array whose objects carry poster and
                            // _id.
                            JSONArray kidsJsonList = response.getJSONArray("kids");
                            for (int i = 0; i < kidsJsonList.length(); i++) {
                                JSONObject jsonObject = kidsJsonList.getJSONObject(i);
                                // Both values are read before either add, and getString throws on
                                // a missing key, so a bad item ends the loop without leaving the
                                // lists uneven.
                                String poster = jsonObject.getString("poster");
                                kidsIds.add(jsonObject.getString("_id"));
                                kidsImages.add(poster);
                            }
                        } catch (JSONException e) {
                            Log.e("KidsActivity", "kids", e);
                        }
                        // Set even after a parse error, so items parsed before it still show;
                        // "SERIES" is the kind passed along.
                        recyclerView.setAdapter(new MyImageKidsAdapter(KidsActivity.this, kidsImages, kidsIds, "SERIES"));
                    },
                    error -> Log.e("KidsActivity", "Error: " + error));
            Volley.newRequestQueue(KidsActivity.this).add(request);
        });
    }
}
