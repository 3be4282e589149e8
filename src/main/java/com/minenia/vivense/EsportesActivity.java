/*
 * Sports screen with a navigation bar that opens the other sections, plus a background image and a
 * list of matches, both located through Firebase Remote Config. After one fetchAndActivate, the
 * first listener reads the image address under esportes_dash and sets it as the layout background
 * through Glide. The second listener reads the match feed URL under futebol and downloads it with
 * Volley. It then turns each entry of the feed's jogos array into a Jogo and hands the list to a
 * JogoAdapter. The feed request is built only once the fetch has finished, whether it succeeded or
 * not.
 */
package com.minenia.vivense;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EsportesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);
        setContentView(R.layout.activity_esportes);

        TextView esportes = findViewById(R.id.esportes);
        // The sports tab starts with focus, so key navigation begins there.
        esportes.requestFocus();

        TextView inicio = findViewById(R.id.inicio);
        TextView canais = findViewById(R.id.canais);
        TextView filmes = findViewById(R.id.filmes);
        TextView series = findViewById(R.id.series);
        ImageView kids = findViewById(R.id.kids);
        TextView novelas = findViewById(R.id.novelas);
        // The layout manager is set now, so the list can lay out as soon as the response supplies
        // an adapter.
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Each tab starts a new activity without finishing this one, so Back returns here.
        inicio.setOnClickListener(v -> {
            Intent i = new Intent(EsportesActivity.this, ActivityDash.class);
            startActivity(i);
        });

        canais.setOnClickListener(v -> {
            Intent i = new Intent(EsportesActivity.this, MainActivity.class);
            startActivity(i);
        });

        filmes.setOnClickListener(v -> {
            Intent i = new Intent(EsportesActivity.this, FilmesActivity.class);
            startActivity(i);
        });

        series.setOnClickListener(v -> {
            Intent i = new Intent(EsportesActivity.this, ShowsActivity.class);
            startActivity(i);
        });

        kids.setOnClickListener(v -> {
            Intent i = new Intent(EsportesActivity.this, KidsActivity.class);
            startActivity(i);
        });

        novelas.setOnClickListener(v -> {
            Intent i = new Intent(EsportesActivity.this, NovelasActivity.class);
            startActivity(i);
        });

        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Within an hour of the last fetch, fetchAndActivate reuses cached values instead of going
        // to the server.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)  // Define o intervalo mínimo para 1 hora
                .build();

        // The settings are applied asynchronously, and fetchAndActivate is called straight after
        // without waiting for them.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Buscar e ativar os valores
        Task<Boolean> fetch = mFirebaseRemoteConfig.fetchAndActivate();
        // Registered with the activity, so this listener is dropped once the activity stops; a
        // failed fetch leaves the background as the layout defines it.
        fetch.addOnCompleteListener(this, task -> {
        if (task.isSuccessful()) {
            String esportesDash  = mFirebaseRemoteConfig.getString("esportes_dash");

            ConstraintLayout constraintLayout = findViewById(R.id.esportes_layout);

            // Carrega a imagem de fundo usando Glide
            Glide.with(this)
                    .load(esportesDash) // Caminho da imagem
                    .into(new SimpleTarget<Drawable>() {
                        // Called only when the image has loaded; a failed load leaves the
                        // background unchanged.
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            constraintLayout.setBackground(resource);
                        }
                    });
            }
        });
        // Instantiate the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(EsportesActivity.this);
        // Read once fetchAndActivate has finished, so a first run gets the fetched value.
        fetch.addOnCompleteListener(done -> {
        // Runs whether or not the fetch succeeded; after a failure this reads the last activated
        // or default value.
        String url = mFirebaseRemoteConfig.getString("futebol");

        // Request a JSON response from the provided URL.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing jogos array, or any entry lacking one of the seven fields, throws
                    // JSONException. No adapter is then set, and the entries already parsed are
                    // discarded.
                    JSONArray jsonArray = response.getJSONArray("jogos");
                    List<Jogo> jogos = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jogoJson = jsonArray.getJSONObject(i);
                        Jogo jogo = new Jogo();
                        jogo.setId(jogoJson.getString("id"));
                        jogo.setTime1(jogoJson.getString("time1"));
                        jogo.setLogo1(jogoJson.getString("logo1"));
                        jogo.setTime2(jogoJson.getString("time2"));
                        jogo.setLogo2(jogoJson.getString("logo2"));
                        jogo.setCanal(jogoJson.getString("canal"));
                        jogo.setInicio(jogoJson.getString("inicio"));

                        jogos.add(jogo);
                    }

                    // A new adapter replaces whatever the list had, built from this response
                    // alone.
                    RecyclerView recyclerView = findViewById(R.id.recyclerView);
                    JogoAdapter adapter = new JogoAdapter(jogos, EsportesActivity.this);
                    recyclerView.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The queue serves this one request, so its threads end with it.
                queue.stop();
            }
        }, new Response.ErrorListener() {
            // Network errors are logged, leaving the list empty.
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stopping the queue here too ends its threads when the request fails.
                Log.e("EsportesActivity", "Error: " + error);
                queue.stop();
            }
        });
        // Add the request to the RequestQueue.
        queue.add(request);
        });
    }
}
