/*
 * Shows a list of contacts in a RecyclerView. Entries with a positive bimbo id are styled as
 * tappable rows, and the others are shown as non-clickable items with different styling. The
 * hosting context must implement OnContactAdapterListener, which receives each tap.
 */
package lanvavel.mabimbo.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.models.Entities.Contact;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactHolder> {
    private Context mContext;
    private List<Contact> mContactList;
    private OnContactAdapterListener mOnContactAdapterListener;


    /**
     * Keeps the caller's list reference, so removeContact later changes that same list; the whole
     * view is then refreshed.
     */
    public void setContactList(List<Contact> contactList) {
        this.mContactList = contactList;
        notifyDataSetChanged();
    }

    /**
     * Finds the contact with indexOf (equals), removes it from the held list, and notifies only
     * that position so the removal animates.
     */
    public void removeContact(Contact contact) {
        int index = mContactList.indexOf(contact);
        mContactList.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener is taken from the parent's context each time a holder is created; creation
        // throws if that context does not implement the interface.
        mContext = parent.getContext();

        if (mContext instanceof OnContactAdapterListener) {
            mOnContactAdapterListener = (OnContactAdapterListener) mContext;
        } else {
            throw new RuntimeException(mContext.toString() + " doit implémenter OnContactAdapterListener");
        }
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.adapter_contact, parent, false);
        return new ContactHolder(contentView);
    }

    @Override
    public void onBindViewHolder(ContactHolder holder, int position) {
        final Contact contact = mContactList.get(position);
        holder.name.setText(contact.getName());
        holder.name.setTypeface(U.getFontPacifico(mContext));

        // Both branches set every property (clickable, backgrounds, text color, listener) because
        // a recycled holder keeps the previous row's styling.
        if(contact.getBimboId() > 0) {
            holder.itemView.setClickable(true);
            holder.itemView.setBackgroundResource(R.drawable.background_item_button);
            holder.name.setBackgroundResource(R.color.darkPink);
            holder.name.setTextColor(U.getColor(mContext, R.color.white));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnContactAdapterListener.onClickContact(contact);
                }
            });
        } else {
            holder.itemView.setClickable(false);
            holder.itemView.setBackgroundResource(R.drawable.contacts_list_letter);
            holder.name.setBackgroundResource(android.R.color.transparent);
            holder.name.setTextColor(U.getColor(mContext, R.color.pink));
            holder.itemView.setOnClickListener(null);
        }

    }

    @Override
    public int getItemCount() {
        // A null list, before setContactList is called, counts as zero items.
        return mContactList != null ? mContactList.size() : 0;
    }

    class ContactHolder extends RecyclerView.ViewHolder {
        private TextView name;

        private ContactHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.adapter_contact_name);
        }
    }

    public interface OnContactAdapterListener {
        void onClickContact(Contact contact);
    }
}
