package com.minenia.vivense;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Expandable list with seasons as groups and their episodes as children, looked up by season key
 * in episodeMap.
 */
public class EpisodeAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> seasonList; // Lista de temporadas
    private HashMap<String, List<Episode>> episodeMap; // Mapa de temporadas e episódios

    public interface OnEpisodeClickListener {
        void onEpisodeClick(Episode episode);
    }

    private OnEpisodeClickListener episodeClickListener;

    // Método para definir o listener
    public void setOnEpisodeClickListener(OnEpisodeClickListener listener) {
        this.episodeClickListener = listener;
    }

    /**
     * Both collections are kept by reference; changes to them show after the list refreshes.
     */
    public EpisodeAdapter(Context context, List<String> seasonList, HashMap<String, List<Episode>> episodeMap) {
        this.context = context;
        this.seasonList = seasonList;
        this.episodeMap = episodeMap;
    }

    @Override
    public int getGroupCount() {
        return seasonList.size(); // Número de temporadas
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String season = seasonList.get(groupPosition);
        // A season missing from the map counts as zero episodes instead of failing.
        List<Episode> episodes = episodeMap.get(season);
        return episodes != null ? episodes.size() : 0; // Número de episódios na temporada
    }

    @Override
    public String getGroup(int groupPosition) {
        return seasonList.get(groupPosition); // Retorna a temporada
    }

    @Override
    public Episode getChild(int groupPosition, int childPosition) {
        String season = seasonList.get(groupPosition);
        List<Episode> episodes = episodeMap.get(season);
        // Returns null for a missing season or an out-of-range child index.
        return (episodes != null && childPosition < episodes.size()) ? episodes.get(childPosition) : null; // Retorna o episódio específico
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Views are reused through convertView, so the text must be set on every call, not
            // just after inflating.
            convertView = inflater.inflate(R.layout.list_item_season, null); // Layout para a temporada
        }

        String seasonNumber = getGroup(groupPosition);
        TextView textView = convertView.findViewById(R.id.seasonTextView); // Referência ao TextView no layout da temporada
        // The season key is shown as is, e.g. key "2" gives "Season 2".
        textView.setText("Season " + seasonNumber); // Exibir número da temporada

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_episode, null); // Layout para o episódio
        }

        Episode episode = getChild(groupPosition, childPosition); // Obtenha o objeto Episode
        // With a null episode a reused view keeps its old text and click listener.
        if (episode != null) {
            TextView textView = convertView.findViewById(R.id.episodeTextView); // Referência ao TextView no layout do episódio
            textView.setText("Episode " + episode.getEpisodeNumber() + ": " + episode.getTitle()); // Exibir número do episódio e nome

            // Adicionar o listener de clique ao item de episódio
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks before setOnEpisodeClickListener is called are ignored.
                    if (episodeClickListener != null) {
                        episodeClickListener.onEpisodeClick(episode); // Passando o episódio para o listener
                    }
                }
            });
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true; // Os itens filhos (episódios) podem ser selecionados
    }
}
