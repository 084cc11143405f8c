/*
 * Supplies the cells of a horizontal color or skin-tint picker for a salon screen and writes the
 * user's pick back into the shared SalonGenericActivity state. getViewAux builds or recycles a
 * cell and sizes its button as a share of the activity width. In haircut mode it loads a swatch
 * image from the directory and extension in the response's "getDirColor" map and highlights the
 * swatch matching the current color. In every other mode it marks the cell whose position equals
 * activity.page and sets a skin-type background. Each click goes to genericClick, which updates
 * the activity's arrays and change flags and then calls changeMakeup to redraw the preview.
 */
package lanvavel.mabimbo.android.old.activities.ville.salon.coiffeur;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.activities.ville.salon.estheticienne.SalonGenericActivity;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.view.CustomAdapter;

import java.util.ArrayList;

public class SalonCoiffeurCouleurAdapter  extends CustomAdapter
{
	/**
	 * The button currently showing the rounded highlight, or null before any match or click; it is
	 * cleared before another button is highlighted, so only one stays highlighted.
	 */
	public ImageButton selectedButtonColor;
	private SalonGenericActivity activity;
	CustomMap response;
	ArrayList<Object> colorList;
	/**
	 * Set to the first position string that matched activity.page, then left unchanged.
	 */
	private String initId = null;
	
	public SalonCoiffeurCouleurAdapter(Context context, ArrayList<Object> colorList, CustomMap response, SalonGenericActivity activity)
	{
		super(context, activity);
		
		this.response = response;
		this.colorList = colorList;
		selectedButtonColor = null;
		this.activity = activity;
	}
	
	/** 
     * Classe contenant les widgets d'une liste. 
     */  
    private class ViewHolder 
    {  
        ImageButton image;
        TextView nb;
    }
	
	/* Méthodes de la Classe Adapter */  
    
    @Override  
    public int getCount()
    {  
        return colorList.size();
    }  
  
    @Override  
    public Object getItem(int position)
    {  
        return colorList.get(position);
    }
    
	@Override
	public View getViewAux(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		String id = "";
		
		// Buttons are square; for example an activityWidth of 720 gives 72 px here, or 93 px in
		// tint mode (720 * 13 / 100 = 93.6, truncated).
		int widthButton = (int)(this.activity.activityWidth * 10.0F / 100.0F);
		
		if(activity.type.equals(SalonGenericActivity.TYPE_TINT))
		{
			widthButton = (int)(this.activity.activityWidth * 13.0F / 100.0F);
		}
		
		if (convertView == null) 
		{
            holder = new ViewHolder();
            // Sizing, hiding the number and the tint margin are done only when a cell is first
            // inflated; recycled cells keep them through the ViewHolder tag.
            convertView = inflater.inflate(R.layout.profil_brush_list_item, null);
            holder.image = (ImageButton)convertView.findViewById(R.id.logement_brush_imageViewHair);
            holder.nb = (TextView)convertView.findViewById(R.id.logement_brush_textViewHair);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthButton, widthButton);
            
            holder.image.setLayoutParams(params);
            
            if(this.activity.type.equals(SalonGenericActivity.TYPE_TINT))
			{
				holder.nb.setVisibility(View.GONE);
			}
            
            if(this.activity.type.equals(SalonGenericActivity.TYPE_TINT))
            {
	            V lb = new V();
	            lb.setMarginLeft(this.activity.activityWidth * 1.0F / 100.0F);
	            lb.set(holder.image);
            }
            
            convertView.setTag(holder);
		} 
		else
		{
            holder = (ViewHolder)convertView.getTag();
            
            // Clears the previous swatch so a recycled cell does not show the old image until the
            // new load finishes.
            if(!this.activity.type.equals(SalonGenericActivity.TYPE_TINT))
            {
            	holder.image.setImageResource(android.R.color.transparent);
            }
		}
		
		//Change color of the image
		if(this.activity.type.equals(SalonGenericActivity.TYPE_HAIRCUT))
		{
			id = colorList.get(position).toString();
			
			int type = 0;
			// Pages 1 and 2 read the "normal" color directory and pages above 2 read the
			// "gradient" one, matching the page < 3 / page > 2 split in genericClick.
			if(this.activity.page > 2)
			{
				type = 1;
			}
			
			String directory = Global.URL_WEB + "/" + this.response.getMap("getDirColor").getMap("dir").getString(type == 0 ? "normal" : "gradient");
			String extension = this.response.getMap("getDirColor").getString("extension");
			
			// The height of 0 makes the resize keep the image's aspect ratio at the button width.
			this.activity.image.load(directory + id + extension).resize(widthButton, 0).into(holder.image);
			
			// Compares against arrayCurrentColor or arrayCurrentGradientColor at pageAux, the same
			// slots genericClick writes, so a rebind restores the highlight after scrolling.
			if((this.activity.page < 3 && this.activity.arrayCurrentColor.get(this.activity.pageAux).toString().equals(id)) 
					|| (this.activity.page > 2 && this.activity.arrayCurrentGradientColor.get(this.activity.pageAux).toString().equals(id)))
			{
				if(this.selectedButtonColor != null)
				{
					this.selectedButtonColor.setBackgroundResource(android.R.color.transparent);
				}
				
				U.setBackground(holder.image, U.getDrawable(activity, R.drawable.bg_round_corner_button));

				this.selectedButtonColor = holder.image;
			}
			else
			{
				// Clears any highlight a recycled cell may still carry; this is skipped while no
				// button has been selected yet.
				if(selectedButtonColor != null)
				{
					holder.image.setBackgroundResource(android.R.color.transparent);
				}
			}
		}
		else
		{
			// Outside haircut mode the id is the position itself, so clicking cell 3 later sets
			// activity.page to 3.
			id = String.valueOf(position);
			
			if(id.equals(this.activity.page.toString()))
			{
				holder.image.setImageResource(R.drawable.beaute_circle_2);
				
				if(initId == null)
				{
					initId = id;
				}
			}
			else
			{
				holder.image.setImageResource(R.drawable.beaute_circle_1);
			}
			
			// The bounds check lets the list be longer than skinType; a value matching no case
			// leaves whatever background the cell already had.
			if(this.activity.skinType.length > position)
			{
				switch (this.activity.skinType[position])
				{
					case "style":
						holder.image.setBackgroundResource(R.drawable.beaute_tint_type_15);
						break;
					case "bd":
						holder.image.setBackgroundResource(R.drawable.beaute_tint_type_9);
						break;
					case "art":
						holder.image.setBackgroundResource(R.drawable.beaute_tint_type_5);
						break;
					case "real":
						holder.image.setBackgroundResource(R.drawable.beaute_tint_type_11);
						break;
				}
			}
		}
				
		// Final copies so the click listener can capture the id and holder of this binding.
		final String _id = id;
		final ViewHolder _holder = holder;
		
		// Labels are 1-based: position 0 shows "1".
		holder.nb.setText((position + 1) + "");
        holder.image.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				genericClick(_id, _holder.image);
			}
		});
        
		return convertView;
	}
	
	/**
	 * Tint mode uses the clicked position as the new page. Haircut mode on pageAux 1 or 2 with a
	 * style index of 0 in the slot used by the current page shows an alert instead of applying a
	 * color.
	 */
	public void genericClick(String id, ImageButton imageButtonSelected)
	{
		String url = "";
		
		if(activity.type.equals(SalonGenericActivity.TYPE_TINT))
		{
			// Both page and pageAux move to the clicked tint, whose style value is reset to 1. The
			// preview URL is the page's directory + its tintRel entry + "/1" + extension.
			this.activity.page = Integer.parseInt(id);
            this.activity.pageAux = Integer.parseInt(id);
            this.activity.arrayCurrent.set(this.activity.page, 1);
            this.activity.arrayChange.set(this.activity.page, true);
            this.activity.changeMakeup(this.activity.arrayCurrent.get(this.activity.page).toString(), (String)this.activity.arrayDirectory.get(this.activity.page) + this.activity.tintRel.get(this.activity.page.toString()) + "/1" + this.activity.extension, this.activity.page);
			
			// Redraws every cell so the selected circle image moves, then asks the activity to
			// refresh its list.
			notifyDataSetChanged();
			this.activity.displayList();
		}
		else if(!((activity.pageAux == 1 || activity.pageAux == 2) && (activity.type.equals(SalonGenericActivity.TYPE_HAIRCUT)) 
				&& ((activity.page < 3 && (int)activity.arrayCurrent.get(activity.pageAux) == 0) 
						|| (activity.page > 2 && (int)activity.arrayCurrentGradient.get(activity.pageAux) == 0))))
		{
			// Pages 1 and 2 edit the normal color and higher pages edit the gradient color of the
			// same pageAux slot.
			if(activity.page < 3)
			{
				activity.arrayCurrentColor.set(activity.pageAux, Integer.parseInt(id));
			}
			else
			{
				activity.arrayCurrentGradientColor.set(activity.pageAux, Integer.parseInt(id));
			}
			
			String directorySprites = activity.arrayDirectorySprites.get(activity.pageAux);
			
			if(activity.page < 3)
			{
				// For example directorySprites "/s/", style 4 and id "12" give URL_WEB +
				// "/s/4/normal/12.png".
				url = Global.URL_WEB + directorySprites + String.valueOf(activity.arrayCurrent.get(activity.pageAux)) + "/normal/" + id + ".png";
			}
			else
			{
				url = Global.URL_WEB + directorySprites + String.valueOf(activity.arrayCurrentGradient.get(activity.pageAux)) + "/gradient/" + id + ".png";
			}
			
			if(this.selectedButtonColor!=null)
			{
				selectedButtonColor.setBackgroundResource(android.R.color.transparent);
			}
			
			U.setBackground(imageButtonSelected, U.getDrawable(activity, R.drawable.bg_round_corner_button));
			selectedButtonColor = imageButtonSelected;

			if(!activity.type.equals(SalonGenericActivity.TYPE_HAIRCUT))
			{
				 activity.arrayChange.set(activity.pageAux, true);
			}
			
			if(activity.type.equals(SalonGenericActivity.TYPE_HAIRCUT))
			{
				if(activity.page < 3)
				{
					// The change flag is cleared only when both color and style equal the initial
					// values, so returning to the starting look counts as no change.
					if(activity.arrayFirstColor.get(activity.pageAux).toString().equals(id) && (activity.arrayCurrent.get(activity.pageAux)).equals(activity.arrayFirst.get(activity.pageAux)))
					{
						activity.arrayChange.set(activity.pageAux, false);
					}
					else
					{
						activity.arrayChange.set(activity.pageAux, true);
					}
				}
				else
				{
					if(activity.arrayFirstGradientColor.get(activity.pageAux).toString().equals(id) && (activity.arrayCurrentGradient.get(activity.pageAux)).equals(activity.arrayFirstGradient.get(activity.pageAux)))
					{
						activity.arrayChangeGradient.set(activity.pageAux, false);
					}
					else
					{
						activity.arrayChangeGradient.set(activity.pageAux, true);
					}
				}
			}
			
			if(activity.page < 3)
			{
				activity.changeMakeup(activity.arrayCurrent.get(activity.pageAux).toString(), url, activity.page);
			}
			else
			{
				activity.changeMakeup(activity.arrayCurrentGradient.get(activity.pageAux).toString(), url, activity.page);
			}
		}
		else
		{
			// Here pageAux is 1 or 2; slot 1 gets the fringe alert and slot 2 the wick alert.
			if(activity.pageAux == 1)
			{
				CustomToast.show(activity, activity.getString(R.string.HAIRDRESSER_NO_FRINGE_ALERT), false);
			}
			else
			{
				CustomToast.show(activity, activity.getString(R.string.HAIRDRESSER_NO_WICK_ALERT), false);					    		
			}
		}
	}
}
