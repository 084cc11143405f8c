/*
 * Lists products with a cropped image, a name, the effect text and a quantity, and hands the
 * tapped product to the host context. The host is read from the parent view in onCreateViewHolder
 * and must implement OnEatAdapterListener, so the listener field is set only once the first row is
 * created.
 */
package lanvavel.mabimbo.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.Product;

import java.util.List;

public class ProductUseAdapter extends RecyclerView.Adapter<ProductUseAdapter.ProductUseHolder>
{

    private List<Product> products;
    private Context context;
    /**
     * Replaces the list and redraws all rows; a null list shows none.
     */
    public void setProducts(List<Product> products)
    {
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public ProductUseAdapter.ProductUseHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        this.context = parent.getContext();
        // Throws a RuntimeException when the host cannot receive taps, since every bound row calls
        // onClickProduct on it.
        if (!(this.context instanceof OnEatAdapterListener))
        {
            throw new RuntimeException(this.context.toString() + " doit impl\u00e9menter OnEatAdapterListener");
        }
        this.onEatAdapterListener = (OnEatAdapterListener)this.context;
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.adapter_eat, parent, false);
        return new ProductUseHolder(contentView);
    }

    @Override
    public void onBindViewHolder(ProductUseAdapter.ProductUseHolder holder, int position)
    {
        // Held final so the tap handler passes the product bound here, not whatever sits at this
        // position later.
        final Product product = this.products.get(position);

        holder.name.setText(product.getName());
        holder.effect.setText(product.getWin());
        // The quantity is shown with an X prefix, so 3 becomes "X3".
        holder.quantity.setText("X".concat(String.valueOf(product.getQuantity())));

        Image.with(this.context).crop(3).load(product.getImg()).into(holder.img);

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onEatAdapterListener.onClickProduct(product);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return this.products != null ? this.products.size() : 0;
    }

    public interface OnEatAdapterListener
    {
        void onClickProduct(Product product);
    }

    private OnEatAdapterListener onEatAdapterListener;

    class ProductUseHolder extends RecyclerView.ViewHolder
    {
        public ImageView img;
        public TextView name;
        private TextView quantity;
        private TextView effect;

        private ProductUseHolder(View itemView)
        {
            super(itemView);
            this.img = (ImageView)itemView.findViewById(R.id.adapter_eat_img);
            this.name = (TextView)itemView.findViewById(R.id.adapter_eat_name);
            this.quantity = (TextView)itemView.findViewById(R.id.adapter_eat_quantity);
            this.effect = (TextView)itemView.findViewById(R.id.adapter_eat_effect);
        }
    }
}
