/*
 * Binds a list of Categoria objects to rows inflated from categoria_item, showing each category's
 * name. A tap on a row reports that category's id to the OnCategoriaClickListener passed to the
 * constructor, which owns what happens next. The list is held by reference, so the item count and
 * the clicked entry both come from the same list object.
 */
package com.minenia.vivense;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CategoriaAdapter extends RecyclerView.Adapter<CategoriaAdapter.ViewHolder> {
    private Context context;
    private List<Categoria> categorias;
    private OnCategoriaClickListener onCategoriaClickListener;
    public CategoriaAdapter(Context context, List<Categoria> categorias, OnCategoriaClickListener onCategoriaClickListener) {
        this.context = context;
        this.categorias = categorias;
        this.onCategoriaClickListener = onCategoriaClickListener;


        // Logs whether the list passed in is null; the count and bind methods below read it
        // directly.
        Log.d("CategoriaAdapter", "Construtor chamado. Categorias é nulo? " + (categorias == null));
    }


    @NonNull
    @Override
    public CategoriaAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d("CategoriaAdapter", "onCreateViewHolder chamado.");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.categoria_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoriaAdapter.ViewHolder holder, int position) {
        Log.d("CategoriaAdapter", "onBindViewHolder chamado para posição: " + position);
        Categoria categoria = categorias.get(position);

        holder.name.setText(categoria.name);

    }
    @Override
    public int getItemCount() {
        Log.d("CategoriaAdapter", "getItemCount chamado. Categorias é nulo? " + (categorias == null));
        // The row count is exactly the list size, and each position indexes that list in
        // onBindViewHolder and onClick.
        return categorias.size();
    }


    /**
     * Inner (non-static) class, so it reads the adapter's list and listener when a row is tapped.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView name;



        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION (-1) while the item is being removed or
            // rebound; such a tap is ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onCategoriaClickListener.onCategoriaClick(categorias.get(position).id);
            }
        }
    }
    public interface OnCategoriaClickListener {
        void onCategoriaClick(int categoriaId);
    }
}
