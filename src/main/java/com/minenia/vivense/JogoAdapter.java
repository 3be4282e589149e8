/*
 * Binds a list of Jogo to item_jogo rows. Each row's holder looks up its six views once, and
 * binding copies the four texts and starts Glide loads for the two logos. The list is kept as
 * passed in, so changes the caller makes appear after it notifies the adapter.
 */
package com.minenia.vivense;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Lists the games of the sports feed: both teams with their logos, the channel and the start time.
 */
public class JogoAdapter extends RecyclerView.Adapter<JogoAdapter.JogoViewHolder> {
    private final List<Jogo> jogos;
    private final Context context;

    public JogoAdapter(List<Jogo> jogos, Context context) {
        this.jogos = jogos;
        this.context = context;
    }

    @NonNull
    @Override
    public JogoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jogo, parent, false);
        return new JogoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull JogoViewHolder holder, int position) {
        Jogo jogo = jogos.get(position);
        holder.time1TextView.setText(jogo.getTime1());
        holder.time2TextView.setText(jogo.getTime2());
        holder.channelTextView.setText(jogo.getCanal());
        holder.inicioTextView.setText(jogo.getInicio());
        // Glide loads asynchronously into the holder's view; binding a recycled row points the
        // view at the new logo.
        Glide.with(context).load(jogo.getLogo1()).into(holder.logo1ImageView);
        Glide.with(context).load(jogo.getLogo2()).into(holder.logo2ImageView);
    }

    @Override
    public int getItemCount() {
        // One row per game in the list.
        return jogos.size();
    }

    static class JogoViewHolder extends RecyclerView.ViewHolder {
        final TextView time1TextView;
        final TextView time2TextView;
        final ImageView logo1ImageView;
        final ImageView logo2ImageView;
        final TextView channelTextView;
        final TextView inicioTextView;

        /**
         * findViewById runs once per holder, not on every bind.
         */
        JogoViewHolder(@NonNull View itemView) {
            super(itemView);
            time1TextView = itemView.findViewById(R.id.time1TextView);
            time2TextView = itemView.findViewById(R.id.time2TextView);
            logo1ImageView = itemView.findViewById(R.id.logo1ImageView);
            logo2ImageView = itemView.findViewById(R.id.logo2ImageView);
            channelTextView = itemView.findViewById(R.id.channelTextView);
            inicioTextView = itemView.findViewById(R.id.inicioTextView);
        }
    }
}
