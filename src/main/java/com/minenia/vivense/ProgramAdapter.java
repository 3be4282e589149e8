/*
 * Displays a schedule of Program rows: each row shows the name, start time and end time, plus a
 * playback icon when the program has a playback URL. Taps are handled by the view holder, which
 * looks up the program at its current position and hands it to the OnProgramClickListener given to
 * the constructor. setPrograms swaps in a whole new list.
 */
package com.minenia.vivense;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ProgramAdapter extends RecyclerView.Adapter<ProgramAdapter.ProgramViewHolder> {
    private List<Program> programs;
    private OnProgramClickListener onProgramClickListener;

    public ProgramAdapter(List<Program> programs, OnProgramClickListener onProgramClickListener) {
        this.programs = programs;
        this.onProgramClickListener = onProgramClickListener;
    }

    /**
     * Replaces the list reference and rebinds every row, with no per-item change animation.
     */
    public void setPrograms(List<Program> programs) {
        this.programs = programs;
        notifyDataSetChanged();
    }

    @Override
    public ProgramViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.program_item, parent, false);
        return new ProgramViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProgramViewHolder holder, int position) {
        Program program = programs.get(position);
        holder.bind(program);

        // The icon shows only for a non-null, non-empty playback URL. The else branch matters
        // because a recycled holder may still be VISIBLE from its previous item.
        if (program.getPlaybackUrl() != null && !program.getPlaybackUrl().isEmpty()) {
            holder.imageViewPlayback.setVisibility(View.VISIBLE);
        } else {
            holder.imageViewPlayback.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    interface OnProgramClickListener {
        void onProgramClick(Program program);
    }

    class ProgramViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textViewProgram;
        private TextView textViewTime;
        private TextView textViewEndTime;
        private ImageView imageViewPlayback;

        ProgramViewHolder(View itemView) {
            super(itemView);
            textViewProgram = itemView.findViewById(R.id.textViewProgram);
            textViewTime = itemView.findViewById(R.id.textViewTime);
            textViewEndTime = itemView.findViewById(R.id.textViewEndTime);
            imageViewPlayback = itemView.findViewById(R.id.imageViewPlayback);
            // Set once per holder; the program is looked up when the click happens, not captured
            // at bind time.
            itemView.setOnClickListener(this);
        }

        void bind(Program program) {
            textViewProgram.setText(program.getName());
            textViewTime.setText(program.getTime());
            // The end time is prefixed with " - ", so "21:00" appears as " - 21:00" next to the
            // start time view.
            textViewEndTime.setText(" - " + program.getEndTime());
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION occurs while an item is being removed or right after the data is reset,
            // and the click is then ignored.
            if (position != RecyclerView.NO_POSITION) {
                onProgramClickListener.onProgramClick(programs.get(position));
            }
        }
    }
}
