package com.minenia.vivense;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.concurrent.TimeUnit;

public class VideoPlayerActivity extends AppCompatActivity {
    public static final String EXTRA_VIDEO_URL = "video_url";
    public static final String EXTRA_CURRENT_TIME = "current_time";


    private SimpleExoPlayer player;
    private PlayerView playerView;
    private ImageButton buttonPlayPause;
    private SeekBar seekBar;
    private TextView textDuration;

    /**
     * Starts true to match setPlayWhenReady(true) in onCreate; afterwards it is kept in step only
     * by onIsPlayingChanged, and the button and center key read it to decide between pause() and
     * play().
     */
    private boolean isPlaying = true;
    private final Handler handler = new Handler();
    private boolean controlsVisible = true; // Controles visíveis inicialmente
    private boolean centerButtonPressed = false;


    // Runnable para esconder os controles após 5 segundos
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    private void hideControls() {
        seekBar.setVisibility(View.GONE);
        buttonPlayPause.setVisibility(View.GONE);
        textDuration.setVisibility(View.GONE);
        controlsVisible = false;
    }

    private void showControls() {
        seekBar.setVisibility(View.VISIBLE);
        buttonPlayPause.setVisibility(View.VISIBLE);
        textDuration.setVisibility(View.VISIBLE);
        controlsVisible = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        playerView = findViewById(R.id.player_view);
        buttonPlayPause = findViewById(R.id.button_play_pause);
        seekBar = findViewById(R.id.seek_bar);
        textDuration = findViewById(R.id.text_duration);

        // Resume position in milliseconds, defaulting to 0. The video URL is read without a null
        // check, and Uri.parse and Log.e both receive it directly.
        long currentTime = getIntent().getLongExtra(EXTRA_CURRENT_TIME, 0);
        String videoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);
        Uri videoUri = Uri.parse(videoUrl);
        Log.e("link", videoUrl);
        Log.e("time in ms", String.valueOf(currentTime));
        Log.e("formatted time", formatDuration(currentTime));

        DefaultTrackSelector defaultTrackSelector = new DefaultTrackSelector(this);
        DefaultLoadControl defaultLoadControl = new DefaultLoadControl();

        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this))
                .setMediaSourceFactory(new DefaultMediaSourceFactory(this))
                .setTrackSelector(defaultTrackSelector)
                .setLoadControl(defaultLoadControl)
                .build();

        MediaItem mediaItem = MediaItem.fromUri(videoUri);
        player.setMediaItem(mediaItem);
        player.prepare();
        player.setPlayWhenReady(true);
        // seekTo after prepare() sets the start position before playback begins.
        player.seekTo(currentTime);

        playerView.setUseController(false);
        playerView.setPlayer(player);
        // The play/pause icon follows the player's reported state rather than clicks, so it stays
        // correct when playback stops on its own, for example while buffering or at the end.
        player.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                VideoPlayerActivity.this.isPlaying = isPlaying;
                updatePlayPauseButton();
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                updateProgressBar();
            }
        });

        buttonPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying) {
                    player.pause();
                } else {
                    player.play();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags seek the player; programmatic setProgress calls from
                    // updateProgressBar arrive with fromUser false, which keeps the update loop
                    // from seeking itself.
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausa o Runnable ao iniciar a interação com o SeekBar
                handler.removeCallbacks(hideControlsRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Retoma o Runnable ao parar a interação com o SeekBar
                handler.postDelayed(hideControlsRunnable, 5000);
            }
        });

        // Every touch event, including down, move and up, toggles visibility, so one tap can
        // toggle more than once. Returning false leaves the event unconsumed.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lógica para mostrar/esconder os controles
                if (controlsVisible) {
                    hideControls();
                } else {
                    showControls();
                }

                // Reiniciar o Handler para esperar 5 segundos novamente
                handler.removeCallbacks(hideControlsRunnable);
                handler.postDelayed(hideControlsRunnable, 5000);

                return false; // Retorna false para continuar recebendo eventos de toque
            }
        });

        // Iniciar o Handler para esconder os controles após 5 segundos
        handler.postDelayed(hideControlsRunnable, 5000);
    }

    // Método para iniciar a tarefa de atualização do progresso
    private void startUpdateProgressTask() {
        // Self-rescheduling loop that runs updateProgressBar immediately and then once per second
        // until removed. onResume posts it and onPause removes it.
        handler.post(updateProgressTask);
    }

    // Método para parar a tarefa de atualização do progresso
    private void stopUpdateProgressTask() {
        handler.removeCallbacks(updateProgressTask);
    }

    // Tarefa de atualização do progresso
    private Runnable updateProgressTask = new Runnable() {
        @Override
        public void run() {
            updateProgressBar();
            handler.postDelayed(this, 1000); // Atualizar a cada segundo
        }
    };

    // Método para atualizar o ícone do botão de play/pause
    private void updatePlayPauseButton() {
        if (isPlaying) {
            buttonPlayPause.setImageResource(com.google.android.exoplayer2.ui.R.drawable.exo_icon_pause);
        } else {
            buttonPlayPause.setImageResource(com.google.android.exoplayer2.ui.R.drawable.exo_icon_play);
        }
    }

    // Método para atualizar o SeekBar e o TextView de duração
    private void updateProgressBar() {
        long totalDuration = Math.max(0, player.getDuration());
        long currentPosition = player.getCurrentPosition();

        // SeekBar units are milliseconds, so max and progress are the player values cast to int;
        // player.getDuration() returns C.TIME_UNSET, a negative value, until the duration is known,
        // which counts as 0 here, and an int cast truncates media longer than about 24.8 days.
        seekBar.setMax((int) totalDuration);
        seekBar.setProgress((int) currentPosition);

        String currentTimeString = formatDuration(currentPosition);
        String totalDurationString = formatDuration(totalDuration);

        textDuration.setText(currentTimeString + "  -  " + totalDurationString);
    }

    // Método para formatar o tempo em formato de string (horas:minutos:segundos)
    private String formatDuration(long durationMs) {
        // Sub-second remainders are dropped, not rounded: 3_725_999 ms gives 3725 s and formats as
        // "01:02:05". Hours are not wrapped at 24, and a negative input such as C.TIME_UNSET gives
        // negative fields.
        long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(durationMs);
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The progress loop and the hide timer share one main-thread handler; onPause stops only
        // the progress loop, so the hide timer can still run while paused.
        startUpdateProgressTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player keeps running while paused; only the UI refresh stops.
        stopUpdateProgressTask();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (!controlsVisible) {
                    showControls(); // Mostrar os controles se ainda não estão visíveis
                    // The up event of a press that only reveals the controls is ignored too.
                    centerButtonPressed = event.getAction() == KeyEvent.ACTION_DOWN;
                } else {
                    // This repeats the case label, so it is always true here. Focus moves and the
                    // play/pause toggle happen only once controls are already visible; a first
                    // press while hidden only reveals them.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // centerButtonPressed makes every second center event return early without
                        // toggling. dispatchKeyEvent sees both the down and the up event of one
                        // press, so the flag lets one physical press toggle playback once.
                        if (centerButtonPressed) {
                            // Ignorar o evento seguinte do botão central após pressionar um
                            centerButtonPressed = false;
                            return true;
                        }

                        // Marcar que o botão central foi pressionado
                        centerButtonPressed = true;

                        // Verificar o estado atual do botão de play/pause e alternar o estado de reprodução/pausa
                        if (getCurrentFocus() == buttonPlayPause) {
                            if (isPlaying) {
                                player.pause();
                            } else {
                                player.play();
                            }
                        }
                    }
                }
                // Reiniciar o Handler para esperar 5 segundos novamente
                handler.removeCallbacks(hideControlsRunnable);
                handler.postDelayed(hideControlsRunnable, 5000);
                return true;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                // DOWN, UP and LEFT are consumed even while controls are hidden, so those presses
                // neither reveal the controls nor reach the default focus handling. Only the down
                // event moves focus, so one press moves it one step.
                if (controlsVisible && event.getAction() == KeyEvent.ACTION_DOWN) {
                    showControls(); // Manter os controles visíveis
                    // Obtenha o foco atual e mova-o para o controle abaixo
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        View nextFocusView = currentFocus.focusSearch(View.FOCUS_DOWN); // Procura o próximo View abaixo
                        if (nextFocusView != null) {
                            nextFocusView.requestFocus(); // Solicita o foco para o próximo View
                        }
                    }
                    // Reiniciar o Handler para esperar 5 segundos novamente
                    handler.removeCallbacks(hideControlsRunnable);
                    handler.postDelayed(hideControlsRunnable, 5000);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Only the down event seeks, so one press (down and up) goes back 10 s once.
                if (controlsVisible && event.getAction() == KeyEvent.ACTION_DOWN) {
                    showControls(); // Mostrar os controles ao pressionar a seta para a esquerda
                    // Obtenha a posição atual do vídeo em milissegundos
                    long currentPosition = player.getCurrentPosition();
                    // Subtraia dez segundos (convertidos para milissegundos)
                    long newPosition = currentPosition - 10000; // 10 segundos são 10000 milissegundos
                    // Certifique-se de que a nova posição não seja menor que zero
                    newPosition = Math.max(0, newPosition);
                    // Retroceda o vídeo para a nova posição
                    player.seekTo(newPosition);
                    // Mostrar uma mensagem temporária indicando o retrocesso
                    showJumpMessage("-10s");
                }
                // Reiniciar o Handler para esperar 5 segundos novamente
                handler.removeCallbacks(hideControlsRunnable);
                handler.postDelayed(hideControlsRunnable, 5000);
                return true;

            case KeyEvent.KEYCODE_DPAD_UP:
                if (controlsVisible && event.getAction() == KeyEvent.ACTION_DOWN) {
                    showControls(); // Manter os controles visíveis
                    // Obtenha o foco atual e mova-o para o controle acima
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        View nextFocusView = currentFocus.focusSearch(View.FOCUS_UP); // Procura o próximo View acima
                        if (nextFocusView != null) {
                            nextFocusView.requestFocus(); // Solicita o foco para o próximo View
                        }
                    }

                    // Reiniciar o Handler para esperar 5 segundos novamente
                    handler.removeCallbacks(hideControlsRunnable);
                    handler.postDelayed(hideControlsRunnable, 5000);
                }
                return true;

            default:
                // Other keys, including BACK and RIGHT, go through normal dispatch, which is how
                // onKeyDown receives BACK.
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the screen directly; showExitConfirmationDialog is not called from here.
            finish();
            return true; // Indica que o evento foi tratado
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle("Confirmação");
        builder.setMessage("Deseja realmente sair do Filme/Série?");

        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Quando o usuário clica em "Sim", finalize a atividade.
                finish();
            }
        });

        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Quando o usuário clica em "Não", não faz nada.
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the progress loop before releasing the player, because updateProgressBar queries
        // the player, and the hide timer with it.
        stopUpdateProgressTask();
        handler.removeCallbacks(hideControlsRunnable);
        player.release();
    }

    private void showJumpMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
