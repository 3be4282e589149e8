package com.minenia.vivense;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Binds category rows and runs the password prompt when a focused or clicked category's name
 * contains "xxx" or "adultos".
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private List<Category> categories;
    private OnCategoryClickListener onCategoryClickListener;
    /**
     * -1 is never a valid adapter position, so no row takes focus in bind until
     * updateFocusedCategoryPosition sets one.
     */
    private int focusedCategoryPosition = -1; // Inicializa com -1, indicando que nenhum item está focado inicialmente.
    private Context context; // Contexto para exibir o diálogo
    private AlertDialog shownPasswordDialog; // The prompt on screen, so only one shows at a time

    // Construtor para inicializar o contexto e as categorias
    public CategoryAdapter(Context context, List<Category> categories, OnCategoryClickListener onCategoryClickListener) {
        this.context = context;
        this.categories = categories;
        this.onCategoryClickListener = onCategoryClickListener;
    }

    /**
     * Returns -1 when the category is not in the list; indexOf relies on Category.equals.
     */
    public int getCategoryPosition(Category category) {
        return categories.indexOf(category);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // Focus is set after bind, so requestFocus runs on a row whose text has already been
        // filled.
        Category category = categories.get(position);
        holder.bind(category);

        // Verificar se a categoria está selecionada
        boolean isSelected = category.isSelected();
        holder.itemView.setActivated(isSelected);
        holder.itemView.setFocusable(true);
        holder.itemView.setFocusableInTouchMode(true);
        holder.itemView.setClickable(true);

        // Verificar se esta é a categoria em foco
        if (position == focusedCategoryPosition) {
            holder.itemView.requestFocus();
        } else {
            holder.itemView.clearFocus();
        }

        // Configurar o listener de foco para atualizar o foco atual
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Notificar o listener sobre a categoria focada
                    onCategoryClickListener.onCategoryFocus(category);
                    // Verificar se a categoria é "+18"
                    checkSensitiveCategory(category);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    // Método para atualizar a posição focada
    public void updateFocusedCategoryPosition(int position) {
        // A full refresh is needed because both the old and the new focused rows must be rebound
        // to move focus.
        focusedCategoryPosition = position;
        notifyDataSetChanged();
    }

    // Método para verificar se a categoria é sensível (adulta ou XXX); true quando pede a senha
    private boolean checkSensitiveCategory(Category category) {
        // The comparison is case-insensitive, so "XXX" or "Adultos" also trigger the prompt.
        String categoryName = category.getCategoryName().toLowerCase();
        if (categoryName.contains("xxx") || categoryName.contains("adultos")) {
            showPasswordPopup(category);
            return true;
        }
        return false;
    }

    // Método para exibir o popup de senha
    private void showPasswordPopup(Category category) {
        // Focus and click can both ask for the same prompt; the one already open is kept.
        if (shownPasswordDialog != null && shownPasswordDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Carregar o layout para o diálogo
        LayoutInflater inflater = LayoutInflater.from(context);
        // The view is inflated with a null parent because the dialog supplies its own container.
        View dialogView = inflater.inflate(R.layout.password_dialog, null);
        builder.setView(dialogView);

        // Referências aos campos do layout personalizado
        EditText passwordEditText = dialogView.findViewById(R.id.passwordEditText);
        Button submitButton = dialogView.findViewById(R.id.submitPasswordButton);
        Button cancelButton = dialogView.findViewById(R.id.cancelButton);

        // The dialog is created before the button listeners so they can dismiss this same
        // instance.
        final AlertDialog passwordDialog = builder.create();
        // Back on the prompt does what "Cancelar" does.
        passwordDialog.setOnCancelListener(dialog -> cancelButton.performClick());

        // Listener para o botão "Submeter"
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordEditText.getText().toString();

                // Verificar a senha: "1234" até "adult_password" ser definida em MyPrefs
                if (context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                        .getString("adult_password", "1234").equals(password)) {
                    // Senha correta
                    onCategoryClickListener.onCategoryClick(category);
                    passwordDialog.dismiss();
                } else {
                    Toast.makeText(context, "Senha incorreta!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Listener para o botão "Cancelar"
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Obter a posição da categoria anterior
                int categoryPosition = getCategoryPosition(category);

                // Position 0 has no previous category, so cancelling there only closes the dialog;
                // -1 (not found) is skipped the same way.
                if (categoryPosition > 0) {
                    // Obter a categoria anterior
                    Category previousCategory = categories.get(categoryPosition - 1);

                    // Atribuir o foco à categoria anterior
                    onCategoryClickListener.onCategoryFocus(previousCategory);
                }
                passwordDialog.dismiss();
            }
        });

        passwordDialog.show();
        shownPasswordDialog = passwordDialog;
    }

    /**
     * The holder registers itself as click handler once, at creation, so each recycled view has
     * exactly one listener.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textViewCategory;

        CategoryViewHolder(View itemView) {
            super(itemView);
            textViewCategory = itemView.findViewById(R.id.textViewCategory);
            itemView.setOnClickListener(this);
        }

        void bind(Category category) {
            textViewCategory.setText(category.getCategoryName());
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION appears while the adapter is mid-update; the click is ignored then, so
            // categories.get never sees -1.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // Atualize a posição focada
                updateFocusedCategoryPosition(position);
                // Verificar se a categoria é adulta ou XXX; se for, o clique espera a senha
                if (!checkSensitiveCategory(categories.get(position))) {
                    // Notificar o listener sobre o clique
                    onCategoryClickListener.onCategoryClick(categories.get(position));
                }
            }
        }
    }

    interface OnCategoryClickListener {
        void onCategoryClick(Category category);
        void onCategoryFocus(Category category);
    }
}
