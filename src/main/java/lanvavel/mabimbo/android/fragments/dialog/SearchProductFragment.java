/*
 * Search filter popup that lets the user pick colours, a price range, words and one tag, and sends
 * them through OnSearchProductFragmentListener. Callers set its state before showing it, either
 * field by field or all at once with setSearch; they can hide sections with the no methods and
 * supply tags with setTags. onCreateView rebuilds every widget from that state. Colour picks
 * change searchColorSelected in place on each tap, while prices, words and the tag are read from
 * the widgets only when validate is pressed.
 */
package lanvavel.mabimbo.android.fragments.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.models.Entities.SearchProduct;

import com.google.common.collect.HashBiMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchProductFragment extends PopupFragment
{
    private OnSearchProductFragmentListener onSearchProductFragmentListener;
    /**
     * Maps each on-screen colour slot, 0 to 15, to a colour id. The ids are not in numeric order:
     * slot 3 holds 31 and slot 9 holds 30.
     */
    private static Integer[] colorsId = { 1, 2, 3, 31, 4, 5, 6, 7, 8, 30, 9, 10, 13, 12, 11, 14 };
    /**
     * Holds colour ids, not slot indexes. setSearchColors stores the caller's list itself, so
     * later taps change that list.
     */
    private List<Integer> searchColorSelected = new ArrayList<>();

    private SearchProduct mSearchProduct;
    private String words = "";
    /**
     * Both price defaults fill the price fields and serve as the fallback when a typed price
     * cannot be parsed.
     */
    private int priceMin = 1;
    private int priceMax = 100000;
    private int searchTagId = 0;
    private boolean hasColor = true;
    private boolean hasPrice = true;
    private boolean hasWord = true;
    private boolean hasTag = true;


    private List<String> tagsList;
    private HashBiMap<String, String> tags;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setWidthPercent(0.8f);

        super.onCreateView(inflater, container, savedInstanceState);
        addView(R.layout.fragment_search_product, container, false);

        RelativeLayout tagsLayout = mContentView.findViewById(R.id.search_tags_layout);
        // The tag spinner is shown only when setTags was called and noTag was not.
        if (hasTag && tagsList != null)
        {
            tagsLayout.setVisibility(View.VISIBLE);

            Spinner tagList = mContentView.findViewById(R.id.search_tags);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_list_item_center, tagsList);
            tagList.setAdapter(adapter);

            // Looks up the name for searchTagId by comparing keys as text. Id 0 maps to the dash
            // entry that setTags adds, and an unknown id also leaves the dash.
            String searchValue = "-";
            for(Map.Entry<String, String> entry : tags.entrySet()) {
                if (entry.getKey().equals(String.valueOf(searchTagId))){
                    searchValue = entry.getValue();
                    break;
                }
            }

            // Selects the first row whose text equals that name, or row 0 (the dash) if none does.
            // For example, with tagsList [-, Red, Blue] and the name Blue, position becomes 2.
            int position = 0;
            int index = 0;
            for(String tag : tagsList)
            {
                if (tag.equals(searchValue)){
                    position = index;
                    break;
                }
                index++;
            }

            tagList.setSelection(position);
        }
        else
        {
            tagsLayout.setVisibility(View.GONE);
        }




        // The views search_color_0 to search_color_15 are found by resource name at runtime. When
        // no view is found, the null check skips that slot, so it cannot be toggled.
        for(int i = 0; i < 16; i++)
        {
            final int finalI = i;
            int imageResource = getResources().getIdentifier("id/search_color_" + i, null, getContext().getPackageName());

            final ImageView image = mContentView.findViewById(imageResource);
            if (image != null)
            {
                // The check mark shows whether this slot's colour id is already selected, so a
                // reopened popup keeps earlier picks.
                if(searchColorSelected.contains(colorsId[i]))
                    image.setImageResource(R.drawable.ui_check);
                else
                    image.setImageResource(android.R.color.transparent);

                image.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if(searchColorSelected.contains(colorsId[finalI]))
                        {
                            // colorsId holds Integer objects, so this calls remove(Object) and
                            // drops the id itself rather than the element at that index.
                            searchColorSelected.remove(colorsId[finalI]);
                            image.setImageResource(android.R.color.transparent);
                        }
                        else
                        {
                            searchColorSelected.add(colorsId[finalI]);
                            image.setImageResource(R.drawable.ui_check);
                        }
                    }
                });
            }

            LinearLayout colorsLayout = mContentView.findViewById(R.id.search_color_layout);
            if (hasColor)
            {
                colorsLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                colorsLayout.setVisibility(View.GONE);
            }

            RelativeLayout pricesLayout = mContentView.findViewById(R.id.search_price_layout);
            if (hasPrice)
            {
                pricesLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                pricesLayout.setVisibility(View.GONE);
            }

            RelativeLayout wordsLayout = mContentView.findViewById(R.id.search_words_layout);
            if (hasWord)
            {
                wordsLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                wordsLayout.setVisibility(View.GONE);
            }

            final EditText word = mContentView.findViewById(R.id.search_words_edit);
            word.setText(words);

            final EditText minPrice = mContentView.findViewById(R.id.search_price_min);
            minPrice.setText(String.valueOf(priceMin));

            final EditText maxPrice = mContentView.findViewById(R.id.search_price_max);
            maxPrice.setText(String.valueOf(priceMax));

            Button action = mContentView.findViewById(R.id.search_valid);
            action.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Prices are parsed on click. An empty or non-numeric field falls back to the
                    // stored price, so abc in the minimum gives 1 by default.
                    int priceMin = parsePrice(minPrice, SearchProductFragment.this.priceMin);
                    int priceMax = parsePrice(maxPrice, SearchProductFragment.this.priceMax);

                    Spinner tagList = mContentView.findViewById(R.id.search_tags);
                        int tagId = 0;
                        // Turns the selected name back into its id through the inverse map. The
                        // dash row maps back to key 0.
                        if (tags != null && tagList.getSelectedItem() != null)
                            tagId = Integer.parseInt(tags.inverse().get(tagList.getSelectedItem().toString()));

                    // The popup is not dismissed here. The listener gets the live colour list
                    // itself and the trimmed words.
                    onSearchProductFragmentListener.onSearch(searchColorSelected, priceMin, priceMax, word.getText().toString().trim(), tagId);
                }
            });

            Button clear = mContentView.findViewById(R.id.search_clear);
            clear.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Clearing only notifies the listener. The fields and selected colours in this
                    // popup stay as they are.
                    onSearchProductFragmentListener.onClear();
                }
            });
        }

        return mContentView;
    }

    /**
     * Returns the field as an int, or fallback when parsing throws. Numbers outside int range also
     * throw, so they fall back too.
     */
    private static int parsePrice(EditText field, int fallback)
    {
        try
        {
            return Integer.parseInt(field.getText().toString());
        }
        catch (NumberFormatException e)
        {
            return fallback;
        }
    }

    public void setSearchWords(String words)
    {
        this.words = words;
    }

    public void setSearchPriceMin(int minPrice)
    {
        this.priceMin = minPrice;
    }

    public void setSearchPriceMax(int maxPrice)
    {
        this.priceMax = maxPrice;
    }

    public void setSearchTagId(int tagId) { this.searchTagId = tagId; }

    public void setSearchColors(List<Integer> colors)
    {
        this.searchColorSelected = colors;
    }

    /**
     * Puts the pair 0 to dash into the caller's map itself. It then builds the spinner list with
     * the dash first and the other names in the map's iteration order. Because HashBiMap rejects a
     * value already bound to another key, a map that already maps some other key to the dash makes
     * put throw.
     */
    public void setTags(HashBiMap<String, String> tags)
    {
        this.tags = tags;
        this.tags.put("0", "-");
        tagsList = new ArrayList<>(tags.size());
        tagsList.add("-");
        for(Map.Entry<String, String> tag : tags.entrySet()) {
            if (!tag.getKey().equals("0"))
                tagsList.add(tag.getValue());
        }
    }

    public void noColor()
    {
        hasColor = false;
    }

    public void noPrice()
    {
        hasPrice = false;
    }

    public void noWord()
    {
        hasWord = false;
    }

    public void noTag() { hasTag = false; }

    public void setSearch(SearchProduct search)
    {
        this.mSearchProduct = search;

        searchColorSelected = search.getColors();
        priceMax = search.getPriceMax();
        priceMin = search.getPriceMin();
        words = search.getWords();
        searchTagId = search.getTagId();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // A listener set earlier through setOnSearchProductFragmentListener takes priority. The
        // context must implement the interface only when none was set.
        if(onSearchProductFragmentListener == null)
        {
            if (context instanceof OnSearchProductFragmentListener)
                onSearchProductFragmentListener = (OnSearchProductFragmentListener)context;
            else
                throw new RuntimeException(context.toString()
                        + " doit implémenter OnSearchProductFragmentListener");
        }
    }

    public void setOnSearchProductFragmentListener(OnSearchProductFragmentListener onSearchProductFragmentListener)
    {
        this.onSearchProductFragmentListener = onSearchProductFragmentListener;
    }

    public interface OnSearchProductFragmentListener
    {
        void onSearch(List<Integer> searchColorsId, int priceMin, int priceMax, String words, int tagId);
        void onClear();
    }
}
