package com.minenia.vivense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.tvbus.engine.TVCore;
import com.tvbus.engine.TVListener;
import com.tvbus.engine.TVService;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements CategoryAdapter.OnCategoryClickListener, ChannelAdapter.OnChannelClickListener, ProgramAdapter.OnProgramClickListener {
    private RecyclerView recyclerViewCategories;
    private RecyclerView recyclerViewChannels;
    private RecyclerView recyclerViewPrograms;
    private CategoryAdapter categoryAdapter;
    private ChannelAdapter channelAdapter;
    private ProgramAdapter programAdapter;
    private List<Program> programsList;
    private List<Category> categoriesList;
    /**
     * Set by onKeyDown for Enter or D-pad center and cleared only by the onKeyUp that handles it,
     * so a key-up is acted on only after this activity saw the matching key-down.
     */
    private boolean isEnterButtonPressed = false;
    private final List<ProgramDate> programDatesList = new ArrayList<>();
    /**
     * Adapter position of the last clicked channel, or -1 when none has been clicked; used to put
     * focus back on that row when the lists reappear.
     */
    private int lastClickedChannelPosition = -1;
    private boolean areListsTransparent = false;
    private PlayerView playerView;
    /**
     * Tracks the player view's visibility, which a second click on the channel already playing
     * toggles.
     */
    private boolean isPlayerVisible = true;
    /**
     * Also overwritten by startPlayback with the position of the focused channel row.
     */
    private int lastFocusedChannelPosition = -1;
    /**
     * Toggled by each handled Enter key-up; when false, all three lists are GONE.
     */
    private boolean areListsVisible = true;
    /**
     * 10 × 1,000,000,000 ns, which is 10 s. startPlayback sets the restart check this far ahead.
     */
    private static final long MP_START_CHECK_INTERVAL = 10*1000_000_000L; //10s
    /**
     * Time in System.nanoTime units after which checkPlayer may restart an idle or ended player.
     * Long.MAX_VALUE turns the check off; onRenderedFirstFrame moves it to the frame's time, so
     * later checks apply at once.
     */
    private long mMPCheckTime = Long.MAX_VALUE;
    private TextView mStatusView;
    /**
     * Last "buffer" value from a TVCore onInfo report; checkPlayer compares it with 50.
     */
    private int mBuffer;
    /**
     * Last "hls_last_conn" value from onInfo; checkPlayer compares it with 15.
     */
    private int mTmPlayerConn;
    private SimpleExoPlayer player;
    /**
     * Local http stream URL from the latest onPrepared callback; startPlayback builds the
     * ExoPlayer source from it.
     */
    private static String playbackUrl;
    /**
     * Address of the channel now started, or null after stopPlayback; onChannelClick compares
     * against it to tell a new channel from a repeat click.
     */
    private String playingChannelUrl;
    private SopCert sopCert;
    private static TVCore mTVCore;
    private PowerManager.WakeLock wakeLock;
    private RequestQueue requestQueue;
    /**
     * Channel to restart in onResume; non-null only between a CLOSE_SYSTEM_DIALOGS broadcast and
     * the next resume.
     */
    private String stoppedChannelUrl;

    BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                // Kept, so onResume starts the channel again when the user comes back.
                stoppedChannelUrl = playingChannelUrl;
                // Must come after the copy above, because stopPlayback sets playingChannelUrl to
                // null.
                stopPlayback();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Inicialize os RecyclerViews
        recyclerViewCategories = findViewById(R.id.recycler_view_categories);
        recyclerViewChannels = findViewById(R.id.recycler_view_channels);
        recyclerViewPrograms = findViewById(R.id.recycler_view_programs);

        programsList = new ArrayList<>();
        categoriesList = new ArrayList<>();

        categoryAdapter = new CategoryAdapter(this, categoriesList, this);
        recyclerViewCategories.setAdapter(categoryAdapter);

        // The category list is empty until fetchData's response arrives; setupRecyclerViews then
        // replaces this adapter.
        recyclerViewCategories.requestFocus();

        playerView = findViewById(R.id.exoplayer_view);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MyApp::MyWakelockTag");
        // The timeout is 60,000,000 ms, about 16.7 hours, after which the wake lock releases
        // itself; onDestroy releases it before that.
        wakeLock.acquire(60000000L);

        mStatusView = findViewById(R.id.text_status);
        sopCert = new SopCert(this);
        requestQueue = Volley.newRequestQueue(this);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerReceiver(stopReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        initExoPlayer();
        // Creates the player before the TVCore listener is set, because TVCore callbacks lead to
        // startPlayback and checkPlayer, which use player.
        startTVBusService();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the channel that the CLOSE_SYSTEM_DIALOGS receiver stopped, then clears it so a
        // later resume does not restart it again.
        if (stoppedChannelUrl != null) {
            startChannel(stoppedChannelUrl);
            stoppedChannelUrl = null;
        }
        // Runs on every resume, so the channel list and guide are fetched again each time the user
        // comes back.
        fetchData();
    } //onResume

    @Override
    public void onCategoryFocus(Category category) {
        // Relies on channelAdapter, which setupRecyclerViews creates; the channel list shows only
        // the focused category's channels.
        updateChannelList(category.getChannels());

        recyclerViewCategories.post(() -> {
            categoryAdapter.getCategoryPosition(category);
        });
    } //onCategoryFocus

    private void updateChannelList(List<Channel> channels) {
        channelAdapter.setChannels(channels);
        channelAdapter.notifyDataSetChanged();
    } //updateChannelList

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Salve a posição do último canal clicado
        outState.putInt("lastClickedChannelPosition", lastClickedChannelPosition);
    } //onSaveInstanceState

    @Override
    public void onCategoryClick(Category category) {
        if (category != null && categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged(); // Isso pode ser otimizado para atualizar apenas o item alterado
        }

        // Focus moves to the channel list only when the clicked category has at least one channel;
        // otherwise it stays on the categories.
        if(recyclerViewChannels != null && category != null && category.getChannels() != null && !category.getChannels().isEmpty()) {
            recyclerViewChannels.requestFocus(); // Passe o foco para a RecyclerView de canais

            // Mova o foco para o primeiro item de canais
            recyclerViewChannels.post(() -> {
                if(recyclerViewChannels != null && recyclerViewCategories != null) {
                    View firstChannelView = recyclerViewChannels.getChildAt(0);
                    if (firstChannelView != null) {
                        recyclerViewCategories.clearFocus();
                        firstChannelView.requestFocus();
                    }
                }
            });
        }
    } //onCategoryClick

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlayback();
        // stopPlayback runs its work at once here because onDestroy is on the UI thread, so the
        // player is stopped before it is released.
        player.release();
        requestQueue.stop();
        unregisterReceiver(stopReceiver);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    } //onDestroy

    @Override
    public void onChannelClick(Channel channel) {
        if(channel == null) { return; }

        String url = channel.getAddress();

        if(channelAdapter != null) {
            // indexOf gives -1 when the channel is not in the adapter's current list, which both
            // position fields treat as no selection.
            lastFocusedChannelPosition = channelAdapter.getChannels().indexOf(channel);
            lastClickedChannelPosition = lastFocusedChannelPosition;
        }

        // A click on a new channel starts it. A click on the channel already playing instead
        // toggles the player view and brings the lists back, hiding the programs list.
        boolean isPlayingChannel = (playingChannelUrl != null) && playingChannelUrl.equals(url);
        if(!isPlayingChannel) {
            startChannel(url);
        } else {
            if(playerView != null) {
                playerView.setVisibility(isPlayerVisible ? View.INVISIBLE : View.VISIBLE);
            }
            isPlayerVisible = !isPlayerVisible;

            if(recyclerViewCategories != null) {
                recyclerViewCategories.setVisibility(View.VISIBLE);
            }

            if(recyclerViewChannels != null) {
                recyclerViewChannels.setVisibility(View.VISIBLE);
            }

            if(recyclerViewPrograms != null) {
                recyclerViewPrograms.setVisibility(View.INVISIBLE);
            }

            areListsTransparent = false;
        }

        if(programAdapter != null) {
            // Runs for both cases, so the programs list always holds the clicked channel's guide.
            programAdapter.setPrograms(channel.getProgramList());
        }
    } //onChannelClick

    @Override
    public void onChannelFocus(Channel channel) {
        if(channel == null) { return; }

        if(programAdapter != null) {
            programAdapter.setPrograms(channel.getProgramList());
        }
    } //onChannelFocus

    @Override
    public void onProgramClick(Program program) {
        if(program == null) { return; }

        String url = program.getPlaybackUrl();

        // Stops the current channel and the TVService before opening the player screen, even when
        // the program has no playback URL.
        stopPlayback();
        try {
            stopService(new Intent(this, TVService.class));
        } catch (Exception e) {}
        // Without a playback URL nothing is opened, but playback and the service have already
        // stopped.
        if((url == null) || url.isEmpty()) { return; }

        try {
            Intent intent = new Intent(this, VideoPlayerActivity.class);
            // VideoPlayerActivity reads the URL under the "video_url" key.
            intent.putExtra("video_url", url);
            startActivity(intent);
        } catch (Exception e) {}
    } //onProgramClick

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
try {
    // Handles only Enter or D-pad center when onKeyDown recorded the press; other keys fall
    // through to the default handling.
    if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && isEnterButtonPressed) {
        // Ocultar/exibir os layouts
    if (areListsVisible && lastFocusedChannelPosition != -1)
    {
        // Encontre o item correspondente pela posição do canal e mova o foco para ele
                if (recyclerViewChannels != null) {
                    recyclerViewChannels.post(() -> {
                        if (recyclerViewChannels.getLayoutManager() != null) {
                            recyclerViewChannels.getLayoutManager().scrollToPosition(lastFocusedChannelPosition);
                            View selectedChannelView = recyclerViewChannels.getChildAt(lastFocusedChannelPosition);
                            if (selectedChannelView != null) {
                                selectedChannelView.requestFocus();
                            }
                        }
                    });
                }
    }

        // Visible lists show categories and channels with programs INVISIBLE; hidden lists make
        // all three GONE.
        areListsVisible = !areListsVisible;

        if(recyclerViewCategories != null) {
            recyclerViewCategories.setVisibility(areListsVisible ? View.VISIBLE : View.GONE);
        }

        if(recyclerViewChannels != null) {
            recyclerViewChannels.setVisibility(areListsVisible ? View.VISIBLE : View.GONE);
        }

        if(recyclerViewPrograms != null) {
            recyclerViewPrograms.setVisibility(areListsVisible ? View.INVISIBLE : View.GONE);
        }

        // When areListsTransparent is false, this branch makes categories and channels visible
        // again whatever the toggle above chose, and refocuses the last clicked channel.
        if(areListsTransparent && recyclerViewChannels != null) {
            recyclerViewChannels.requestFocus();
        } else if(recyclerViewPrograms != null && recyclerViewChannels != null) {
            recyclerViewCategories.setVisibility(View.VISIBLE);
            recyclerViewChannels.setVisibility(View.VISIBLE);
            recyclerViewPrograms.setVisibility(View.INVISIBLE);

            if (lastClickedChannelPosition != -1) {
                recyclerViewChannels.post(() -> {
                    if (recyclerViewChannels.getLayoutManager() != null) {
                        recyclerViewChannels.getLayoutManager().scrollToPosition(lastClickedChannelPosition);
                        View selectedChannelView = recyclerViewChannels.getChildAt(lastClickedChannelPosition);
                        if (selectedChannelView != null) {
                            selectedChannelView.requestFocus();
                        }
                    }
                });
            }
        }

        // Clears the flag so the next key-up needs a fresh key-down.
        isEnterButtonPressed = false;
        return true;
    }
} catch (Exception e) {}

        // Any exception above is swallowed and the key goes to the default handling.
        return super.onKeyUp(keyCode, event);
    } //onKeyUp

    private String getChannelsUrlFromPreferences() {
try {
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            // An unset key returns an empty string. The Volley request for it then fails and the
            // error listener says so.
            String loadedUrl = sharedPreferences.getString("ch_url", "");
            if (!loadedUrl.isEmpty()) {
                return loadedUrl;
            }
        }
} catch (Exception e) {}
        // Returned also when reading the preferences throws.
        return "";
    } //getChannelsUrlFromPreferences

    private void fetchData() {
        try {
            String apiUrl = getChannelsUrlFromPreferences();
            Log.d("epg", apiUrl);
            // Volley calls these listeners on the main thread. The response order matters:
            // categories must be parsed before setupRecyclerViews builds adapters over them, and
            // the guide is fetched last because parseEPGJSON attaches programs to the channels
            // built here.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, apiUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    parseChannelsJSON(response);
                    setupRecyclerViews();
                    fetchDataForChannels();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Shown also when the stored URL is empty or not valid.
                    Toast.makeText(MainActivity.this, "Erro ao carregar os canais", Toast.LENGTH_LONG).show();
                }
            });

            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) { }
    } //fetchData

    /**
     * Expects an object whose "data" array holds flat channel rows with ID, id_categoria,
     * categoria, name, address, logo and epgSameAs. The rows are grouped into categories by
     * id_categoria, in the order each id first appears.
     */
    private void parseChannelsJSON(JSONObject response) {
try {
        // Obtenha o JSONArray que contém os canais
        JSONArray canaisArray = response.optJSONArray("data");
        // Without a "data" array the previous categories are kept unchanged.
        if (canaisArray == null) { return; }

        // Limpe a lista de categorias para garantir que ela esteja vazia
        this.categoriesList.clear();

        // Percorra o JSONArray de canais
        for (int i = 0; i < canaisArray.length(); i++) {
            JSONObject canalObject = canaisArray.optJSONObject(i);

            if (canalObject != null) {
                // optInt gives 0 for missing or non-numeric keys, so rows without id_categoria all
                // fall into category 0.
                int channelID = canalObject.optInt("ID");
                int categoryID = canalObject.optInt("id_categoria");
                String categoryName = canalObject.optString("categoria", "");
                String channelName = canalObject.optString("name", "");
                String channelAddress = canalObject.optString("address", "");
                String channelLogo = canalObject.optString("logo", "");
                int channelEpgSameAs = canalObject.optInt("epgSameAs");

                // Verifique se a categoria já existe na lista de categorias
                Category categoria = null;
                // Linear search by id. For example, rows in categories 3, 5 and 3 give two
                // categories, 3 then 5, and category 3 holds two channels.
                for (Category cat : this.categoriesList) {
                    if (cat.getCategoryID() == categoryID) {
                        categoria = cat;
                        break;
                    }
                }

                // Se a categoria não existe, crie e adicione à lista de categorias
                if (categoria == null) {
                    // The category name comes from the first row seen with that id; names on later
                    // rows are ignored.
                    categoria = new Category(categoryID, categoryName);
                    this.categoriesList.add(categoria);
                }

                // Adicione o canal à sua categoria correspondente
                Channel channel = new Channel(channelID, channelName, channelAddress, channelLogo, channelEpgSameAs);
                categoria.addChannel(channel);
            }
        }
} catch (Exception e) {}
    } //parseChannelsJSON

    /**
     * Called after each channel response and again after the guide response; each call replaces
     * all three adapters, which drops any programs shown earlier.
     */
    private void setupRecyclerViews() {
try {
        // Crie e configure o CategoryAdapter
        if(recyclerViewCategories != null) {
            LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(this);
            recyclerViewCategories.setLayoutManager(categoryLayoutManager);
            categoryAdapter = new CategoryAdapter(this, categoriesList, this);
            recyclerViewCategories.setAdapter(categoryAdapter);
        }

        if(recyclerViewChannels != null) {
            LinearLayoutManager channelLayoutManager = new LinearLayoutManager(this);
            recyclerViewChannels.setLayoutManager(channelLayoutManager);
            // Starts empty; onCategoryFocus below fills it with the first category's channels.
            channelAdapter = new ChannelAdapter(new ArrayList<>(), this, recyclerViewChannels);
            recyclerViewChannels.setAdapter(channelAdapter);

            // When the channel list gains focus, the programs list is loaded with the focused
            // channel's guide. programAdapter is assigned further down in this method, before any
            // focus change can fire this listener.
            recyclerViewChannels.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && channelAdapter != null) {
                        int focusedChannelPosition = channelAdapter.getFocusedChannelPosition();
                        if (focusedChannelPosition != -1) {
                            Channel selectedChannel = channelAdapter.getChannels().get(focusedChannelPosition);
                            if (selectedChannel != null) {
                                // Atualize a lista de programas com os programas do canal selecionado
                                programAdapter.setPrograms(selectedChannel.getProgramList());
                            }
                        }
                    }
                }
            });
        }

        if(recyclerViewPrograms != null) {
            LinearLayoutManager programLayoutManager = new LinearLayoutManager(this);
            recyclerViewPrograms.setLayoutManager(programLayoutManager);
            programAdapter = new ProgramAdapter(new ArrayList<>(), this);
            recyclerViewPrograms.setAdapter(programAdapter);
        }

        // Selects the first category as if it were focused and clicked, which loads its channels
        // and moves focus to the first channel row.
        if(!categoriesList.isEmpty()) {
            onCategoryFocus(categoriesList.get(0));
            onCategoryClick(categoriesList.get(0));
        }
} catch (Exception e) {
            Log.e("MainActivity", "Error setting up RecyclerViews", e);
}
    } //setupRecyclerViews

    private void showExitDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.dialog_exit_tv, null);

            builder.setView(view);
            final AlertDialog dialog = builder.create();
            // Not cancelable, so only the two buttons close it.
            dialog.setCancelable(false);

            Button btnSim = view.findViewById(R.id.btnSim);
            btnSim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopPlayback(); stopService(new Intent(MainActivity.this, TVService.class));
                    // Calls the inherited back handling directly, since this class's onBackPressed
                    // would open another dialog instead of finishing.
                    MainActivity.super.onBackPressed();
                    dialog.dismiss();
                }
            });

            Button btnNao = view.findViewById(R.id.btnNao);
            btnNao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {}
    } //showExitDialog

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        isEnterButtonPressed |= keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
        // The Back key is consumed here, so it opens the non-cancelable exit dialog rather than
        // reaching onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    } //onKeyDown

    /**
     * Builds the same exit dialog as showExitDialog but leaves it cancelable, so it can be
     * dismissed without choosing a button.
     */
    @Override
    public void onBackPressed() {
try {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_exit_tv, null);

        builder.setView(view);
        final AlertDialog dialog = builder.create();

        Button btnSim = view.findViewById(R.id.btnSim);
        btnSim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayback(); stopService(new Intent(MainActivity.this, TVService.class));
                MainActivity.super.onBackPressed();
                dialog.dismiss();
            }
        });

        Button btnNao = view.findViewById(R.id.btnNao);
        btnNao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
} catch (Exception e) {}
    } //onBackPressed


    private void updateStatusView(final String fStatus) {
        // Posted to the UI thread so it can be called from the TVCore listener callbacks, whatever
        // thread they run on.
        runOnUiThread(new Runnable() {
            public void run() {
                mStatusView.setText(fStatus);
            }
        });
    }

    /**
     * Returns false when aMsg is not valid JSON or an onPrepared message has no "http" field, and
     * true otherwise; only a true onPrepared result leads to startPlayback. Callback names with no
     * case here, such as onStart and onQuit, only parse the JSON.
     */
    private boolean parseCallbackInfo(final String aCallback, final String aMsg) {
        JSONObject jsInfo = null;

        try {
            jsInfo = new JSONObject(aMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(jsInfo == null) {
            return false;
        }

        String status = null;

        switch (aCallback) {
            case "onInited":
                jsInfo.optInt("tvcore", 1);
                // An empty status clears the status text once the engine is ready.
                status = "";
                break;

            case "onPrepared":
                String strHttpUrl = jsInfo.optString("http", null);
                if(strHttpUrl == null) {
                    return false;
                } else {
                    // This stored URL is what startPlayback feeds to ExoPlayer.
                    playbackUrl = strHttpUrl;
                }
                break;

            case "onInfo":
                mTmPlayerConn = jsInfo.optInt("hls_last_conn", 0);
                mBuffer = jsInfo.optInt("buffer", 0);
                // download_rate is multiplied by 8 and divided by 8,000,000. For example,
                // 1,000,000 gives 8,000,000 / 8,000,000.0 = "1.00 Mbps", shown after two leading
                // spaces.
                status = "  " + String.format("%.2f Mbps",
                        jsInfo.optInt("download_rate", 0) * 8 / 8000000.0);
                break;

            case "onStop":
                int errno = jsInfo.optInt("errno", 1);
                // errno defaults to 1 when absent, so only a negative errno is shown, e.g. "stop:
                // -3"; otherwise the status text stays as it was.
                if(errno < 0) {
                    status = "stop: " + errno;
                }
                break;
        }

        if(status != null) {
            updateStatusView(status);
        }

        return true;
    }

    /**
     * Resets the buffer and connection counters and turns off the restart check until
     * startPlayback arms it again. An address with any other scheme starts nothing, but the lists
     * are still hidden and the address is recorded as playing.
     */
    private void startChannel(String url) {
        stopPlayback();

        mMPCheckTime = Long.MAX_VALUE;
        mBuffer = 0;
        mTmPlayerConn = 0;

        if (url.startsWith("tvbus://")) {
            // TVCore answers through onPrepared, which stores the local URL and calls
            // startPlayback.
            mTVCore.start(url);
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            stopPlayback();
            startM3UPlayback(url);
        }

        if(recyclerViewCategories != null) {
            recyclerViewCategories.setVisibility(View.GONE);
        }

        if(recyclerViewChannels != null) {
            recyclerViewChannels.setVisibility(View.GONE);
        }

        if(recyclerViewPrograms != null) {
            recyclerViewPrograms.setVisibility(View.INVISIBLE);
        }
        // Set after the stop above; stopPlayback clears this field, and on the UI thread that
        // happens before this line runs.
        playingChannelUrl = url;
    }

    private void startM3UPlayback(final String fUrl) {
        stopPlayback();
        runOnUiThread(new Runnable() {
            public void run() {
                // Create a data source factory.
                DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(MainActivity.this, "M3U");

                // Create a media source using the supplied URL.
                Uri uri = Uri.parse(fUrl);
                // A progressive source with the default extractors, so the stream's format is
                // detected from its content.
                MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));

                player.prepare(mediaSource); // Prepare the player with the media source.
                player.setPlayWhenReady(true); // Automatically start playing.
            }
        });
    }

    private void startPlayback() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Arms checkPlayer's restart check 10 s from now; a rendered first frame moves it
                // earlier.
                mMPCheckTime = System.nanoTime() + MP_START_CHECK_INTERVAL;
                lastFocusedChannelPosition = recyclerViewChannels.getChildAdapterPosition(recyclerViewChannels.getFocusedChild());
                recyclerViewCategories.setVisibility(View.GONE);
                recyclerViewChannels.setVisibility(View.GONE);
                recyclerViewPrograms.setVisibility(View.INVISIBLE);

                DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(MainActivity.this, "TVBUS");
                // TsExtractor.FACTORY makes ExoPlayer read the TVCore stream as MPEG transport
                // stream.
                MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory,
                        TsExtractor.FACTORY).createMediaSource(MediaItem.fromUri(Uri.parse(playbackUrl)));

                player.prepare(mediaSource);
                player.setPlayWhenReady(true);
            }
        });
    } //startPlayback

    private void startTVBusService() {
        // Start the service that interacts with tvcore.so
        mTVCore = TVCore.getInstance();

        mTVCore.setTVListener(new TVListener() {
            @Override
            public void onInited(String json) {
                parseCallbackInfo("onInited", json);
            }
            @Override
            public void onStart(String json) {
                parseCallbackInfo("onStart", json);
            }
            @Override
            public void onPrepared(String json) {
                // startPlayback runs only when onPrepared carried an "http" URL.
                if( parseCallbackInfo("onPrepared", json) ) {
                    startPlayback();
                }
            }
            @Override
            public void onInfo(String json) {
                parseCallbackInfo("onInfo", json);
                // Each onInfo report drives checkPlayer, so the player is watched only while
                // TVCore keeps sending reports.
                checkPlayer();
            }
            @Override
            public void onStop(String json) {
                parseCallbackInfo("onStop", json);
            }
            @Override
            public void onQuit(String json) {
                parseCallbackInfo("onQuit", json);
            }
        });
        startService(new Intent(this, TVService.class));
    }

    private void stopPlayback() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (player != null) {
                    player.stop();
                }
                if (mTVCore != null) {
                    mTVCore.stop();
                }
                // Cleared so that clicking the same channel afterwards starts it again instead of
                // toggling the player view.
                playingChannelUrl = null;
            }
        });
    }

    private void checkPlayer() {
        runOnUiThread(new Runnable() {
            public void run() {
                // A connection value above 15 together with a buffer above 50 stops both ExoPlayer
                // and TVCore.
                if ((mTmPlayerConn > 15) && (mBuffer > 50)) {
                    stopPlayback();
                }
                // Before any channel starts, mMPCheckTime is Long.MAX_VALUE, so nothing is restarted.
                if (System.nanoTime() > mMPCheckTime) {
                    int state = player.getPlaybackState();
                    if ((state == Player.STATE_IDLE) ||
                            (state == Player.STATE_ENDED)) {
                        startPlayback();
                    }
                }
            }
        });
    }

    private void initExoPlayer() {
        PlayerView playerView = findViewById(R.id.exoplayer_view);
        // Defina o PlayerView como o foco de entrada
        playerView.requestFocus();
        playerView.setControllerAutoShow(false);
        playerView.setUseController(false);
        playerView.setKeepScreenOn(false); // Definir para true se for um jogo ou aplicativo de vídeo em tempo real

        // Configurar o LoadControl para buffer de vídeo
        DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
        // In milliseconds: keep at least 2 s and at most 15 s buffered, start after 1.5 s, and
        // resume right away after a rebuffer.
        loadControlBuilder.setBufferDurationsMs(
                2000,  // buffer mínimo
                15000, // buffer máximo
                1500,  // buffer para iniciar a reprodução
                0     // buffer para retomar após rebuffering
        );
        DefaultLoadControl loadControl = loadControlBuilder.build();

        player = new SimpleExoPlayer.Builder(this)
                .setLoadControl(loadControl) // Definir o LoadControl customizado
                .build();

        player.addListener(new Player.Listener() {
            @Override
            public void onRenderedFirstFrame() {
                // After the first frame, the restart check in checkPlayer applies at once to every
                // later onInfo.
                mMPCheckTime = System.nanoTime();
            }
        });

        playerView.setPlayer(player);

        // Defina o OnClickListener do PlayerView
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewCategories.setVisibility(View.VISIBLE);
                recyclerViewChannels.setVisibility(View.VISIBLE);
                recyclerViewPrograms.setVisibility(View.INVISIBLE);

                // Mantenha o foco no canal anteriormente selecionado
                if (lastClickedChannelPosition != -1) {
                    recyclerViewChannels.post(() -> {
                        RecyclerView.LayoutManager layoutManager = recyclerViewChannels.getLayoutManager();
                        if (layoutManager != null) {
                            layoutManager.scrollToPosition(lastClickedChannelPosition);
                            // findViewByPosition looks the row up by adapter position, so it finds
                            // the row after the scroll above.
                            View selectedChannelView = layoutManager.findViewByPosition(lastClickedChannelPosition);
                            if (selectedChannelView != null) {
                                selectedChannelView.requestFocus();
                            }
                        }
                    });
                }
            }
        });

    }

    private void fetchDataForChannels() {
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String apiUrl = sharedPreferences.getString("epg_url", "");
        // Unlike the channel fetch, no request is sent when the stored guide URL is empty or
        // malformed.
        if (isValidURL(apiUrl)) {
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, apiUrl, null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // Rebuilds the adapters first, because parseEPGJSON ends by filling
                    // programAdapter.
                    setupRecyclerViews();
                    parseEPGJSON(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(MainActivity.this, "Erro ao carregar a programação", Toast.LENGTH_LONG).show();
                }
            });

            requestQueue.add(jsonArrayRequest);
        } // if
    } // fetchDataForChannels

    /**
     * Accepts any string that java.net.URL can parse with a known protocol; an empty string or one
     * with no protocol, such as "abc", throws MalformedURLException and returns false.
     */
    private boolean isValidURL(String url) {
        try {
            new URL(url);
            return true;
        } catch (MalformedURLException e) { return false; }
    } // isValidURL

    /**
     * Each successful EPG fetch replaces programsList and programDatesList and adds its events to
     * every matching channel, which the channel fetch before it has just built.
     */
    private void parseEPGJSON(JSONArray epgArray) {
        programsList.clear();
        programDatesList.clear();
        for (int i = 0; i < epgArray.length(); i++) {
            JSONObject epgObject = epgArray.optJSONObject(i);
            if (epgObject != null) {
                // optInt gives 0 when absent, so such a group attaches to channels whose epgSameAs
                // is also 0.
                int epgSameAs = epgObject.optInt("epgSameAs");
                JSONArray channelEpgListArray = epgObject.optJSONArray("epg");

                if (channelEpgListArray != null) {
                    for (int j = 0; j < channelEpgListArray.length(); j++) {
                        JSONObject eventEpg = channelEpgListArray.optJSONObject(j);
                        if (eventEpg != null) {

                            String eventId = eventEpg.optString("id", "");
                            String eventName = eventEpg.optString("name", "");
                            String eventStartTime = eventEpg.optString("time", "");
                            String eventEndTime = eventEpg.optString("endTime", "");
                            String playbackUrl = eventEpg.optString("playbackUrl", "");

                            String startTimeConvertedToDateTime = convertToFormattedDateTime(eventStartTime);
                            String endTimeConvertedToDateTime = convertToFormattedDateTime(eventEndTime);

                            Program program = new Program(eventId, eventName, startTimeConvertedToDateTime, endTimeConvertedToDateTime, playbackUrl);
                            programsList.add(program);

                            // The formatted time is "HH:mm", five characters, so the key is the
                            // whole start time; an unparsable time passes through unchanged and
                            // its first five characters become the key.
                            ProgramDate programDate = findProgramDate(startTimeConvertedToDateTime.substring(0, Math.min(5, startTimeConvertedToDateTime.length())));
                            programDate.getPrograms().add(program);

                            // The same Program object is added to every channel in every category
                            // that shares this epgSameAs, so one guide can serve several channels.
                            for (Category category : categoriesList) {
                                for (Channel channel : category.getChannels()) {
                                    if (channel.getEpgSameAs() == epgSameAs) {
                                        channel.addProgram(program);
                                    }
                                }
                            }
                        } // if
                    }
                }
            }
        }

        // Shows the whole guide, every channel's programs together, until a channel is focused or
        // clicked.
        programAdapter.setPrograms(programsList);
    } // parseEPGJSON

    /**
     * Parses "yyyy-MM-dd HH:mm" in the default zone, adds the zone's current offset and formats as
     * "HH:mm". For example, in a zone at UTC-3 the offset is -10,800,000 ms, so an input ending in
     * 12:00 comes out as 09:00. Unparsable input is returned unchanged.
     */
    private String convertToFormattedDateTime(String inputDateTime) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            Date date = inputFormat.parse(inputDateTime);
            if (date != null) {
                int timeZoneOffsetMillis = getTimeZoneOffsetInMillis();
                long adjustedTime = date.getTime() + timeZoneOffsetMillis;
                date.setTime(adjustedTime);

                SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                return outputFormat.format(date);
            }
        } catch (ParseException e) { e.printStackTrace(); }
        return inputDateTime;
    } // convertToFormattedDateTime

    /**
     * Get-or-create by exact string match on the key; new keys are appended in the order they are
     * first met.
     */
    private ProgramDate findProgramDate(String date) {
        for (ProgramDate programDate : programDatesList) {
            if (programDate.getDate().equals(date)) {
                return programDate;
            }
        }

        ProgramDate newProgramDate = new ProgramDate(date);
        programDatesList.add(newProgramDate);
        return newProgramDate;
    } // findProgramDate

    private int getTimeZoneOffsetInMillis() {
        TimeZone timeZone = TimeZone.getDefault();
        // The offset includes daylight saving in effect at the current instant, not at the event's
        // time; for example, 3,600,000 in a zone at UTC+1.
        return timeZone.getOffset(System.currentTimeMillis());
    } // getTimeZoneOffsetInMillis
}
