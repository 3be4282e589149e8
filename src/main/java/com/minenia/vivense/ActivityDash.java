/*
 * Wires each section tab to its screen and refreshes the remote config in the background; when a
 * fetch succeeds, its ch_url and epg_url values are copied into the MyPrefs preferences.
 * fetchRemoteConfig is shared, and KidsActivity waits on the same kind of task before reading its
 * own key.
 */
package com.minenia.vivense;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * Home screen: the section tabs, and the remote config whose channel and EPG addresses it keeps
 * in "MyPrefs" for MainActivity.
 */
public class ActivityDash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dash);

        TextView inicio = findViewById(R.id.inicio);
        // Gives the inicio tab focus when the screen opens, so focus-based navigation starts
        // there.
        inicio.requestFocus();

        TextView canais = findViewById(R.id.canais);
        TextView filmes = findViewById(R.id.filmes);
        TextView series = findViewById(R.id.series);
        ImageView kids = findViewById(R.id.kids);
        TextView novelas = findViewById(R.id.novelas);
        TextView esportes = findViewById(R.id.esportes);

        // Each tab starts its screen on top of this one; the dashboard itself stays open.
        canais.setOnClickListener(v -> startActivity(new Intent(ActivityDash.this, MainActivity.class)));
        filmes.setOnClickListener(v -> startActivity(new Intent(ActivityDash.this, FilmesActivity.class)));
        series.setOnClickListener(v -> startActivity(new Intent(ActivityDash.this, ShowsActivity.class)));
        kids.setOnClickListener(v -> startActivity(new Intent(ActivityDash.this, KidsActivity.class)));
        novelas.setOnClickListener(v -> startActivity(new Intent(ActivityDash.this, NovelasActivity.class)));
        esportes.setOnClickListener(v -> startActivity(new Intent(ActivityDash.this, EsportesActivity.class)));

        // MainActivity reads the channel list and EPG addresses from these preferences.
        fetchRemoteConfig().addOnCompleteListener(this, task -> {
            // A failed fetch writes nothing, so values stored by an earlier run stay in place.
            if (task.isSuccessful()) {
                FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                // MainActivity reads the same file name; MODE_PRIVATE keeps it to this app.
                SharedPreferences prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                // apply commits to memory at once and writes to disk in the background.
                prefs.edit()
                        .putString("ch_url", remoteConfig.getString("ch_url"))
                        .putString("epg_url", remoteConfig.getString("epg_url"))
                        .apply();
            }
        });
    }

    /** Fetches and activates the remote config, at most once an hour, as the section screens do. */
    static Task<Boolean> fetchRemoteConfig() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        remoteConfig.setConfigSettingsAsync(settings);
        // The task's Boolean is true when newly fetched values were activated; the callers shown
        // only check isSuccessful.
        return remoteConfig.fetchAndActivate();
    }
}
