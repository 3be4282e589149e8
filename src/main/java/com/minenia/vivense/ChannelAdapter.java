/*
 * Shows a list of channels, each row with its name, a logo loaded by Glide and, when one of its
 * programs spans the current time, that program's name. Rows are built in onCreateViewHolder and
 * filled by onBindViewHolder through ChannelViewHolder.bind, which calls findCurrentProgram, which
 * in turn calls convertToMillis to turn each program's clock times into today's timestamps. Focus
 * and clicks go out through OnChannelClickListener. The view that last took focus is kept in
 * focusedView, so a rebind can mark it selected and getFocusedChannelPosition can map it back to a
 * position in recyclerViewChannels.
 */
package com.minenia.vivense;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {
    private static final String TAG = "ChannelAdapter";
    /**
     * Held by reference: setChannels swaps it, and getChannels hands back this same list object.
     */
    private List<Channel> channels;
    private OnChannelClickListener onChannelClickListener;
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Item view that last gained focus; only the focus listener in onBindViewHolder sets it, and
     * nothing here clears it.
     */
    private View focusedView;
    private ImageView imageViewLogo;
    /**
     * getFocusedChannelPosition compares parents against this list to find the focused row's
     * position.
     */
    private RecyclerView recyclerViewChannels; // Usado para acessar o RecyclerView

    public ChannelAdapter(List<Channel> channels, OnChannelClickListener onChannelClickListener, RecyclerView recyclerViewChannels) {
        this.channels = channels;
        this.onChannelClickListener = onChannelClickListener;
        this.recyclerViewChannels = recyclerViewChannels; // Inicializa o RecyclerView
    }

    /**
     * Replaces the whole list and redraws every row, since notifyDataSetChanged gives RecyclerView
     * no finer change information.
     */
    public void setChannels(List<Channel> channels) {
        this.channels = channels;
        notifyDataSetChanged();
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_item, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        Channel channel = channels.get(position);
        holder.bind(channel);

        boolean isSelected = position == selectedPosition;
        holder.itemView.setActivated(isSelected);
        holder.itemView.setFocusable(true);
        holder.itemView.setFocusableInTouchMode(true);
        holder.itemView.setClickable(true);

        // Rows are recycled, so the selected state is set again on every bind; it is true only
        // when this holder's view is the one that last held focus.
        boolean isFocused = focusedView != null && focusedView.equals(holder.itemView);
        holder.itemView.setSelected(isFocused);

        // The listener captures this bind's channel, so a recycled view reports the channel it
        // currently shows; losing focus does nothing.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && onChannelClickListener != null) {
                focusedView = v;
                onChannelClickListener.onChannelFocus(channel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    // Método para obter a posição do canal atualmente em foco
    public int getFocusedChannelPosition() {
        if (focusedView != null) {
            ViewParent parent = focusedView.getParent();
            // Climbs only while the parent is a RecyclerView; a row's direct parent is its
            // RecyclerView, so a detached row with a null parent ends the search with NO_POSITION.
            while (parent != null && parent instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) parent;
                if (recyclerView == recyclerViewChannels) {
                    // Gives NO_POSITION when the view is not a current child, and the search then
                    // carries on upward.
                    int position = recyclerViewChannels.getChildAdapterPosition(focusedView);
                    if (position != RecyclerView.NO_POSITION) {
                        return position;
                    }
                }
                parent = parent.getParent();
            }
        }
        return RecyclerView.NO_POSITION;
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textViewChannel;
        private ImageView imageViewLogo; // Campo para a logo do canal
        private TextView textViewCurrentProgram; // Nome do programa atual

        ChannelViewHolder(View itemView) {
            super(itemView);
            textViewChannel = itemView.findViewById(R.id.textViewChannel);
            imageViewLogo = itemView.findViewById(R.id.imageViewLogo); // Inicializa o ImageView
            textViewCurrentProgram = itemView.findViewById(R.id.textViewCurrentProgram); // Nome do programa atual
            itemView.setOnClickListener(this);
        }

        void bind(Channel channel) {
            textViewChannel.setText(channel.getName());

            // Carregar a logo do canal usando Glide
            Glide.with(itemView.getContext())
                    .load(channel.getLogo())
                    .placeholder(R.drawable.ch) // Placeholder enquanto carrega
                    .error(R.drawable.ch) // Imagem de erro
                    .into(imageViewLogo);

            // Verificar se o programa atual deve ser exibido
            Program currentProgram = findCurrentProgram(channel);
            if (currentProgram != null) {
                textViewCurrentProgram.setVisibility(View.VISIBLE);
                textViewCurrentProgram.setText(currentProgram.getName());
            } else {
                textViewCurrentProgram.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION while the row is being removed or rebound; such clicks are dropped.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onChannelClickListener.onChannelClick(channels.get(position));
            }
        }
    }

    interface OnChannelClickListener {
        void onChannelClick(Channel channel);
        void onChannelFocus(Channel channel);
    }

    /**
     * Returns the first program, in list order, whose start and end, both read as today's times,
     * enclose now with both ends inclusive. For example, at 20:15 a program from 20:00 to 21:00
     * matches, and so does one ending at exactly 20:15.
     */
    private Program findCurrentProgram(Channel channel) {
        long currentTimeMillis = System.currentTimeMillis();
        for (Program program : channel.getProgramList()) {
            long startTimeMillis = convertToMillis(program.getTime());
            long endTimeMillis = convertToMillis(program.getEndTime());

            // A program that ends earlier than it starts, such as 23:00 to 01:00, matches no time;
            // nor does one whose start could not be read (0).
            if (startTimeMillis > 0 && currentTimeMillis >= startTimeMillis && currentTimeMillis <= endTimeMillis) {
                return program;
            }
        }
        return null;
    }


    /**
     * Puts today's date, in the device's default zone, before a clock time and parses the result,
     * so 20:00 becomes today at 20:00:00.000 in epoch milliseconds. Text that fails to parse
     * yields 0, and findCurrentProgram then finds no match for that program.
     */
    private long convertToMillis(String time) {
        try {
            // Definir o formato utilizado nos dados, sem os segundos
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

            // Obter a data atual no formato yyyy-MM-dd
            String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

            // Anexar a data atual ao tempo fornecido
            String fullTimeString = currentDate + " " + time;

            // Converter o tempo para milissegundos desde a época
            Date date = format.parse(fullTimeString);
            return date != null ? date.getTime() : 0;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
    public List<Channel> getChannels() {
        return channels;
    }
}
