/*
 * Shows a list of towns whose images are read from files in the app's internal storage. Any town
 * whose image cannot be shown is hidden, and taps on a town's action button are forwarded to the
 * hosting Context. The constructor requires that Context to implement OnHomeTownAdapterListener,
 * and setTowns supplies the data. Once isLoadFinsh has been called, every later bind also runs
 * loadTuto. loadTuto reads the current tutorial level and, if the bound town is the one that level
 * points at, shows a tutorial anchored to that town's action button. setFragmentManager must be
 * called before that, since the stored manager is what the tutorial is shown with.
 */
package lanvavel.mabimbo.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.Town;

import com.squareup.picasso.Callback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class HomeTownAdapter extends RecyclerView.Adapter<HomeTownAdapter.HomeTownHolder> {

    public interface OnHomeTownAdapterListener {
        void onGoTo(Town town);
    }

    /**
     * Bound by position; a null list counts as empty in getItemCount.
     */
    private List<Town> towns;
    private Context context;
    private FragmentManager fragmentManager;
    private ViewGroup container;
    private OnHomeTownAdapterListener onHomeTownAdapterListener;
    /**
     * Set by isLoadFinsh; until then, binding never triggers a tutorial.
     */
    private boolean mIsLoadFinish = false;

    /**
     * Throws a RuntimeException when the Context cannot receive onGoTo, so the listener is never
     * null once construction succeeds.
     */
    public HomeTownAdapter(Context context) {
        this.context = context;

        if(!(this.context instanceof OnHomeTownAdapterListener)) {
            throw new RuntimeException(
                    context.toString() + " doit implémenter OnHomeTownAdapterListener"
            );
        }

        onHomeTownAdapterListener = (OnHomeTownAdapterListener) this.context;
    }

    public void setTowns(List<Town> towns) {
        this.towns = towns;
        notifyDataSetChanged();
    }

    /**
     * Triggers a full rebind so that each visible holder passes through loadTuto.
     */
    public void isLoadFinsh() {
        this.mIsLoadFinish = true;
        notifyDataSetChanged();
    }

    @Override
    public HomeTownHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        container = parent;
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_home_town, parent, false);
        return new HomeTownHolder(view);
    }

    @Override
    public void onBindViewHolder(final HomeTownHolder holder, int position) {
        final Town town = towns.get(position);

        // The town's image value is a file name under getFilesDir(); for example, town.png is read
        // from the files directory plus "/town.png".
        File f = new File(context.getFilesDir() + "/" + town.getImage());

        try {
            // A missing file clears whatever drawable the recycled holder already had.
            if (f.exists()) {
                // Decoding runs synchronously during the bind, and the finally block closes the
                // stream even when decodeStream throws. If decodeStream cannot decode the file it
                // returns null, leaving no drawable, so the item is hidden below.
                FileInputStream imgFile = new FileInputStream(f);
                try {
                    Bitmap img = BitmapFactory.decodeStream(imgFile);
                    holder.image.setImageBitmap(img);
                } finally {
                    if (imgFile != null) {
                        imgFile.close();
                    }
                }
            } else {
                holder.image.setImageDrawable(null);
            }
        } catch (IOException e) {
            // On an I/O error, the same file is handed to the Image loader without a callback, so
            // the visibility check below sees whatever drawable the holder had at that moment.
            Image.with(context).load(f).into(holder.image);
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // After an out-of-memory decode, garbage collection and finalization are requested and
            // the file is loaded through the Image loader instead. Its callback records success on
            // the Town and shows or collapses the item when loading ends, which may be after the
            // check below has already run.
            Runtime.getRuntime().freeMemory();
            System.runFinalization();
            System.gc();
            Runtime.getRuntime().runFinalization();
            Runtime.getRuntime().gc();

            Image.with(context).load(f).into(holder.image, new Callback() {
                @Override
                public void onSuccess() {
                    town.setLoadSuccess(true);
                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.itemView.getLayoutParams().width = RecyclerView.LayoutParams.WRAP_CONTENT;
                    holder.itemView.requestLayout();
                }

                @Override
                public void onError() {
                    town.setLoadSuccess(false);
                    holder.itemView.setVisibility(View.GONE);
                    holder.itemView.getLayoutParams().width = 0;
                    holder.itemView.requestLayout();
                }
            });

            e.printStackTrace();
        }

        // An item is made GONE and shrunk to zero width when it has no drawable or its Town is not
        // marked loaded. In this adapter, only the out-of-memory callback sets that mark;
        // otherwise the Town keeps whatever value it already held.
        if(holder.image.getDrawable() == null || !town.isLoadSuccess()) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.getLayoutParams().width = 0;
        }
        else {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.getLayoutParams().width = RecyclerView.LayoutParams.WRAP_CONTENT;
        }

        // The town keyed first-empty keeps its slot but offers no action button.
        if(town.getKey().equals("first-empty")) {
            holder.action.setVisibility(View.GONE);
        }
        else {
            holder.action.setVisibility(View.VISIBLE);
        }

        // The click forwards the Town captured at bind time, not the result of a position lookup.
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHomeTownAdapterListener.onGoTo(town);
            }
        });

        if(mIsLoadFinish) {
            loadTuto(holder);
        }
    }

    @Override
    public int getItemCount() {
        return towns == null ? 0 : towns.size();
    }

    /**
     * Holds the town image and the action button that both onGoTo and the tutorials target.
     */
    protected class HomeTownHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private ImageButton action;

        public HomeTownHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.adapter_home_image);
            action = (ImageButton) itemView.findViewById(R.id.adapter_home_action);
        }
    }

    /**
     * The stored manager is used only as the argument to Tutorial.show in loadTuto.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Each tutorial level is paired with one town key: 2, 18 and 26 with beauty; 4 and 20 with
     * shop-1; 28 with shop-5; 31 with job; 33 and 34 with bookcase; 6, 7, 22 and 36 with game; 13
     * with nightclub; 39 with estate-agent; and 43 with shop-4. Any other level, or a bound town
     * with a different key, shows nothing. A new Tutorial is created on every call.
     */
    private void loadTuto(final HomeTownHolder holder) {
        Tutorial tutorial = new Tutorial();
        int l = tutorial.getLevel(context);
        if (l == 2 || l == 18 || l == 26) {
            Town town = towns.get(holder.getAdapterPosition());
            if (town.getKey().equals("beauty")) {
                // Only levels 2 and 26 drop the popup and background; at level 18 the beauty
                // tutorial keeps its default popup and background.
                if (l == 2 || l == 26) {
                    tutorial.noPopup();
                    tutorial.noBackground();
                }
                tutorial.setView(holder.action);
                tutorial.setOnActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action re-reads the holder's current adapter position, so it opens
                        // whichever town the holder shows when tapped.
                        onHomeTownAdapterListener.onGoTo(towns.get(holder.getAdapterPosition()));
                    }
                });
                tutorial.show(fragmentManager);
            }
        } else if (l == 4 || l == 20) {
            Town town = towns.get(holder.getAdapterPosition());
            if (town.getKey().equals("shop-1")) {
                tutorial.noPopup();
                tutorial.noBackground();
                tutorial.setOnActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHomeTownAdapterListener.onGoTo(towns.get(holder.getAdapterPosition()));
                    }
                });
                tutorial.setView(holder.action);
                tutorial.show(fragmentManager);
            }
        } else if (l == 28) {
            Town town = towns.get(holder.getAdapterPosition());
            if (town.getKey().equals("shop-5")) {
                tutorial.noPopup();
                tutorial.noBackground();
                tutorial.setOnActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHomeTownAdapterListener.onGoTo(towns.get(holder.getAdapterPosition()));
                    }
                });
                tutorial.setView(holder.action);
                tutorial.show(fragmentManager);
            }
        } else if (l == 31) {
            Town town = towns.get(holder.getAdapterPosition());
            if (town.getKey().equals("job")) {
                tutorial.noPopup();
                tutorial.noBackground();
                tutorial.setOnActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHomeTownAdapterListener.onGoTo(towns.get(holder.getAdapterPosition()));
                    }
                });
                tutorial.setView(holder.action);
                tutorial.show(fragmentManager);
            }
        } else if (l == 33 || l == 34) {
            Town town = towns.get(holder.getAdapterPosition());
            if (town.getKey().equals("bookcase")) {
                tutorial.noPopup();
                tutorial.noBackground();
                tutorial.setOnActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHomeTownAdapterListener.onGoTo(towns.get(holder.getAdapterPosition()));
                    }
                });
                tutorial.setView(holder.action);
                tutorial.show(fragmentManager);
            }
        } else if (l == 6 || l == 7 || l == 22 || l == 36) {
            Town town = towns.get(holder.getAdapterPosition());
            if (town.getKey().equals("game")) {
                tutorial.noPopup();
                tutorial.noBackground();
                tutorial.setView(holder.action);
                tutorial.setOnActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHomeTownAdapterListener.onGoTo(towns.get(holder.getAdapterPosition()));
                    }
                });
                tutorial.show(fragmentManager);
            }
        } else if (l == 13) {
            Town town = towns.get(holder.getAdapterPosition());
            if (town.getKey().equals("nightclub")) {
                tutorial.noPopup();
                tutorial.noBackground();
                tutorial.setView(holder.action);
                tutorial.setOnActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHomeTownAdapterListener.onGoTo(towns.get(holder.getAdapterPosition()));
                    }
                });
                tutorial.show(fragmentManager);
            }
        } else if (l == 39) {
            Town town = towns.get(holder.getAdapterPosition());
            if (town.getKey().equals("estate-agent")) {
                tutorial.noPopup();
                tutorial.noBackground();
                tutorial.setView(holder.action);
                tutorial.setOnActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the
                        // holder has no position, so this range check keeps towns.get from being
                        // called with an out-of-range index.
                        if (towns.size() > holder.getAdapterPosition() && holder.getAdapterPosition() >= 0) {
                            onHomeTownAdapterListener.onGoTo(towns.get(holder.getAdapterPosition()));
                        }
                    }
                });
                tutorial.show(fragmentManager);
            }
        } else if (l == 43) {
            final Town town = towns.get(holder.getAdapterPosition());
            if (town.getKey().equals("shop-4")) {
                tutorial.noPopup();
                tutorial.noBackground();
                tutorial.setView(holder.action);
                tutorial.setOnActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (towns.size() >= holder.getAdapterPosition() && holder.getAdapterPosition() >= 0) {
                            onHomeTownAdapterListener.onGoTo(towns.get(holder.getAdapterPosition()));
                        }
                    }
                });
                tutorial.show(fragmentManager);
            }
        }
    }
}
