/*
 * Binds Categoria objects to rows from categoriashow_item. A name that matches a known category
 * gets that category's selector background with no text; any other name shows as text on the
 * default seletordefilmes background. A row tap sends the category's id to the listener given to
 * the constructor.
 */
package com.minenia.vivense;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CategoriaShowAdapter extends RecyclerView.Adapter<CategoriaShowAdapter.ViewHolder> {
    private Context context;
    private List<Categoria> categorias;
    private CategoriaShowAdapter.OnCategoriaClickListener onCategoriaClickListener;

    public CategoriaShowAdapter(Context context, List<Categoria> categorias, CategoriaShowAdapter.OnCategoriaClickListener onCategoriaClickListener) {
        this.context = context;
        this.categorias = categorias;
        this.onCategoriaClickListener = onCategoriaClickListener;
    }

    @NonNull
    @Override
    public CategoriaShowAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.categoriashow_item, parent, false);
        return new CategoriaShowAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoriaShowAdapter.ViewHolder holder, int position) {
        // Rows are recycled, so every branch below sets both the background and the text; a reused
        // row never keeps the previous category's logo or label.
        Categoria categoria = categorias.get(position);

        int selectorId = R.drawable.seletordefilmes;

// Define o tamanho do TextView
        holder.name.setLayoutParams(new ViewGroup.LayoutParams(250, 125));

// Define a imagem e a borda com base na categoria
        Drawable drawable = null;
        // Matching is exact and case-sensitive on the name string, so "netflix" falls through to
        // the default case. Each known name sets a logo drawable and its matching selector
        // resource.
        switch (categoria.name) {
            case "Brasil Paralelo":
                drawable = ContextCompat.getDrawable(context, R.drawable.brasil_cor);
                selectorId = R.drawable.brasil_seletor;
                break;
            case "GloboPlay":
                drawable = ContextCompat.getDrawable(context, R.drawable.globoplay_cor);
                selectorId = R.drawable.globoplay_seletor;
                break;
            case "Amazon Prime":
                drawable = ContextCompat.getDrawable(context, R.drawable.prime_cor);
                selectorId = R.drawable.prime_seletor;
                break;
            case "Paramount+":
                drawable = ContextCompat.getDrawable(context, R.drawable.para_cor);
                selectorId = R.drawable.para_seletor;
                break;
            case "Disney+":
                drawable = ContextCompat.getDrawable(context, R.drawable.disney_cor);
                selectorId = R.drawable.disney_seletor;
                break;
            case "Netflix":
                drawable = ContextCompat.getDrawable(context, R.drawable.netflix_cor);
                selectorId = R.drawable.netflix_seletor;
                break;
            case "Star+":
                drawable = ContextCompat.getDrawable(context, R.drawable.star_cor);
                selectorId = R.drawable.star_seletor;
                break;
            case "HBO Max":
                drawable = ContextCompat.getDrawable(context, R.drawable.hbo_cor);
                selectorId = R.drawable.hbo_seletor;
                break;
            case "Apple+":
                drawable = ContextCompat.getDrawable(context, R.drawable.apple_cor);
                selectorId = R.drawable.apple_seletor;
                break;
            default:
                // Caso nenhum dos casos anteriores seja correspondido, você define o texto como o nome da categoria
                holder.name.setText(categoria.name);
                break;
        }

        // The drawable being non-null is what marks a known category.
        if (drawable != null) {
            // Define a imagem e a borda no background da categoria
            holder.name.setBackground(drawable);
            // setBackgroundResource replaces the drawable set on the line above, so the selector
            // resource is the background that remains.
            holder.name.setBackgroundResource(selectorId);
            holder.name.setText(""); // Limpa o texto
        } else {
            // Usa o drawable padrão
            holder.name.setBackground(ContextCompat.getDrawable(context, R.drawable.seletordefilmes));
            holder.name.setText(categoria.name);
        }
    }



    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView shows nothing instead of failing.
        return categorias != null ? categorias.size() : 0;
    }

    /**
     * Inner (non-static) class, so a tap reads the adapter's current list and listener.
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
